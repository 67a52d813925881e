// Stand-in for the native engine's user URI helpers: a URI is "username:" and the user name.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

public class MtcUser implements MtcUserConstants {

    public static String Mtc_UserFormUri(int idType, String id) {
        if (idType != MTC_USER_ID_USERNAME || TextUtils.isEmpty(id)) {
            return null;
        }
        return Mtc_UserIsValidUri(id) ? id : MTC_USER_URI_PREFIX + id;
    }

    public static String Mtc_UserGetId(String uri) {
        return Mtc_UserIsValidUri(uri) ? uri.substring(MTC_USER_URI_PREFIX.length()) : null;
    }

    public static boolean Mtc_UserIsValidUri(String uri) {
        return uri != null && uri.length() > MTC_USER_URI_PREFIX.length()
                && uri.regionMatches(true, 0, MTC_USER_URI_PREFIX, 0, MTC_USER_URI_PREFIX.length());
    }
}
