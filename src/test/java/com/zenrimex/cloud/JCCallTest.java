/*
 * Drives one-to-one calls end to end against the test engine. Each test logs in, builds a media
 * device and a call manager, and then starts or receives a call. It feeds the engine's call
 * notifications through remote() and checks the item's state, its flags and the recorded
 * callbacks. Delayed work is reached by advancing the main looper's clock. The destroy-and-create
 * cases check that a torn-down manager neither blocks a new one nor ends its calls later.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** One-to-one calls, the remote side handed in as the network would. */
public class JCCallTest extends SdkTestBase implements MtcCallConstants {

    /**
     * A fresh manager for each test, made by createCall after logging in.
     */
    JCCall call;

    @Before
    public void createCall() {
        logIn("app_13900000005");
        JCMediaDevice mediaDevice = JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder);
        call = JCCall.create(client, mediaDevice, (JCCallCallback) recorder);
    }

    /**
     * Builds the notification JSON from the call id plus more, which must be empty or start with a
     * comma. For example, id 9002 with more set to ,"k":1 gives {"<id key>":9002,"k":1}. The idle
     * call lets the resulting callbacks run before the caller asserts.
     */
    static void remote(String name, long callId, String more) {
        MtcServer.deliver(name, 0, "{\"" + MtcCallIdKey + "\":" + callId + more + "}");
        idle();
    }

    @Test
    public void outgoingCallIsAlertedTalksIsMutedAndHeldThenTermedByThePeer() {
        assertTrue(call.call("tv_20000000001", true, "extra"));
        // The item is listed as soon as call() returns, but onCallItemAdd is recorded only after
        // idle.
        JCCallItem item = call.getCallItems().get(0);
        idle();
        assertSame(item, last("onCallItemAdd")[0]);
        assertEquals(JCCall.DIRECTION_OUT, item.getDirection());
        // The server call id is expected to be the prefix plus the local id; local id 5 gives
        // server-call-5.
        assertEquals("server-call-" + item.getCallId(), item.getServerCallId());

        // Alerted keeps the outgoing call pending; only the talking notice moves it on.
        remote(MtcCallAlertedNotification, item.getCallId(), "");
        assertEquals(JCCall.STATE_PENDING, item.getState());
        remote(MtcCallTalkingNotification, item.getCallId(), "");
        assertEquals(JCCall.STATE_TALKING, item.getState());

        assertTrue(call.mute(item));
        assertTrue(item.getMute());
        // The statistics are passed as the failure message. Mute silences only the mic, and hold
        // then adds the speaker.
        assertTrue(call.getStatistics(), call.getStatistics().contains("mic=muted speaker=on"));
        assertTrue(call.hold(item));
        assertTrue(item.getHold());
        assertTrue(call.getStatistics(), call.getStatistics().contains("mic=muted speaker=muted"));

        // A termed notice with the busy status code removes the item with REASON_BUSY and leaves
        // it in STATE_OK.
        remote(MtcCallTermedNotification, item.getCallId(),
                ",\"" + MtcCallStatusCodeKey + "\":" + MTC_CALL_TERM_BUSY);
        Object[] removed = last("onCallItemRemove");
        assertSame(item, removed[0]);
        assertEquals(JCCall.REASON_BUSY, removed[1]);
        assertEquals(JCCall.STATE_OK, item.getState());
        assertTrue(call.getCallItems().isEmpty());
    }

    @Test
    public void refusedCallIsRemovedASecondLaterSoAnotherCanBeMade() {
        // An empty user id still returns true, but the item is created in STATE_ERROR.
        assertTrue(call.call("", false, ""));
        JCCallItem refused = call.getCallItems().get(0);
        assertEquals(JCCall.STATE_ERROR, refused.getState());
        // Advances the looper clock one second so the delayed removal runs; after that, a new call
        // is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Object[] removed = last("onCallItemRemove");
        assertSame(refused, removed[0]);
        assertEquals(JCCall.REASON_CALL_FUNCTION_ERROR, removed[1]);
        assertTrue(call.getCallItems().isEmpty());
        assertTrue(call.call("tv_20000000001", true, ""));
    }

    @Test
    public void createRightAfterDestroyGivesANewManagerAndTheOldEndsItsRefusedCallQuietly() {
        assertTrue(call.call("", false, ""));
        // Destroyed while the refused call's removal is still pending.
        JCCall.destroy();
        JCCall fresh = JCCall.create(client,
                JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder),
                (JCCallCallback) recorder);
        assertNotSame(call, fresh);
        // The refused call's removal runs a second later, after the old manager's teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fresh manager can place a call even though the old manager's delayed removal ran
        // after the fresh one was created.
        assertTrue(fresh.call("tv_20000000001", true, ""));
    }

    @Test
    public void destroyedManagerEndsNoCallForBadNetwork() {
        assertTrue(call.call("tv_20000000001", false, ""));
        JCCallItem item = call.getCallItems().get(0);
        idle();
        remote(MtcCallTalkingNotification, item.getCallId(), "");
        // A net status of -3 arrives while talking; after destroy, two minutes of looper time must
        // not end the call.
        remote(MtcCallNetStatusChangedNotification, item.getCallId(),
                ",\"" + MtcCallNetStatusKey + "\":-3");
        JCCall.destroy();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(JCCall.STATE_TALKING, item.getState());
    }

    @Test
    public void remoteVideoRecordingIsReportedAsAChange() {
        assertTrue(call.call("tv_20000000001", true, ""));
        JCCallItem item = call.getCallItems().get(0);
        idle();
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.mp4");
        // The file lives in the app cache dir. The update's second argument is the change set,
        // whose remoteVideoRecord flag must be set.
        assertTrue(call.videoRecord(item, true, true, 640, 360, path.getPath(), false));
        idle();
        assertTrue(((JCCallItem.ChangeParam) last("onCallItemUpdate")[1]).remoteVideoRecord);
    }

    @Test
    public void incomingCallAnsweredAndTermedHereAndAnUnansweredOneIsMissed() {
        // The user uri carries a username: prefix that getUserId strips, and the has-video key
        // makes getVideo true.
        remote(MtcCallIncomingNotification, 9001,
                ",\"" + MtcCallUserUriKey + "\":\"username:tv_20000000002\",\""
                        + MtcCallInfoHasVideoKey + "\":true");
        JCCallItem item = (JCCallItem) last("onCallItemAdd")[0];
        assertEquals("tv_20000000002", item.getUserId());
        assertEquals(JCCall.DIRECTION_IN, item.getDirection());
        assertEquals(JCCall.STATE_PENDING, item.getState());
        assertTrue(item.getVideo());

        assertTrue(call.answer(item, true));
        idle();
        assertEquals(JCCall.STATE_TALKING, item.getState());
        // Ending the call here with REASON_NONE is reported as REASON_TERM_BY_SELF.
        assertTrue(call.term(item, JCCall.REASON_NONE, null));
        idle();
        assertEquals(JCCall.REASON_TERM_BY_SELF, last("onCallItemRemove")[1]);
        assertEquals(JCCall.STATE_OK, item.getState());

        remote(MtcCallIncomingNotification, 9002,
                ",\"" + MtcCallUserUriKey + "\":\"username:tv_20000000003\"");
        item = (JCCallItem) last("onCallItemAdd")[0];
        // Termed normally before any answer, the incoming call ends as STATE_MISSED.
        remote(MtcCallTermedNotification, 9002,
                ",\"" + MtcCallStatusCodeKey + "\":" + MTC_CALL_TERM_NORMAL);
        assertSame(item, last("onCallItemRemove")[0]);
        assertEquals(JCCall.STATE_MISSED, item.getState());
        assertTrue(call.getCallItems().isEmpty());
    }
}
