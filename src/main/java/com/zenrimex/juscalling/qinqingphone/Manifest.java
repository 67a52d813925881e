/*
 * Holds the names of two custom push-related permissions as string constants.
 */
package com.zenrimex.juscalling.qinqingphone;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.zenrimex.juscalling.permission.MIPUSH_RECEIVE";

        public static final java.lang.String PROCESS_PUSH_MSG = "com.zenrimex.juscalling.permission.PROCESS_PUSH_MSG";

    }
}
