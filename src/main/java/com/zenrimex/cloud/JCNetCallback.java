package com.zenrimex.cloud;

/**
 * Network type changes, in JCNet's codes.
 */
interface JCNetCallback {
    /**
     * Called only when the type really changed, with the new code first, then the old one.
     */
    void onNetChange(int newNetType, int oldNetType);
}
