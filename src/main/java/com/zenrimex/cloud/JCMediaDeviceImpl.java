/*
 * Tracks and drives local media capture on top of the ZmfEngine singleton. It manages one camera
 * at a time from a list fetched at construction, a capture source fed frame by frame under a fixed
 * id, screen capture, and audio start/stop with speaker routing through the Android AudioManager.
 * Camera and video-file capture exclude each other, because starting either one stops the other.
 * Video canvases are created here and filed into one of three lists by source, so stopping the
 * last camera or file canvas also stops that capture. State changes and engine render
 * notifications reach the registered callbacks by posting to the client thread, where render ids
 * are matched back to canvases.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.justalk.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as both a client callback and an engine notify listener, but the three client
 * callbacks have empty bodies, so only engine notifications lead to any action.
 */
class JCMediaDeviceImpl extends JCMediaDevice implements JCClientCallback, ZmfEngine.ZmfNotifyListener {

    static final String TAG = "JCMediaDeviceImpl";
    private JCClient mClient;
    /**
     * Holds the constructor's callback first. addCallback does no duplicate check, so a callback
     * added twice is called twice.
     */
    private List<JCMediaDeviceCallback> mCallbacks = new ArrayList<JCMediaDeviceCallback>();
    /**
     * Set only after the engine accepts a camera start. stopCamera clears it even when the engine
     * stop fails.
     */
    private boolean mCameraOpen;
    /**
     * Canvases from startCameraVideo. When stopVideo empties this list, the camera is stopped.
     */
    private List<JCMediaDeviceVideoCanvas> mCameraCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();
    private boolean mVideoFileOpen;
    /**
     * Canvases whose source equals mVideoFileId. When stopVideo empties this list, video-file
     * capture is stopped.
     */
    private List<JCMediaDeviceVideoCanvas> mVideoFileCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();
    /**
     * Canvases for any other source. Removing them never stops a capture.
     */
    private List<JCMediaDeviceVideoCanvas> mOtherCanvas = new ArrayList<JCMediaDeviceVideoCanvas>();
    private boolean mAudioStart;
    private boolean mSpeakerOn;
    /**
     * The defaults set in the constructor are 640x360 at 30 fps with angle 0. These values are
     * read only when a camera is started or switched, so a running camera keeps its old settings.
     */
    private int mWidth;
    private int mHeight;
    private int mFramerate;
    private int mAngle;
    /**
     * The defaults are 640x360 at 10 fps. They are used only by enableScreenCapture(true).
     */
    private int mScreenCaptureWidth;
    private int mScreenCaptureHeight;
    private int mScreenCaptureFrameRate;
    /**
     * Camera names fetched from the engine at construction. Both indices below refer into this
     * list, and destroyObj clears it.
     */
    private List<String> mCameras;
    private AudioManager mAudioManager;
    /**
     * Index of the camera in use, or -1 when the list is empty.
     */
    private int mCameraIndex;
    /**
     * Chosen by specifyCamera. startCamera and stopCamera reset mCameraIndex to it, so a camera
     * picked by switchCamera does not survive a stop and restart.
     */
    private int mDefaultCameraIndex;
    /**
     * Source id under which setVideoFileFrame pushes frames. A startVideo call with this id is
     * routed to the video-file list.
     */
    private String mVideoFileId;
    /**
     * Direct buffer reused across frames. It is reallocated only when a frame does not fit, and
     * stopVideoFile drops it.
     */
    private ByteBuffer mVideoFileFrameBuffer;

    /**
     * Client state, login and logout events need no handling here.
     */
    @Override
    public void onClientStateChange(int state, int code) {

    }

    @Override
    public void onLogin(boolean result, int code) {

    }

    @Override
    public void onLogout(int code) {

    }

