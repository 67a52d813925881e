/*
 * Checks the call section of the config. Codec switches and priority lists read back, a refused
 * setting leaves the previous one in place, and the send-alert switch decides which alert value
 * the engine records for each incoming call.
 */
package com.zenrimex.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.justalk.cloud.lemon.MtcCallConstants;
import com.justalk.cloud.lemon.MtcServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** Call codec settings read back, and the switch that alerts incoming calls. */
public class JCConfigTest extends SdkTestBase implements MtcCallConstants {

    @Test
    public void codecSettingsReadBack() {
        JCConfig.Call call = JCConfig.create().call;
        // Disabling G722 succeeds and drops it from the enabled list; enabling AMR is refused.
        assertTrue(call.setAudioCodecEnable("G722", false));
        assertFalse(Arrays.asList(call.getEnableAudioCodec()).contains("G722"));
        assertFalse(call.setAudioCodecEnable("AMR", true));
        assertTrue(call.setVideoCodecByPriority("VP8, H264", (short) 0));
        assertArrayEquals(new String[]{"VP8", "H264"}, call.getEnableVideoCodec());
        // This list is refused, and the order set before it stays.
        assertFalse(call.setVideoCodecByPriority("VP8 AV1", (short) 0));
        assertArrayEquals(new String[]{"VP8", "H264"}, call.getEnableVideoCodec());
        assertTrue(call.setVideoArs(false));
        assertFalse(call.getVideoArs());
    }

    /** 2001 alerts a call that arrives alone, 2002 one that arrives during another call. */
    @Test
    public void sendAlertSwitchesTheAlertOfIncomingCalls() throws Exception {
        logIn("app_13800000001");
        // A call manager must exist for incoming calls to become call items.
        JCCall.create(client, JCMediaDevice.create(client, (JCMediaDeviceCallback) recorder),
                (JCCallCallback) recorder);
        JCConfig.Call config = JCConfig.create().call;
        config.setSendAlert(true);
        incoming(9001, "tv_20000000001");
        assertEquals(2001, MtcServer.getCallAlert(9001));

        config.setSendAlert(false);
        // Call 9001 is never ended, so 9002 and 9003 both arrive while another call exists; with
        // alerts off, 9002 records 0.
        incoming(9002, "tv_20000000002");
        assertEquals(0, MtcServer.getCallAlert(9002));

        config.setSendAlert(true);
        incoming(9003, "tv_20000000003");
        assertEquals(2002, MtcServer.getCallAlert(9003));
    }

    /**
     * Delivers an incoming call and waits until its item is added, so the alert read afterwards
     * belongs to this call.
     */
    private void incoming(int callId, String userId) throws Exception {
        MtcServer.deliver(MtcCallIncomingNotification, 0, new JSONObject().put(MtcCallIdKey, callId)
                .put(MtcCallUserUriKey, "username:" + userId).toString());
        idle();
        assertEquals(userId, ((JCCallItem) last("onCallItemAdd")[0]).getUserId());
    }
}
