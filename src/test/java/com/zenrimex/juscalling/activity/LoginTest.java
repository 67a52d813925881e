/*
 * Drives the login screen under Robolectric against the backend whose address is in the
 * BASE_URL_PROPERTY system property. It checks four outcomes: typed credentials reach the main
 * screen with a logged-in client, saved credentials log in with no typing, empty fields are
 * refused before any request, and backend refusals or an unreachable backend end in a message. The
 * failure test restarts BackendStandIn on the same port with trimmed data files. Its finally block
 * must restore the default data so later tests meet the usual backend.
 */
package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenrimex.backend.BackendStandIn;
import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;
import com.zenrimex.juscalling.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Logging in with phone and password reaches the main screen through the cloud. */
public class LoginTest extends AppTestBase {
    @Test
    public void phoneAndPasswordLogInToTheCloudAndOpenTheMainScreen() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        // The client itself must have reached the logged-in state, not just the screen having
        // opened.
        assertTrue(JCManager.getInstance().client.getState() == com.zenrimex.cloud.JCClient.STATE_LOGINED);
        // The phone as typed is stored as the last user id.
        assertEquals(PHONE, SharedPreferencesUtils.getLastUserId(RuntimeEnvironment.getApplication()));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void savedCredentialsLogInAgainByThemselves() {
        // The password is saved as its MD5 digest, and this must happen before setup() so the
        // screen finds the credentials when it is created.
        SharedPreferencesUtils.saveLastLogined(RuntimeEnvironment.getApplication(), PHONE, Utils.getMD5(PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The saved phone is filled into the field without any typing.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.phone)).getText().toString());
        // The main screen is reached with no button press.
        startedActivity(QinQingPhoneMainActivity.class);
        assertTrue(login.isFinishing());
        // The client's user id is the app form of the phone from Utils.getAppUserId, not the bare
        // phone.
        assertEquals(Utils.getAppUserId(PHONE), JCManager.getInstance().client.getUserId());
    }

    @Test
    public void emptyFieldsShowTheirMessageWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each check fills the other field, so each message can only come from its own empty-field
        // rule.
        pressLogIn(login, "", PASSWORD);
        assertEquals(login.getString(R.string.phone_number_input_should_not_be_empty), latestToast());
        pressLogIn(login, PHONE, "");
        assertEquals(login.getString(R.string.password_input_should_not_be_empty), latestToast());
        // login() shows its progress dialog before it posts; none was shown, so nothing was posted
        assertNull(ShadowDialog.getLatestDialog());
        // No screen was started either.
        assertNull(nextStarted());
    }

    @Test
    public void backendRefusalsAndFailuresEndInTheirMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The refusal arrives only after the backend answers, so the test waits for its message
        // instead of asserting at once.
        pressLogIn(login, PHONE, "wrong");
        waitUntil(() -> "密码错误".equals(latestToast()));
        // the wrong password is not kept for the next start's automatic login
        assertEquals("", SharedPreferencesUtils.getLastPassword(login));

        // Restarting on the port of the configured base URL lets the app keep its address while
        // the data behind it changes.
        int port = URI.create(System.getProperty(BASE_URL_PROPERTY)).getPort();
        // Both trimmed copies are made before the try, so the finally block can delete both
        // whatever fails.
        File noCloud = dataWithout("cloud|");
        File noClient = dataWithout("client|");
        try {
            // With no lines starting with "cloud|", the login must end in the login_address_null
            // message.
            BackendStandIn.start(port, noCloud.getPath());
            pressLogIn(login, PHONE, PASSWORD);
            waitUntil(() -> login.getString(R.string.login_address_null).equals(latestToast()));

            // a refused client (401) shows the backend's message and ends the login too
            BackendStandIn.start(port, noClient.getPath());
            pressLogIn(login, PHONE, PASSWORD);
            waitUntil(() -> "服务器异常, 登录失败".equals(latestToast()));
            assertTrue(ShadowToast.showedToast("未授权的客户端"));
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());

            // With the backend stopped, the request cannot connect and ends in the same message as
            // a refused client.
            BackendStandIn.stop();
            pressLogIn(login, PHONE, PASSWORD);
            waitUntil(() -> "服务器异常, 登录失败".equals(latestToast()));

            // a failure that arrives after the screen is gone ends quietly
            ActivityController<LoginActivity> gone = Robolectric.buildActivity(LoginActivity.class).setup();
            pressLogIn(gone.get(), PHONE, PASSWORD);
            // The screen is destroyed while its request is out. The toast list is then reset, so
            // the awaited message can only come from the answer that arrives afterwards.
            gone.pause().stop().destroy();
            ShadowToast.reset();
            waitUntil(() -> "服务器异常, 登录失败".equals(latestToast()));
        } finally {
            // Restores the default data even when an assertion above fails.
            BackendStandIn.start(port, BackendStandIn.DEFAULT_DATA_FILE);
            noCloud.delete();
            noClient.delete();
        }
        // None of the failed logins started a screen or closed the login screen.
        assertNull(nextStarted());
        assertTrue(!login.isFinishing());
    }

    /**
     * Copies the default data into a new temp file, leaving out every line that starts with prefix
     * and keeping the rest in order. For example, "cloud|" drops each "cloud|…" line. The caller
     * deletes the file.
     */
    private static File dataWithout(String prefix) throws Exception {
        File file = File.createTempFile("backend-data", ".txt");
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(BackendStandIn.DEFAULT_DATA_FILE), StandardCharsets.UTF_8)) {
            if (!line.startsWith(prefix)) {
                lines.add(line);
            }
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        return file;
    }
}
