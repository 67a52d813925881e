package com.zenrimex.cloud;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

class JCUtils {

    /**
     * Default directory of the SDK's logs and profiles: "JCSDK" under the app's files.
     */
    static String getSdkInfoDir(Context context) {
        // Only builds the path; the directory is not created here.
        return new File(context.getFilesDir(), "JCSDK").getAbsolutePath();
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null; callers get "" instead.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    static boolean isFileExist(String path) {
        // False for a directory as well as for a missing path.
        return path != null && new File(path).isFile();
    }

    /**
     * Size in bytes, 0 when there is no such file.
     */
    static long getFileSize(String path) {
        // File.length also gives 0 for a missing file, so 0 does not tell an empty file from an
        // absent one.
        return path == null ? 0 : new File(path).length();
    }
}
