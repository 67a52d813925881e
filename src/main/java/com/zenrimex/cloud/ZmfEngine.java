/*
 * Wraps the Zmf audio and video libraries behind one lazily created singleton. initialize stores
 * the context, starts ZmfAudio and ZmfVideo and registers an observer that turns each Zmf
 * notification into a JCNotify, named by typeToName, and fans it out to the registered listeners;
 * uninitialize reverses these steps. The deal methods translate JCParam requests into ZmfVideo
 * capture and render calls or ZmfAudio start and stop calls. dealCamera, dealAudio and dealRender
 * always return a success result, while videoSnapshot reports whether the snapshot call returned
 * 0.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.SurfaceView;

import com.justalk.cloud.zmf.Zmf;
import com.justalk.cloud.zmf.ZmfAudio;
import com.justalk.cloud.zmf.ZmfObserver;
import com.justalk.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

class ZmfEngine {
    /**
     * Set by initialize and read by createView, so initialize has to run first.
     */
    private Context context;

    interface ZmfNotifyListener {
        void onZmfNotify(JCNotify param);
    }

    /**
     * Created on the first addZmfNotifyListener; as a set, adding the same listener twice keeps
     * one entry, and the delivery order is not defined.
     */
    private Set<ZmfNotifyListener> mZmfNotifyListeners;

    public static final String ZmfVideoCaptureRequestStart = "ZmfVideoCaptureRequestStart";
    public static final String ZmfVideoCaptureRequestStop = "ZmfVideoCaptureRequestStop";
    public static final String ZmfVideoRenderRequestAdd = "ZmfVideoRenderRequestAdd";
    public static final String ZmfVideoRenderRequestRemove = "ZmfVideoRenderRequestRemove";
    public static final String ZmfVideoCaptureRequestChange = "ZmfVideoCaptureRequestChange";

    public static final String ZmfVideoErrorOccurred = "ZmfVideoErrorOccurred";
    public static final String ZmfVideoRenderDidStart = "ZmfVideoRenderDidStart";
    public static final String ZmfVideoRenderDidResize = "ZmfVideoRenderDidResize";
    public static final String ZmfVideoRenderDidReceive = "ZmfVideoRenderDidReceive";
    public static final String ZmfVideoCaptureDidStart = "ZmfVideoCaptureDidStart";
    public static final String ZmfVideoCaptureStatus = "ZmfVideoCaptureStatus";

    /**
     * Maps Zmf notification type numbers to the name constants; a type not listed, such as 23 or
     * 32, falls through to the default and keeps the initial empty value.
     */
    private String typeToName(int type) {
        String value = "";
        switch (type) {
            case 20:
                value = ZmfVideoCaptureRequestStart;
                break;
            case 21:
                value = ZmfVideoCaptureRequestStop;
                break;
            case 25:
                value = ZmfVideoRenderRequestAdd;
                break;
            case 26:
                value = ZmfVideoRenderDidReceive;
                break;
            case 27:
                value = ZmfVideoRenderDidStart;
                break;
            case 28:
                value = ZmfVideoRenderDidResize;
                break;
            case 29:
                value = ZmfVideoRenderRequestRemove;
                break;
            case 30:
                value = ZmfVideoCaptureRequestChange;
                break;
            case 31:
                value = ZmfVideoErrorOccurred;
                break;
            case 33:
                value = ZmfVideoCaptureStatus;
                break;
            case 22:
                value = ZmfVideoCaptureDidStart;
                break;
            default:
                break;
        }
        return value;
    }

    private ZmfObserver mZmfObserver = new ZmfObserver() {

        @Override
        public void handleNotification(int type, JSONObject param) {
            // A null payload is replaced by an empty JSON object, so param.toString() below always
            // yields JSON text ("{}" in that case).
            if (null == param) {
                param = new JSONObject();
            }
            String name = typeToName(type);
            JCNotify notify = JCNotify.create(name, -1, param.toString());
            // mZmfNotifyListeners is created lazily, so until the first add the notify is dropped.
            if (null != notify && null != mZmfNotifyListeners) {
                for (ZmfNotifyListener listener : mZmfNotifyListeners) {
                    listener.onZmfNotify(notify);
                }
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once across threads.
     */
    private static final class ZmfEngineHolder {
        private static final ZmfEngine INSTANCE = new ZmfEngine();
    }

    static ZmfEngine getInstance() {
        return ZmfEngineHolder.INSTANCE;
    }

    /**
     * Returns success without inspecting the Zmf init calls. The observer is added after both
     * subsystems are initialized.
     */
    public JCResult initialize(final JCParam.Init param) {
        context = param.context;
        ZmfAudio.initialize(context);
        ZmfVideo.initialize(context);
        Zmf.addObserver(mZmfObserver);
        return new JCResult(true);
    }

    /**
     * Removes the observer first so no notification is forwarded while audio and video are
     * terminating; context is left as it was.
     */
    public void uninitialize() {
        Zmf.removeObserver(mZmfObserver);
        ZmfAudio.terminate();
        ZmfVideo.terminate();
    }

    void addZmfNotifyListener(final ZmfNotifyListener listener) {
        if (mZmfNotifyListeners == null) {
            mZmfNotifyListeners = new HashSet<>();
        }
        mZmfNotifyListeners.add(listener);
    }

    void removeZmfNotifyListener(final ZmfNotifyListener listener) {
        if (mZmfNotifyListeners != null) {
            mZmfNotifyListeners.remove(listener);
        }
    }

    public SurfaceView createView() {
        return ZmfVideo.renderNew(context);
    }

    /**
     * Builds the list of camera names, moving any camera whose first orientation value is 1 to the
     * front: for cameras A, B and C where only C reports 1, the result is C, A, B. If both A and C
     * report 1, C ends up before A.
     */
    public List<String> getCameras() {
        List<String> cameras = new ArrayList<>();
        int count = ZmfVideo.cameraGetCount();
        // Buffers handed to Zmf to fill on each loop pass; only nc[0] and orients[0] are read.
        String[] nc = new String[2];
        int[] orients = new int[4];
        for (int i = 0; i < count; i++) {
            ZmfVideo.cameraGetName(i, nc);
            String camera = nc[0];
            ZmfVideo.captureGetOrient(camera, orients);
            if (orients[0] == 1) {
                cameras.add(0, camera);
            } else {
                cameras.add(camera);
            }
        }
        return cameras;
    }

    public JCResult dealCamera(JCParam.CameraDeal param) {
        // Type 2 stops switchedCamera and then starts camera with the requested size and frame
        // rate; type 0 only starts; type 1 only stops camera. Rotation is applied only for a
        // positive angle, and any other type does nothing yet still returns success.
        if (param.type == 2) {
            ZmfVideo.captureStop(param.switchedCamera);
            ZmfVideo.captureStart(param.camera, param.width, param.height, param.framerate);
            if (param.angle > 0) {
                ZmfVideo.captureRotate(param.camera, param.angle);
            }
        } else if (param.type == 0) {
            ZmfVideo.captureStart(param.camera, param.width, param.height, param.framerate);
            if (param.angle > 0) {
                ZmfVideo.captureRotate(param.camera, param.angle);
            }
        } else if (param.type == 1) {
            ZmfVideo.captureStop(param.camera);
        }
        return new JCResult(true);
    }

    public JCResult dealAudio(JCParam.AudioDeal param) {
        // The work runs in an AsyncTask, so the returned success only means the request was
        // queued. Both tasks lock on this engine, so a start and a stop run one after the other
        // instead of interleaving.
        if (param.start) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    synchronized (ZmfEngine.this) {
                        String output = getAudioOutput();
                        // Output tries 16000 Hz and falls back to 44100; input is tried only after
                        // output started, with the same fallback. For example, output failing at
                        // 16000 but starting at 44100 still lets input try 16000 first. A nonzero
                        // final result stops both input and output, so a half-started pair is not
                        // left running.
                        int result = ZmfAudio.outputStart(output, 16000, 0);
                        if (result != 0) {
                            result = ZmfAudio.outputStart(output, 44100, 0);
                        }
                        if (result == 0) {
                            result = ZmfAudio.inputStart(getAudioInput(), 16000, 0, 1, 1);
                            if (result != 0) {
                                result = ZmfAudio.inputStart(getAudioInput(), 44100, 0, 1, 1);
                            }
                        }
                        if (result != 0) {
                            ZmfAudio.inputStopAll();
                            ZmfAudio.outputStopAll();
                        }
                    }
                    return null;
                }
            }.execute();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    synchronized (ZmfEngine.this) {
                        ZmfAudio.inputStopAll();
                        ZmfAudio.outputStopAll();
                    }
                    return null;
                }
            }.execute();
        }

        return new JCResult(true);
    }

    public JCResult dealRender(JCParam.RenderDeal param) {
        // Type 0 starts the view, adds videoSource and rotates by -1 when autoRotate is set,
        // otherwise by -2. Type 1 stops and clears the view, type 2 swaps oldVideoSource for
        // videoSource, and type 3 rotates by param.angle. Other types do nothing.
        if (param.type == 0) {
            ZmfVideo.renderStart(param.view);
            ZmfVideo.renderAdd(param.view, param.videoSource, 0, param.renderType);
            ZmfVideo.renderRotate(param.view, param.autoRotate ? -1 : -2);
        } else if (param.type == 1) {
            ZmfVideo.renderStop(param.view);
            ZmfVideo.renderRemoveAll(param.view);
        } else if (param.type == 2) {
            ZmfVideo.renderReplace(param.view, param.oldVideoSource, param.videoSource);
        } else if (param.type == 3) {
            ZmfVideo.renderRotate(param.view, param.angle);
        }
        return new JCResult(true);
    }

    public JCResult videoSnapshot(JCParam.Snapshot param) {
        // Success only when renderSnapshot returns 0; any other return becomes a failed result.
        boolean result = ZmfVideo.renderSnapshot(param.videoSource, param.width, param.height,
                                        param.filePath) == 0;
        return new JCResult(result);
    }

    private static String getAudioInput() {
        final String input;
        // Below API level 11 (HONEYCOMB) the plain microphone source name is used; from level 11
        // on, the voice-communication one is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            input = "MIC";
        } else {
            input = "VOICE_COMMUNICATION";
        }

        return input;
    }

    /**
     * Fixed output stream name, used for both sample-rate attempts in dealAudio.
     */
    private static String getAudioOutput() {
        return "STREAM_VOICE_CALL";
    }

}
