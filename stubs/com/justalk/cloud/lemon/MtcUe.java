// Stand-in for the native engine's account service: account creation and the user's properties,
// kept in MtcServer.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.util.Locale;

public class MtcUe implements MtcConstants, MtcUeConstants {

    /** Creates an account; MtcUeCreateOkNotification, or DidFail when the name is taken. */
    public static int Mtc_UeCreate(final int cookie, final String user, final String password) {
        if (!MtcCli.sInit || TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            return ZFAILED;
        }
        MtcServer.later(new Runnable() {
            @Override
            public void run() {
                if (MtcServer.account(user) != null) {
                    MtcServer.invoke(MtcUeCreateDidFailNotification, cookie, "{}");
                    return;
                }
                MtcServer.Account account = new MtcServer.Account();
                account.name = user;
                account.password = password;
                account.uid = "uid-" + MtcServer.nextId();
                MtcServer.sAccounts.put(user.toLowerCase(Locale.ROOT), account);
                MtcServer.invoke(MtcUeCreateOkNotification, cookie, "{}");
            }
        });
        return ZOK;
    }

    public static int Mtc_UeGetProperty(int cookie, String name) {
        MtcServer.Account account = MtcServer.account(MtcCli.sUser);
        if (!MtcServer.logined() || account == null) {
            return ZFAILED;
        }
        String value = account.properties.get(name);
        MtcServer.deliver(MtcUeGetPropertyOkNotification, cookie, MtcServer.json(
                MtcUePropertyNameKey, name, MtcUePropertyValueKey, value == null ? "" : value));
        return ZOK;
    }

    public static int Mtc_UeSetProperty(int cookie, String name, String value) {
        MtcServer.Account account = MtcServer.account(MtcCli.sUser);
        if (!MtcServer.logined() || account == null || TextUtils.isEmpty(name)) {
            return ZFAILED;
        }
        account.properties.put(name, value);
        return ZOK;
    }

    public static String Mtc_UeGetUri() {
        return MtcServer.selfUri();
    }
}
