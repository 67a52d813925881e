// Stand-in for the native engine's group service: the groups, their properties and members
// (relations) kept as the service would, with change times so a refresh answers what changed.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtcGroup implements MtcConstants, MtcGroupConstants {

    static final class Relation {
        String uri;
        int type;
        String displayName;
        String tag;
        long added;
        long changed;
        boolean removed;

        JSONObject toJson(int changeState) {
            return MtcServer.json(MtcGroupUserUriKey, uri, MtcGroupRelationTypeKey, type,
                    MtcGroupDisplayNameKey, displayName, MtcGroupTagKey, tag,
                    MtcGroupChangeStateKey, changeState);
        }
    }

    static final class Group {
        String id;
        String name;
        int type;
        long created;
        long changed;
        long dissolved;
        final Map<String, Relation> relations = new LinkedHashMap<>();

        Relation self() {
            String uri = MtcServer.selfUri();
            return uri == null ? null : relations.get(uri.toLowerCase());
        }
    }

    /**
     * This stub holds groups and members only in this process's memory, so unlike the real service
     * they are not kept on a server or seen by other clients.
     */
    static final Map<String, Group> sGroups = new LinkedHashMap<>();

    public static int Mtc_GroupCreate(int cookie, int type, String name, String props,
                                      String relations) {
        if (!MtcServer.logined()) {
            return ZFAILED;
        }
        if (TextUtils.isEmpty(name)) {
            fail(MtcGroupCreateDidFailNotification, cookie, null, MTC_GROUP_REASON_INVALID_PARAM);
            return ZOK;
        }
        Group group = new Group();
        group.id = "group-" + MtcServer.nextId();
        group.name = name;
        group.type = type;
        group.created = group.changed = MtcServer.now();
        try {
            JSONArray array = TextUtils.isEmpty(relations) ? new JSONArray() : new JSONArray(relations);
            for (int i = 0; i < array.length(); i++) {
                put(group, array.getJSONObject(i));
            }
        } catch (JSONException e) {
            return ZFAILED;
        }
        if (group.self() == null) {
            Relation owner = new Relation();
            owner.uri = MtcServer.selfUri();
            owner.added = owner.changed = group.created;
            group.relations.put(owner.uri.toLowerCase(), owner);
        }
        sGroups.put(group.id, group);
        ok(MtcGroupCreateOkNotification, cookie, group);
        return ZOK;
    }

    public static int Mtc_GroupSetProperties(int cookie, String groupId, String props) {
        Group group = member(MtcGroupSetPropertiesDidFailNotification, cookie, groupId);
        if (group != null) {
            String name = MtcServer.parse(props).optString("Name");
            if (!TextUtils.isEmpty(name)) {
                group.name = name;
            }
            group.changed = MtcServer.now();
            ok(MtcGroupSetPropertiesOkNotification, cookie, group);
        }
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    /** Dissolves the group; only its owner (relation type 0) may. */
    public static int Mtc_GroupRemove(int cookie, String groupId) {
        Group group = member(MtcGroupRemoveDidFailNotification, cookie, groupId);
        if (group != null) {
            if (group.self().type != 0) {
                fail(MtcGroupRemoveDidFailNotification, cookie, groupId, MTC_GROUP_REASON_NOT_MEMBER);
            } else {
                group.dissolved = MtcServer.now();
                ok(MtcGroupRemoveOkNotification, cookie, group);
            }
        }
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    public static int Mtc_GroupRemoveRelation(int cookie, String groupId, String uri) {
        Group group = member(MtcGroupRemoveRelationDidFailNotification, cookie, groupId);
        if (group != null) {
            if (!remove(group, uri)) {
                fail(MtcGroupRemoveRelationDidFailNotification, cookie, groupId,
                        MTC_GROUP_REASON_INVALID_PARAM);
            } else {
                ok(MtcGroupRemoveRelationOkNotification, cookie, group);
            }
        }
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    public static int Mtc_GroupUpdateRelation(int cookie, String groupId, int type, String uri,
                                              String displayName, String tag) {
        Group group = member(MtcGroupUpdateRelationDidFailNotification, cookie, groupId);
        if (group != null) {
            Relation r = uri == null ? null : group.relations.get(uri.toLowerCase());
            if (r == null || r.removed) {
                fail(MtcGroupUpdateRelationDidFailNotification, cookie, groupId,
                        MTC_GROUP_REASON_INVALID_PARAM);
            } else {
                r.type = type;
                r.displayName = displayName;
                r.tag = tag;
                r.changed = MtcServer.now();
                ok(MtcGroupUpdateRelationOkNotification, cookie, group);
            }
        }
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    /** Applies {"ListToAdd": [...], "ListToRemove": [uri...], "ListToUpdate": [...]}. */
    public static int Mtc_GroupSetRelations(int cookie, String groupId, String lists) {
        Group group = member(MtcGroupSetRelationsDidFailNotification, cookie, groupId);
        if (group != null) {
            try {
                JSONObject j = MtcServer.parse(lists);
                JSONArray add = j.optJSONArray("ListToAdd");
                for (int i = 0; add != null && i < add.length(); i++) {
                    put(group, add.getJSONObject(i));
                }
                JSONArray update = j.optJSONArray("ListToUpdate");
                for (int i = 0; update != null && i < update.length(); i++) {
                    put(group, update.getJSONObject(i));
                }
                JSONArray remove = j.optJSONArray("ListToRemove");
                for (int i = 0; remove != null && i < remove.length(); i++) {
                    remove(group, remove.getString(i));
                }
            } catch (JSONException e) {
                fail(MtcGroupSetRelationsDidFailNotification, cookie, groupId,
                        MTC_GROUP_REASON_INVALID_PARAM);
                return ZOK;
            }
            ok(MtcGroupSetRelationsOkNotification, cookie, group);
        }
        return MtcServer.logined() ? ZOK : ZFAILED;
    }

    /**
     * Without a group id: the user's groups changed since updateTime. With one: that group's
     * members changed since updateTime (MtcGroupRelationsNotification), then the group itself.
     */
    public static int Mtc_GroupRefresh(int cookie, String groupId, long updateTime) {
        if (!MtcServer.logined()) {
            return ZFAILED;
        }
        long now = MtcServer.now();
        if (TextUtils.isEmpty(groupId)) {
            JSONArray list = new JSONArray();
            for (Group group : sGroups.values()) {
                Relation self = group.self();
                if (self == null) {
                    continue;
                }
                long removed = group.dissolved > 0 ? group.dissolved : self.removed ? self.changed : 0;
                int state;
                if (removed > 0) {
                    state = removed > updateTime && self.added <= updateTime ? MTC_GROUP_CHANGE_REMOVE : -1;
                } else if (self.added > updateTime) {
                    state = MTC_GROUP_CHANGE_ADD;
                } else {
                    state = lastChange(group) > updateTime ? MTC_GROUP_CHANGE_UPDATE : -1;
                }
                if (state >= 0) {
                    list.put(MtcServer.json(MtcGroupIdKey, group.id, MtcGroupNameKey, group.name,
                            MtcGroupTypeKey, group.type, MtcGroupChangeStateKey, state));
                }
            }
            MtcServer.deliver(MtcGroupRefreshOkNotification, cookie, MtcServer.json(
                    MtcGroupListKey, list, MtcGroupUpdateTimeKey, now));
            return ZOK;
        }
        Group group = member(MtcGroupRefreshDidFailNotification, cookie, groupId);
        if (group != null) {
            JSONArray relations = new JSONArray();
            for (Relation r : group.relations.values()) {
                if (r.removed) {
                    if (r.changed > updateTime && r.added <= updateTime) {
                        relations.put(r.toJson(MTC_GROUP_CHANGE_REMOVE));
                    }
                } else if (r.added > updateTime) {
                    relations.put(r.toJson(MTC_GROUP_CHANGE_ADD));
                } else if (r.changed > updateTime) {
                    relations.put(r.toJson(MTC_GROUP_CHANGE_UPDATE));
                }
            }
            MtcServer.deliver(MtcGroupRelationsNotification, cookie, MtcServer.json(
                    MtcGroupIdKey, group.id, MtcGroupRelationsKey, relations));
            MtcServer.deliver(MtcGroupRefreshOkNotification, cookie, MtcServer.json(
                    MtcGroupIdKey, group.id, MtcGroupNameKey, group.name, MtcGroupTypeKey,
                    group.type, MtcGroupUpdateTimeKey, now));
        }
        return ZOK;
    }

    private static long lastChange(Group group) {
        long last = group.changed;
        for (Relation r : group.relations.values()) {
            last = Math.max(last, r.changed);
        }
        return last;
    }

    /** The live group the logged-in user belongs to, or null after reporting the failure. */
    private static Group member(String failName, int cookie, String groupId) {
        if (!MtcServer.logined()) {
            return null;
        }
        Group group = groupId == null ? null : sGroups.get(groupId);
        if (group == null || group.dissolved > 0) {
            fail(failName, cookie, groupId, MTC_GROUP_REASON_NOT_FOUND);
            return null;
        }
        Relation self = group.self();
        if (self == null || self.removed) {
            fail(failName, cookie, groupId, MTC_GROUP_REASON_NOT_MEMBER);
            return null;
        }
        return group;
    }

    private static void put(Group group, JSONObject j) throws JSONException {
        String uri = j.getString(MtcGroupUserUriKey);
        Relation r = group.relations.get(uri.toLowerCase());
        long now = MtcServer.now();
        if (r == null || r.removed) {
            r = new Relation();
            r.uri = uri;
            r.added = now;
            group.relations.put(uri.toLowerCase(), r);
        }
        r.type = j.optInt(MtcGroupRelationTypeKey, 2);
        r.displayName = j.optString(MtcGroupDisplayNameKey);
        r.tag = j.optString(MtcGroupTagKey);
        r.changed = now;
    }

    private static boolean remove(Group group, String uri) {
        Relation r = uri == null ? null : group.relations.get(uri.toLowerCase());
        if (r == null || r.removed) {
            return false;
        }
        r.removed = true;
        r.changed = MtcServer.now();
        return true;
    }

    private static void ok(String name, int cookie, Group group) {
        MtcServer.deliver(name, cookie, MtcServer.json(MtcGroupIdKey, group.id, MtcGroupNameKey,
                group.name));
    }

    private static void fail(String name, int cookie, String groupId, int reason) {
        MtcServer.deliver(name, cookie, MtcServer.json(MtcGroupIdKey, groupId == null ? "" : groupId,
                MtcGroupReasonKey, reason));
    }
}
