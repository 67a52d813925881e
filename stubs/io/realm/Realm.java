// Stand-in for Realm's Java API (io.realm): an in-memory Realm over one store per configuration name.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Realm {
    private static Context sApplicationContext;

    private final RealmStore mStore;
    private boolean mClosed;

    private Realm(RealmStore store) {
        mStore = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        sApplicationContext = context;
    }

    static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.forName(configuration.getRealmFileName()));
    }

    public void beginTransaction() {
        checkOpen();
        mStore.begin();
    }

    public void commitTransaction() {
        checkOpen();
        mStore.commit();
    }

    public void close() {
        mClosed = true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(mStore, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        mStore.checkWrite();
        E object = newInstance(clazz);
        mStore.add(object);
        return object;
    }

    /** Adds a managed copy of an unmanaged object and returns the copy, as Realm does. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        mStore.checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realm$store == mStore) {
            return object;
        }
        E copy = (E) newInstance(object.getClass());
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(copy, RealmStore.value(object, field));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        mStore.add(copy);
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }
}
