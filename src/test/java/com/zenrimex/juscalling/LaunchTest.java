package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zenrimex.cloud.JCClient;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.activity.LoginActivity;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;
import com.zenrimex.juscalling.tools.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher shows, then the login screen after its delay; a push launch logs in. */
public class LaunchTest extends AppTestBase {
    /** The next test starts as a new process would: no SDK left from this one. */
    @After
    public void endSdk() {
        // Runs what uninitialize posted before the next test starts.
        JCManager.getInstance().uninitialize();
        idle();
    }

    @Test
    public void splashOpensLoginAfterItsDelay() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // No start at 3900 ms but one by 4100 ms: the splash delay lies between these two times.
        idleFor(3900);
        assertTrue(nextStarted() == null);
        idleFor(200);
        LoginActivity login = startedActivity(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(login.findViewById(R.id.phone).isShown());
    }

    /** Saves what an earlier login left: the cloud address and app key, and the user id. */
    private static void saveLastLogin(String userId) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveLastServerKey(app, "http:cloud.localhost:8080", "local-app-key");
        SharedPreferencesUtils.saveLastLogined(app, userId, "");
    }

    private static MainActivity pushLaunch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("push", true)).setup().get();
    }

    @Test
    public void pushLaunchLogsInWithTheSavedAccountAndOpensTheMainScreen() {
        saveLastLogin(PHONE);
        MainActivity main = pushLaunch();
        QinQingPhoneMainActivity home = startedActivity(QinQingPhoneMainActivity.class);
        settle();
        assertEquals(JCClient.STATE_LOGINED, JCManager.getInstance().client.getState());
        // The SDK user id is the one Utils.getAppUserId derives from the phone, not the bare phone
        // number.
        assertEquals(Utils.getAppUserId(PHONE), JCManager.getInstance().client.getUserId());
        assertTrue(main.isFinishing() && !home.isFinishing());
        // No splash timer is left to open the login screen as well.
        idleFor(5000);
        // 5000 ms is past the splash delay, so a leftover timer would have started an activity by
        // now.
        assertTrue(nextStarted() == null);
    }

    @Test
    public void failedPushLoginFallsBackToTheLoginScreen() {
        // A user id the cloud does not take (the login screen saves what was typed even when
        // the backend refuses it): the SDK refuses the login at once.
        saveLastLogin("138 0000");
        MainActivity main = pushLaunch();
        // The refused login must fall back to the login screen within 2100 ms.
        idleFor(2100);
        startedActivity(LoginActivity.class);
        assertTrue(main.isFinishing());
        // After the failed login no client is left behind.
        assertTrue(JCManager.getInstance().client == null);
        idleFor(5000);
        assertTrue(nextStarted() == null);
    }
}
