package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 硬件设备操作管理（推荐使用单例进行管理，不然无法判断状态，出现问题调用destroy进行重置），包括Speaker、渲染器、Camera等。
 */
public abstract class JCMediaDevice {

    /**
     * Holds the single instance handed out by create; it is cleared only from the task that
     * destroy posts to the client thread.
     */
    private static JCMediaDevice sMediaDevice;

    /**
     * The teardown that destroy has posted and that has not run yet.
     */
    private static Runnable sDestroyTask;

    /**
     * 渲染格式
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderType {
    }

    /**
     * 摄像头类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    /**
     * 设备渲染方式
     */
    public static final int RENDER_FULL_SCREEN = 0;
    /**
     * Render modes passed as renderType to startVideo and startCameraVideo; only these three
     * values are named here.
     */
    public static final int RENDER_FULL_CONTENT = 1;
    public static final int RENDER_FULL_AUTO = 2;

    /**
     * 摄像机标志
     */
    public static final int CAMERA_NONE = 0x00;         // invalid
    /**
     * Bit-style values where CAMERA_UNKNOWN equals CAMERA_FRONT | CAMERA_BACK (0x01 | 0x02 =
     * 0x03).
     */
    public static final int CAMERA_FRONT = 0x01;
    public static final int CAMERA_BACK = 0x02;
    public static final int CAMERA_UNKNOWN = 0x03;


    /**
     * Pixel formats accepted as the format argument of setVideoFileFrame. H264 sits apart at 100,
     * so this is not a contiguous range from 1 to 15.
     */
    public static final int I420 = 1;
    public static final int IYUV = 2;
    public static final int RGB24 = 3;
    public static final int ABGR = 4;
    public static final int ARGB = 5;
    public static final int ARGB444 = 6;
    public static final int RGB565 = 7;
    public static final int ARGB1555 = 8;
    public static final int YUY2 = 9;
    public static final int YV12 = 10;
    public static final int UYVY = 11;
    public static final int MJPG = 12;
    public static final int NV21 = 13;
    public static final int NV12 = 14;
    public static final int BGRA = 15;
    public static final int H264 = 100;



