package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;

import com.justalk.cloud.lemon.MtcCli;
import com.zenrimex.juscalling.activity.LoginActivity;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The SDK is told when the app goes to the background and when it comes back. */
public class ForegroundTest extends AppTestBase {
    /** Whether the engine keeps the client awake (it sleeps while the app is in the background). */
    private static boolean engineAwake() {
        // Reads the engine's static flag directly; there is no public way to ask it.
        return ReflectionHelpers.<Boolean>getStaticField(MtcCli.class, "sAwake");
    }

    @Test
    public void lastActivityStoppingSendsTheAppToTheBackgroundAndAStartBringsItBack() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        pressLogIn(login.get(), PHONE, PASSWORD);
        ActivityController<QinQingPhoneMainActivity> main = Robolectric.buildActivity(
                QinQingPhoneMainActivity.class, startedIntent(QinQingPhoneMainActivity.class)).setup();
        // The login screen is destroyed, so the main screen is the only activity that is started.
        login.pause().stop().destroy();
        // Each check first advances the looper 1500 ms, so a switch the app posts with a shorter
        // delay still counts.
        idleFor(1500);
        assertEquals(true, engineAwake());

        // Stopping the last started activity is what sends the app to the background.
        main.pause().stop();
        idleFor(1500);
        assertEquals(false, engineAwake());

        main.start().resume();
        idleFor(1500);
        assertEquals(true, engineAwake());
    }
}
