// Stand-in for the HMS SDK's HuaweiPush: the phone's push service. A token request makes a token and
// delivers it, as the service does, by a broadcast to the app's manifest-registered PushReceiver.
package com.huawei.hms.support.api.push;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final String PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {

        /** Normal messages always reach the receiver in the stand-in, so the switch is not kept. */
        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            // Token is a local random UUID, not one issued by the HMS service.
            String token = UUID.randomUUID().toString().replace("-", "");
            client.setToken(token);
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(client.getContext().getPackageName());
            intent.putExtra(PushReceiver.EXTRA_TOKEN, token);
            client.getContext().sendBroadcast(intent);
            return new PendingResult<>(new TokenResult());
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
            if (token != null && token.equals(client.getToken())) {
                client.setToken(null);
            }
        }
    }
}
