/*
 * A saved contact with an id, a name and a number, stored in Realm. RealmManager uses the number
 * as the key for insert-or-update, delete and lookup, while the id is stored as given. The FIELD_
 * constants are the column names that those queries and the migration use. Accessors go through
 * realmGet$/realmSet$ so Realm's proxy can back them with the database.
 */
package com.zenrimex.juscalling.realm;

import io.realm.ContactRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Contact extends RealmObject implements ContactRealmProxyInterface {
    public static final String FIELD_TABLE_NAME = "Contact";
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NUMBER = "number";

    private String id;
    private String name;
    private String number;

    /**
     * Binds Realm's proxy subclass to its object context; a plain new Contact() stays unmanaged.
     */
    public Contact() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNumber() {
        return realmGet$number();
    }

    public void setNumber(String number) {
        realmSet$number(number);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }
}
