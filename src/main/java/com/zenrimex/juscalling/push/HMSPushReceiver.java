/*
 * Receives HMS push callbacks. When a token arrives, it is kept for HMSPush and registered with
 * the calling SDK's push service through three templates. When a push message arrives, the app's
 * launch activity is started with a "push" extra, and then the base class handles the message. The
 * other callbacks only delegate to the base class.
 */
package com.zenrimex.juscalling.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zenrimex.cloud.JCPushTemplate;
import com.zenrimex.juscalling.JCWrapper.JCManager;

public class HMSPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // Stored first so that HMSPush.stop can delete this token later.
        HMSPush.sToken = token;
        // One template instance goes through three initWith calls, each followed by addPushInfo:
        // first the HMS token, then a call template and then a text template, both for the current
        // user id. Only the result of the third add is logged.
        JCPushTemplate pushTemplate = new JCPushTemplate();
        pushTemplate.initWithHmsPush("YOUR_HMS_APP_ID", token);
        JCManager.getInstance().push.addPushInfo(pushTemplate);

        pushTemplate.initWithCall(1, JCManager.getInstance().client.getUserId(), "呼叫", "1");
        JCManager.getInstance().push.addPushInfo(pushTemplate);

        pushTemplate.initWithText(1, JCManager.getInstance().client.getUserId(), "InviteChannel", "消息", "1");
        Log.e("PushDebug", JCManager.getInstance().push.addPushInfo(pushTemplate) + "");
    }

    @Override
    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        // Both onPushMsg overloads do the same thing: they look up the package's launch intent,
        // mark it with the "push" extra so the started activity can tell it was opened by a push,
        // and start it before calling super.
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("push", true);
        context.startActivity(launch);
        return super.onPushMsg(context, data, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] data, String token) {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        launch.putExtra("push", true);
        context.startActivity(launch);
        super.onPushMsg(context, data, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
    }

}
