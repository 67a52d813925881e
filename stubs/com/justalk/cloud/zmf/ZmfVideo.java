// Stand-in for the native media library's video side: two cameras (front, back) and the screen as
// capture sources, render views (plain SurfaceViews) bound to sources, frames pushed by the app,
// and snapshots written as BMP files. Nothing is drawn: there is no renderer behind the views.
package com.justalk.cloud.zmf;

import android.content.Context;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZmfVideo {
    public static final String CaptureScreen = "screen";
    /** Key of the render id in render events. */
    public static final String RenderIdKey = "RenderId";

    static final int EVENT_RENDER_DID_RECEIVE = 26;
    static final int EVENT_RENDER_DID_START = 27;

    private static final String FRONT = "camera-front";
    private static final String BACK = "camera-back";

    static final class Render {
        final List<String> sources = new ArrayList<>();
        boolean started;
    }

    static Context sContext;
    /** Running captures: id to {width, height}. */
    static final Map<String, int[]> sCaptures = new HashMap<>();
    /** Size of the last frame pushed through onVideoCapture, by capture id. */
    static final Map<String, int[]> sFrames = new HashMap<>();
    static final Map<SurfaceView, Render> sRenders = new IdentityHashMap<>();

    public static String CaptureFront() {
        return FRONT;
    }

    public static String CaptureBack() {
        return BACK;
    }

    public static int initialize(Context context) {
        sContext = context;
        return 0;
    }

    public static void terminate() {
        sCaptures.clear();
        sFrames.clear();
        sRenders.clear();
        sContext = null;
    }

    public static int cameraGetCount() {
        return sContext == null ? 0 : 2;
    }

    /** Puts the name of camera index into name[0]. */
    public static int cameraGetName(int index, String[] name) {
        if (index < 0 || index >= cameraGetCount()) {
            return -1;
        }
        name[0] = index == 0 ? BACK : FRONT;
        return 0;
    }

    /** orient[0]: 1 front-facing, 2 back-facing; orient[1]: the sensor's angle. */
    public static int captureGetOrient(String camera, int[] orient) {
        if (FRONT.equals(camera)) {
            orient[0] = 1;
            orient[1] = 270;
        } else if (BACK.equals(camera)) {
            orient[0] = 2;
            orient[1] = 90;
        } else {
            return -1;
        }
        return 0;
    }

    public static int captureStart(String id, int width, int height, int frameRate) {
        if (sContext == null || !(FRONT.equals(id) || BACK.equals(id) || CaptureScreen.equals(id))
                || width <= 0 || height <= 0) {
            return -1;
        }
        sCaptures.put(id, new int[]{width, height});
        for (Render render : sRenders.values()) {
            if (render.started && render.sources.contains(id)) {
                Zmf.post(EVENT_RENDER_DID_RECEIVE, json(RenderIdKey, id));
            }
        }
        return 0;
    }

    public static int captureStop(String id) {
        sFrames.remove(id);
        return sCaptures.remove(id) != null ? 0 : -1;
    }

    public static int captureRotate(String id, int angle) {
        return sCaptures.containsKey(id) ? 0 : -1;
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context != null ? context : sContext);
    }

    public static int renderStart(SurfaceView view) {
        render(view).started = true;
        return 0;
    }

    public static int renderAdd(SurfaceView view, String source, int zOrder, int mode) {
        if (view == null || source == null) {
            return -1;
        }
        Render render = render(view);
        render.sources.add(source);
        started(render, source);
        return 0;
    }

    public static int renderRotate(SurfaceView view, int angle) {
        return sRenders.containsKey(view) ? 0 : -1;
    }

    public static int renderStop(SurfaceView view) {
        render(view).started = false;
        return 0;
    }

    public static int renderRemoveAll(SurfaceView view) {
        return sRenders.remove(view) != null ? 0 : -1;
    }

    public static int renderReplace(SurfaceView view, String oldSource, String newSource) {
        Render render = sRenders.get(view);
        int index = render == null ? -1 : render.sources.indexOf(oldSource);
        if (index < 0 || newSource == null) {
            return -1;
        }
        render.sources.set(index, newSource);
        started(render, newSource);
        return 0;
    }

    /**
     * Writes a width x height snapshot of a rendered or captured source to path as a BMP; a size
     * of 0 takes the capture's size, or that of the last frame pushed for the source.
     */
    public static int renderSnapshot(String source, int width, int height, String path) {
        int[] capture = sCaptures.containsKey(source) ? sCaptures.get(source) : sFrames.get(source);
        if (capture == null && !isRendered(source) || path == null) {
            return -1;
        }
        int w = width > 0 ? width : capture != null ? capture[0] : 640;
        int h = height > 0 ? height : capture != null ? capture[1] : 360;
        int rowSize = (w * 3 + 3) / 4 * 4;
        int size = 54 + rowSize * h;
        ByteBuffer header = ByteBuffer.allocate(54).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        byte[] row = new byte[rowSize];
        for (int i = 0; i < w * 3; i++) {
            row[i] = (byte) 0x80;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            for (int y = 0; y < h; y++) {
                out.write(row);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Converts a frame to I420 into dst: I420 and IYUV (1, 2) are copied, NV21 and NV12 (13, 14)
     * have their chroma planes split; other formats are not converted (-1).
     */
    public static int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width,
                                    int height, int angle, int[] size) {
        int ySize = width * height;
        int cSize = ySize / 4;
        if (ySize <= 0 || src.capacity() < ySize + 2 * cSize || dst.capacity() < ySize + 2 * cSize) {
            return -1;
        }
        if (format == 1 || format == 2) {
            for (int i = 0; i < ySize + 2 * cSize; i++) {
                dst.put(i, src.get(i));
            }
        } else if (format == 13 || format == 14) {
            for (int i = 0; i < ySize; i++) {
                dst.put(i, src.get(i));
            }
            int uFirst = format == 14 ? 0 : 1;
            for (int i = 0; i < cSize; i++) {
                dst.put(ySize + i, src.get(ySize + 2 * i + uFirst));
                dst.put(ySize + cSize + i, src.get(ySize + 2 * i + 1 - uFirst));
            }
        } else {
            return -1;
        }
        return 0;
    }

    /** A frame from the app for capture id; renders of that id receive it. */
    public static int onVideoCapture(String id, int captureIndex, int angle, int mirrorAngle,
                                     int[] size, ByteBuffer frame, String codec, int[] info) {
        if (id == null || frame == null) {
            return -1;
        }
        boolean first = !sFrames.containsKey(id);
        sFrames.put(id, size.clone());
        if (first) {
            for (Render render : sRenders.values()) {
                if (render.started && render.sources.contains(id)) {
                    Zmf.post(EVENT_RENDER_DID_RECEIVE, json(RenderIdKey, id));
                }
            }
        }
        return 0;
    }

    private static Render render(SurfaceView view) {
        Render render = sRenders.get(view);
        if (render == null) {
            render = new Render();
            sRenders.put(view, render);
        }
        return render;
    }

    /** A source bound to a started render: it starts, and receives when frames are there. */
    private static void started(Render render, String source) {
        if (!render.started) {
            return;
        }
        Zmf.post(EVENT_RENDER_DID_START, json(RenderIdKey, source));
        if (sCaptures.containsKey(source) || sFrames.containsKey(source)) {
            Zmf.post(EVENT_RENDER_DID_RECEIVE, json(RenderIdKey, source));
        }
    }

    private static boolean isRendered(String source) {
        for (Render render : sRenders.values()) {
            if (render.started && render.sources.contains(source)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject json(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
