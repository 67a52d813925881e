/*
 * Checks the message channel against the test engine. Sends are refused before login or without a
 * recipient, and an accepted send is reported as sending and then sent. An incoming info
 * notification becomes a received item with its sender, type and content.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A message sent reaches the sent state; a remote one arrives with sender, type, content. */
public class JCMessageChannelTest extends SdkTestBase implements MtcImConstants {

    @Test
    public void sendThenReceive() throws Exception {
        JCMessageChannel channel = JCMessageChannel.create(client, (JCMessageChannelCallback) recorder);
        // Refused while logged out.
        assertFalse(channel.sendMessage("InviteChannel", "room-1", "tv_20000000001"));
        logIn("app_13800000001");
        // Refused with an empty recipient even though logged in.
        assertFalse(channel.sendMessage("InviteChannel", "room-1", ""));

        assertTrue(channel.sendMessage("InviteChannel", "room-1", "tv_20000000001"));
        idle();
        // Only the final send update is checked here; the second test checks the whole sequence.
        JCMessageChannelItem sent = (JCMessageChannelItem) last("onMessageSendUpdate")[0];
        assertEquals(JCMessageChannel.STATE_SENDOK, sent.state);
        assertEquals("tv_20000000001 InviteChannel room-1",
                sent.userId + " " + sent.type + " " + sent.content);

        // The sender's username: prefix is stripped into userId, and the info type and text become
        // type and content.
        MtcServer.deliver(MtcImInfoDidReceiveNotification, 0, new JSONObject()
                .put(MtcImUserUriKey, "username:tv_20000000002").put(MtcImInfoTypeKey, "InviteChannel")
                .put(MtcImTextKey, "room-2").put(MtcImMsgIdKey, 7)
                .toString());
        idle();
        JCMessageChannelItem got = (JCMessageChannelItem) last("onMessageRecv")[0];
        assertEquals(JCMessageChannel.STATE_RECEIVED, got.state);
        assertEquals("tv_20000000002 InviteChannel room-2",
                got.userId + " " + got.type + " " + got.content);
    }

    @Test
    public void aMessageIsSeenSendingBeforeItIsSent() {
        List<Integer> states = new ArrayList<>();
        // A callback of its own keeps every send update, in order.
        JCMessageChannel channel = JCMessageChannel.create(client, new JCMessageChannelCallback() {
            @Override
            public void onMessageSendUpdate(JCMessageChannelItem item) {
                states.add(item.state);
            }

            @Override
            public void onMessageRecv(JCMessageChannelItem item) {
            }
        });
        logIn("app_13800000001");
        assertTrue(channel.sendMessage("InviteChannel", "room-1", "tv_20000000001"));
        idle();
        assertEquals(Arrays.asList(JCMessageChannel.STATE_SENDING, JCMessageChannel.STATE_SENDOK),
                states);
    }
}
