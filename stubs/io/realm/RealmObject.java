// Stand-in for Realm's Java API (io.realm): base class of the models; managed once a store holds it.
package io.realm;

public abstract class RealmObject {
    /** The store that holds this object as a row, or null while unmanaged. */
    transient RealmStore realm$store;

    public final void deleteFromRealm() {
        RealmStore store = realm$store;
        if (store == null) {
            throw new IllegalArgumentException("Object is not managed by a Realm, so it cannot be removed.");
        }
        store.remove(this);
    }
}
