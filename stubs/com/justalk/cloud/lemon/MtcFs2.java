// Stand-in for the native engine's file transfers and the service's file store: an upload keeps
// a copy of the file under a new URI, a download writes that copy back to a local path.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MtcFs2 implements MtcConstants, MtcFsConstants {

    /** Transfers not yet finished, by session id; MtcFs.Mtc_FsCancel removes them. */
    static final Set<Integer> sPending = new HashSet<>();
    /** The service's files: URI to stored copy. */
    static final Map<String, File> sStore = new HashMap<>();

    /** Uploads a file; returns the session id, or ZINVALIDID. */
    public static int Mtc_Fs2Upload(final int cookie, String kind, final String path, int expire) {
        if (!MtcServer.logined() || path == null || !new File(path).isFile()) {
            return ZINVALIDID;
        }
        final int sessId = MtcServer.nextId();
        sPending.add(sessId);
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                if (!sPending.remove(sessId)) {
                    return;
                }
                // This stub makes up the URI and keeps the copy in a local temp folder, instead of
                // sending the file to the cloud service as the real engine does.
                String uri = "fs:" + UUID.randomUUID();
                File stored = new File(storeDir(), uri.substring(3));
                if (copy(new File(path), stored)) {
                    sStore.put(uri, stored);
                    progress(MtcFsUploadProgressNotification, cookie, sessId);
                    MtcServer.invoke(MtcFsUploadOkNotification, cookie, MtcServer.json(
                            MtcFsSessIdKey, sessId, MtcFsUriKey, uri).toString());
                } else {
                    MtcServer.invoke(MtcFsUploadDidFailNotification, cookie, MtcServer.json(
                            MtcFsSessIdKey, sessId, MtcFsReasonKey, MTC_FS_REASON_IO).toString());
                }
            }
        });
        return sessId;
    }

    /** Downloads the file of a URI to path; returns the session id, or ZINVALIDID. */
    public static int Mtc_Fs2Download(final int cookie, final String uri, final String path,
                                      int unused) {
        if (!MtcServer.logined() || TextUtils.isEmpty(uri) || TextUtils.isEmpty(path)) {
            return ZINVALIDID;
        }
        final int sessId = MtcServer.nextId();
        sPending.add(sessId);
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                if (!sPending.remove(sessId)) {
                    return;
                }
                File stored = sStore.get(uri);
                int reason = stored == null ? MTC_FS_REASON_NOT_FOUND
                        : copy(stored, new File(path)) ? 0 : MTC_FS_REASON_IO;
                if (reason == 0) {
                    progress(MtcFsDownloadProgressNotification, cookie, sessId);
                    MtcServer.invoke(MtcFsDownloadOkNotification, cookie, MtcServer.json(
                            MtcFsSessIdKey, sessId, MtcFsPathKey, path).toString());
                } else {
                    MtcServer.invoke(MtcFsDownloadDidFailNotification, cookie, MtcServer.json(
                            MtcFsSessIdKey, sessId, MtcFsReasonKey, reason).toString());
                }
            }
        });
        return sessId;
    }

    private static void progress(String name, int cookie, int sessId) {
        MtcServer.invoke(name, cookie, MtcServer.json(MtcFsSessIdKey, sessId, MtcFsProgressKey,
                100).toString());
    }

    private static File storeDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "cloud-stand-in-fs");
        dir.mkdirs();
        return dir;
    }

    private static boolean copy(File from, File to) {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
