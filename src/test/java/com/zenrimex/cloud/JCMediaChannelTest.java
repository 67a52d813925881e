/*
 * Runs a media channel through join, a remote participant's arrival and departure, and leave.
 * After each call or engine notification, it checks the channel state, the participant list and
 * the recorded callbacks.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcServer;

import org.junit.Test;

/** A media channel joined, a remote participant joining and leaving, then left. */
public class JCMediaChannelTest extends SdkTestBase implements MtcConfConstants {

    @Test
    public void joinSeeAParticipantComeAndGoThenLeave() {
        logIn("app_13900000006");
        JCMediaDevice mediaDevice = JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder);
        JCMediaChannel channel = JCMediaChannel.create(client, mediaDevice,
                (JCMediaChannelCallback) recorder);

        // join() returns in STATE_JOINING; the joined state, the onJoin entry and self as the sole
        // participant appear only after idle.
        assertTrue(channel.join("room-17", null));
        assertEquals(JCMediaChannel.STATE_JOINING, channel.getState());
        idle();
        assertEquals("true 0 room-17", log("onJoin"));
        assertEquals(JCMediaChannel.STATE_JOINED, channel.getState());
        assertEquals(1, channel.getParticipants().size());
        assertEquals("app_13900000006", channel.getParticipants().get(0).getUserId());

        // The channel number ties the notice to this channel. The state is the OR of the base,
        // audio and video flags, which isAudio and isVideo read back.
        String tv = "{\"" + MtcConfNumberKey + "\":" + channel.getChannelNumber() + ",\""
                + MtcConfUserUriKey + "\":\"username:tv_20000000001\",\""
                + MtcConfDisplayNameKey + "\":\"TV\",\"" + MtcConfRoleKey + "\":"
                + MTC_CONF_ROLE_MEMBER + ",\"" + MtcConfStateKey + "\":"
                + (MTC_CONF_STATE_BASE | MTC_CONF_STATE_AUDIO | MTC_CONF_STATE_VIDEO) + "}";
        MtcServer.deliver(MtcConfParticipantJoinedNotification, 0, tv);
        idle();
        JCMediaChannelParticipant participant =
                (JCMediaChannelParticipant) last("onParticipantJoin")[0];
        assertEquals("tv_20000000001", participant.getUserId());
        assertEquals("TV", participant.getDisplayName());
        assertTrue(participant.isAudio() && participant.isVideo());
        // Looking up the user id returns the same participant object the callback reported.
        assertSame(participant, channel.getParticipant("tv_20000000001"));

        // The same payload as the join, sent as a leave notice, removes the participant and leaves
        // only self.
        MtcServer.deliver(MtcConfParticipantLeavedNotification, 0, tv);
        idle();
        assertSame(participant, last("onParticipantLeft")[0]);
        assertEquals(1, channel.getParticipants().size());

        assertTrue(channel.leave());
        idle();
        // Left once, although the engine also reports the leave.
        assertEquals(String.valueOf(JCMediaChannel.REASON_QUIT), log("onLeave").split(" ")[0]);
        assertEquals(1, log("onLeave").split(";").length);
        // Leaving empties the participant list, self included.
        assertEquals(JCMediaChannel.STATE_IDLE, channel.getState());
        assertTrue(channel.getParticipants().isEmpty());
    }
}
