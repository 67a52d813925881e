// Stand-in for Realm's Java API (io.realm): a query over one model class, matching fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final RealmStore mStore;
    private final Class<E> mClass;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(mClass, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field");
        }
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    /** Results bound to the conditions given so far; they re-run the query each time they are read. */
    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(mStore, mClass);
        copy.mFields.addAll(mFields);
        copy.mValues.addAll(mValues);
        return new RealmResults<>(copy, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> rows = matches();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The largest value of a numeric field, or null when nothing matches. */
    public Number max(String fieldName) {
        Field field = RealmStore.field(mClass, fieldName);
        Number max = null;
        for (E row : matches()) {
            Number value = (Number) RealmStore.value(row, field);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    Class<E> getModelClass() {
        return mClass;
    }

    RealmStore getStore() {
        return mStore;
    }

    List<E> matches() {
        List<E> rows = mStore.rows(mClass);
        List<E> result = new ArrayList<>();
        for (E row : rows) {
            boolean match = true;
            for (int i = 0; i < mFields.size() && match; i++) {
                Object value = RealmStore.value(row, mFields.get(i));
                match = value == null ? mValues.get(i) == null : value.equals(mValues.get(i));
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }
}