    JCMediaDeviceImpl(JCClient client, JCMediaDeviceCallback callback) {
        // Init
        JCParam.Init init = new JCParam.Init();
        init.context = client.getContext();
        // The engine is initialized before the camera list is queried from it.
        ZmfEngine.getInstance().initialize(init);

        mCameraOpen = false;
        mVideoFileOpen = false;
        mAudioStart = false;
        mSpeakerOn = false;
        mWidth = 640;
        mHeight = 360;
        mFramerate = 30;
        mAngle = 0;
        mScreenCaptureWidth = 640;
        mScreenCaptureHeight = 360;
        mScreenCaptureFrameRate = 10;
        mCameras = ZmfEngine.getInstance().getCameras();
        // With no cameras, both indices become -1. getCamera then returns null, and startCamera
        // and startCameraVideo return early.
        if (mCameras.size() > 0) {
            mDefaultCameraIndex = mCameraIndex = 0;
        } else {
            mDefaultCameraIndex = mCameraIndex = -1;
        }
        mVideoFileId = "6e946949562a5cee94987c91ae53162b";
        this.mClient = client;
        mCallbacks.add(callback);
        this.mClient.addCallback(this);
        // Init ZmfNotifyListener
        ZmfEngine.getInstance().addZmfNotifyListener(this);
        // Cached for the audio mode changes in startAudio/stopAudio and for speakerphone routing.
        mAudioManager = (AudioManager) mClient.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void destroyObj() {
        // Undoes the constructor's registrations, then uninitializes the engine. Because mClient
        // is set to null here, methods that read it, such as startVideo, need this object not yet
        // destroyed.
        mCameras.clear();
        mCallbacks.clear();
        mClient.removeCallback(this);
        mClient = null;

        ZmfEngine.getInstance().removeZmfNotifyListener(this);

        ZmfEngine.getInstance().uninitialize();
    }

    @Override
    protected void addCallback(JCMediaDeviceCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCMediaDeviceCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * 是否已打开摄像头
     */
    public boolean isCameraOpen() {
        return mCameraOpen;
    }

    /**
     * 是否已经打开视频文件
     */
    public boolean isVideoFileOpen() {
        return mVideoFileOpen;
    }

    /**
     * 扬声器是否开启
     */
    public boolean isSpeakerOn() {
        return mSpeakerOn;
    }

    /**
     * 获取当前 Camera
     */
    public String getCamera() {
        // The range check also covers the -1 index used when the list is empty.
        if (0 <= mCameraIndex && mCameraIndex < mCameras.size()) {
            return mCameras.get(mCameraIndex);
        } else {
            return null;
        }
    }

    public List<String> getCameras() {
        // Returns the field itself, so callers share the live list that destroyObj clears.
        return mCameras;
    }

    public String getVideoFileId() {
        return mVideoFileId;
    }

    /**
     * 打开视频文件，如果判断摄像已经打开，则自动关闭掉相机
     */
    public boolean startVideoFile() {
        // Calling this again while open is a no-op. Otherwise the camera is stopped first, so only
        // one local source captures at a time. The method returns true on every path.
        if (mVideoFileOpen) {
            JCLog.info(TAG, "视频文件采集已打开");
            return true;
        }
        stopCamera();
        mVideoFileOpen = true;
        notifyCameraUpdate();
        return true;
    }

    public void setVideoFileFrame(byte[] frameData,
                                  int width, int height, int frameFormat,
                                  int timestamp,
                                  int captureIndex,
                                  boolean isKeyFrame) {
        // Frames are dropped with an error log until startVideoFile has been called.
        if (!mVideoFileOpen) {
            JCLog.error(TAG, "视频文件采集未打开");
            return;
        }
        // Portrait frames get angle 90. For example, a 360x640 frame is passed on as {640, 360},
        // and a timestamp of 1000 becomes 1270 in both timestamp arguments; a landscape frame
        // gives 1360.
        int angle = 0;
        if (width < height) {
            angle = 90;
        }
        int[] videoInfo = null;
        String codecId = null;
        if (frameFormat == H264) {
            // H264 数据无需转换格式
            videoInfo = new int[11];
            videoInfo[0] = frameData.length;
            videoInfo[3] = 1;
            videoInfo[5] = isKeyFrame ? 1 : 0;
            // 拷贝到 VideoFileFrameBuffer 中
            if (mVideoFileFrameBuffer == null
                    || mVideoFileFrameBuffer.capacity() < frameData.length) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(frameData.length)
                        .order(ByteOrder.nativeOrder());
            }
            // Writing restarts at position 0 for each frame. The capacity check above guarantees
            // the put fits.
            mVideoFileFrameBuffer.position(0);
            mVideoFileFrameBuffer.put(frameData);
        } else {
            // 其它数据需要转换格式成 I420
            ByteBuffer frameBuffer = ByteBuffer.allocateDirect(frameData.length)
                    .order(ByteOrder.nativeOrder());
            frameBuffer.position(0);
            frameBuffer.put(frameData);
            // Four bytes per pixel, so 640x360 reserves 921,600 bytes, which is more than the
            // 345,600 bytes an I420 frame of that size occupies.
            int videoBufferSize = width * height * 4;
            if (mVideoFileFrameBuffer == null
                    || mVideoFileFrameBuffer.capacity() < videoBufferSize) {
                mVideoFileFrameBuffer = ByteBuffer.allocateDirect(videoBufferSize)
                        .order(ByteOrder.nativeOrder());
            }
            ZmfVideo.convertToI420(mVideoFileFrameBuffer, frameFormat, frameBuffer,
                    width, height, angle, new int[] {width, height});
        }
        // Only the H264 path sets a codec name and an info array. Converted frames pass null for
        // both.
        ZmfVideo.onVideoCapture(mVideoFileId, captureIndex,
                timestamp + 360 - angle, timestamp + 360 - angle,
                angle == 0 ? new int[] {width, height} : new int[] {height, width},
                mVideoFileFrameBuffer, frameFormat == H264 ?
                "H264" : codecId, videoInfo);
    }

    @Override
    public boolean stopVideoFile() {
        // Calling this when already closed is a no-op. The stop uses request type 1, the same type
        // stopCamera uses. Clearing the buffer means the next frame after a restart allocates a
        // new one.
        if (!mVideoFileOpen) {
            JCLog.info(TAG, "视频文件采集已关闭");
            return true;
        }
        JCParam.CameraDeal cameraDeal = new JCParam.CameraDeal();
        cameraDeal.type = 1;
        cameraDeal.camera = mVideoFileId;
        ZmfEngine.getInstance().dealCamera(cameraDeal);
        mVideoFileOpen = false;
        mVideoFileFrameBuffer = null;
        notifyCameraUpdate();
        return true;
    }

    /**
     * 开启摄像头并且开启本地 Render
     *
     * @param renderType 渲染类型
     */
    public JCMediaDeviceVideoCanvas startCameraVideo(int renderType) {
        // Returns null when there are no cameras. The result of startCamera is not checked, and
        // the canvas is bound to the camera at mCameraIndex, which startCamera has just reset to
        // the default.
        if (mCameras.size() == 0) {
            return null;
        }
        startCamera();
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(),
                mCameras.get(mCameraIndex), renderType);
        // autoRotate must be copied before resume, because resume passes it to the engine.
        canvas.autoRotate = autoRotate;
        canvas.resume();
        mCameraCanvas.add(canvas);
        return canvas;
    }

