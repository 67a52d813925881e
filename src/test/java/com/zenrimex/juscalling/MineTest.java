package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.justalk.cloud.lemon.MtcConfConstants;
import com.justalk.cloud.lemon.MtcServer;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCMediaChannel;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.activity.AboutActivity;
import com.zenrimex.juscalling.activity.ConferenceActivity;
import com.zenrimex.juscalling.activity.LoginActivity;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;
import com.zenrimex.juscalling.activity.SettingActivity;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The mine tab's About, Settings and Log out. */
public class MineTest extends AppTestBase {
    @After
    public void endSdk() {
        JCManager.getInstance().uninitialize();
        idle();
    }

    private static QinQingPhoneMainActivity mineTab() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        return main;
    }

    @Test
    public void aboutShowsTheVersionAndThisYearsCopyright() {
        mineTab().findViewById(R.id.about_view).performClick();
        AboutActivity about = startedActivity(AboutActivity.class);
        String copyright = about.getString(R.string.copyright, Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains("Version 1.0"));
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains(copyright));
    }

    @Test
    public void theChosenVideoSizeIsWhatTheCallScreenRequests() throws Exception {
        mineTab().findViewById(R.id.fit_view).performClick();
        SettingActivity setting = startedActivity(SettingActivity.class);
        // Size 3 is checked by default; choosing size 1 should make the requested picture size 1.
        assertTrue(((RadioButton) setting.findViewById(R.id.video_size_3)).isChecked());
        setting.findViewById(R.id.video_size_1).performClick();

        // Answer an invitation; a member with video joins, and its video is requested.
        ConferenceActivity conference = Robolectric.buildActivity(ConferenceActivity.class,
                new Intent().putExtra("channel", "mine-room")).setup().get();
        // Answering with a null view joins the channel named by the intent extra. The join is not
        // complete when clickAnswer returns, so the state is polled with waitUntil.
        conference.clickAnswer(null);
        JCMediaChannel channel = JCManager.getInstance().mediaChannel;
        waitUntil(() -> channel.getState() == JCMediaChannel.STATE_JOINED);
        // The injected notification carries the channel's own number so that it matches this
        // channel, and its state bits include video so that the app asks for that member's video.
        MtcServer.deliver(MtcConfConstants.MtcConfParticipantJoinedNotification, 0, new JSONObject()
                .put(MtcConfConstants.MtcConfNumberKey, channel.getChannelNumber())
                .put(MtcConfConstants.MtcConfUserUriKey, "username:tv_20000000001")
                .put(MtcConfConstants.MtcConfStateKey, MtcConfConstants.MTC_CONF_STATE_BASE
                        | MtcConfConstants.MTC_CONF_STATE_VIDEO | MtcConfConstants.MTC_CONF_STATE_AUDIO)
                .toString());
        // The wait ends once the member exists and has a non-zero picture size, which shows that a
        // request was made.
        waitUntil(() -> channel.getParticipant("tv_20000000001") != null
                && channel.getParticipant("tv_20000000001").getPictureSize() != 0);
        assertEquals(1, channel.getParticipant("tv_20000000001").getPictureSize());
    }

    @Test
    public void logOutReturnsToTheLoginScreenWithoutLoggingInAgain() {
        mineTab().findViewById(R.id.logout_view).performClick();
        LoginActivity login = startedActivity(LoginActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        // Log out clears the saved password but keeps the phone number in the login field.
        assertEquals("", SharedPreferencesUtils.getLastPassword(app));
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.phone)).getText().toString());
        // The client object remains after log out; only its state leaves STATE_LOGINED.
        assertNotEquals(JCClient.STATE_LOGINED, JCManager.getInstance().client.getState());
        // A login attempt would show its progress dialog at once.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Waiting a second with no further activity started shows that the login screen does not
        // log in by itself.
        idleFor(1000);
        assertEquals(null, nextStarted());
    }
}
