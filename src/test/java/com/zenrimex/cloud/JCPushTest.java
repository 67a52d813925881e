/*
 * Checks that JCPush hands push templates to the engine only after login, and that the engine
 * stores each accepted template as its own JSON entry for that user, in the order the templates
 * were added.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Push info from templates reaches the cloud for the logged-in user only. */
public class JCPushTest extends SdkTestBase {

    @Test
    public void templatesReachTheEngine() throws Exception {
        JCPush push = JCPush.create(client);
        JCPushTemplate template = new JCPushTemplate();
        template.initWithHmsPush("hms-app", "token-1");
        // Before any login the template is refused.
        assertFalse(push.addPushInfo(template));

        logIn("app_13800000001");
        assertTrue(push.addPushInfo(template));
        // The same template object is re-initialised between calls, yet the HmsPush entry still
        // reads back afterwards, so each call captures the template's content at that moment.
        template.initWithCall(1, "app_13800000001", "呼叫", "1");
        assertTrue(push.addPushInfo(template));
        template.initWithText(1, "app_13800000001", "InviteChannel", "消息", "1");
        assertTrue(push.addPushInfo(template));

        List<String> parms = MtcServer.getPushParms("app_13800000001");
        assertEquals(parms.toString(), 3, parms.size());
        JSONObject hms = new JSONObject(parms.get(0));
        assertEquals("HmsPush hms-app token-1", hms.getString("Kind") + " "
                + hms.getString("AppId") + " " + hms.getString("Token"));
        JSONObject call = new JSONObject(parms.get(1));
        assertEquals("Call app_13800000001 呼叫", call.getString("Kind") + " "
                + call.getString("Receiver") + " " + call.getString("Tip"));
        JSONObject text = new JSONObject(parms.get(2));
        assertEquals("Text InviteChannel", text.getString("Kind") + " "
                + text.getString("MessageType"));
    }
}
