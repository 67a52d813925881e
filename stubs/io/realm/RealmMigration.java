// Stand-in for Realm's Java API (io.realm): a schema migration step (not run by this stand-in).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
