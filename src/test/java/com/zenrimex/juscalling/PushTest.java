/*
 * Checks which push service registers after login and what a push message does, setting the
 * reported manufacturer before each logIn. On HUAWEI, three parameter entries for the user reach
 * MtcServer: the HMS token, the call kind and the invite text. A later HMS broadcast then restarts
 * the app and logs the same user in again. Stopping HMSPush clears the token held by its private
 * static client. On Xiaomi, a MiPush registration id exists and MtcServer holds no entries for the
 * user.
 */
package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.PushReceiver;
import com.justalk.cloud.lemon.MtcServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;
import com.zenrimex.juscalling.push.HMSPush;
import com.zenrimex.juscalling.tools.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.List;

/** Push registers after the cloud login, and a push message opens the app. */
public class PushTest extends AppTestBase {
    @After
    public void endSdk() {
        // Runs after every test so each one starts with JCManager uninitialized; idle lets the
        // work queued by uninitialize finish.
        JCManager.getInstance().uninitialize();
        idle();
    }

    @Test
    public void onEmuiTheHmsTokenReachesTheCloudAndAPushMessageLogsIn() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        logIn(PHONE, PASSWORD);
        String userId = Utils.getAppUserId(PHONE);
        // The entries arrive asynchronously after login, so the test waits until all three exist
        // before reading them by index: 0 the HMS token, 1 the call kind, 2 the invite text.
        waitUntil(() -> MtcServer.getPushParms(userId).size() == 3);
        List<String> parms = MtcServer.getPushParms(userId);
        JSONObject hms = new JSONObject(parms.get(0));
        assertEquals("HmsPush", hms.getString("Kind"));
        assertTrue(hms.getString("Token").length() > 0);
        assertEquals("Call", new JSONObject(parms.get(1)).getString("Kind"));
        JSONObject text = new JSONObject(parms.get(2));
        assertEquals("InviteChannel", text.getString("MessageType"));
        assertEquals(userId, text.getString("Receiver"));

        // The app's process has ended; the push service wakes it with a message.
        JCManager.getInstance().uninitialize();
        idle();
        Application app = RuntimeEnvironment.getApplication();
        // The message data is the bytes of "InviteChannel", the same value the third entry names
        // as its MessageType.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG_DATA, "InviteChannel".getBytes()));
        idle();
        MainActivity main = startedActivity(MainActivity.class);
        // The extra defaults to false, so only a launch marked as coming from push passes here.
        assertTrue(main.getIntent().getBooleanExtra("push", false));
        startedActivity(QinQingPhoneMainActivity.class);
        settle();
        // settle lets the login started by the push launch finish; it must log in the same user
        // that registered the token.
        assertEquals(JCClient.STATE_LOGINED, JCManager.getInstance().client.getState());
        assertEquals(userId, JCManager.getInstance().client.getUserId());
    }

    @Test
    public void stoppingHmsPushDeletesItsTokenAndDisconnects() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        logIn(PHONE, PASSWORD);
        // The HMS client is private static state in HMSPush, read by reflection so the test can
        // watch its token and connection.
        Field field = HMSPush.class.getDeclaredField("sHuaweiApiClient");
        field.setAccessible(true);
        HuaweiApiClient client = (HuaweiApiClient) field.get(null);
        waitUntil(() -> client.getToken() != null);
        idle();
        HMSPush.stop(RuntimeEnvironment.getApplication());
        // stop takes effect asynchronously, so the test waits for both the token to clear and the
        // connection to drop.
        waitUntil(() -> client.getToken() == null && !client.isConnected());
    }

    @Test
    public void onOtherPhonesXiaomiPushRegisters() {
        ShadowBuild.setManufacturer("Xiaomi");
        logIn("13800000002", "654321");
        idle();
        assertNotNull(MiPushClient.getRegId(RuntimeEnvironment.getApplication()));
        // Unlike the three entries on HUAWEI, nothing is registered with MtcServer for this user
        // on Xiaomi.
        assertTrue(MtcServer.getPushParms(Utils.getAppUserId("13800000002")).isEmpty());
    }
}
