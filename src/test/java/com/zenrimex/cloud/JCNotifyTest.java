/*
 * Feeds engine notifications, each a name, a cookie and a JSON string, to JCNotify.create and
 * checks the typed tree it returns. The top-level type picks which branch is filled (cliNotify,
 * accountNotify, confNotify, messageNotify or callNotify), and that branch's own type picks its
 * inner object. The cases cover login success and failure, a buddy status query, a conference
 * join, a received message, an incoming call and an unrecognised name. It needs no client or
 * login, only Robolectric.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcBuddyConstants;
import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcImConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine notifications the jobs rest on, turned into JCNotify's typed tree. */
@RunWith(RobolectricTestRunner.class)
public class JCNotifyTest {

    @Test
    public void clientAndAccountNotifications() {
        // The login-ok notification becomes client type 1, with the uid copied unchanged from
        // MtcCliUidKey.
        JCNotify n = JCNotify.create(MtcCliConstants.MtcCliServerLoginOkNotification, 0,
                "{\"MtcCliUidKey\":\"uid-7\"}");
        assertEquals(JCNotify.TYPE_CLI, n.type);
        assertEquals(1, n.cliNotify.type);
        assertEquals("uid-7", n.cliNotify.loginOk.uid);

        // The failure code is carried through as a plain number without being interpreted; the
        // variable n is reused for each case.
        n = JCNotify.create(MtcCliConstants.MtcCliServerLoginDidFailNotification, 0,
                "{\"MtcCliStatusCodeKey\":57603}");
        assertEquals(2, n.cliNotify.type);
        assertEquals(57603, n.cliNotify.loginFail.statusCode);

        // A cookie of 12 is passed so that its copy onto the result can be checked; each user
        // entry carries a uri and a raw status.
        n = JCNotify.create(MtcBuddyConstants.MtcBuddyQueryUsersStatusOkNotification, 12,
                "{\"MtcBuddyUsersKey\":[{\"MtcBuddyUserUriKey\":\"username:tv_1\","
                        + "\"MtcBuddyStatusKey\":3},{\"MtcBuddyUserUriKey\":\"username:tv_2\","
                        + "\"MtcBuddyStatusKey\":1}]}");
        assertEquals(JCNotify.TYPE_ACCOUNT, n.type);
        assertEquals(12, n.cookie);
        assertEquals(1, n.accountNotify.type);
        assertEquals(2, n.accountNotify.queryStatus.items.size());
        // The uri "username:tv_1" yields the user id "tv_1": the username: prefix is dropped.
        assertEquals("tv_1", n.accountNotify.queryStatus.items.get(0).userId);
        // The raw statuses 3 and 1 must come out as the buddy module's online and offline
        // constants, so the check compares against those constants and not against the numbers.
        assertEquals(MtcBuddyConstants.MTC_BUDDY_STATUS_ONLINE,
                n.accountNotify.queryStatus.items.get(0).status);
        assertEquals(MtcBuddyConstants.MTC_BUDDY_STATUS_OFFLINE,
                n.accountNotify.queryStatus.items.get(1).status);

        // A name JCNotify does not recognise gives null rather than an empty notification, so
        // callers must check the result before reading its type.
        assertNull(JCNotify.create("NoSuchNotification", 0, "{}"));
    }

    @Test
    public void conferenceJoinOkListsItsParticipants() {
        // MtcConfDataKey holds a JSON object encoded as a string inside the JSON, hence the double
        // escaping; the customProperty check shows it is parsed into a map.
        JCNotify n = JCNotify.create(MtcConfConstants.MtcConfJoinOkNotification, 3,
                "{\"MtcConfIdKey\":5,\"MtcConfNumberKey\":42,\"MtcConfUriKey\":\"conf:42\","
                        + "\"MtcConfTitleKey\":\"t\",\"MtcConfDataKey\":\"{\\\"k\\\":\\\"v\\\"}\","
                        + "\"MtcConfPartpLstKey\":[{\"MtcConfUserUriKey\":\"username:app_1\","
                        + "\"MtcConfDisplayNameKey\":\"me\",\"MtcConfStateKey\":15,"
                        + "\"MtcConfRoleKey\":7},{\"MtcConfUserUriKey\":\"username:tv_1\","
                        + "\"MtcConfDisplayNameKey\":\"TV\",\"MtcConfStateKey\":3,"
                        + "\"MtcConfRoleKey\":7}]}");
        assertEquals(JCNotify.TYPE_CONF, n.type);
        assertEquals(1, n.confNotify.type);
        JCNotify.Conf.JoinOk join = n.confNotify.joinOk;
        assertEquals(5, join.confId);
        assertEquals(42, join.number);
        assertEquals("conf:42", join.confUri);
        assertEquals("v", join.customProperty.get("k"));
        assertEquals(2, join.partps.size());
        assertEquals("app_1", join.partps.get(0).userId);
        // Each participant keeps both its full uri and the user id without the prefix, while state
        // 15 and role 7 pass through as given.
        assertEquals("username:app_1", join.partps.get(0).uri);
        assertEquals("me", join.partps.get(0).displayName);
        assertEquals(15, join.partps.get(0).state);
        assertEquals(7, join.partps.get(0).role);
        assertEquals("tv_1", join.partps.get(1).userId);
    }

    @Test
    public void receivedMessageAndIncomingCall() {
        // The info type and the text come through as plain strings; the time key is supplied but
        // never checked.
        JCNotify n = JCNotify.create(MtcImConstants.MtcImInfoDidReceiveNotification, 0,
                "{\"MtcImUserUriKey\":\"username:tv_1\",\"MtcImInfoTypeKey\":\"InviteChannel\","
                        + "\"MtcImTextKey\":\"room-1\",\"MtcImLabelKey\":\"label\","
                        + "\"MtcImMsgIdKey\":77,\"MtcImTimeKey\":1000}");
        assertEquals(JCNotify.TYPE_MESSAGE, n.type);
        assertEquals(4, n.messageNotify.type);
        JCNotify.Message.RecvMessage m = n.messageNotify.recvMessage;
        assertEquals("tv_1", m.userId);
        assertEquals("InviteChannel", m.messageType);
        assertEquals("room-1", m.messageContent);
        assertEquals("label", m.messageLabel);
        assertEquals(77, m.messageId);

        n = JCNotify.create(MtcCallConstants.MtcCallIncomingNotification, 0,
                "{\"MtcCallIdKey\":9,\"MtcCallUserUriKey\":\"username:tv_2\","
                        + "\"MtcCallInfoDisplayNameKey\":\"TV\",\"MtcCallInfoHasVideoKey\":true,"
                        + "\"MtcCallServerCallIdKey\":\"s9\"}");
        assertEquals(JCNotify.TYPE_CALL, n.type);
        assertEquals(3, n.callNotify.type);
        JCNotify.Call.Incoming call = n.callNotify.incoming;
        assertEquals(9, call.callId);
        assertEquals("tv_2", call.userId);
        assertEquals("TV", call.displayName);
        assertTrue(call.video);
        assertEquals("s9", call.serverCallId);
        // The incoming-call notification names no render id, yet the result has a non-empty one,
        // so JCNotify must fill it in itself.
        assertFalse(call.renderId.isEmpty());
    }
}
