/*
 * Holds a process-wide configuration object. create returns the cached instance or builds a
 * JCConfigImpl on the first call. destory only drops the static reference, so the next create
 * builds a fresh one. Call-related settings such as codec enabling, codec priority, adaptive
 * bitrate and alert sending are declared in the nested Call interface and reached through the
 * public call field.
 */
package com.zenrimex.cloud;

public abstract class JCConfig {

    static final String TAG = "JCConfig";

    private static JCConfig sConfig;

    public static JCConfig create() {
        if (sConfig != null) {
            return sConfig;
        }
        sConfig = new JCConfigImpl();
        return sConfig;
    }

    public static void destory() {
        sConfig = null;
    }

    /**
     * 呼叫配置相关
     */
    public Call call;
    /**
     * Codecs are named by strings and listed as string arrays, and the setters report success as a
     * boolean.
     */
    public interface Call {
        /**
         * 设置音频编码是否启用
         */
        boolean setAudioCodecEnable(String name, boolean enable);
        /**
         * 获取工作中的音频编码
         */
        String[] getEnableAudioCodec();

        /**
         * 获取支持的音频编码
         */
        String[] getSupportAudioCodec();

        /**
         * 真正按照排列顺序使用编码
         */
        boolean setAudioCodecByPriority(String codecPriority, short iLosePackagePriority);

        /**
         * 设置视频编码是否启用
         */
        boolean setVideoCodecEnable(String name, boolean enable);

        /**
         * 获取工作中的视频编码
         */
        String[] getEnableVideoCodec();

        /**
         * 获取支持的视频编码
         */
        String[] getSupportVideoCodec();

        /**
         * 真正按照排列顺序使用编码
         */
        boolean setVideoCodecByPriority(String codecPriority, short iLosePackagePriority);

        /**
         * 设置是否开启自适应码率
         */
        boolean setVideoArs(boolean enable);

        /**
         * 获取是否开启自适应码率
         */
        boolean getVideoArs();

        /**
         * 用于决定在发送端还是在接收端进行码率自适应
         */
        boolean setVideoSmoothMode(boolean enable);

        /**
         * 自适应码率模式 用于决定在发送端还是在接收端进行码率自适应
         */
        boolean getVideoSmoothMode();

        /**
         * 设置本地离线alert消息提示
         */
        void setSendAlert(boolean sendAlert);
    }

}
