package com.zenrimex.cloud;

/**
 * Storage (file transfer) callback.
 */
public interface JCStorageCallback {
    /**
     * A transfer started, progressed or was cancelled.
     */
    void onFileUpdate(JCStorageItem item);

    /**
     * A transfer ended, successfully (state 2) or not (state 3).
     */
    void onFileResult(JCStorageItem item);
}
