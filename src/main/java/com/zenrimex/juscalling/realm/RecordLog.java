/*
 * One recorded media file for a call: a numeric id, whether it is video, and its file path;
 * CallLog holds these in its records list. Accessors go through realmGet$/realmSet$ so Realm's
 * proxy can back them with storage.
 */
package com.zenrimex.juscalling.realm;

import io.realm.RealmObject;
import io.realm.RecordLogRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RecordLog extends RealmObject implements RecordLogRealmProxyInterface {

    /**
     * Primary key: Realm does not allow two RecordLog rows with the same _id, so callers must
     * choose a unique value before inserting.
     */
    @PrimaryKey
    private long _id;

    private boolean video;
    private String path;

    public RecordLog() {
        // Binds Realm's proxy subclass to its object context; a plain new RecordLog() stays
        // unmanaged until it is copied into a Realm.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long get_id() {
        return realmGet$_id();
    }

    public void set_id(long _id) {
        realmSet$_id(_id);
    }

    public boolean isVideo() {
        return realmGet$video();
    }

    public void setVideo(boolean video) {
        realmSet$video(video);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    @Override
    public long realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public boolean realmGet$video() {
        return video;
    }

    @Override
    public void realmSet$_id(long _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$video(boolean video) {
        this.video = video;
    }
}
