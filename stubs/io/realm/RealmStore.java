// Stand-in for Realm's Java API (io.realm): the in-memory store behind one configuration name.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of every model class for one configuration name, kept for the life of the process. A row is
 * the managed model instance itself, so its setters change the stored row.
 */
final class RealmStore {
    private static final Map<String, RealmStore> sStores = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> mTables = new HashMap<>();
    private Thread mWriter;

    static synchronized RealmStore forName(String name) {
        RealmStore store = sStores.get(name);
        if (store == null) {
            store = new RealmStore();
            sStores.put(name, store);
        }
        return store;
    }

    /** Blocks while another thread writes, as Realm's write lock does. */
    synchronized void begin() {
        if (mWriter == Thread.currentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        while (mWriter != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        mWriter = Thread.currentThread();
    }

    synchronized void commit() {
        checkWrite();
        mWriter = null;
        notifyAll();
    }

    synchronized void checkWrite() {
        if (mWriter != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }
    }

    synchronized void add(RealmObject object) {
        checkWrite();
        List<RealmObject> table = mTables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            mTables.put(object.getClass(), table);
        }
        table.add(object);
        object.realm$store = this;
    }

    synchronized void remove(RealmObject object) {
        checkWrite();
        List<RealmObject> table = mTables.get(object.getClass());
        if (table != null) {
            table.remove(object);
        }
        object.realm$store = null;
    }

    /** A snapshot of the rows of one class, in insertion order. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<RealmObject> table = mTables.get(clazz);
        // Later writes don't show in this copy, unlike Realm's live results.
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) (List<?>) table);
    }

    /** The model's field of that name; Realm rejects names the model lacks. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in class '" + clazz.getSimpleName() + "'");
    }

    static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
