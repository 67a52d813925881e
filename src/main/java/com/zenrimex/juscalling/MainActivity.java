package com.zenrimex.juscalling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.activity.LoginActivity;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Splash screen that either resumes the last login (when started with the "push" extra) or falls
 * through to LoginActivity after a delay; it leaves via startActivity plus finish.
 */
public class MainActivity extends AppCompatActivity {
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在锁屏之上显示, 点亮并保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 27 and up the window flags for turning the screen on and showing over the lock
        // screen are superseded by these activity methods, so both are set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }

        setContentView(com.zenrimex.juscalling.qinqingphone.R.layout.activity_main);
        mHandler = new Handler();
        // Must be registered before the login below starts, since the LOGIN result arrives through
        // onEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        boolean autoLogin = false;
        // Only a push launch with a saved server, appkey and user id tries an automatic login; any
        // missing value falls back to the 4 second login screen path.
        if (getIntent().getBooleanExtra("push", false)) {
            String server = SharedPreferencesUtils.getLastServer(this);
            String appkey = SharedPreferencesUtils.getLastAppkey(this);
            String id = SharedPreferencesUtils.getLastUserId(this);
            if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(appkey)
                    && !TextUtils.isEmpty(id)) {
                autoLogin = true;
                // initialize stores the application context, so loginIfLastLogined below reads
                // preferences through it.
                JCManager.getInstance().initialize(this, server, appkey);
                boolean login = JCManager.getInstance().loginIfLastLogined();
                // A false return means no login request went out; the SDK is torn down (its report
                // of the refusal then finds no client and posts no LOGIN event) and the login
                // screen is shown after 2 seconds.
                if (!login) {
                    JCManager.getInstance().uninitialize();
                    mHandler.postDelayed(mStartLoginRunnable, 2000);
                }
            }
        }
        // autoLogin stays true once a login attempt was made, even if it failed, so the 2 second and
        // 4 second timers are never both posted.
        if (!autoLogin) {
            mHandler.postDelayed(mStartLoginRunnable, 4000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from starting LoginActivity after this activity
        // is gone.
        mHandler.removeCallbacks(mStartLoginRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGIN) {
            // The cast is valid only because LOGIN events are posted as JCLoginEvent.
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            // On a failed login the SDK is released before retrying from the login screen; on
            // success the timer is not posted, and finish ends this screen.
            if (!loginEvent.result) {
                JCManager.getInstance().uninitialize();
                mHandler.postDelayed(mStartLoginRunnable, 2000);
            } else {
                startActivity(new Intent(this, QinQingPhoneMainActivity.class));
                finish();
            }
        }
    }

    private Runnable mStartLoginRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
