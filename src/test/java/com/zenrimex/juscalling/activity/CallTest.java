/*
 * Checks starting calls from a contact's name, the dial pad and the multi call chooser after
 * logIn. Which TV users count as online is set in the MtcServer.ONLINE_USERS_PROPERTY system
 * property before the click. A call to online users starts ConferenceActivity with their ids in
 * the "userList" extra. Each of them also gets an "InviteChannel" instant message whose text is
 * the new channel id. Offline or empty choices show a toast and start nothing, and the static
 * helpers find list rows by the name they show.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.justalk.cloud.lemon.MtcServer;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.customView.DialView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Calling TVs from a contact's name, the dial pad or the multi call chooser. */
public class CallTest extends AppTestBase {
    /**
     * A TV user id that the tests mark online and expect in "userList" and, after the "username:"
     * prefix, as an invite's Target.
     */
    static final String TV = "tv_20000000001";

    @After
    public void leaveCall() {
        // Clearing the property leaves no one listed online for the next test, and leave ends any
        // call this test started.
        System.clearProperty(MtcServer.ONLINE_USERS_PROPERTY);
        JCManager.getInstance().mediaChannel.leave();
        idle();
    }

    @Test
    public void onlineContactIsInvitedIntoANewChannelAndTheCallScreenShowsCalling() {
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, TV);
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        // Counted before the click so the test can check that exactly one new message went out.
        int sentBefore = sentIms().size();
        clickContact(main, "爷爷");

        ConferenceActivity conference = startedActivity(ConferenceActivity.class);
        // The new channel id contains this phone's own user id.
        String channel = JCManager.getInstance().mediaChannel.getChannelId();
        assertTrue(channel.contains(JCManager.getInstance().client.getUserId()));
        assertEquals(Collections.singletonList(TV), conference.getIntent().getStringArrayListExtra("userList"));
        List<JSONObject> sent = sentIms();
        assertEquals(sentBefore + 1, sent.size());
        JSONObject invite = sent.get(sent.size() - 1);
        assertEquals("username:" + TV, invite.optString("Target"));
        assertEquals("InviteChannel", invite.optString("MtcImInfoTypeKey"));
        assertEquals(channel, invite.optString("MtcImTextKey"));
        // Joining completes only after idle; the state then reads 2, the value answeredCall in
        // ConferenceTest also checks after answering, and the channel id is unchanged.
        idle();
        assertEquals(2, JCManager.getInstance().mediaChannel.getState());
        assertEquals(channel, JCManager.getInstance().mediaChannel.getChannelId());
        List<String> texts = visibleTexts(conference.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains(conference.getString(R.string.calling)));
        assertTrue(texts.toString(), texts.contains("爷爷"));
        // The ring layout is not shown on an outgoing call.
        assertEquals(View.GONE, conference.findViewById(R.id.ring_layout).getVisibility());
    }

    @Test
    public void offlineContactAndEmptyDialPadGiveTheirMessagesAndTheDialedNumberIsCalled() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        int sentBefore = sentIms().size();
        clickContact(main, "奶奶");
        idle();
        // No property is set, so 奶奶 counts as offline: only the toast appears, no screen starts,
        // the state stays 0 and no message is sent.
        assertEquals(main.getString(R.string.call_user_offline), latestToast());
        assertNull(nextStarted());
        assertEquals(0, JCManager.getInstance().mediaChannel.getState());
        assertEquals(sentBefore, sentIms().size());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_dial_pad);
        DialView dialView = main.findViewById(R.id.dialView);
        dialView.findViewById(R.id.video_call).performClick();
        assertEquals(main.getString(R.string.please_input_phone_number), latestToast());

        // The dialed number 20000000002 is called as tv_20000000002, so that id is put online
        // first.
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, "tv_20000000002");
        dialView.setDialViewInput("20000000002");
        dialView.findViewById(R.id.video_call).performClick();
        assertEquals(Collections.singletonList("tv_20000000002"),
                startedIntent(ConferenceActivity.class).getStringArrayListExtra("userList"));
    }

    /** The online ones of the chosen contacts are invited into one channel. */
    @Test
    public void twoChosenContactsAreInvitedIntoOneChannel() {
        // Both chosen contacts' TV ids are online, so each one receives an invite.
        System.setProperty(MtcServer.ONLINE_USERS_PROPERTY, TV + ",tv_20000000002");
        MultiCallContactChooseActivity chooser = openChooser(logIn(PHONE, PASSWORD));
        int sentBefore = sentIms().size();
        choose(chooser, "爷爷", "奶奶");
        chooser.findViewById(R.id.start_multi_call_text_view).performClick();

        ConferenceActivity conference = startedActivity(ConferenceActivity.class);
        assertEquals(Arrays.asList(TV, "tv_20000000002"), conference.getIntent().getStringArrayListExtra("userList"));
        String channel = JCManager.getInstance().mediaChannel.getChannelId();
        // Only messages sent after the chooser opened are checked: one per chosen contact, two in
        // all, both carrying the same channel id.
        List<JSONObject> sent = sentIms().subList(sentBefore, sentIms().size());
        assertEquals(2, sent.size());
        for (JSONObject invite : sent) {
            assertEquals("InviteChannel", invite.optString("MtcImInfoTypeKey"));
            assertEquals(channel, invite.optString("MtcImTextKey"));
        }
    }

    @Test
    public void multiCallNeedsOneToThreeChosenAndOneOfThemReachable() {
        // Three cases in order: nothing chosen, two chosen but offline with no property set, then
        // four chosen, above the limit of three.
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        MultiCallContactChooseActivity chooser = openChooser(main);
        View start = chooser.findViewById(R.id.start_multi_call_text_view);
        start.performClick();
        assertEquals(chooser.getString(R.string.no_selected), latestToast());

        choose(chooser, "爷爷", "奶奶");
        start.performClick();
        idle();
        assertEquals(chooser.getString(R.string.call_users_offline), latestToast());
        assertNull(nextStarted());
        assertEquals(0, JCManager.getInstance().mediaChannel.getState());

        // A fourth contact is stored and a fresh chooser built so that four rows exist to choose.
        RealmManager.insertOrUpdateContact("外公", "20000000004", "4");
        chooser = Robolectric.buildActivity(MultiCallContactChooseActivity.class).setup().get();
        choose(chooser, "爷爷", "奶奶", "外婆", "外公");
        chooser.findViewById(R.id.start_multi_call_text_view).performClick();
        assertEquals(chooser.getString(R.string.over_limit), latestToast());
    }

    static MultiCallContactChooseActivity openChooser(QinQingPhoneMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The contact list fills only after login, so the test waits for rows before pressing
        // create multi call.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        main.findViewById(R.id.create_multi_call).performClick();
        return startedActivity(MultiCallContactChooseActivity.class);
    }

    static void choose(MultiCallContactChooseActivity chooser, String... names) {
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // idle lets the chooser lay out its rows first; only rows present as children are visited.
        idle();
        List<String> wanted = Arrays.asList(names);
        // Each row whose name is wanted is clicked once; names with no row are skipped without
        // error, unlike clickContact, which throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.name_text_view);
            if (wanted.contains(nameView.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /** Taps a contact's name in the contacts tab once the list has come from the backend. */
    static void clickContact(QinQingPhoneMainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The click goes to the name view itself rather than the row, and stops at the first
            // match.
            TextView nameView = list.getChildAt(i).findViewById(R.id.contact_name_text_view);
            if (name.equals(nameView.getText().toString())) {
                nameView.performClick();
                return;
            }
        }
        throw new AssertionError("no contact " + name);
    }
}
