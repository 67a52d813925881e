package com.zenrimex.cloud;

/**
 * One-to-one messages with a single instance per process, built by create and released by
 * destroy.
 */
public abstract class JCMessageChannel {

    /**
     * Message states
     */
    public static final int STATE_SENDING = 1;
    public static final int STATE_SENDOK = 2;
    public static final int STATE_SENDFAIL = 3;
    public static final int STATE_RECEIVED = 4;

    static final String TAG = "JCMessageChannel";

    /**
     * Holds the instance that create returns, until destroy clears it.
     */
    private static JCMessageChannel sMessageChannel;

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static JCMessageChannel create(JCClient client, JCMessageChannelCallback callback) {
        if (sMessageChannel != null) {
            return sMessageChannel;
        }
        // The client and callback are used only for this first instance.
        sMessageChannel = new JCMessageChannelImpl(client, callback);
        return sMessageChannel;
    }

    /**
     * Teardown is posted to the client thread, after work already queued there; the field is
     * cleared at once, so a create right after makes a new object.
     */
    public static void destroy() {
        // The old object is captured before the field is cleared. The posted teardown then hits
        // it, not an instance a later create makes.
        final JCMessageChannel messageChannel = sMessageChannel;
        sMessageChannel = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null when no channel existed or destroy ran twice; the posted task then does
                // nothing.
                if (messageChannel != null) {
                    messageChannel.destroyObj();
                }
            }
        });
    }

    /**
     * Called only from the task destroy posts, so it runs on the client thread.
     */
    protected abstract void destroyObj();

    protected abstract void addCallback(JCMessageChannelCallback callback);

    protected abstract void removeCallback(JCMessageChannelCallback callback);

    /**
     * Sends a message to one user; its states reach onMessageSendUpdate.
     *
     * @param type    message type, e.g. "InviteChannel"
     * @param content message content
     * @param userId  target user id
     * @return whether the message was handed to the engine
     */
    public abstract boolean sendMessage(String type, String content, String userId);
}
