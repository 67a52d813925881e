package com.zenrimex.juscalling.tools.settingscompat;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which phone maker's system the app runs on.
 */
public class RomUtil {

    /**
     * True on Huawei's EMUI: it sets the ro.build.version.emui property, and Huawei and Honor
     * phones name their maker.
     */
    public static boolean isEmui() {
        // An empty or absent property falls through to the maker check below.
        if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(manufacturer);
    }

    /**
     * SystemProperties is looked up by reflection. Any failure here yields null, which isEmui
     * treats the same as an unset property.
     */
    private static String getSystemProperty(String name) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
