// Stand-in for the native media library's observer registry: events reach the observers later on
// the main looper.
package com.justalk.cloud.zmf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Zmf {
    private static final List<ZmfObserver> sObservers = new ArrayList<>();

    public static void addObserver(ZmfObserver observer) {
        if (!sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void removeObserver(ZmfObserver observer) {
        sObservers.remove(observer);
    }

    static void post(final int type, final JSONObject param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ZmfObserver observer : new ArrayList<>(sObservers)) {
                    observer.handleNotification(type, param);
                }
            }
        });
    }
}
