// Stand-in for the native engine's user URI constants.
package com.justalk.cloud.lemon;

public interface MtcUserConstants {
    /** Id type 3: a user name, the type MtcEngine uses. */
    int MTC_USER_ID_USERNAME = 3;
    /** A user URI is this prefix followed by the user name, e.g. "username:alice". */
    String MTC_USER_URI_PREFIX = "username:";
}
