/*
 * Stores and reads the last login user id, password, server and app key in the app's default
 * SharedPreferences. The keys come from string resources, so the readers and writers here share
 * the same names. Each getter returns an empty string when nothing has been saved yet. The savers
 * write with apply(): a later read through the same preferences sees the new values at once, and
 * the write to disk finishes in the background.
 */
package com.zenrimex.juscalling.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenrimex.juscalling.R;

public class SharedPreferencesUtils {

    public static String getLastUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.cloud_setting_last_login_user_id), "");
    }

    public static String getLastPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.cloud_setting_last_login_password), "");
    }

    /**
     * User id and password go through one editor, so both keys are written together.
     * saveLastPassword updates only the password and leaves the stored user id as it is.
     */
    public static void saveLastLogined(Context context, String userId, String password) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.cloud_setting_last_login_user_id), userId)
                .putString(context.getString(R.string.cloud_setting_last_login_password), password)
                .apply();
    }

    public static void saveLastPassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.cloud_setting_last_login_password), password)
                .apply();
    }

    public static String getLastServer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.cloud_setting_last_login_server), "");
    }

    public static String getLastAppkey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.cloud_setting_last_login_app_key), "");
    }

    /**
     * Server and app key are saved as a pair, the same pair that getLastServer and getLastAppkey
     * read back.
     */
    public static void saveLastServerKey(Context context, String server, String appkey) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(context.getString(R.string.cloud_setting_last_login_server), server)
                .putString(context.getString(R.string.cloud_setting_last_login_app_key),
                        appkey)
                .apply();
    }
}
