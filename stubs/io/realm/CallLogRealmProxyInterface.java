// Stand-in for Realm's Java API (io.realm): field accessors of the CallLog model.
package io.realm;

public interface CallLogRealmProxyInterface {
    String realmGet$serverCallId();
    void realmSet$serverCallId(String value);
    String realmGet$userId();
    void realmSet$userId(String value);
    int realmGet$direction();
    void realmSet$direction(int value);
    String realmGet$beginTime();
    void realmSet$beginTime(String value);
    long realmGet$talkingBeginTime();
    void realmSet$talkingBeginTime(long value);
    long realmGet$duration();
    void realmSet$duration(long value);
    int realmGet$state();
    void realmSet$state(int value);
    int realmGet$reason();
    void realmSet$reason(int value);
    boolean realmGet$read();
    void realmSet$read(boolean value);
    RealmList realmGet$records();
    void realmSet$records(RealmList value);
}
