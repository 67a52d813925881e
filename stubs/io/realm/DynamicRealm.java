// Stand-in for Realm's Java API (io.realm): the Realm a migration is given.
package io.realm;

public class DynamicRealm {
    private final RealmSchema mSchema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return mSchema;
    }
}
