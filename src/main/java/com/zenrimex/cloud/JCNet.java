/*
 * Tracks the device's current connection kind as one of the four TYPE codes and tells registered
 * callbacks when it changes. initialize reads the starting type and subscribes to connectivity
 * broadcasts. Each broadcast rereads the type through updateNetType, which reports only real
 * changes, passing the new code and the old one. uninitialize ends the subscription; after that,
 * updateNetType does nothing until initialize runs again.
 */
package com.zenrimex.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the network type and tells its callbacks when it changes. Types: 0 none, 1 Wi-Fi,
 * 2 another connected network (Ethernet, ...), 3 mobile.
 */
class JCNet {

    static final int TYPE_NONE = 0;
    static final int TYPE_WIFI = 1;
    static final int TYPE_OTHER = 2;
    static final int TYPE_MOBILE = 3;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread safe.
     */
    private static final class JCNetHolder {
        private static final JCNet INSTANCE = new JCNet();
    }

    static JCNet getInstance() {
        return JCNetHolder.INSTANCE;
    }

    private Context mContext;
    private int mNetType = TYPE_NONE;
    private final List<JCNetCallback> mCallbacks = new ArrayList<>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetType();
        }
    };

    private JCNet() {
    }

    @SuppressWarnings("deprecation")
    void initialize(Context context) {
        // A second call is ignored, even with a different context. The application context is
        // stored, not the one passed in.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        // Read before registering, so the first broadcast compares against the real current type;
        // this first read is reported to no callback.
        mNetType = readNetType();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void uninitialize() {
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            // mNetType is left as it is; a later initialize replaces it with a fresh read.
            mContext = null;
        }
    }

    void addCallback(JCNetCallback callback) {
        mCallbacks.add(callback);
    }

    void removeCallback(JCNetCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Reads the type again and tells the callbacks when it differs from the last one.
     */
    void updateNetType() {
        if (mContext == null) {
            return;
        }
        int newType = readNetType();
        if (newType != mNetType) {
            int oldType = mNetType;
            mNetType = newType;
            // Loops over a copy, so a callback may add or remove callbacks without disturbing this
            // loop.
            for (JCNetCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onNetChange(newType, oldType);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int readNetType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return TYPE_OTHER;
        }
        // A network that exists but is not connected counts as none, the same as having no network
        // at all.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }
}
