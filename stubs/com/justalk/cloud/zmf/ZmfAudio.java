// Stand-in for the native media library's audio devices: an input or output starts once the
// library is initialized, for a named device at a positive rate. No sound is played or recorded.
package com.justalk.cloud.zmf;

import android.content.Context;

public class ZmfAudio {
    static Context sContext;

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
        return start(device, sampleRate);
    }

    public static int inputStart(String device, int sampleRate, int channels, int aec, int agc) {
        return start(device, sampleRate);
    }

    public static void inputStopAll() {
    }

    public static void outputStopAll() {
    }

    private static int start(String device, int sampleRate) {
        return sContext == null || device == null || sampleRate <= 0 ? -1 : 0;
    }
}
