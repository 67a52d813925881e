/*
 * Stores, for each user id, whether that user is flagged as cloud-capable and when that was last
 * written. RealmManager inserts or updates it by userId and stamps lastUpdateTime. Its accessors
 * go through realmGet$/realmSet$ like the other models, so a managed proxy can send them to the
 * database.
 */
package com.zenrimex.juscalling.realm;

import io.realm.CapabilityRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Capability extends RealmObject implements CapabilityRealmProxyInterface {
    /**
     * Column that RealmManager queries to find a user's row.
     */
    public static final String FIELD_USERID = "userId";

    private String userId;
    private boolean isCloud;
    /**
     * Milliseconds from System.currentTimeMillis, set again on each insertOrUpdateCapability call.
     */
    private long lastUpdateTime;

    public Capability() {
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

    public boolean isCloud() {
        return realmGet$isCloud();
    }

    /**
     * The setter name differs from the field it writes, which is isCloud.
     */
    public void setCloud(boolean cloud) {
        realmSet$isCloud(cloud);
    }

    public long getLastUpdateTime() {
        return realmGet$lastUpdateTime();
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        realmSet$lastUpdateTime(lastUpdateTime);
    }

    @Override
    public boolean realmGet$isCloud() {
        return isCloud;
    }

    @Override
    public long realmGet$lastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$isCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

    @Override
    public void realmSet$lastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
