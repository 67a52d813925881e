/*
 * Opens a Realm database for the signed-in user and provides the read and write helpers for call
 * logs, capabilities and contacts. getInstance builds a file name from the current user's phone
 * number and reuses one cached configuration for each file. Write helpers open an instance, run
 * one transaction and close it. Query helpers either take a Realm from the caller, who must keep
 * it open while using the results, or open one themselves and return live results. init must run
 * before anything else, because Realm.getInstance needs Realm.init.
 */
package com.zenrimex.juscalling.realm;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.tools.Utils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.Sort;

import java.util.HashMap;
import java.util.Locale;

public class RealmManager {
    /**
     * Schema version written into every configuration; raising it needs a matching step in
     * Migration, which otherwise throws.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Keyed by file name, such as "123.realm", and read and written only under the class lock.
     */
    private static HashMap<String, RealmConfiguration> sConfigurationMap = new HashMap<>();

    public static void init(Context context) {
        Realm.init(context.getApplicationContext());
    }

    /**
     * The Realm file follows the current user: a user id that maps to the phone number "123" uses
     * "123.realm", and an empty number falls back to "default.realm".
     */
    public static Realm getInstance() {
        String number = Utils.getPhoneNumber(JCManager.getInstance().client.getUserId());
        return getInstance(TextUtils.isEmpty(number) ? "default" : number);
    }

    /**
     * The configuration is cached per file name, so each user file is built once per process. Each
     * call keeps its own configuration, and the map is read and filled under the class lock.
     */
    private static Realm getInstance(String number) {
        String realmName = number + ".realm";
        RealmConfiguration realmConfiguration;
        synchronized (RealmManager.class) {
            realmConfiguration = sConfigurationMap.get(realmName);
            if (realmConfiguration == null) {
                realmConfiguration = new RealmConfiguration.Builder()
                        .name(realmName)
                        .schemaVersion(CURRENT_VERSION)
                        .migration(new Migration())
                        .build();
                sConfigurationMap.put(realmName, realmConfiguration);
            }
        }
        // Each call returns a reference-counted Realm instance that the caller must close.
        return Realm.getInstance(realmConfiguration);
    }

    public static void uninit() {

    }

    /**
     * Realm Call Log CRUD
     */

    public static void addCall(JCCallItem call) {
        // Copies the call's fields onto an unmanaged CallLog and copies it into the Realm in one
        // transaction. Talking start, duration, reason and read keep their default values here.
        Realm realm = getInstance();
        CallLog item = new CallLog();
        item.setUserId(call.getUserId());
        item.setDirection(call.getDirection());
        item.setState(call.getState());
        item.setBeginTime(String.valueOf(call.getBeginTime()));
        item.setServerCallId(call.getServerCallId());
        realm.beginTransaction();
        realm.copyToRealm(item);
        realm.commitTransaction();
        realm.close();
    }

