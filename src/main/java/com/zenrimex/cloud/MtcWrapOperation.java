package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcGroupConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An engine request whose answer comes in several notifications. Type 0 is the fetch of one
 * group (MtcEngine.fetchGroup): the engine first sends the group's members in
 * MtcGroupRelationsNotification, then MtcGroupRefreshOkNotification with the group's own
 * properties (or MtcGroupRefreshDidFailNotification). The operation claims those notifications by
 * its cookie and, once the last one arrives, sets finish and notify: one group notify of type 15
 * (group and members) or 16 (failed).
 */
class MtcWrapOperation implements MtcGroupConstants {
    int type;
    int cookie;
    JCParam.GroupFetch groupFetchParms;
    boolean finish;
    JCNotify notify;
    private final List<JCNotify.Group.Member> mMembers = new ArrayList<>();

    /**
     * Returns true when the notification belongs to this operation.
     */
    boolean deal(int cookie, String name, String info) {
        // Only type 0 is handled; an operation of any other type never claims a notification.
        if (type != 0 || cookie != this.cookie) {
            return false;
        }
        if (TextUtils.equals(name, MtcGroupRelationsNotification)) {
            try {
                // An empty info counts as a batch with no members.
                JCNotify.addMembers(mMembers,
                        TextUtils.isEmpty(info) ? new JSONObject() : new JSONObject(info));
            } catch (JSONException e) {
                // A batch that cannot be parsed is dropped but still claimed, so the fetch goes on
                // and ends without those members.
                JCLog.error(MtcEngine.TAG, "group relations: %s", info);
            }
            return true;
        }
        if (TextUtils.equals(name, MtcGroupRefreshOkNotification)
                || TextUtils.equals(name, MtcGroupRefreshDidFailNotification)) {
            notify = JCNotify.create(name, cookie, info);
            // Members are attached only to a successful fetch; a failure notify carries none.
            if (notify != null && notify.groupNotify.type == 15) {
                // Inserted at index 0, so members from the relations notifications come before any
                // the refresh notify itself carried.
                notify.groupNotify.fetch.members.addAll(0, mMembers);
                if (TextUtils.isEmpty(notify.groupNotify.fetch.groupInfo.groupId)) {
                    // Falls back to the requested id when the refresh info names no group.
                    notify.groupNotify.fetch.groupInfo.groupId = groupFetchParms.groupId;
                }
            }
            // Set even when create returns null, so the operation ends and notify stays null.
            finish = true;
            return true;
        }
        // Any other notification under the same cookie is left to other handlers.
        return false;
    }
}
