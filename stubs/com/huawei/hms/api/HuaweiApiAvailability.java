// Stand-in for the HMS SDK's HuaweiApiAvailability: the stand-in push service is always available.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability sInstance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return sInstance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Always false in this stub; the HMS SDK answers true for errors the user can resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No error can be resolved by the user here, so nothing is shown. */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
