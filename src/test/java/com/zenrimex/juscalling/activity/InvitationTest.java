/*
 * Checks incoming calls. receiveIm hands MtcServer an instant-message notification from
 * tv_20000000001 with a given info type and text. invited sends an "InviteChannel" message that
 * way and returns the ConferenceActivity it starts. On the ring layout, the second child answers
 * by joining the channel named in the text and the first rejects. The @After step leaves any
 * channel.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.justalk.cloud.lemon.MtcImConstants;
import com.justalk.cloud.lemon.MtcServer;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** An "InviteChannel" message from a TV rings; answer joins its channel, reject closes. */
public class InvitationTest extends AppTestBase {
    /**
     * The channel id sent as the message text; the call screen gets it as its "channel" extra and
     * joins it on answer.
     */
    static final String CHANNEL = "tv_20000000001_1700000000000";

    @After
    public void leaveCall() {
        JCManager.getInstance().mediaChannel.leave();
        idle();
    }

    @Test
    public void invitationRingsAndAnswerJoinsItsChannel() {
        logIn(PHONE, PASSWORD);
        ConferenceActivity conference = invited();
        assertEquals(CHANNEL, conference.getIntent().getStringExtra("channel"));
        View ring = conference.findViewById(R.id.ring_layout);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertTrue(visibleTexts(conference.findViewById(android.R.id.content))
                .contains(conference.getString(R.string.request_video)));

        ((ViewGroup) ring).getChildAt(1).performClick();
        idle();
        // After answer and idle, the channel is in state 2 on CHANNEL and the ring layout is
        // hidden.
        assertEquals(2, JCManager.getInstance().mediaChannel.getState());
        assertEquals(CHANNEL, JCManager.getInstance().mediaChannel.getChannelId());
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void rejectClosesTheScreenAndOtherMessagesOpenNothing() {
        logIn(PHONE, PASSWORD);
        // A message with any other type, here "Text", starts no screen even though its text is a
        // channel id.
        receiveIm("Text", CHANNEL);
        idle();
        assertNull(nextStarted());

        ConferenceActivity conference = invited();
        ((ViewGroup) conference.findViewById(R.id.ring_layout)).getChildAt(0).performClick();
        // Reject finishes the screen at once and leaves the channel state at 0.
        assertTrue(conference.isFinishing());
        idle();
        assertEquals(0, JCManager.getInstance().mediaChannel.getState());
    }

    /** The TV's invitation reaches this phone; returns the call screen it opens. */
    static ConferenceActivity invited() {
        receiveIm("InviteChannel", CHANNEL);
        return startedActivity(ConferenceActivity.class);
    }

    /** Hands in an instant message from the TV as the network would. */
    static void receiveIm(String type, String text) {
        Map<String, Object> info = new HashMap<>();
        // The sender URI uses the "username:" prefix, the same form CallTest expects in an
        // invite's Target.
        info.put(MtcImConstants.MtcImUserUriKey, "username:tv_20000000001");
        info.put(MtcImConstants.MtcImInfoTypeKey, type);
        info.put(MtcImConstants.MtcImTextKey, text);
        MtcServer.deliver(MtcImConstants.MtcImInfoDidReceiveNotification, 0, new JSONObject(info).toString());
    }
}
