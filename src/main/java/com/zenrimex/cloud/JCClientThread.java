package com.zenrimex.cloud;

/**
 * The thread on which the SDK runs its callbacks and timers.
 */
interface JCClientThread {
    /**
     * Callers in this package deliver every callback through post, never inline.
     */
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    void removeRunnable(Runnable runnable);
}
