package com.zenrimex.cloud;

/**
 * File upload and download with a single instance per process, built by create and released by
 * destroy.
 */
public abstract class JCStorage {

    static final String TAG = "JCStorage";

    private static JCStorage sStorage;

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static JCStorage create(JCClient client, JCStorageCallback callback) {
        if (sStorage != null) {
            return sStorage;
        }
        // The callback is fixed by this first call; later creates cannot replace it.
        sStorage = new JCStorageImpl(client, callback);
        return sStorage;
    }

    /**
     * Teardown is posted to the client thread, after work already queued there; the field is
     * cleared at once, so a create right after makes a new object.
     */
    public static void destroy() {
        // The instance is taken into a local before the field is cleared, so the posted task
        // releases the old object, not whatever a later create makes.
        final JCStorage storage = sStorage;
        sStorage = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null when destroy runs before any create; the task then does nothing.
                if (storage != null) {
                    storage.destroyObj();
                }
            }
        });
    }

    protected abstract void destroyObj();

    /**
     * Uploads a local file of at most 100 MB; its uri arrives with onFileResult.
     *
     * @return the transfer item, null when not logged in or the file is missing or too large
     */
    public abstract JCStorageItem uploadFile(String filePath);

    /**
     * Downloads the file at fileUri into localPath.
     *
     * @return the transfer item, null when not logged in
     */
    public abstract JCStorageItem downloadFile(String fileUri, String localPath);

    /**
     * Cancels a transfer that has not ended.
     */
    public abstract boolean cancelFile(JCStorageItem item);
}
