// Stand-in for the native engine's event delivery and for the cloud service behind it: the
// accounts, users' status and push parameters the service keeps. No registry serves the engine.
package com.justalk.cloud.lemon;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Events reach the method that Mtc_CliSetJavaNotify named, always later on the main looper and
 * never from inside the call that caused them. The remote side is not played here: a run or a
 * test hands a remote event (an incoming call, a member joining ...) to {@link #deliver}, as the
 * network would.
 * <p>
 * Setting: the system property {@value #ONLINE_USERS_PROPERTY} lists, comma separated, the remote
 * user ids that are online; the logged-in user is online too, everyone else offline.
 */
public final class MtcServer implements MtcConstants {

    public static final String ONLINE_USERS_PROPERTY = "cloud.stub.onlineUsers";

    static String sNotifyClass;
    static String sNotifyMethod;

    static final class Account {
        String name;
        String password;
        String uid;
        Map<String, String> properties = new HashMap<>();
        List<String> pushParms = new ArrayList<>();
    }

    /** Accounts by lower-case user name. */
    static final Map<String, Account> sAccounts = new HashMap<>();
    private static long sLastTime;
    private static int sNextId;

    private MtcServer() {
    }

    /**
     * Hands one event to the notify target, later on the main looper, as the network would.
     */
    public static void deliver(final String name, final int cookie, final String info) {
        later(new Runnable() {
            @Override
            public void run() {
                MtcCall.observe(name, info);
                MtcConf.observe(name, info);
                invoke(name, cookie, info);
            }
        });
    }

    /** The push parameters kept for a user, in the order they were set. */
    public static List<String> getPushParms(String userId) {
        Account account = account(userId);
        return account == null ? new ArrayList<String>() : new ArrayList<>(account.pushParms);
    }

    /** The alert code this client sent for a call (0 when none), as the caller would see it. */
    public static int getCallAlert(int callId) {
        MtcCall.Call call = MtcCall.sCalls.get(callId);
        return call == null ? 0 : call.alertCode;
    }

    static void deliver(String name, int cookie, JSONObject info) {
        deliver(name, cookie, info.toString());
    }

    /**
     * Runs the work two looper turns later, so that what the caller posts in the same turn as the
     * request reaches the main looper first, as it would before a network round trip ends.
     */
    static void later(final Runnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        });
    }

    /** Calls the notify target now; used from work that already runs later. */
    static void invoke(String name, int cookie, String info) {
        if (sNotifyClass == null) {
            return;
        }
        try {
            Class<?> target = Class.forName(sNotifyClass.replace('/', '.'), true,
                    MtcServer.class.getClassLoader());
            Method method = target.getDeclaredMethod(sNotifyMethod, String.class, int.class,
                    String.class);
            method.setAccessible(true);
            method.invoke(null, name, cookie, info);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("notify target " + sNotifyClass + "." + sNotifyMethod, e);
        }
    }

    static Account account(String userId) {
        return userId == null ? null : sAccounts.get(userId.toLowerCase(Locale.ROOT));
    }

    static boolean isOnline(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        if (MtcCli.sState == MtcCliConstants.MTC_CLI_STATE_LOGINED
                && userId.equalsIgnoreCase(MtcCli.sUser)) {
            return true;
        }
        String online = System.getProperty(ONLINE_USERS_PROPERTY, "");
        for (String user : online.split(",")) {
            if (user.trim().equalsIgnoreCase(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The service's clock: milliseconds, strictly increasing. */
    static synchronized long now() {
        sLastTime = Math.max(sLastTime + 1, System.currentTimeMillis());
        return sLastTime;
    }

    static synchronized int nextId() {
        return ++sNextId;
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** The JSON object of text; an empty one when text is empty or not an object. */
    static JSONObject parse(String text) {
        try {
            return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    static boolean logined() {
        return MtcCli.sState == MtcCliConstants.MTC_CLI_STATE_LOGINED;
    }

    static String selfUri() {
        return MtcUser.Mtc_UserFormUri(MtcUserConstants.MTC_USER_ID_USERNAME, MtcCli.sUser);
    }
}
