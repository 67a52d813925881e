// Stand-in for Realm's Java API (io.realm): sort order of results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
