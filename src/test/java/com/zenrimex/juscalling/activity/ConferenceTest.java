/*
 * Checks the call screen after a TV's invitation is answered, with answeredCall requiring the
 * channel to reach state 2. Remote members and leave events are handed to MtcServer.deliver as
 * JSON notifications keyed by MtcConfConstants. The tests cover the remote tile, the upload
 * toggles and full screen. They also cover back confirmation and the three ways the screen closes:
 * leave, a kicked notification and logout. A final case shows the dialog when a join fails. The
 * @After step leaves the channel so no call carries over.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcServer;
import com.zenrimex.cloud.JCMediaChannel;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The call screen once the channel is joined. */
public class ConferenceTest extends AppTestBase {
    @After
    public void leaveCall() {
        JCManager.getInstance().mediaChannel.leave();
        idle();
    }

    @Test
    public void remoteTileShowsVideoButtonsFlipUploadAndLeaveCloses() {
        logIn(PHONE, PASSWORD);
        ConferenceActivity conference = answeredCall();
        JCMediaChannel channel = JCManager.getInstance().mediaChannel;
        ViewGroup tiles = conference.findViewById(R.id.partpLayout);
        // Before any remote member joins there is one tile; after member delivers tv_20000000001
        // there are two, and the remote tile holds a single child.
        idleFor(1000);
        assertEquals(1, tiles.getChildCount());
        member(JCManager.getInstance().mediaChannel.getChannelNumber(), "tv_20000000001");
        idleFor(1000);
        assertEquals(2, tiles.getChildCount());
        assertEquals(1, ((ViewGroup) tiles.getChildAt(1)).getChildCount());

        // Both uploads start on. Each button press turns its upload off and selects the button,
        // and a second audio press turns audio back on and clears the selection.
        assertTrue(channel.getUploadLocalAudio() && channel.getUploadLocalVideo());
        conference.findViewById(R.id.btnSendAudio).performClick();
        conference.findViewById(R.id.btnSendVideo).performClick();
        idle();
        assertFalse(channel.getUploadLocalAudio() || channel.getUploadLocalVideo());
        assertTrue(conference.findViewById(R.id.btnSendAudio).isSelected());
        assertTrue(conference.findViewById(R.id.btnSendVideo).isSelected());
        conference.findViewById(R.id.btnSendAudio).performClick();
        idle();
        assertTrue(channel.getUploadLocalAudio());
        assertFalse(conference.findViewById(R.id.btnSendAudio).isSelected());

        // The mask isolates the hide-navigation bit, so other system UI flags do not affect the
        // check.
        conference.onFullScreen(null);
        int flags = conference.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Leaving finishes the screen at once, and after idle the channel state is back to 0.
        conference.onLeave(null);
        assertTrue(conference.isFinishing());
        idle();
        assertEquals(0, channel.getState());
    }

    @Test
    public void backAsksFirstAndTheScreenClosesWhenTheChannelIsLeftOrTheUserLogsOut() {
        logIn(PHONE, PASSWORD);
        ConferenceActivity conference = answeredCall();
        // Back shows a dialog instead of finishing: the negative button keeps the call in state 2,
        // and the positive one finishes the screen.
        conference.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(conference.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, JCManager.getInstance().mediaChannel.getState());
        conference.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(conference.isFinishing());

        // Second way to close: a leave notification for this channel number with the kicked
        // reason.
        conference = answeredCall();
        Map<String, Object> info = new HashMap<>();
        info.put(MtcConfConstants.MtcConfNumberKey, JCManager.getInstance().mediaChannel.getChannelNumber());
        info.put(MtcConfConstants.MtcConfReasonKey, MtcConfConstants.MTC_CONF_REASON_KICKED);
        MtcServer.deliver(MtcConfConstants.MtcConfLeavedNotification, 0, new JSONObject(info).toString());
        idle();
        assertTrue(conference.isFinishing());

        // Third way to close: logging the client out finishes the open call screen.
        conference = answeredCall();
        JCManager.getInstance().client.logout();
        idle();
        assertTrue(conference.isFinishing());
    }

    @Test
    public void aFailedJoinShowsItsReason() {
        logIn(PHONE, PASSWORD);
        answeredCall();
        // The room takes six members (the SDK's default capacity): five more join, this phone
        // leaves and a sixth comes in, so answering the invitation again finds the room full.
        int number = JCManager.getInstance().mediaChannel.getChannelNumber();
        // i runs from 2 to 6, adding tv_20000000002 through tv_20000000006.
        for (int i = 2; i <= 6; i++) {
            member(number, "tv_2000000000" + i);
        }
        idle();
        JCManager.getInstance().mediaChannel.leave();
        member(number, "tv_20000000007");
        idle();
        // Answering the same invitation again fails; the dialog shows the generic other-reason
        // text, and its positive button finishes the screen.
        ConferenceActivity conference = InvitationTest.invited();
        ((ViewGroup) conference.findViewById(R.id.ring_layout)).getChildAt(1).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(conference.getString(R.string.conference_join_fail_reason_other),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(conference.isFinishing());
    }

    /** Receives a TV's invitation on the main screen and answers it. */
    private static ConferenceActivity answeredCall() {
        // The ring layout's child 1 answers here and in InvitationTest; child 0 rejects.
        ConferenceActivity conference = InvitationTest.invited();
        ((ViewGroup) conference.findViewById(R.id.ring_layout)).getChildAt(1).performClick();
        idle();
        assertEquals(2, JCManager.getInstance().mediaChannel.getState());
        return conference;
    }

    /** Hands in a remote member joining the room, with audio and video on. */
    private static void member(int number, String userId) {
        // The user URI takes the "username:" prefix, and the state key combines the base, video
        // and audio bits with OR.
        Map<String, Object> info = new HashMap<>();
        info.put(MtcConfConstants.MtcConfNumberKey, number);
        info.put(MtcConfConstants.MtcConfUserUriKey, "username:" + userId);
        info.put(MtcConfConstants.MtcConfStateKey, MtcConfConstants.MTC_CONF_STATE_BASE
                | MtcConfConstants.MTC_CONF_STATE_VIDEO | MtcConfConstants.MTC_CONF_STATE_AUDIO);
        info.put(MtcConfConstants.MtcConfRoleKey, MtcConfConstants.MTC_CONF_ROLE_MEMBER);
        MtcServer.deliver(MtcConfConstants.MtcConfParticipantJoinedNotification, 0, new JSONObject(info).toString());
    }
}
