// Stand-in for Realm's Java API (io.realm): live query results that re-run their query when read.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> mQuery;
    private final Field mSortField;
    private final Sort mSortOrder;

    RealmResults(RealmQuery<E> query, Field sortField, Sort sortOrder) {
        mQuery = query;
        mSortField = sortField;
        mSortOrder = sortOrder;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(mQuery, RealmStore.field(mQuery.getModelClass(), fieldName), sortOrder);
    }

    public boolean deleteAllFromRealm() {
        RealmStore store = mQuery.getStore();
        store.checkWrite();
        List<E> rows = rows();
        for (E row : rows) {
            store.remove(row);
        }
        return !rows.isEmpty();
    }

    private List<E> rows() {
        List<E> rows = mQuery.matches();
        if (mSortField != null) {
            Collections.sort(rows, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) RealmStore.value(a, mSortField);
                    Comparable<Object> y = (Comparable<Object>) RealmStore.value(b, mSortField);
                    int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return mSortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return rows;
    }
}
