// Stand-in for the native engine's user status query, answered from MtcServer.isOnline.
package com.justalk.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;

public class MtcBuddy implements MtcConstants, MtcBuddyConstants {

    public static int Mtc_BuddyQueryUsersStatus(int cookie, String uris, String unused) {
        if (!MtcServer.logined()) {
            return ZFAILED;
        }
        try {
            JSONArray query = new JSONArray(uris);
            JSONArray users = new JSONArray();
            for (int i = 0; i < query.length(); i++) {
                String uri = query.getString(i);
                boolean online = MtcServer.isOnline(MtcUser.Mtc_UserGetId(uri));
                users.put(MtcServer.json(MtcBuddyUserUriKey, uri, MtcBuddyStatusKey,
                        online ? MTC_BUDDY_STATUS_ONLINE : MTC_BUDDY_STATUS_OFFLINE));
            }
            MtcServer.deliver(MtcBuddyQueryUsersStatusOkNotification, cookie,
                    MtcServer.json(MtcBuddyUsersKey, users));
            return ZOK;
        } catch (JSONException e) {
            return ZFAILED;
        }
    }
}
