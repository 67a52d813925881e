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

/** Job 21: an uploaded file downloads with the same content; an unknown uri fails. */
public class JCStorageTest extends SdkTestBase {

    @Test
    public void uploadThenDownload() throws Exception {
        logIn("app_13800000001");
        JCStorage storage = JCStorage.create(client, (JCStorageCallback) recorder);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "up.txt");
        Files.write(source.toPath(), "亲情电话".getBytes(StandardCharsets.UTF_8));
        assertNull(storage.uploadFile(new File(dir, "missing.txt").getPath()));

        JCStorageItem up = storage.uploadFile(source.getPath());
        idle();
        assertSame(up, last("onFileResult")[0]);
        assertEquals(2, up.state);
        assertNotNull(up.uri);

        File target = new File(dir, "down/copy.txt");
        JCStorageItem down = storage.downloadFile(up.uri, target.getPath());
        idle();
        assertSame(down, last("onFileResult")[0]);
        assertEquals(2, down.state);
        assertEquals("亲情电话", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        JCStorageItem unknown = storage.downloadFile("fs:no-such-file", new File(dir, "x").getPath());
        idle();
        assertSame(unknown, last("onFileResult")[0]);
        assertEquals(3, unknown.state);
    }
}
