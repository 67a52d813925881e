// Stand-in for Realm's Java API (io.realm): the fields of one class in a migration's schema.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Class<?>> mFields = new LinkedHashMap<>();

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (mFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        mFields.put(fieldName, fieldType);
        return this;
    }
}
