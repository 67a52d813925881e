/*
 * Static helpers: forcing BottomNavigationView labels through reflection, system bar and
 * fullscreen flags, dp-to-pixel conversion, the current process name, splitting and prefixing user
 * ids, MD5 hex strings and the app's version name. The methods are independent and share no state.
 */
package com.zenrimex.juscalling.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * 取消BottomNavigationView的位移模式
     */
    public static void disableShiftMode(BottomNavigationView navigationView) {
        // The first child of the navigation view is cast to its menu view; if the reflected field
        // name is absent, the catch logs and no item is changed.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("labelVisibilityMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setInt(menuView, LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            shiftingMode.setAccessible(false);
            // Each item is set to non-shifting and its checked state is re-applied from its menu
            // data.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShifting(false);
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("UIUtil", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("UIUtil", "Unable to change value of shift mode", e);
        }
    }

    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Matches this process's pid against the running processes; returns "" when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * 隐藏虚拟按键
     *
     * @param activity
     * @param flag     false : 隐藏返回键
     */
    public static void showSystemUI(Activity activity, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // true keeps the status and navigation bars but lays content out behind them; false
            // hides both bars in immersive mode. Below KitKat nothing changes.
            if (flag) {
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                View decorView = activity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }


    public static void setActivityFullScreen(Activity activity, boolean flag) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (flag) {
            // Only the FLAG_FULLSCREEN bit is set or cleared; other window flags are kept.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
        }

    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 11dp at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }


    public static String getPhoneNumber(String uid ) {
        if (TextUtils.isEmpty(uid)){
            return "";
        }
        // Returns the part after the first underscore: "app_123" gives "123", "a_b_c" gives "b".
        // "abc_" splits into one field because trailing empty strings are dropped, so the whole
        // uid is returned.
        if (uid.contains("_")) {
            String[] fields = uid.split("_");
            if (fields.length == 1) {
                return uid;
            } else {
                return fields[1];
            }
        } else {
            return uid;
        }
    }

    public static String md5(String string) {
        String result = "";
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            // BigInteger drops leading zero digits, so this result can be shorter than 32
            // characters, unlike getMD5. getBytes uses the platform default charset.
            result = new BigInteger(1, md5.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getTVUserId(String uid) {
        // An empty uid, including null, is returned as is, while getAppUserId returns "" for empty
        // input.
        return TextUtils.isEmpty(uid) ? uid : "tv_" + uid;
    }

    public static String getAppUserId(String uid) {
        return TextUtils.isEmpty(uid) ? "" : "app_" + uid;
    }

    /**
     * 获取版本名字
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // versionName stays null if the package lookup fails.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getMD5(String data) {
        String ret = "";

        if (TextUtils.isEmpty(data)) {
            return ret;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(data.getBytes());
            for (byte b : bytes) {
                int i = b & 0xff;
                String ts = Integer.toHexString(i);
                // Pads each byte to two hex digits, so 0x0a becomes "0a" and the digest yields 32
                // lowercase characters.
                if (ts.length() == 1) {
                    ts = "0" + ts;
                }
                ret += ts;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
