// Stand-in for Realm's Java API (io.realm): field accessors of the Contact model.
package io.realm;

public interface ContactRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$number();
    void realmSet$number(String value);
}