    /**
     * 指定 videoSource ( 渲染时候的 id ) 开启 Render
     *
     * @param videoSource @see JCMediaDeviceVideoCanvas#getVideoSource()
     * @param renderType 渲染类型
     */
    public JCMediaDeviceVideoCanvas startVideo(String videoSource, int renderType) {
        JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(mClient.getContext(),
                videoSource, renderType);
        canvas.autoRotate = autoRotate;
        canvas.resume();
        // Only the video-file id starts a capture, which stops the camera. Any other source just
        // gets a render in the other list.
        if (TextUtils.equals(videoSource, mVideoFileId)) {
            startVideoFile();
            mVideoFileCanvas.add(canvas);
        } else {
            mOtherCanvas.add(canvas);
        }
        return canvas;
    }

    /**
     * 关闭视频，无对应视频对象时停止本端相机或视频文件的采集
     */
    public void stopVideo(JCMediaDeviceVideoCanvas canvas) {
        if (canvas == null) {
            JCLog.error(TAG, "canvas 为空");
            return;
        }
        JCLog.info(TAG, "stopVideo");

        // The canvas is paused even if it is in no list; in that case the removals below do
        // nothing.
        canvas.pause();
        if (mCameraCanvas.contains(canvas)) {
            mCameraCanvas.remove(canvas);
            if (mCameraCanvas.size() == 0) {
                JCLog.info(TAG, "无本地视频对象");
                stopCamera();
            }
        } else if (mVideoFileCanvas.contains(canvas)) {
            mVideoFileCanvas.remove(canvas);
            if (mVideoFileCanvas.size() == 0) {
                JCLog.info(TAG, "无文件视频对象");
                stopVideoFile();
            }
        } else {
            mOtherCanvas.remove(canvas);
        }
    }

