package com.zenrimex.cloud;

import java.util.List;

/**
 * Account module callback.
 */
public interface JCAccountCallback {
    /**
     * Result of {@link JCAccount#queryUserStatus(List)}.
     *
     * @param operationId the operation id that queryUserStatus returned
     * @param result    whether the query succeeded
     * @param items     one item per queried user, empty when the query failed
     */
    void onQueryUserStatusResult(int operationId, boolean result, List<JCAccountItem> items);
}
