/*
 * Wraps one engine-created SurfaceView bound to a video source string and turns render operations
 * into engine RenderDeal requests: start (0), stop (1), switch source (2) and rotate (3). The
 * media device creates and tracks these canvases, sets autoRotate before the first resume, and
 * calls switchCamera when the local camera changes.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 视频对象，使用 JCMediaDevice 开启本地摄像可获得 JCMediaDeviceVideoCanvas 然后把 SurfaceView 加入界面就能看本地摄像头
 *
 * @see JCMediaDevice
 */
public class JCMediaDeviceVideoCanvas {

    static final String TAG = "JCMediaDeviceVideoCanvas";

    // 视频资源字符串
    private String mVideoSource;
    /**
     * Created once in the constructor and sent with every render request.
     */
    private SurfaceView mSurfaceView;
    private int mRenderType;
    /**
     * Read only by resume, so changing it affects the next resume only.
     */
    boolean autoRotate = false;

    /**
     * 使用 JCMediaDevice.startVideo 或者 JCMediaDevice.startCameraVideo 获得，不要自己创建该对象
     *
     * @param videoSource 视频资源字符串
     * @param renderType  渲染类型
     */
    JCMediaDeviceVideoCanvas(Context context, String videoSource, int renderType) {
        mVideoSource = videoSource;
        mSurfaceView = ZmfEngine.getInstance().createView();
        mRenderType = renderType;
    }

    /**
     * 获得视频资源字符串
     */
    public String getVideoSource() {
        return mVideoSource;
    }

    /**
     * 获得为你生成的 SurfaceView，只需要加入你的 layout 即可对你的界面进行显示
     */
    public SurfaceView getVideoView() {
        return mSurfaceView;
    }

    /**
     * 摄像头切换，只使用于本地视频
     *
     * @param newVideoSource 新的本地视频
     */
    void switchCamera(String newVideoSource) {
        // The old source is saved before overwriting so the engine receives both. Later resume and
        // snapshot calls use the new source.
        String oldVideoSource = mVideoSource;
        mVideoSource = newVideoSource;
        JCParam.RenderDeal rd = new JCParam.RenderDeal();
        rd.type = 2;
        rd.view = mSurfaceView;
        rd.videoSource = mVideoSource;
        rd.oldVideoSource = oldVideoSource;
        ZmfEngine.getInstance().dealRender(rd);
    }

    /**
     * 停止对该视频的渲染
     */
    public void pause() {
        // The stop request carries only the view, not the source.
        JCParam.RenderDeal rd = new JCParam.RenderDeal();
        rd.type = 1;
        rd.view = mSurfaceView;
        JCResult r = ZmfEngine.getInstance().dealRender(rd);
        if (!r.succ) {
            JCLog.error(TAG, "渲染停止失败");
        }
    }

    /**
     * 开始对该视频的渲染
     */
    public void resume() {
        JCParam.RenderDeal rd = new JCParam.RenderDeal();
        rd.type = 0;
        rd.videoSource = mVideoSource;
        rd.view = mSurfaceView;
        rd.autoRotate = autoRotate;
        rd.renderType = translateRenderTypeToMtc();
        JCResult r = ZmfEngine.getInstance().dealRender(rd);
        if (!r.succ) {
            JCLog.error(TAG, "渲染失败");
        }
    }

    /**
     * 旋转渲染结果
     *
     * @param angle 角度
     */
    public void rotate(int angle) {
        JCParam.RenderDeal rd = new JCParam.RenderDeal();
        rd.type = 3;
        rd.view = mSurfaceView;
        rd.angle = angle;
        ZmfEngine.getInstance().dealRender(rd);
    }

    /**
     * 截图
     *
     * @param path 图片保存路径
     */
    public boolean snapshot(int width, int height, String path) {
        // The snapshot is taken from the source string, not from the view.
        JCParam.Snapshot ss = new JCParam.Snapshot();
        ss.videoSource = mVideoSource;
        ss.width = width;
        ss.height = height;
        ss.filePath = path;
        JCResult r = ZmfEngine.getInstance().videoSnapshot(ss);
        if (r.succ) {
            return true;
        } else {
            JCLog.error(TAG, "截屏失败");
            return false;
        }
    }

    /**
     * RENDER_FULL_SCREEN maps to 0 and RENDER_FULL_CONTENT maps to 1. Any other value becomes -1
     * and is passed to the engine as is.
     */
    private int translateRenderTypeToMtc() {
        switch (mRenderType) {
            case JCMediaDevice.RENDER_FULL_SCREEN:
                return 0;
            case JCMediaDevice.RENDER_FULL_CONTENT:
                return 1;
        }
        return -1;
    }
}
