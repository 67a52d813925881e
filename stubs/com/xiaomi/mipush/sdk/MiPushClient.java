// Stand-in for the Xiaomi push SDK's MiPushClient: records the app's push registration and gives it a
// registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static volatile String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        sRegId = UUID.randomUUID().toString().replace("-", "");
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    /** The registration id, or null when the app is not registered. */
    public static String getRegId(Context context) {
        return sRegId;
    }
}
