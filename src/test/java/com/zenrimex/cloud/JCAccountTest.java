/*
 * Checks that an online-status query fails at once while logged out. Once logged in, it must
 * return one item per id asked, in the order and letter case asked, with each status set by
 * whether that user is in the engine's online list.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcServer;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** User status query. */
public class JCAccountTest extends SdkTestBase {

    /**
     * Clears the online list after each test so it cannot leak into later tests run in the same
     * JVM.
     */
    @After
    public void clearOnlineUsers() {
        System.clearProperty(MtcServer.ONLINE_USERS_PROPERTY);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryUserStatusReportsOnlineAndOfflineUsers() {
        // The id put in this property is the one expected to come back online below.
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, "tv_20000000001");
        JCAccount account = JCAccount.create((JCAccountCallback) recorder);

        // Not logged in: the query fails at once, with its cookie.
        int cookie = account.queryUserStatus(Arrays.asList("tv_20000000001"));
        idle();
        // The log joins the callback's arguments with spaces: the cookie, false, and an empty item
        // list.
        assertEquals(cookie + " false []", log("onQueryUserStatusResult"));

        logIn("app_13900000003");
        // Asked in another case than the engine answers: the ids come back as asked.
        cookie = account.queryUserStatus(Arrays.asList("TV_20000000001", "tv_20000000002"));
        idle();
        Object[] result = last("onQueryUserStatusResult");
        assertEquals(cookie, result[0]);
        assertTrue((Boolean) result[1]);
        List<JCAccountItem> items = (List<JCAccountItem>) result[2];
        assertEquals(2, items.size());
        // The upper-case id still counts as the online user, yet its item keeps the case it was
        // asked in; the second id, absent from the property, comes back offline.
        assertEquals("TV_20000000001", items.get(0).userId);
        assertEquals(JCAccount.ACCOUNT_USER_STATUS_ONLINE, items.get(0).status);
        assertEquals("tv_20000000002", items.get(1).userId);
        assertEquals(JCAccount.ACCOUNT_USER_STATUS_OFFLINE, items.get(1).status);
    }
}
