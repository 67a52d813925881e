/*
 * Exercises the recent-calls tab. Calls are delivered through MtcServer or made through the shared
 * JCCall, then logged by RealmManager. The tab lists them newest first with missed calls coloured,
 * calls back on a tap and deletes on a long press. deliver plays the remote side, and syncClocks
 * aligns the two clocks that stamp call times so durations come out right. The second test checks
 * that the tab keeps a login event that arrives before it has a view, and that destroying the
 * screen takes the tab off the EventBus.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcServer;
import com.justalk.cloud.lemon.MtcUser;
import com.justalk.cloud.lemon.MtcUserConstants;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.Fragment.RecentCallTabFragment;
import com.zenrimex.juscalling.realm.CallLog;
import com.zenrimex.juscalling.realm.RealmManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Calls the SDK reports are logged and listed newest first; tap calls back, a long press deletes. */
public class RecentCallsTest extends AppTestBase {
    /**
     * User ids of the two TVs whose rows carry the names checked below.
     */
    private static final String GRANDPA = "tv_20000000001";
    private static final String GRANDMA = "tv_20000000002";

    @Test
    public void reportedCallsAreLoggedListedNewestFirstCalledBackAndDeleted() throws Exception {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildCount() == 3);
        // The shared call engine; the log's times must match those of its items.
        JCCall call = JCManager.getInstance().call;
        // Synced before the first event so the engine's begin time and the log's read the same
        // moment.
        syncClocks();

        // an incoming call, answered, that the TV ends after a second of talking
        deliver(MtcCallConstants.MtcCallIncomingNotification, 9001, GRANDPA);
        // This incoming call is the engine's only item.
        JCCallItem item = call.getCallItems().get(0);
        // queryAllCalls lists newest first, so index 0 is the call just logged.
        CallLog answered = RealmManager.queryAllCalls().get(0);
        assertEquals(GRANDPA, answered.getUserId());
        assertEquals(JCCall.DIRECTION_IN, answered.getDirection());
        assertEquals(JCCall.STATE_PENDING, answered.getState());
        // The log keeps the begin time as text.
        assertEquals(String.valueOf(item.getBeginTime()), answered.getBeginTime());
        call.answer(item, false);
        idle();
        // The record read before the answer shows the new state without a second query.
        assertEquals(JCCall.STATE_TALKING, answered.getState());
        assertEquals(item.getTalkingBeginTime(), answered.getTalkingBeginTime());
        // A little over a second of real time, with the clocks synced again, makes the duration at
        // least one second. The bound of three leaves room for a slow run.
        Thread.sleep(1100);
        syncClocks();
        deliver(MtcCallConstants.MtcCallTermedNotification, 9001, null);
        assertEquals(JCCall.STATE_OK, answered.getState());
        assertTrue("duration " + answered.getDuration(), answered.getDuration() >= 1 && answered.getDuration() <= 3);

        // an outgoing call that the user cancels, then an incoming one nobody answers
        assertTrue(call.call(GRANDMA, true, ""));
        idle();
        call.term(call.getCallItems().get(0), JCCall.REASON_TERM_BY_SELF, "");
        // A second passes before the next call, keeping the newest-first order of the two
        // unambiguous.
        idleFor(1000);
        // Incoming and then ended with no answer, so it is logged as missed.
        deliver(MtcCallConstants.MtcCallIncomingNotification, 9002, GRANDMA);
        deliver(MtcCallConstants.MtcCallTermedNotification, 9002, null);

