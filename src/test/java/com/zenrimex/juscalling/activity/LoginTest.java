package com.zenrimex.juscalling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrimex.juscalling.AppTestBase;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: logging in with phone and password reaches the main screen through the cloud. */
public class LoginTest extends AppTestBase {
    @Test
    public void phoneAndPasswordLogInToTheCloudAndOpenTheMainScreen() {
        QinQingPhoneMainActivity main = logIn(PHONE, PASSWORD);
        assertTrue(JCManager.getInstance().client.getState() == com.zenrimex.cloud.JCClient.STATE_LOGINED);
        assertEquals(PHONE, SharedPreferencesUtils.getLastUserId(RuntimeEnvironment.getApplication()));
        assertTrue(!main.isFinishing());
    }
}