    /**
     * 启动音频
     *
     * @return true代表成功，false代表失败
     */
    public boolean startAudio() {
        // mAudioStart becomes true only when the engine takes the start, and the return value
        // reflects this flag.
        if (mAudioStart) {
            JCLog.info(TAG, "已经打开音频");
        } else {
            JCParam.AudioDeal ad = new JCParam.AudioDeal();
            ad.start = true;
            JCResult r = ZmfEngine.getInstance().dealAudio(ad);
            if (r.succ) {
                JCLog.info(TAG, "打开音频");
                // The audio mode is switched only after the engine accepts the start.
                mAudioManager.setMode(getAudioMode());
                mAudioStart = true;
            } else {
                JCLog.info(TAG, "打开音频失败");
            }
        }
        return mAudioStart;
    }

    /**
     * 停止音频
     *
     * @return true代表成功，false代表失败
     */
    public boolean stopAudio() {
        if (mAudioStart) {
            JCParam.AudioDeal ad = new JCParam.AudioDeal();
            ad.start = false;
            JCResult r = ZmfEngine.getInstance().dealAudio(ad);
            if (r.succ) {
                JCLog.info(TAG, "关闭音频");
            } else {
                JCLog.info(TAG, "关闭音频失败");
            }
            // The flag and audio mode are reset whatever the engine returns, so when audio was
            // started this method returns true.
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            mAudioStart = false;
        } else {
            JCLog.info(TAG, "已经关闭音频");
        }
        return !mAudioStart;
    }

    /**
     * 打开相机
     */
    public boolean startCamera() {
        // Returns true if the camera is already open and false if no camera exists. Otherwise
        // video-file capture is stopped and the default camera is opened with request type 0 and
        // the current capture properties.
        if (mCameraOpen) {
            JCLog.info(TAG, "摄像头已打开");
            return true;
        }
        if (mCameras.size() == 0) {
            return false;
        }
        // Stopping the file capture here keeps camera and file capture from running together.
        stopVideoFile();
        mCameraIndex = mDefaultCameraIndex;

        JCParam.CameraDeal cd = new JCParam.CameraDeal();
        cd.type = 0;
        cd.camera = mCameras.get(mCameraIndex);
        cd.width = mWidth;
        cd.height = mHeight;
        cd.framerate = mFramerate;
        cd.angle = mAngle;
        JCResult r = ZmfEngine.getInstance().dealCamera(cd);
        if (r.succ) {
            JCLog.info(TAG, "摄像头打开");
            mCameraOpen = true;
            notifyCameraUpdate();
            return true;
        } else {
            JCLog.error(TAG, "摄像头打开失败");
            return false;
        }

    }

    /**
     * 关闭相机
     */
    public boolean stopCamera() {
        if (mCameraOpen) {
            JCParam.CameraDeal cd = new JCParam.CameraDeal();
            cd.type = 1;
            // Stops whichever camera is current, including one chosen by switchCamera. The flag
            // and index are reset even if the engine call fails, and the method returns true on
            // every path.
            cd.camera = mCameras.get(mCameraIndex);
            JCResult r = ZmfEngine.getInstance().dealCamera(cd);
            if (r.succ) {
                JCLog.info(TAG, "摄像头关闭");
            } else {
                JCLog.error(TAG, "摄像头失败");
            }
            mCameraOpen = false;
            mCameraIndex = mDefaultCameraIndex;
            notifyCameraUpdate();
        } else {
            JCLog.info(TAG, "摄像头已关闭");
        }
        return true;
    }

