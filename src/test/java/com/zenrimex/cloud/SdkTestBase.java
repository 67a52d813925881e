package com.zenrimex.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared set-up for the SDK's tests: the client is created as JCManager creates it, against the
 * engine stand-in, with one recorder standing as every SDK callback. Results arrive on the paused
 * main looper (idle()). Each test is torn down as JCManager.uninitialize does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    static final String APP_KEY = "test-app-key";
    static final String PASSWORD = "123456";

    /** Every callback call as {method name, arguments...}, in arrival order. */
    final List<Object[]> events = new ArrayList<>();
    /** Implements each SDK callback interface and records the calls in events. */
    final Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{JCClientCallback.class, JCMediaDeviceCallback.class,
                    JCCallCallback.class, JCMediaChannelCallback.class, JCAccountCallback.class,
                    JCMessageChannelCallback.class, JCGroupCallback.class,
                    JCStorageCallback.class},
            (proxy, method, args) -> {
                // Proxy routes equals, hashCode and toString through this handler too. Answering
                // them here keeps them out of events and gives the recorder identity semantics, so
                // the SDK can compare it or keep it in a set.
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "toString":
                        return "recorder";
                    default:
                        List<Object> call = new ArrayList<>();
                        call.add(method.getName());
                        // args is null for a method without parameters.
                        if (args != null) {
                            call.addAll(Arrays.asList(args));
                        }
                        events.add(call.toArray());
                        // Null is a valid return only for void or object results. A callback
                        // returning a primitive would throw NullPointerException here.
                        return null;
                }
            });

    JCClient client;

    @Before
    public void createClient() {
        client = JCClient.create(RuntimeEnvironment.getApplication(), APP_KEY,
                (JCClientCallback) recorder, null);
    }

    @After
    public void destroySdk() {
        JCPush.destroy();
        JCStorage.destroy();
        JCMessageChannel.destroy();
        JCCall.destroy();
        JCMediaChannel.destroy();
        JCMediaDevice.destroy();
        JCClient.destroy();
        JCAccount.destroy();
        JCConfig.destory();
        JCGroup.destroy();
        // Runs whatever the destroys posted, so none of it reaches the next test.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in (creating the account the first time) and checks that the client is logged in. */
    void logIn(String userId) {
        client.login(userId, PASSWORD);
        idle();
        assertEquals(JCClient.STATE_LOGINED, client.getState());
        // Cleared so that log() and last() see only what happened after login.
        events.clear();
    }

    /** The arguments of each call of the named callback, as "a b; c d". */
    String log(String name) {
        StringBuilder text = new StringBuilder();
        for (Object[] call : events) {
            if (call[0].equals(name)) {
                for (int i = 1; i < call.length; i++) {
                    // The first argument of a call gets "; " before it unless nothing has been
                    // written yet; later arguments are joined by a space.
                    text.append(i == 1 ? (text.length() > 0 ? "; " : "") : " ").append(call[i]);
                }
            }
        }
        return text.toString();
    }

    /** The arguments of the last call of the named callback, or null. */
    Object[] last(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                // Index 0 holds the method name and is dropped.
                return Arrays.copyOfRange(events.get(i), 1, events.get(i).length);
            }
        }
        return null;
    }
}
