package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Abstract call manager with a single instance per process, built by create and released by
 * destroy. Reason, state and network-status codes are plain ints grouped by the source-only
 * annotations below.
 */
public abstract class JCCall {
    /**
     * Normal
     */
    public static final int NET_STATUS_NORMAL = 0;
    /**
     * Good network
     */
    public static final int NET_STATUS_GOOD = 1;
    /**
     * Very good network
     */
    public static final int NET_STATUS_VERY_GOOD = 2;
    /**
     * Bad network
     */
    public static final int NET_STATUS_BAD = -1;
    /**
     * Very bad network
     */
    public static final int NET_STATUS_VERY_BAD = -2;
    /**
     * Disconnected
     */
    public static final int NET_STATUS_DISCONNECTED = -3;
    /**
     * Other reason
     */
    public static final int REASON_OTHER = 100;
    /**
     * Normal termination
     */
    public static final int REASON_NONE = 0;
    /**
     * @hide
     */
    public static final int REASON_NOT_LOGIN = 1;
    /**
     * @hide
     */
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    /**
     * call timeout
     */
    public static final int REASON_TIMEOUT = 3;
    /**
     * Network error
     */
    public static final int REASON_NETWORK = 4;
    /**
     * call too many
     */
    public static final int REASON_OVER_LIMIT = 5;
    /**
     * Terminated by local
     */
    public static final int REASON_TERM_BY_SELF = 6;
    /**
     * Failed to answer
     */
    public static final int REASON_ANSWER_FAIL = 7;
    /**
     * Opponent busy
     */
    public static final int REASON_BUSY = 8;
    /**
     * Opponent decline
     */
    public static final int REASON_DECLINE = 9;
    /**
     * Opponent offline
     */
    public static final int REASON_USER_OFFLINE = 10;
    /**
     * @hide
     */
    public static final int REASON_NOT_FOUND = 11;

    /**
     * Call in
     */
    public static final int DIRECTION_IN = 0;
    /**
     * Call out
     */
    public static final int DIRECTION_OUT = 1;
    /**
     * Initial state, no operation, call ended
     */
    public static final int STATE_INIT = 0;
    /**
     * Waiting for reply, dialing, ringing
     */
    public static final int STATE_PENDING = 1;
    /**
     * Phone connecting
     */
    public static final int STATE_CONNECTING = 2;
    /**
     * In a call
     */
    public static final int STATE_TALKING = 3;
    /**
     * Connection successful
     */
    public static final int STATE_OK = 4;
    /**
     * Cancelled locally
     */
    public static final int STATE_CANCEL = 5;
    /**
     * Cancelled by peer
     */
    public static final int STATE_CANCELED = 6;
    /**
     * Missed phones
     */
    public static final int STATE_MISSED = 7;
    /**
     * Connection failure
     */
    public static final int STATE_ERROR = 8;

    static final String TAG = "JCCall";

    /**
     * How many simultaneous calls are supported
     */
    public int maxCallNum = 5;

    /**
     * The shared instance is kept here; create and destroy are the only places that write it.
     * destroy clears it at once, so a create right after it makes a new manager.
     */
    private static JCCall sCall = null;

    /**
     * @hide
     */
    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback cb) {
        // Only the first call builds the manager; later calls return it unchanged and ignore the
        // client, media device and callback they pass.
        if (sCall != null) {
            return sCall;
        }
        sCall = new JCCallImpl(client, mediaDevice, cb);
        return sCall;
    }

    /**
     * @hide
     */
    public static void destroy() {
        // Destruction is posted to the client thread rather than run inline, so it is ordered
        // after work already queued there and does not race it.
        final JCCall call = sCall;
        sCall = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Guards against destroy being called twice, or before create.
                if (call != null) {
                    call.destroyObj();
                }
            }
        });
    }

    /**
     * Add a Call Manager Callback
     *
     * @param cb Callback
     */
    abstract protected void addCallback(JCCallCallback cb);

    /**
     * Remove a Call Manager Callback
     *
     * @param cb Callback
     */
    abstract protected void removeCallback(JCCallCallback cb);

    /**
     * Destroy Call Manager object
     */
    abstract protected void destroyObj();

    /**
     * Get call
     *
     * @return Call items
     */
    abstract public List<JCCallItem> getCallItems();

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallReason {
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDirection {
    }

    /**
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    /**
     * Place a call
     *
     * @param userId     Target user name
     * @param needVideo  Video or audio call
     * @param extraParam Additional parameters
     * @return Whether the operation was started
     */
    abstract public boolean call(String userId, boolean needVideo, String extraParam);

    /**
     * Answer call
     *
     * @param item
     * @param needVideo Needed video or audio
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean answer(JCCallItem item, boolean needVideo);

    /**
     * Terminating call
     *
     * @param item
     * @param reason     Reason for termination
     * @param extraParam Additional parameters
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean term(JCCallItem item, @CallReason int reason, String extraParam);

    /**
     * Mute call
     *
     * @param item
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean mute(JCCallItem item);

    /**
     * hold call
     *
     * @param item
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean hold(JCCallItem item);

    /**
     * active call
     *
     * @param item
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean becomeActive(JCCallItem item);

    /**
     * Enable uploading local video streams
     *
     * @param item
     * @return {@link #call(String, boolean, String)}
     */
    public abstract boolean enableUploadVideoStream(JCCallItem item);

    /**
     * Audio recording
     *
     * @param item
     * @param enabled
     * @param path
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean audioRecord(JCCallItem item, boolean enabled, String path);

    /**
     * Video recording
     *
     * @param item
     * @param enabled
     * @param isRemote
     * @param width
     * @param height
     * @param path
     * @param canRecordAudio
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean videoRecord(JCCallItem item, boolean enabled, boolean isRemote, int width,
                                        int height, String path, boolean canRecordAudio);

    /**
     * Send text message
     *
     * @param item
     * @param type
     * @param content
     * @return {@link #call(String, boolean, String)}
     */
    abstract public boolean sendMessage(JCCallItem item, String type, String content);

    /**
     * Get conference mode
     *
     * @return Conference
     */
    abstract public boolean getConference();

    /**
     * Set conference mode
     *
     * @param flag Conference
     */
    abstract public void setConference(boolean flag);

    /**
     * Statistics
     *
     * @return Statistics
     */
    abstract public String getStatistics();
}
