// Stand-in for the native media library's audio devices: which input and output run, and at
// which rate.
package com.justalk.cloud.zmf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ZmfAudio {
    static Context sContext;
    /** Running inputs and outputs: device name to sample rate. */
    static final Map<String, Integer> sInputs = new HashMap<>();
    static final Map<String, Integer> sOutputs = new HashMap<>();

    public static int initialize(Context context) {
        sContext = context;
        return 0;
    }

    public static void terminate() {
        inputStopAll();
        outputStopAll();
        sContext = null;
    }

    public static int outputStart(String device, int sampleRate, int channels) {
        return start(sOutputs, device, sampleRate);
    }

    public static int inputStart(String device, int sampleRate, int channels, int aec, int agc) {
        return start(sInputs, device, sampleRate);
    }

    public static void inputStopAll() {
        synchronized (sInputs) {
            sInputs.clear();
        }
    }

    public static void outputStopAll() {
        synchronized (sOutputs) {
            sOutputs.clear();
        }
    }

    private static int start(Map<String, Integer> running, String device, int sampleRate) {
        if (sContext == null || device == null || sampleRate <= 0) {
            return -1;
        }
        synchronized (running) {
            running.put(device, sampleRate);
        }
        return 0;
    }
}
