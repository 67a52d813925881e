package com.zenrimex.cloud;

/**
 * One file transfer of {@link JCStorage}.
 */
public class JCStorageItem {
    public String fileId;
    /**
     * 0 upload, 1 download
     */
    public int direction;
    /**
     * 0 init, 1 transferring, 2 done, 3 failed, 4 cancelled
     */
    public int state;
    /**
     * Local file path
     */
    public String path;
    /**
     * Server file uri, known after an upload finished or given for a download
     */
    public String uri;
    /**
     * Transfer progress as the engine reports it
     */
    public int progress;

    // engine session id and operation id
    int sessId;
    /**
     * Package-private like sessId, so code outside this package never sets either field.
     */
    int cookie;
}
