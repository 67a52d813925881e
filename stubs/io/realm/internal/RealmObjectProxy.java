// Stand-in for Realm's Java API (io.realm.internal): the type of generated managed proxies (none here).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
