/*
 * Drives JCStorage through a logged-in client. uploadFile and downloadFile return a JCStorageItem
 * at once, and the outcome reaches the callback only after idle() runs the main looper, passing
 * back that same item object. The first test round-trips UTF-8 text and checks the failure cases,
 * and the second records the order of callbacks.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** An uploaded file downloads with the same content; an unknown uri fails. */
public class JCStorageTest extends SdkTestBase {

    @Test
    public void uploadThenDownload() throws Exception {
        logIn("app_13800000001");
        JCStorage storage = JCStorage.create(client, (JCStorageCallback) recorder);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "up.txt");
        Files.write(source.toPath(), "亲情电话".getBytes(StandardCharsets.UTF_8));
        // A path that does not exist is rejected synchronously: uploadFile returns null instead of
        // an item.
        assertNull(storage.uploadFile(new File(dir, "missing.txt").getPath()));

        JCStorageItem up = storage.uploadFile(source.getPath());
        idle();
        assertSame(up, last("onFileResult")[0]);
        // State 2 is what a finished transfer shows, and the uri set on the item is what a
        // download then takes.
        assertEquals(2, up.state);
        assertNotNull(up.uri);

        // This test never creates down/, so the download must succeed into a directory that did
        // not exist before.
        File target = new File(dir, "down/copy.txt");
        JCStorageItem down = storage.downloadFile(up.uri, target.getPath());
        idle();
        assertSame(down, last("onFileResult")[0]);
        assertEquals(2, down.state);
        assertEquals("亲情电话", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        JCStorageItem unknown = storage.downloadFile("fs:no-such-file", new File(dir, "x").getPath());
        idle();
        assertSame(unknown, last("onFileResult")[0]);
        // An unknown uri still returns an item; the failure arrives later through onFileResult
        // with state 3.
        assertEquals(3, unknown.state);
    }

    @Test
    public void anUploadIsSeenStartedBeforeItsResult() throws Exception {
        logIn("app_13800000001");
        List<String> seen = new ArrayList<>();
        JCStorage storage = JCStorage.create(client, new JCStorageCallback() {
            @Override
            public void onFileUpdate(JCStorageItem item) {
                seen.add("update " + item.state + " " + item.progress);
            }

            @Override
            public void onFileResult(JCStorageItem item) {
                seen.add("result " + item.state);
            }
        });
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
        Files.write(source.toPath(), new byte[]{1});
        storage.uploadFile(source.getPath());
        idle();
        // The first event must be an update with state 1 and progress 0, and the last must be the
        // result with state 2; any updates in between are not checked.
        assertEquals("update 1 0", seen.get(0));
        assertEquals("result 2", seen.get(seen.size() - 1));
    }
}
