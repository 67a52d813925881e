// Stand-in for Realm's Java API (io.realm): attributes of a schema field.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
