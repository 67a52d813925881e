package com.zenrimex.cloud;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Base class for managing clients and modules
 * <p/>
 * When logging in, after logging in, send other management operations
 * first call  {@link #create} create object, and save the returned object to a static variable
 * {@link #login} after calling successfully, the login will be started.
 * <br>
 * {@link #destroy} , and modify the static variable to null
 */
public abstract class JCClient {
    /**
     * Server address and port, such as: 192.168.1.10:1080
     */
    public static final String CONFIG_KEY_SERVER_ADDRESS = "config_key_server_address";
    /**
     * Proxy server and port
     */
    public static final String CONFIG_KEY_HTTPS_PROXY = "config_key_https_proxy";
    /**
     * Device ID required for login
     */
    public static final String CONFIG_KEY_DEVICE_ID = "config_key_device_id";

    /**
     * Not initialized
     */
    public static final int STATE_NOT_INIT = 0;
    /**
     * Waiting, you can log in or add clients, other operations should not be called
     */
    public static final int STATE_IDLE = 1;
    /**
     * Logging in, waiting for login success callback
     */
    public static final int STATE_LOGINING = 2;
    /**
     * Login complete ready to use
     */
    public static final int STATE_LOGINED = 3;
    /**
     * Logging out, waiting for callback {@link JCClientCallback#onClientStateChange(int)} to STATE_IDLE
     */
    public static final int STATE_LOGOUTING = 4;

    /**
     * Other reason
     */
    public static final int REASON_OTHER = 100;
    /**
     * Normal logout
     */
    public static final int REASON_NONE = 0;
    /**
     * JCClient has been destroyed
     */
    public static final int REASON_SDK_NOT_INIT = 1;
    /**
     * The parameter does not conform
     */
    public static final int REASON_INVALID_PARAM = 2;
    /**
     * Function execution error JCClient is not initialized correctly
     */
    public static final int REASON_CALL_FUNCTION_ERROR = 3;
    /**
     * The current logged in or logged out SDK is not available
     */
    public static final int REASON_STATE_CANNOT_LOGIN = 4;
    /**
     * Login timeout
     */
    public static final int REASON_TIMEOUT = 5;
    /**
     * Network error
     */
    public static final int REASON_NETWORK = 6;
    /**
     * App Key invalid
     */
    public static final int REASON_APPKEY = 7;
    /**
     * Account authentication failed, invalid account or password
     */
    public static final int REASON_AUTH = 8;
    /**
     * @hide
     */
    public static final int REASON_NOUSER = 9;
    /**
     * Active logout server
     */
    public static final int REASON_SERVER_LOGOUT = 10;

    static final String TAG = "JCClient";
    /**
     * JCClient context
     *
     * @return Context
     * @hide
     */
    abstract protected Context getContext();
    /**
     * Set the parameters required for client communication
     *
     * @param key   Key from {@link JCClient.ConfigKey}
     * @param value Value Value
     * @return Whether setting is supported
     * false is not set, setting will not take effect
     */
    abstract public boolean setConfig(@ConfigKey String key, String value);

    /**
     * Get the parameters required for client communication
     *
     * @param key Key from {@link JCClient.ConfigKey}
     * @return null means not supported or has not yet been set
     */
    abstract public String getConfig(@ConfigKey String key);

    /**
     * Held statically so every module shares the one client; it is written only by create and by
     * the task that destroy posts.
     */
    private static JCClient sClient = null;

    /**
     * The teardown that destroy has posted and that has not run yet.
     */
    private static Runnable sDestroyTask = null;

    /**
     * Create a client to return the same object
     *
     * @param context   The context of the application from which the client cannot be destroyed
     * @param appKey    The App Key allocated by the developer in the official website development center
     * @param callback  Client Level Callback
     * @param createMap Additional parameters
     * @return same
     */
    public static JCClient create(Context context, String appKey, JCClientCallback callback,
                                  Map<String, String> createMap) {
        // A teardown that destroy posted and that has not run yet runs first, so it cannot tear
        // down the engine under the client made here.
        if (sDestroyTask != null) {
            JCClientThreadImpl.getInstance().removeRunnable(sDestroyTask);
            sDestroyTask.run();
        }
        // A second create returns the existing client and ignores the new context, appKey,
        // callback and map. Settings can only change after destroy.
        if (sClient != null) {
            return sClient;
        }
        sClient = new JCClientImpl(context, appKey,callback, createMap);
        return sClient;
    }

    /**
     * destroy client
     */
    public static void destroy() {
        // Runs asynchronously, so sClient is still set when this method returns; a create called
        // before the task runs runs it first. A repeated destroy posts no second task.
        if (sDestroyTask != null) {
            return;
        }
        sDestroyTask = new Runnable() {
            @Override
            public void run() {
                sDestroyTask = null;
                // Makes a destroy before create harmless.
                if (sClient != null) {
                    sClient.destroyObj();
                    sClient = null;
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sDestroyTask);
    }

    /**
     * Destroy object
     *
     * @hide
     */
    abstract protected void destroyObj();

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKey {
    }

    /**
     * Add listener
     *
     * @param cb
     * @hide
     */
    abstract protected void addCallback(JCClientCallback cb);
    /**
     * @hide
     */
    abstract protected void removeCallback(JCClientCallback cb);


    /**
     * Keys for the createMap passed to create, grouped by the CreateExtra annotation.
     */
    public static final String CREATE_EXTRA_IS_NEED_LOAD_LIBRARY = "create_extra_is_need_load_Library";
    public static final String CREATE_EXTRA_SDK_INFO_DIR = "create_extra_sdk_info_dir";

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateExtra{
    }


    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason {
    }

    /**
     * Get client status
     * If {@link JCClientCallback#onClientStateChange(int)} returns 3, then {@link JCAccount}, {@link JCCall}, {@link JCMessage} can be used
     *
     * @return status
     */
    public abstract @ClientState int getState();

    /**
     * login
     *
     * @param userId
     * @param password
     * @return Returns true to continue login, otherwise returns false to indicate failure
     */
    public abstract boolean login(String userId, String password);

    /**
     * logout
     *
     * @return Whether logout was started
     */
    public abstract boolean logout();

    /**
     * Get current user name
     *
     * @return User name
     */
    public abstract String getUserId();

    /**
     * Modify display name
     *
     * @param name name
     */
    public abstract void setDisplayName(String name);

    /**
     * Get display name
     *
     * @return Get display name
     */
    public abstract String getDisplayName();

    /**
     * Set whether the app is in the foreground
     *
     * @param foreground
     */
    public abstract void setForeground(boolean foreground);

}