        List<CallLog> logs = RealmManager.queryAllCalls();
        // Newest first, the logs are: missed, cancelled, answered.
        assertEquals(3, logs.size());
        assertEquals(JCCall.STATE_MISSED, logs.get(0).getState());
        assertEquals(JCCall.DIRECTION_OUT, logs.get(1).getDirection());
        assertEquals(JCCall.STATE_CANCEL, logs.get(1).getState());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_recent_call);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.recycler_view);
        idle();
        // Rows follow the log order: missed, cancelled, answered.
        assertEquals(Arrays.asList("奶奶", "奶奶", "爷爷"), names(list));
        TextView missed = list.getChildAt(0).findViewById(R.id.call_log_name_text_view);
        // Only the missed row uses the missed-call colour; the cancelled outgoing row stays black.
        assertEquals(main.getResources().getColor(R.color.missed_call_color), missed.getCurrentTextColor());
        TextView cancelled = list.getChildAt(1).findViewById(R.id.call_log_name_text_view);
        assertEquals(main.getResources().getColor(R.color.colorBlack), cancelled.getCurrentTextColor());
        String duration = ((TextView) list.getChildAt(2).findViewById(R.id.call_log_duration_text_view)).getText().toString();
        // The shown duration is the logged seconds with a unit suffix.
        assertEquals(answered.getDuration() + "秒", duration);

        // a tap queries the TV and calls it back
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, GRANDPA);
        try {
            list.getChildAt(2).performClick();
            assertEquals(Collections.singletonList(GRANDPA),
                    startedIntent(ConferenceActivity.class).getStringArrayListExtra("userList"));
        } finally {
            System.clearProperty(MtcServer.ONLINE_USERS_PROPERTY);
            // Leaving the channel keeps the shared JCManager free of it for later tests.
            JCManager.getInstance().mediaChannel.leave();
            idle();
        }

        // a long press asks, then deletes the row
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the newest row, the missed call, so the cancelled call becomes the
        // newest.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, RealmManager.queryAllCalls().size());
        assertEquals(Arrays.asList("奶奶", "爷爷"), names(list));
        assertEquals(JCCall.STATE_CANCEL, RealmManager.queryAllCalls().get(0).getState());
    }

    @Test
    public void aLoginBeforeTheTabHasItsViewIsTakenAndAnEndedTabLeavesTheBus() {
        logIn(PHONE, PASSWORD);
        // This screen is only created, so the fragment added next is not yet started.
        ActivityController<QinQingPhoneMainActivity> main = Robolectric.buildActivity(QinQingPhoneMainActivity.class).create();
        RecentCallTabFragment tab = RecentCallTabFragment.newInstance();
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.main_container, tab, "tab2").commitNow();
        // the tab listens from its creation on, but gets its view only when the screen starts
        tab.onEvent(new JCLoginEvent(true, 0));
        main.start().resume();
        // The adapter built when the login event came must be the one the new view's list shows.
        assertSame(tab.mCallLogAdapter, ((RecyclerView) tab.getView().findViewById(R.id.recycler_view)).getAdapter());
        main.pause().stop().destroy();
        // Destroying the screen must unregister the tab from the EventBus.
        assertFalse(EventBus.getDefault().isRegistered(tab));
        // Lets remaining posted work finish before the test ends.
        settle();
    }

    /**
     * The SDK's package is instrumented, so its System.currentTimeMillis() follows Robolectric's
     * clock while RealmManager reads the JVM's; on a phone both read one clock, so set them alike.
     */
    private static void syncClocks() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** A remote-side call event, as the network would hand it to the engine. */
    private static void deliver(String name, int callId, String fromUser) throws Exception {
        // The call id ties an incoming notification to the termination that ends it, as with 9001
        // and 9002 above.
        JSONObject info = new JSONObject().put(MtcCallConstants.MtcCallIdKey, callId);
        // Termination events carry no caller, so the user URI is added only when a user is given.
        if (fromUser != null) {
            info.put(MtcCallConstants.MtcCallUserUriKey, MtcUser.Mtc_UserFormUri(MtcUserConstants.MTC_USER_ID_USERNAME, fromUser));
        }
        MtcServer.deliver(name, 0, info.toString());
        // Idles so the app has handled the event before the caller checks the log.
        idle();
    }

    /**
     * Reads each visible row's name from top to bottom, after idling so pending list updates are
     * drawn.
     */
    private static List<String> names(RecyclerView list) {
        idle();
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            names[i] = ((TextView) row.findViewById(R.id.call_log_name_text_view)).getText().toString();
        }
        return Arrays.asList(names);
    }
}
