package com.zenrimex.cloud;

/**
 * 硬件设备改变回调。
 */
public interface JCMediaDeviceCallback {
    /**
     * 当开启当前对应渲染器进行操作
     *
     * @param videoCanvas 视频图像的 {@link JCMediaDeviceVideoCanvas}对象。
     */
    void onRenderReceived(JCMediaDeviceVideoCanvas videoCanvas);

    /**
     * 当渲染器状态变化
     *
     * @param videoCanvas 视频图像的 {@link JCMediaDeviceVideoCanvas} 对象。
     */
    void onRenderStart(JCMediaDeviceVideoCanvas videoCanvas);

    /**
     * 当摄像头更新时。
     * 可再次调用 {@link JCMediaDevice#getCameras()} 获取摄像头列表。
     */
    void onCameraUpdate();

    /**
     * 当音频输出更改时
     *
     * @param isSpeakerOn true 外放
     *                    false 听筒
     */
    void onAudioOutputTypeChange(boolean isSpeakerOn);
}
