// Stand-in for Realm's Java API (io.realm): field accessors of the Capability model.
package io.realm;

public interface CapabilityRealmProxyInterface {
    String realmGet$userId();
    void realmSet$userId(String value);
    boolean realmGet$isCloud();
    void realmSet$isCloud(boolean value);
    long realmGet$lastUpdateTime();
    void realmSet$lastUpdateTime(long value);
}
