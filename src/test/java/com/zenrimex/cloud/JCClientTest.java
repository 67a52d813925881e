/*
 * Checks the client's life cycle through the test engine. Login answers first by its return value
 * and then by the recorded onLogin and onClientStateChange callbacks. Logout and server logout
 * both return the client to idle, and destroy followed by create yields a new client. The display
 * name is followed from the user-id default to a value the server keeps across clients.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The client's login, logout, display name and destroy. */
public class JCClientTest extends SdkTestBase {

    @Test
    public void firstLoginCreatesTheAccountThenLogoutDestroyAndLoginAgain() {
        assertEquals(JCClient.STATE_IDLE, client.getState());

        // An unknown user: the engine creates the account and logs in again by itself.
        assertTrue(client.login("app_13900000001", PASSWORD));
        assertEquals(JCClient.STATE_LOGINING, client.getState());
        // A second login while the first is pending is refused.
        assertFalse(client.login("app_13900000001", PASSWORD));
        idle();
        // Two onLogin entries: the first attempt fails, then the engine's own retry succeeds.
        assertEquals("false 4; true 0", log("onLogin"));
        assertEquals("2 1; 3 2", log("onClientStateChange"));
        assertEquals(JCClient.STATE_LOGINED, client.getState());
        assertEquals("app_13900000001", client.getUserId());
        // No name here or on the server: the user id becomes the name.
        assertEquals("app_13900000001", client.getDisplayName());
        client.setDisplayName("Grandpa");

        // Clears the recorded events so the logs below hold only the logout's.
        events.clear();
        assertTrue(client.logout());
        idle();
        assertEquals(String.valueOf(JCClient.REASON_NONE), log("onLogout"));
        assertEquals("1 3", log("onClientStateChange"));
        assertEquals(JCClient.STATE_IDLE, client.getState());

        JCClient.destroy();
        idle();
        client = JCClient.create(RuntimeEnvironment.getApplication(), APP_KEY,
                (JCClientCallback) recorder, null);
        // A new client knows no name until it logs in.
        assertEquals(null, client.getDisplayName());
        events.clear();
        logIn("app_13900000001");
        // The account now exists, and the name set while logged in was kept by the server.
        assertEquals("Grandpa", client.getDisplayName());
    }

    @Test
    public void createRightAfterDestroyGivesANewClientThatLogsIn() {
        JCClient.destroy();
        JCClient fresh = JCClient.create(RuntimeEnvironment.getApplication(), APP_KEY,
                (JCClientCallback) recorder, null);
        assertNotSame(client, fresh);
        client = fresh;
        idle();
        logIn("app_13900000003");
    }

    @Test
    public void wrongPasswordBadUserIdAndServerLogoutReportTheirReasons() {
        logIn("app_13900000002");
        // A logout pushed by the server, not asked for by the client, is reported with
        // REASON_SERVER_LOGOUT.
        MtcServer.deliver(MtcCliConstants.MtcCliServerLogoutedNotification, 0,
                "{\"MtcCliStatusCodeKey\":" + MtcCliConstants.MTC_CLI_STATUS_SERVER_LOGOUT + "}");
        idle();
        assertEquals(String.valueOf(JCClient.REASON_SERVER_LOGOUT), log("onLogout"));
        assertEquals(JCClient.STATE_IDLE, client.getState());

        events.clear();
        // login() accepts a wrong password and fails later with REASON_AUTH.
        assertTrue(client.login("app_13900000002", "654321"));
        idle();
        assertEquals("false " + JCClient.REASON_AUTH, log("onLogin"));
        assertEquals(JCClient.STATE_IDLE, client.getState());

        events.clear();
        // A user id with a space is refused at once, yet onLogin still reports
        // REASON_INVALID_PARAM after idle.
        assertFalse(client.login("app 13900000002", PASSWORD));
        idle();
        assertEquals("false " + JCClient.REASON_INVALID_PARAM, log("onLogin"));
    }
}
