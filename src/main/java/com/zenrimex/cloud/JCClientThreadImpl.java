/*
 * Runs client callbacks and delayed work on the Android main thread through one Handler bound to
 * the main Looper. getInstance returns a single instance that the holder class builds on first
 * use, and removeRunnable cancels pending posts of that runnable.
 */
package com.zenrimex.cloud;

import android.os.Handler;
import android.os.Looper;

class JCClientThreadImpl implements JCClientThread{

    private JCClientThreadImpl(){}

    public static JCClientThread getInstance() {
        return MainThreadHolder.INSTANCE;
    }

    private static final class MainThreadHolder {
        private static final JCClientThread INSTANCE = new JCClientThreadImpl();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeRunnable(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
