// Stand-in for Realm's Java API (io.realm): field accessors of the RecordLog model.
package io.realm;

public interface RecordLogRealmProxyInterface {
    long realmGet$_id();
    void realmSet$_id(long value);
    boolean realmGet$video();
    void realmSet$video(boolean value);
    String realmGet$path();
    void realmSet$path(String value);
}
