package com.zenrimex.cloud;

/**
 * Client callbacks, run on the main thread.
 */
public interface JCClientCallback {
    /**
     * Login result.
     *
     * @param result whether the login succeeded
     * @param reason JCClient.REASON_* when it failed
     */
    void onLogin(boolean result, int reason);

    /**
     * Logged out.
     *
     * @param reason JCClient.REASON_*
     */
    void onLogout(int reason);

    /**
     * Client state changed, JCClient.STATE_*.
     */
    void onClientStateChange(int state, int oldState);
}
