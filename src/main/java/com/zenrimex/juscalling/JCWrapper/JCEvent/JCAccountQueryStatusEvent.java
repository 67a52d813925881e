/*
 * Event tagged ACCOUNT_QUERY_USER_STATUS through the JCEvent constructor, carrying whether a
 * user-status query succeeded and the account items it returned.
 */
package com.zenrimex.juscalling.JCWrapper.JCEvent;

import com.zenrimex.cloud.JCAccountItem;

import java.util.List;

public class JCAccountQueryStatusEvent extends JCEvent {
    public boolean queryResult;
    public List<JCAccountItem> accountItemList;

    public JCAccountQueryStatusEvent(boolean queryResult, List<JCAccountItem> accountItemList) {
        super(EventType.ACCOUNT_QUERY_USER_STATUS);
        this.queryResult = queryResult;
        this.accountItemList = accountItemList;
    }
}
