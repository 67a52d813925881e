// Stand-in for the HMS SDK's PushReceiver: hands the push service's token and push-message broadcasts
// to onToken, onPushMsg, onEvent and onPushState.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    /** The token broadcast: EXTRA_TOKEN holds the token. */
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    /**
     * The push broadcast: EXTRA_MSG_DATA (bytes) is a push message, EXTRA_EVENT (an Event name) a
     * notification event, EXTRA_PUSH_STATE (boolean) the push connection state.
     */
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if (extras.containsKey(EXTRA_MSG_DATA)) {
                onPushMsg(context, extras.getByteArray(EXTRA_MSG_DATA), extras);
            } else if (extras.containsKey(EXTRA_EVENT)) {
                onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
            } else if (extras.containsKey(EXTRA_PUSH_STATE)) {
                onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
            }
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        return false;
    }

    public void onPushMsg(Context context, byte[] data, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
