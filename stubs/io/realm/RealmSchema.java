// Stand-in for Realm's Java API (io.realm): the class list a migration edits (no migration runs here).
package io.realm;

public class RealmSchema {

    RealmSchema() {
    }

    /**
     * The class name is ignored and an empty schema is returned, unlike Realm, which adds that
     * class.
     */
    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }
}
