package com.zenrimex.cloud;

/**
 * Offline push registration with a single instance per process, built by create and released by
 * destroy.
 */
public abstract class JCPush {

    static final String TAG = "JCPush";

    private static JCPush sPush;

    /**
     * Later calls return the first instance and ignore their argument.
     */
    public static JCPush create(JCClient client) {
        if (sPush != null) {
            return sPush;
        }
        sPush = new JCPushImpl(client);
        return sPush;
    }

    /**
     * Teardown is posted to the client thread, after work already queued there; the field is
     * cleared at once, so a create right after makes a new object.
     */
    public static void destroy() {
        // The instance is taken into a local before the field is cleared, so the posted task
        // releases the old object, not whatever a later create makes.
        final JCPush push = sPush;
        sPush = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null when destroy runs before any create; the task then does nothing.
                if (push != null) {
                    push.destroyObj();
                }
            }
        });
    }

    protected abstract void destroyObj();

    /**
     * Hands one push template to the cloud; needs a logged-in client.
     *
     * @return whether the engine took it
     */
    public abstract boolean addPushInfo(JCPushTemplate template);
}
