/*
 * Exercises the media device against the test engine. A camera canvas is started, follows a camera
 * switch, writes BMP snapshots, and stops along with the camera. A file video source is fed one
 * frame and snapshotted, and the frame size is read back from the BMP header.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The camera, switching it, and a video canvas that renders, follows and snapshots it. */
public class JCMediaDeviceTest extends SdkTestBase {

    @Test
    public void cameraCanvasFollowsTheSwitchAndSnapshotsUntilStopped() {
        logIn("app_13800000001");
        JCMediaDevice device = JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder);
        device.autoRotate = false;
        // The engine offers two cameras, front first.
        assertEquals(2, device.getCameras().size());
        assertEquals(JCMediaDevice.CAMERA_FRONT, device.getCameraType(0));
        assertEquals(JCMediaDevice.CAMERA_BACK, device.getCameraType(1));

        // The canvas renders the first camera; render start, frame received and camera update are
        // all recorded after idle.
        JCMediaDeviceVideoCanvas canvas = device.startCameraVideo(JCMediaDevice.RENDER_FULL_CONTENT);
        idle();
        assertTrue(device.isCameraOpen());
        assertEquals(device.getCameras().get(0), canvas.getVideoSource());
        assertSame(canvas, last("onRenderStart")[0]);
        assertSame(canvas, last("onRenderReceived")[0]);
        assertTrue(last("onCameraUpdate") != null);

        // Cleared so the onRenderReceived below must come from the switched camera.
        events.clear();
        assertTrue(device.switchCamera());
        idle();
        assertEquals(device.getCameras().get(1), device.getCamera());
        assertEquals(device.getCamera(), canvas.getVideoSource());
        assertSame(canvas, last("onRenderReceived")[0]);

        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.bmp");
        assertTrue(canvas.snapshot(320, 180, shot.getPath()));
        // 320 * 180 * 3 = 172800 bytes is three bytes per pixel, and the file must be larger than
        // that.
        assertTrue(shot.length() > 320 * 180 * 3);

        // The last camera canvas stopped closes the camera; nothing is left to snapshot.
        device.stopVideo(canvas);
        assertFalse(device.isCameraOpen());
        assertFalse(canvas.snapshot(320, 180, shot.getPath()));
    }

    @Test
    public void fileFrameIsTakenInTheDeclaredParameterOrder() throws Exception {
        logIn("app_13800000001");
        JCMediaDevice device = JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder);
        JCMediaDeviceVideoCanvas canvas = device.startVideo(device.getVideoFileId(),
                JCMediaDevice.RENDER_FULL_CONTENT);
        // A 64x48 I420 frame holds 64*48 luma bytes plus two quarter-size chroma planes: 3072 +
        // 768 + 768 = 4608.
        device.setVideoFileFrame(new byte[64 * 48 * 3 / 2], 64, 48, JCMediaDevice.I420, 1000, 0,
                false);
        // A snapshot of size 0 takes the size of the frame that reached the engine.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.bmp");
        assertTrue(canvas.snapshot(0, 0, shot.getPath()));
        // BMP headers are little endian, with the width at byte 18 and the height at byte 22; a
        // swapped width and height would read 48x64.
        ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(shot.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("64x48", bmp.getInt(18) + "x" + bmp.getInt(22));
    }
}
