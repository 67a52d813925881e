// Stand-in for the native engine's wake-up timer service: nothing to schedule without the engine.
package com.justalk.cloud.avatar;

import android.content.Context;

public class ZpandTimer {

    public static void init(Context context, String packageName) {
    }
}
