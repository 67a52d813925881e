/*
 * Stores one call record in Realm: the peer user id, direction, state, reason, read flag, the
 * begin time kept as a string, the talking start and duration, and a list of RecordLog entries.
 * Every public getter and setter goes through a realmGet$ or realmSet$ method, which on a plain
 * object only reads or writes the Java field; Realm's generated proxy subclass overrides those
 * methods, so a managed object reads and writes the database instead. The FILED_ constants are the
 * column names that RealmManager uses in its queries and migration.
 */
package com.zenrimex.juscalling.realm;

import io.realm.CallLogRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class CallLog extends RealmObject implements CallLogRealmProxyInterface {
    /**
     * Table name the migration uses when it creates this class's table.
     */
    public static final String FIELD_TABLE_NAME = "CallLog";
    public static final String FILED_SERVER_CALL_ID = "serverCallId";
    public static final String FILED_USER_ID = "userId";
    public static final String FILED_DIRECTION = "direction";
    /**
     * Column that RealmManager uses to find a single call: addCall stores String.valueOf of the
     * call's begin time, and updateCall and removeCall look a row up by that exact string.
     */
    @PrimaryKey
    public static final String FILED_BEGIN_TIME = "beginTime";
    public static final String FILED_TALKING_BEGIN_TIME = "talkingBeginTime";
    public static final String FILED_DURATION = "duration";
    public static final String FILED_STATE = "state";
    public static final String FILED_REASON = "reason";
    public static final String FILED_READ = "read";

    private String serverCallId;

    private String userId;
    private int direction;
    /**
     * Kept as text, so a begin time of 1500 is stored as "1500" and must be matched as that
     * string.
     */
    private String beginTime;
    /**
     * Written by updateCall in the same unit as System.currentTimeMillis() / 1000, meaning
     * seconds.
     */
    private long talkingBeginTime;
    /**
     * Seconds from talkingBeginTime to the moment of the latest update in TALKING or OK state.
     */
    private long duration;
    private int state;
    private int reason;
    private boolean read;

    /**
     * RecordLog entries linked to this call.
     */
    private RealmList<RecordLog> records;

    /**
     * When Realm creates its proxy subclass, this binds the proxy to its object context. A plain
     * new CallLog(), as in addCall, skips this and stays unmanaged until it is copied into a
     * Realm.
     */
    public CallLog() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public int getDirection() {
        return realmGet$direction();
    }

    public void setDirection(int direction) {
        realmSet$direction(direction);
    }

    public String getBeginTime() {
        return realmGet$beginTime();
    }

    public void setBeginTime(String beginTime) {
        realmSet$beginTime(beginTime);
    }

    public long getTalkingBeginTime() {
        return realmGet$talkingBeginTime();
    }

    public void setTalkingBeginTime(long talkingBeginTime) {
        realmSet$talkingBeginTime(talkingBeginTime);
    }

    public long getDuration() {
        return realmGet$duration();
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        realmSet$state(state);
    }

    public int getReason() {
        return realmGet$reason();
    }

    public void setReason(int reason) {
        realmSet$reason(reason);
    }

    public String getServerCallId() {
        return realmGet$serverCallId();
    }

    public void setServerCallId(String serverCallId) {
        realmSet$serverCallId(serverCallId);
    }

    public boolean isRead() {
        return realmGet$read();
    }

    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public RealmList<RecordLog> getRecords() {
        return realmGet$records();
    }

    public void setRecords(RealmList<RecordLog> records) {
        realmSet$records(records);
    }

    /**
     * These overrides are the plain-field versions used on unmanaged objects; their names and
     * types must stay in step with CallLogRealmProxyInterface and the column names above.
     */
    @Override
    public String realmGet$beginTime() {
        return beginTime;
    }

    @Override
    public int realmGet$direction() {
        return direction;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public boolean realmGet$read() {
        return read;
    }

    @Override
    public int realmGet$reason() {
        return reason;
    }

    /**
     * The raw RealmList matches the interface signature, and the typed getter above returns it as
     * RealmList<RecordLog>.
     */
    @Override
    public RealmList realmGet$records() {
        return records;
    }

    @Override
    public String realmGet$serverCallId() {
        return serverCallId;
    }

    @Override
    public int realmGet$state() {
        return state;
    }

    @Override
    public long realmGet$talkingBeginTime() {
        return talkingBeginTime;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$beginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    @Override
    public void realmSet$direction(int direction) {
        this.direction = direction;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$read(boolean read) {
        this.read = read;
    }

    @Override
    public void realmSet$reason(int reason) {
        this.reason = reason;
    }

    @Override
    public void realmSet$records(RealmList records) {
        this.records = records;
    }

    @Override
    public void realmSet$serverCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public void realmSet$talkingBeginTime(long talkingBeginTime) {
        this.talkingBeginTime = talkingBeginTime;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
