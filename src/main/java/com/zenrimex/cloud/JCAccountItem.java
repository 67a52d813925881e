package com.zenrimex.cloud;

/**
 * One user's status in a status query result.
 */
public class JCAccountItem {
    /**
     * User id as the caller passed it, without the URI form
     */
    public String userId;
    /**
     * One of JCAccount.ACCOUNT_USER_STATUS_*
     */
    @JCAccount.UserStatus
    public int status;
}