    /**
     * 视频画面渲染时的像素排列
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPixelFormat {
    }


    /**
     * 获取设备操作类单例。
     *
     * @param client 用户在创建SDK时生成的JCClient
     * @param cb     回调接口
     * @return 返回设备操作类单例
     */
    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback cb) {
        // A teardown that destroy posted and that has not run yet runs first, so it cannot stop
        // the media engine under the instance made here.
        if (sDestroyTask != null) {
            JCClientThreadImpl.getInstance().removeRunnable(sDestroyTask);
            sDestroyTask.run();
        }
        // Once an instance exists, later calls return it unchanged and ignore the new client and
        // cb arguments; a different callback must be registered through addCallback instead.
        if (sMediaDevice != null) {
            return sMediaDevice;
        }

        // The check and the assignment are not atomic, so create should be called from a single
        // thread to avoid building two instances.
        sMediaDevice = new JCMediaDeviceImpl(client, cb);
        return sMediaDevice;
    }

    /**
     * 注销设备操作单例。
     */
    public static void destroy() {
        // Teardown is queued on the client thread instead of running inline, so sMediaDevice is
        // still non-null when destroy returns. A create call made before the posted task runs
        // runs it first. A repeated destroy queues no second task.
        if (sDestroyTask != null) {
            return;
        }
        sDestroyTask = new Runnable() {
            @Override
            public void run() {
                sDestroyTask = null;
                // The null check makes a destroy before create harmless.
                if (sMediaDevice != null) {
                    sMediaDevice.destroyObj();
                    // Clearing the field after destroyObj lets the next create build a new
                    // instance rather than return the destroyed one.
                    sMediaDevice = null;
                }
            }
        };
        JCClientThreadImpl.getInstance().post(sDestroyTask);
    }

    /**
     * 是否自动旋转，默认为false
     */
    public boolean autoRotate = false;

    /**
     * 注销本类的内部对象
     */
    protected abstract void destroyObj();

    /**
     * 增加设备回调函数。
     *
     * @param cb 回调接口
     */
    protected abstract void addCallback(JCMediaDeviceCallback cb);

    /**
     * 删除设备回调函数。
     *
     * @param cb 回调接口
     */
    protected abstract void removeCallback(JCMediaDeviceCallback cb);

    /**
     * 开始声音服务。
     *
     * @return 若返回为false， 则为声音服务开启失败
     */
    public abstract boolean startAudio();

    /**
     * 停止声音服务。
     *
     * @return 若返回为false， 则为声音服务关闭失败
     */
    public abstract boolean stopAudio();

    /**
     * 是否开启扬声器，该函数必须在开启声音服务之后调用。
     *
     * @return true 外放
     * @return false 听筒
     */
    public abstract boolean isSpeakerOn();

    /**
     * 是否开启扬声器，该函数必须在开启声音服务之后调用。
     *
     * @param enabled true 外放
     *                false 听筒
     */
    public abstract void enableSpeaker(boolean enabled);

    /**
     * 通过userId开始此人视频。
     *
     * @param userId     用户id
     * @param renderType 渲染方式，{@link #RENDER_FULL_SCREEN}、{@link #RENDER_FULL_CONTENT} 或 {@link #RENDER_FULL_AUTO}
     * @return JCMediaDeviceVideoCanvas 视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startVideo(String userId, int renderType);


    /**
     * 开启本地摄像头视频。
     * JCMediaDeviceVideoCanvas必须通过stopVideo接口进行停止视频。
     *
     * @param renderType 渲染方式，{@link #RENDER_FULL_SCREEN}、{@link #RENDER_FULL_CONTENT} 或 {@link #RENDER_FULL_AUTO}
     * @return JCMediaDeviceVideoCanvas 视频对象
     */
    public abstract JCMediaDeviceVideoCanvas startCameraVideo(int renderType);

    /**
     * 停止视频。
     *
     * @param videoCanvas 要停止的视频对象
     */
    public abstract void stopVideo(JCMediaDeviceVideoCanvas videoCanvas);

    /**
     * 设置自定义视频帧
     *
     * @param rawData    视频数据
     * @param width      视频宽
     * @param height     视频高
     * @param format     视频像素格式
     * @param capTime    采集时间
     * @param type       类型
     * @param autoRotate 是否自动旋转
     */
    public abstract void setVideoFileFrame(byte[] rawData, int width, int height, int format, int capTime, int type, boolean autoRotate);


    /**
     * 开启视频文件。
     * 通过调用stopVideoFile进行停止
     */
    public abstract boolean startVideoFile();

    /**
     * 停止视频文件。
     */
    public abstract boolean stopVideoFile();

    /**
     * 打开相机。
     * 在调用开启本地视频之前，可调用setCameraProperty设置视频参数
     */
    public abstract boolean startCamera();

    /**
     * 关闭相机。
     *
     * @return 操作结果，true 操作成功
     * false 操作失败
     */
    public abstract boolean stopCamera();

    /**
     * 开启或关闭屏幕采集
     *
     * @param enable 是否开启
     * @return 操作结果，true 操作成功
     * false 操作失败
     */
    protected abstract boolean enableScreenCapture(boolean enable);

    /**
     * 设置屏幕采集参数
     */
    public abstract void setScreenCaptureProperty(int width , int height, int fps);

    /**
     * 指定摄像头。
     *
     * @param cameraId 摄像头ID
     */
    public abstract void specifyCamera(int cameraId);

    /**
     * 指定摄像头角度。
     * 一般用于处理不正常摄像头
     *
     * @param angle 角度
     */
    public abstract void specifyCameraAngle(int angle);

    /**
     * 切换摄像头。
     * 可通过 {@linkplain #specifyCamera(int)} 指定摄像头
     *
     * @return true 已切换；false 切换失败
     */
    public abstract boolean switchCamera();

    /**
     * 返回设备列表
     *
     * @return 摄像头列表
     */
    public abstract List<String> getCameras();

    /**
     * 获取摄像头状态。
     *
     * @return true 摄像头打开
     * @return false 摄像头关闭
     */
    public abstract boolean isCameraOpen();

    /**
     * 设置摄像头参数。
     * 要在打开摄像头之前设置参数。
     *
     * @param width   宽
     * @param height  高
     * @param maxFps  视频帧
     */
    public abstract void setCameraProperty(int width, int height, int maxFps);

    /**
     * 获取当前摄像头。
     *
     * @return 操作结果
     */
    public abstract String getCamera();

    /**
     * 获取设备种类。
     *
     * @param cameraId 摄像头ID
     * @return 摄像头类型
     */
    @CameraType
    public abstract int getCameraType(int cameraId);

    /**
     * 视频文件是否已开启
     */
    public abstract boolean isVideoFileOpen();

    /**
     * 获取打开的视频文件ID
     */
    public abstract String getVideoFileId();


}
