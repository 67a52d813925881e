/*
 * Connects one shared Huawei Mobile Services client for push and tears it down again. start checks
 * the OS level and HMS availability, builds the client once with the push API and the two
 * listeners below, and connects it; when the connection completes, onConnected requests a token.
 * stop passes the current client to delToken, which deletes the stored token and disconnects on a
 * background thread, then clears the client and app id so the next start builds a new client. The
 * client reference and sToken are static state that all of these paths share.
 */
package com.zenrimex.juscalling.push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * Static holder for the single HMS push client. The token itself arrives through
 * HMSPushReceiver.onToken, which keeps it in sToken for delToken.
 */
public class HMSPush {

    /**
     * Request code passed to resolveError, so the Activity can match the result of the HMS
     * resolution screen by this value.
     */
    public static final int REQUEST_RESOLVE_ERROR = 1001;
    private static String sAppId;
    private static HuaweiApiClient sHuaweiApiClient;

    /**
     * volatile because the receiver writes it and the thread started in delToken reads and clears
     * it.
     */
    static volatile String sToken;

    /**
     * A completed connection is what triggers the token request; a suspension only logs its cause
     * code.
     */
    private static HuaweiApiClient.ConnectionCallbacks sConnectionCallbacks = new HuaweiApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected() {
            getToken();
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.e("PushDebug", i + "");
        }
    };

    private static HuaweiApiClient.OnConnectionFailedListener sConnectionFailedListener = new HuaweiApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e("PushDebug", connectionResult.toString() + connectionResult.getErrorCode());
        }
    };

    /**
     * Returns true only on API 17 or later with HMS available, and true means a connect was
     * started, not that it succeeded. The client is built only on the first call after a stop, but
     * connect runs on every call.
     */
    public static boolean start(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        if (checkHMSPushServices(context)) {
            if (sHuaweiApiClient == null) {
                sHuaweiApiClient = new HuaweiApiClient.Builder(context)
                        .addApi(HuaweiPush.PUSH_API)
                        .addConnectionCallbacks(sConnectionCallbacks)
                        .addOnConnectionFailedListener(sConnectionFailedListener)
                        .build();
                // Set once for each newly built client, before its first connect.
                HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(sHuaweiApiClient, true);
            }
            sHuaweiApiClient.connect();
            return true;
        }

        return false;
    }

    /**
     * delToken's thread keeps its own reference to the client, deletes the token with it and then
     * disconnects it, so the reference can be cleared here at once.
     */
    public static void stop(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        delToken(context);
        sHuaweiApiClient = null;
        sAppId = null;
    }

    /**
     * Returns true only when HMS reports SUCCESS. For any other status a resolution screen is
     * offered, but only if the error is user-resolvable, the status is not 1 and the context is an
     * Activity. Either way false comes back, so start does nothing until a later call finds HMS
     * ready.
     */
    public static boolean checkHMSPushServices(Context context) {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        int result = availability.isHuaweiMobileServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result) && result != 1
                    && (context instanceof Activity)) {
                availability.resolveError((Activity) context, result, REQUEST_RESOLVE_ERROR);
            }
            return false;
        }
        return true;
    }

    private static void delToken(final Context context) {
        // With no connected client there is nothing to delete or disconnect, so stop just drops
        // the reference.
        if (!isConnected()) {
            return;
        }
        // Captured before the thread starts, because stop sets the static field to null as soon as
        // this method returns.
        final HuaweiApiClient client = sHuaweiApiClient;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Exceptions from deleteToken are ignored so that disconnect still runs; if
                    // deleting fails, sToken keeps its value.
                    if (!TextUtils.isEmpty(sToken)) {
                        HuaweiPush.HuaweiPushApi.deleteToken(client, sToken);
                        sToken = null;
                    }
                } catch (Exception e) {
                }
                client.disconnect();
            }
        };
        thread.start();
    }

    private static void getToken() {
        // A token is requested only on a live connection, and the callback result is not used
        // here.
        if (!isConnected()) {
            return;
        }
        HuaweiPush.HuaweiPushApi.getToken(sHuaweiApiClient).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult tokenResult) {
                // do nothing
                // token get -> HMSPushReceiver onToken()
            }

        });
    }

    /**
     * Reads the field once into a local, so the null check and isConnected both see the same
     * client even if stop clears the field meanwhile.
     */
    private static boolean isConnected() {
        HuaweiApiClient client = sHuaweiApiClient;
        return client != null && client.isConnected();
    }
}
