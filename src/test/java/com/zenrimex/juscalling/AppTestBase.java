package com.zenrimex.juscalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrimex.juscalling.activity.LoginActivity;
import com.zenrimex.juscalling.activity.QinQingPhoneMainActivity;

import com.zenrimex.backend.BackendStandIn;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: the backend stand-in from stubs/ runs on 127.0.0.1 and the
 * app is pointed at it; helpers drive the paused main looper and follow started activities.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    static {
        // BASE_URL_PROPERTY is a compile-time constant and is inlined, so it is usable here
        // although it is declared below. The backend starts when the class loads, before any test
        // runs.
        startBackend();
    }

    public static final String BASE_URL_PROPERTY = "juscalling.base_url";

    /** Starts the backend stand-in once per JVM and sets the app's base-URL setting to it. */
    public static synchronized void startBackend() {
        // The property itself marks the backend as started. synchronized keeps two callers from
        // starting it twice. Port 0 lets the system choose a free port, and start returns the base
        // URL.
        if (System.getProperty(BASE_URL_PROPERTY) == null) {
            try {
                System.setProperty(BASE_URL_PROPERTY,
                        BackendStandIn.start(0, BackendStandIn.DEFAULT_DATA_FILE));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Static state of the app lives as long as Robolectric's sandbox: each test gets a new bus. */
    @After
    public void resetEventBus() throws Exception {
        // EventBus.getDefault() builds a new bus when this private static field is null. That
        // drops the subscribers left by the last test's activities.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that arrives from other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s. The condition is checked before each round, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each round runs what is posted, then sleeps 10 ms so that other threads can post
            // more.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class and returns the intent. */
    public static Intent startedIntent(Class<? extends Activity> type) {
        final Intent[] intent = new Intent[1];
        // Lambdas may only capture effectively final locals, hence the one-element array. Each
        // poll takes an intent off the queue, so a started intent is consumed here.
        waitUntil(() -> (intent[0] = nextStarted()) != null);
        assertNotNull(intent[0].getComponent());
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /** Waits for the app to start an activity of the given class and brings it up as Android would. */
    public static <T extends Activity> T startedActivity(Class<T> type) {
        // setup() runs the full lifecycle from create through resume and makes the activity
        // visible.
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    /** Types the phone and password into the login screen and presses log in. */
    public static void pressLogIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in through the login screen as a user would and returns the main screen. */
    public static QinQingPhoneMainActivity logIn(String phone, String password) {
        pressLogIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
        // The login answer comes from the backend on another thread, so the main screen is
        // awaited, not assumed.
        QinQingPhoneMainActivity main = startedActivity(QinQingPhoneMainActivity.class);
        settle();
        return main;
    }

    /**
     * Waits until no backend request is running (the main screen fetches the contacts) and runs
     * what their answers posted, so that none arrives after a test has released the SDK.
     */
    public static void settle() {
        try {
            // Reads HttpManager's static client by its field name; renaming mClient breaks every
            // test that settles.
            Field field = Class.forName("com.zenrimex.juscalling.http.HttpManager")
                    .getDeclaredField("mClient");
            field.setAccessible(true);
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) field.get(null)).dispatcher();
            // Both queued and running calls must reach zero. Only then does idle() run the
            // callbacks their answers posted.
            waitUntil(() -> dispatcher.queuedCallsCount() + dispatcher.runningCallsCount() == 0);
            idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instant messages the engine stand-in has been asked to send, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<org.json.JSONObject> sentIms() {
        try {
            Field field = Class.forName("com.justalk.cloud.lemon.MtcIm").getDeclaredField("sSent");
            field.setAccessible(true);
            // Copied, so that later sends do not change the list a test holds.
            return new ArrayList<>((List<org.json.JSONObject>) field.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished activity's result to the activity that started it for that result. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers onActivityResult to the caller with the finished activity's result code and
        // data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the shown TextViews (and buttons) under a view. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree; only the views from root down are
        // checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so the count is of labels that actually show.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
