/*
 * Runs the app-wide setup and teardown only in the process whose name equals the package name, so
 * any other process of the app skips QinQingApplication.
 */
package com.zenrimex.juscalling;

import android.app.Application;
import android.text.TextUtils;

import com.zenrimex.juscalling.tools.Utils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if (TextUtils.equals(Utils.getCurProcessName(this), this.getPackageName())) {
            // The foreground tracking is registered once here, for the main process.
            QinQingApplication.getInstance(this).init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (TextUtils.equals(Utils.getCurProcessName(this), this.getPackageName())) {
            QinQingApplication.getInstance(this).unInit(this);
        }
    }
}