    public static void updateCall(JCCallItem call) {
        Realm realm = getInstance();
        realm.beginTransaction();
        // The lookup runs inside the transaction, so changes to the managed object it finds are
        // saved at commit; if no row has this begin time, the transaction commits nothing.
        CallLog item = realm.where(CallLog.class).equalTo(CallLog.FILED_BEGIN_TIME, String.valueOf(call.getBeginTime())).findFirst();
        if (item != null) {
            int newState = call.getState();
            item.setState(newState);
            // the call has reached talking
            if (newState == JCCall.STATE_TALKING || newState == JCCall.STATE_OK) {
                item.setTalkingBeginTime(call.getTalkingBeginTime());
                // The duration is the current time in seconds minus the talking start, so
                // talkingBeginTime must be in seconds: at 1060 with talking begun at 1000, the row
                // gets 60. It is recalculated on every update in TALKING or OK state.
                item.setDuration(System.currentTimeMillis() / 1000 - call.getTalkingBeginTime());
            }
            item.setServerCallId(call.getServerCallId());
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * id is the begin-time string as addCall stored it; only the first matching row is deleted.
     */
    public static void removeCall(String id) {
        Realm realm = getInstance();
        realm.beginTransaction();
        CallLog item = realm.where(CallLog.class).equalTo(CallLog.FILED_BEGIN_TIME, id).findFirst();
        if (item != null) {
            item.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void removeAllCalls() {
        Realm realm = getInstance();
        realm.beginTransaction();
        realm.where(CallLog.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static RealmResults<CallLog> queryAllCalls() {
        Realm realm = getInstance();
        // Returns live results from an instance opened here, sorted in descending order of the
        // stored begin-time string.
        return realm.where(CallLog.class).findAll().sort(CallLog.FILED_BEGIN_TIME, Sort.DESCENDING);
    }

    /**
     * Same query as queryAllCalls, but on the caller's Realm, so the caller controls when it
     * closes.
     */
    public static RealmResults<CallLog> queryAllCallsNotRepeating(Realm realm) {
        return realm.where(CallLog.class).findAll().sort(CallLog.FILED_BEGIN_TIME, Sort.DESCENDING);
    }

    public static RealmResults<CallLog> queryCallsWithUserId(Realm realm, String userId) {
        return realm.where(CallLog.class).equalTo(CallLog.FILED_USER_ID, userId).findAll().sort(CallLog.FILED_BEGIN_TIME, Sort.DESCENDING);
    }

    private static long genNewCallLogId(Realm realm) {
        Number max = realm.where(CallLog.class).max("_id");
        return ((max == null) ? 0 : max.longValue()) + 1;
    }

    /**
     * Realm Capability CRUD
     */

    public static void insertOrUpdateCapability(String userId, boolean isCloud) {
        Realm realm = getInstance();
        realm.beginTransaction();
        // Only the first row with this userId is updated. setUserId runs on every path so that a
        // newly created row gets its key.
        Capability capability = realm.where(Capability.class).equalTo(Capability.FIELD_USERID, userId).findFirst();
        if (capability == null) {// 此时没有数据，需要添加
            capability = realm.createObject(Capability.class);
        }
        capability.setUserId(userId);
        capability.setCloud(isCloud);
        capability.setLastUpdateTime(System.currentTimeMillis());
        realm.commitTransaction();
        realm.close();
    }

    public static Capability queryCapability(Realm realm, String userId) {
        return realm.where(Capability.class).equalTo(Capability.FIELD_USERID, userId).findFirst();
    }

    public static RealmResults<Capability> queryAllCapability(Realm realm) {
        return realm.where(Capability.class).findAll();
    }

    /**
     * Realm Contact CRUD
     */
    public static void insertOrUpdateContact(String name, String number, String id) {
        Realm realm = getInstance();
        realm.beginTransaction();
        // Same insert-or-update pattern keyed by number; an existing contact's name and id are
        // overwritten.
        Contact contact = realm.where(Contact.class).equalTo(Contact.FIELD_NUMBER, number).findFirst();
        if (contact == null) {// 此时没有数据，需要添加
            contact = realm.createObject(Contact.class);
        }
        contact.setName(name);
        contact.setNumber(number);
        contact.setId(id);
        realm.commitTransaction();
        realm.close();
    }

    public static long genContactId(Realm realm) {
        RealmResults<Contact> contacts = realm.where(Contact.class).findAll();
        // Based on the row count: with 3 contacts, the value returned is 4.
        return contacts == null ? 1 : contacts.size() + 1;
    }

    /**
     * Returns null if the query throws, so callers must handle null as well as an empty result.
     */
    public static RealmResults<Contact> queryAllContacts(Realm realm) {
        try {
            return realm.where(Contact.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void removeContacts(String number) {
        Realm realm = getInstance();
        realm.beginTransaction();
        Contact contact = realm.where(Contact.class).equalTo(Contact.FIELD_NUMBER, number).findFirst();
        if (contact != null) {
            contact.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void removeAllContacts() {
        Realm realm = getInstance();
        realm.beginTransaction();
        realm.where(Contact.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static Contact queryContactByPhoneNumber(String number) {
        Realm realm = getInstance();
        // Returns a live object from an instance opened here, or null when no contact has this
        // number.
        return realm.where(Contact.class).equalTo(Contact.FIELD_NUMBER, number).findFirst();
    }

    /**
     * Defines what happens when your executes a Realm migration.
     */
    private static class Migration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // Runs when an existing file's version is below CURRENT_VERSION. The step from 0 adds
            // the Contact and CallLog tables, and oldVersion is then raised so the check below
            // passes for a target of 1. Any newer target without its own step reaches the throw.
            RealmSchema schema = realm.getSchema();

            // Going from version 0 to 1 creates both tables, with the Java model types.
            if (oldVersion == 0) {
                schema
                        .create(Contact.FIELD_TABLE_NAME)
                        .addField(Contact.FIELD_ID, String.class)
                        .addField(Contact.FIELD_NAME, String.class)
                        .addField(Contact.FIELD_NUMBER, String.class);

                schema
                        .create(CallLog.FIELD_TABLE_NAME)
                        .addField(CallLog.FILED_SERVER_CALL_ID, String.class)
                        .addField(CallLog.FILED_USER_ID, String.class)
                        .addField(CallLog.FILED_DIRECTION, int.class)
                        .addField(CallLog.FILED_BEGIN_TIME, String.class)
                        .addField(CallLog.FILED_TALKING_BEGIN_TIME, long.class)
                        .addField(CallLog.FILED_DURATION, long.class)
                        .addField(CallLog.FILED_STATE, int.class)
                        .addField(CallLog.FILED_REASON, int.class)
                        .addField(CallLog.FILED_READ, boolean.class);

                oldVersion++;
            }

            if (oldVersion < newVersion) {
                throw new IllegalStateException(String.format(Locale.ENGLISH, "Migration missing from v%d to v%d",
                        oldVersion, newVersion));
            }
        }
    }
}
