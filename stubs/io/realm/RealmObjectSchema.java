// Stand-in for Realm's Java API (io.realm): the fields of one class in a migration's schema (no
// migration runs here).
package io.realm;

public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
