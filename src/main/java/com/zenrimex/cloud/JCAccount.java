package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Base class for {@link JCClient} module account management
 */
public abstract class JCAccount {
    /**
     * The specified user is unknown
     */
    public static final int ACCOUNT_USER_STATUS_NOT_FOUND = 0;
    /**
     * The specified user is offline
     */
    public static final int ACCOUNT_USER_STATUS_OFFLINE = 1;
    /**
     * The specified user has logged out, but supports offline push messages.
     */
    public static final int ACCOUNT_USER_STATUS_PUSH = 2;
    /**
     * The specified user is online
     */
    public static final int ACCOUNT_USER_STATUS_ONLINE = 3;
    /**
     * An error occurred while querying the user's status
     */
    public static final int ACCOUNT_USER_STATUS_ERR = -1;

    static final String TAG = "JCAccount";

    private static JCAccount sAccount = null;

    /**
     * @hide
     */
    public static JCAccount create(JCAccountCallback cb) {
        // Repeated calls return the first instance, and the callback passed on a later call is
        // ignored; use addCallback to register more.
        if (sAccount != null) {
            return sAccount;
        }
        sAccount = new JCAccountImpl(cb);
        return sAccount;
    }

    /**
     * @hide
     */
    public static void destroy() {
        // Teardown runs later on the client thread, but the field is cleared at once, so a create
        // issued before then makes a new object.
        final JCAccount account = sAccount;
        sAccount = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The null check makes a destroy before create, or a second destroy, a no-op.
                if (account != null) {
                    account.destroyObj();
                }
            }
        });
    }

    /**
     * Add an Account Manager Callback
     *
     * @param cb Callback
     */
    abstract protected void addCallback(JCAccountCallback cb);

    /**
     * Remove an Account Manager Callback
     *
     * @param cb Callback
     */
    abstract protected void removeCallback(JCAccountCallback cb);

    /**
     * Destroy Account Manager object
     */
    abstract protected void destroyObj();

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserStatus {
    }

    /**
     * Query user status
     *
     * @param userIds User name list
     * @return Query result
     */
    public abstract int queryUserStatus(List<String> userIds);
}