    /**
     * 切换摄像头
     */
    public boolean switchCamera() {
        // Advances cyclically through the camera list and sends request type 2 carrying both the
        // old and new names. On success, every camera canvas is re-bound to the new source.
        if (mCameraOpen) {
            JCParam.CameraDeal cd = new JCParam.CameraDeal();
            cd.type = 2;
            cd.switchedCamera = mCameras.get(mCameraIndex);
            // With two cameras the index goes 0 to 1 and 1 to 0. With one camera it stays 0, and
            // the check below returns true without calling the engine.
            mCameraIndex = (mCameraIndex + 1) % mCameras.size();
            cd.camera = mCameras.get(mCameraIndex);
            cd.angle = mAngle;
            if (mCameras.size() == 0) {
                return false;
            }
            if (mCameras.size() == 1) {
                JCLog.info(TAG, "只有一个摄像头");
                return true;
            }
            cd.width = mWidth;
            cd.height = mHeight;
            cd.framerate = mFramerate;
            JCResult r = ZmfEngine.getInstance().dealCamera(cd);
            if (r.succ) {
                for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
                    canvas.switchCamera(cd.camera);
                }
                notifyCameraUpdate();
                return true;
            } else {
                JCLog.error(TAG, "切换摄像头失败");
                // The old camera is still the one running.
                mCameraIndex = mCameras.indexOf(cd.switchedCamera);
                return false;
            }
        } else {
            JCLog.error(TAG, "未打开切换摄像头");
            return false;
        }
    }

    /**
     * 指定启动的摄像头
     *
     * @param index 摄像头索引，超出范围时忽略
     */
    public void specifyCamera(int index) {
        // Out-of-range indices are ignored. The new default takes effect at the next startCamera
        // or stopCamera, not on a camera already running.
        if (0 <= index && index < mCameras.size()) {
            mDefaultCameraIndex = index;
        }
    }

    /**
     * 指定相机角度
     *
     * @param angle 角度，向下取整为 90 的倍数
     */
    public void specifyCameraAngle(int angle) {
        mAngle = angle;
        // Integer division truncates toward zero: 100 gives 90, 269 gives 180, and -100 gives -90.
        mAngle = mAngle / 90 * 90;
    }

    @Override
    public void setCameraProperty(int width, int height, int framerate) {
        // Stored only; the values apply at the next startCamera or switchCamera.
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }

    @Override
    public void setScreenCaptureProperty(int width, int height, int frameRate) {
        // Stored only; the values apply at the next enableScreenCapture(true).
        mScreenCaptureWidth = width;
        mScreenCaptureHeight = height;
        mScreenCaptureFrameRate = frameRate;
    }

    @Override
    protected boolean enableScreenCapture(boolean enable) {
        // No open/closed flag is kept for screen capture. Each call sends start (type 0) or stop
        // (type 1) for the screen source and returns whether the engine accepted it.
        JCParam.CameraDeal cd = new JCParam.CameraDeal();
        if (enable) {
            cd.type = 0;
            cd.camera = ZmfVideo.CaptureScreen;
            cd.width = mScreenCaptureWidth;
            cd.height = mScreenCaptureHeight;
            cd.framerate = mScreenCaptureFrameRate;
            JCResult r = ZmfEngine.getInstance().dealCamera(cd);
            if (r.succ) {
                JCLog.info(TAG, "屏幕共享Capture开启成功");
                return true;
            } else {
                JCLog.error(TAG, "屏幕共享Capture开启失败");
                return false;
            }
        } else {
            cd.type = 1;
            cd.camera = ZmfVideo.CaptureScreen;
            JCResult r = ZmfEngine.getInstance().dealCamera(cd);
            if (r.succ) {
                JCLog.info(TAG, "屏幕共享Capture关闭成功");
                return true;
            } else {
                JCLog.error(TAG, "屏幕共享Capture关闭失败");
                return false;
            }
        }
    }

    /**
     * 获得相应摄像头的类型
     */
    public int getCameraType(int index) {
        // Returns CAMERA_NONE for an out-of-range index and CAMERA_UNKNOWN for a name that matches
        // neither the front nor the back capture name.
        if (0 <= index && index < mCameras.size()) {
            if (mCameras.get(index).equals(ZmfVideo.CaptureFront())) {
                return CAMERA_FRONT;
            }
            if (mCameras.get(index).equals(ZmfVideo.CaptureBack())) {
                return CAMERA_BACK;
            }
            return CAMERA_UNKNOWN;
        }
        return CAMERA_NONE;
    }

    /**
     * 打开扬声器或听筒
     */
    public void enableSpeaker(boolean on) {
        // Acts only on a real change, so repeated calls with the same value neither touch the
        // AudioManager nor notify callbacks.
        if (mSpeakerOn != on) {
            mSpeakerOn = on;
            mAudioManager.setSpeakerphoneOn(on);
            notifyAudioOutputTypeChange();
        }
    }

    private void notifyCameraUpdate() {
        // Callbacks run on the client thread. The list is read when the task runs, so a callback
        // added after posting is still called.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "摄像头变换");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onCameraUpdate();
                }
            }
        });
    }

    private void notifyAudioOutputTypeChange() {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "扬声器改变");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    // mSpeakerOn is read when the task runs, not when it is posted, so two quick
                    // toggles both report the latest value.
                    callback.onAudioOutputTypeChange(mSpeakerOn);
                }
            }
        });
    }

    private void notifyRenderReceived(final String renderId) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The canvas lookup happens on the client thread. Render ids with no matching
                // canvas are logged and dropped.
                JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG, "未找到渲染对象");
                    return;
                }
                JCLog.info(TAG, "收到渲染数据 " + renderId);
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onRenderReceived(canvas);
                }
            }
        });
    }

    private void notifyRenderStart(final String renderId) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCMediaDeviceVideoCanvas canvas = getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JCLog.error(TAG, "未找到渲染对象");
                    return;
                }
                JCLog.info(TAG, "渲染开始");
                for (JCMediaDeviceCallback callback : mCallbacks) {
                    callback.onRenderStart(canvas);
                }
            }
        });
    }

    private int getAudioMode() {
        // MODE_IN_COMMUNICATION exists only from API 11 (Honeycomb), so older devices fall back to
        // MODE_NORMAL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return AudioManager.MODE_NORMAL;
        }
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Lists are searched in the order camera, other, video-file. The first match wins, so a source
     * present in several lists resolves to its camera canvas.
     */
    private JCMediaDeviceVideoCanvas getCanvasByRenderId(String renderId) {
        for (JCMediaDeviceVideoCanvas canvas : mCameraCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId)) {
                return canvas;
            }
        }
        for (JCMediaDeviceVideoCanvas canvas : mOtherCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId)) {
                return canvas;
            }
        }
        for (JCMediaDeviceVideoCanvas canvas : mVideoFileCanvas) {
            if (TextUtils.equals(canvas.getVideoSource(), renderId)) {
                return canvas;
            }
        }
        return null;
    }

    @Override
    public void onZmfNotify(JCNotify notify) {
        // Only media notifications of sub-type 1 (render data) and 2 (render start) are acted on;
        // all others are ignored.
        switch (notify.type) {
            // 媒体通知
            case JCNotify.TYPE_MEDIA: {
                switch (notify.mediaNotify.type) {
                    // 收到渲染数据
                    case 1:
                        notifyRenderReceived(notify.mediaNotify.renderReceived.renderId);
                        break;
                    // 渲染开始
                    case 2:
                        notifyRenderStart(notify.mediaNotify.renderStart.renderId);
                        break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
    }
}
