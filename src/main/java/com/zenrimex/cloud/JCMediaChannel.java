package com.zenrimex.cloud;

import java.util.List;
import java.util.Map;

/**
 * Media channel (multi-party conference) with a single instance per process, built by create and
 * released by destroy.
 */
public abstract class JCMediaChannel {

    /**
     * Channel states, as getState and onMediaChannelStateChange report them
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;

    /**
     * The reason onLeave reports after leave()
     */
    public static final int REASON_QUIT = 8;

    static final String TAG = "JCMediaChannel";

    /**
     * Holds the instance that create returns, until destroy clears it.
     */
    private static JCMediaChannel sMediaChannel;

    /**
     * Which channel properties changed since the last onMediaChannelPropertyChange.
     */
    public static class PropChangeParam {
        public boolean uploadAudio;
        public boolean uploadVideo;
        public boolean audioOut;
        public boolean screenShare;
        public boolean title;
        public boolean record;
        public boolean cdn;
    }

    /**
     * Extra settings for enableRecord; -1 keeps the server's video level.
     */
    public static class RecordOtherParams {
        /**
         * Any other value is passed as the resolution to use.
         */
        public int recordResolution = -1;
    }

    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static JCMediaChannel create(JCClient client, JCMediaDevice mediaDevice,
                                        JCMediaChannelCallback callback) {
        if (sMediaChannel != null) {
            return sMediaChannel;
        }
        // The client, device and callback are used only for this first instance.
        sMediaChannel = new JCMediaChannelImpl(client, mediaDevice, callback);
        return sMediaChannel;
    }

    /**
     * Teardown is posted to the client thread, after work already queued there; the field is
     * cleared at once, so a create right after makes a new object.
     */
    public static void destroy() {
        // The old object is captured before the field is cleared. The posted teardown then hits
        // it, not an instance a later create makes.
        final JCMediaChannel mediaChannel = sMediaChannel;
        sMediaChannel = null;
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Null when no channel existed; destroy then posts a task that does nothing.
                if (mediaChannel != null) {
                    mediaChannel.destroyObj();
                }
            }
        });
    }

    /**
     * Called only from the task destroy posts, so it runs on the client thread.
     */
    protected abstract void destroyObj();

    protected abstract void addCallback(JCMediaChannelCallback callback);

    protected abstract void removeCallback(JCMediaChannelCallback callback);

    public abstract String getChannelUri();

    public abstract String getChannelId();

    public abstract String getPassword();

    public abstract int getChannelNumber();

    public abstract String getTitle();

    public abstract int getState();

    public abstract List<JCMediaChannelParticipant> getParticipants();

    public abstract boolean getUploadLocalAudio();

    public abstract boolean getUploadLocalVideo();

    public abstract boolean getAudioOutput();

    public abstract String getScreenRenderId();

    public abstract String getScreenUserId();

    public abstract int getRecordState();

    public abstract int getCdnState();

    public abstract boolean setConfig(String key, String value);

    public abstract String getConfig(String key);

    /**
     * @return the operation id that onQuery reports
     */
    public abstract int query(String channelId);

    public abstract boolean join(String channelId, Map<String, String> params);

    protected abstract boolean joinEx(String url, int role);

    public abstract boolean leave();

    public abstract boolean stop();

    public abstract boolean enableUploadAudioStream(boolean enabled);

    public abstract boolean enableUploadVideoStream(boolean enabled);

    public abstract boolean enableAudioOutput(boolean enabled);

    public abstract boolean requestVideo(JCMediaChannelParticipant participant, int pictureSize);

    public abstract boolean requestScreenVideo(String renderId, int pictureSize);

    public abstract boolean enableCdn(boolean enabled, int keyInterval);

    public abstract boolean enableRecord(boolean enabled, String recordParam,
                                         RecordOtherParams recordOtherParams);

    public abstract boolean enableScreenShare(boolean enabled);

    public abstract JCMediaChannelParticipant getParticipant(String userId);

    public abstract String getStatistics();

    public abstract boolean setCustomProperty(String key, String value);

    public abstract String getCustomProperty(String key);

    public abstract boolean sendMessage(String type, String content, String toUserId);

    public abstract boolean sendCommand(String name, String param);

    /**
     * @return the operation id that onInviteSipUserResult reports, -1 when not sent
     */
    public abstract int inviteSipUser(String userId, String param);
}
