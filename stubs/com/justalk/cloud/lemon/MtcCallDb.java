// Stand-in for the native engine's call settings: the audio and video codec settings, kept and read
// back; the text-to-speech switches are accepted. Codec lists travel as JSON arrays of names, first
// preferred.
package com.justalk.cloud.lemon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MtcCallDb implements MtcConstants {
    static final String[] SUPPORT_AUDIO = {"opus", "G722", "PCMU", "PCMA"};
    static final String[] SUPPORT_VIDEO = {"H264", "VP8"};

    static List<String> sAudio = new ArrayList<>(Arrays.asList(SUPPORT_AUDIO));
    static List<String> sVideo = new ArrayList<>(Arrays.asList(SUPPORT_VIDEO));
    static boolean sVideoArs = true;
    static boolean sSmoothMode = true;

    public static int Mtc_CallDbSetTtoRecv(boolean enable) {
        return ZOK;
    }

    public static int Mtc_CallDbSetTtoSend(boolean enable) {
        return ZOK;
    }

    public static String Mtc_CallDbGetSupportAudioCodecs() {
        return new JSONArray(Arrays.asList(SUPPORT_AUDIO)).toString();
    }

    public static String Mtc_CallDbGetSupportVideoCodecs() {
        return new JSONArray(Arrays.asList(SUPPORT_VIDEO)).toString();
    }

    /** Enabled audio codecs, in priority order. */
    public static String Mtc_CallDbGetAudioCodecs() {
        return new JSONArray(sAudio).toString();
    }

    public static String Mtc_CallDbGetVideoCodecs() {
        return new JSONArray(sVideo).toString();
    }

    public static int Mtc_CallDbSetAudioCodecEnable(String name, boolean enable) {
        return setEnable(sAudio, SUPPORT_AUDIO, name, enable);
    }

    public static int Mtc_CallDbSetVideoCodecEnable(String name, boolean enable) {
        return setEnable(sVideo, SUPPORT_VIDEO, name, enable);
    }

    /** priority: the codecs to enable, as a JSON array, first preferred. */
    public static int Mtc_CallDbSetAudioCodecByPriority(String priority, short lossPriority) {
        List<String> codecs = parse(priority, SUPPORT_AUDIO);
        if (codecs == null) {
            return ZFAILED;
        }
        sAudio = codecs;
        return ZOK;
    }

    public static int Mtc_CallDbSetVideoCodecByPriority(String priority, short lossPriority) {
        List<String> codecs = parse(priority, SUPPORT_VIDEO);
        if (codecs == null) {
            return ZFAILED;
        }
        sVideo = codecs;
        return ZOK;
    }

    public static int Mtc_CallDbSetVideoArs(boolean enable) {
        sVideoArs = enable;
        return ZOK;
    }

    public static boolean Mtc_CallDbGetVideoArs() {
        return sVideoArs;
    }

    public static int Mtc_CallDbSetVideoSmoothMode(boolean enable) {
        sSmoothMode = enable;
        return ZOK;
    }

    public static boolean Mtc_CallDbGetVideoSmoothMode() {
        return sSmoothMode;
    }

    private static int setEnable(List<String> enabled, String[] support, String name,
                                 boolean enable) {
        String codec = find(support, name);
        if (codec == null) {
            return ZFAILED;
        }
        if (enable && !enabled.contains(codec)) {
            enabled.add(codec);
        } else if (!enable) {
            enabled.remove(codec);
        }
        return ZOK;
    }

    private static List<String> parse(String priority, String[] support) {
        if (TextUtils.isEmpty(priority)) {
            return null;
        }
        List<String> codecs = new ArrayList<>();
        try {
            JSONArray names = new JSONArray(priority);
            for (int i = 0; i < names.length(); i++) {
                String codec = find(support, names.getString(i));
                if (codec == null) {
                    return null;
                }
                if (!codecs.contains(codec)) {
                    codecs.add(codec);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return codecs.isEmpty() ? null : codecs;
    }

    private static String find(String[] support, String name) {
        for (String codec : support) {
            if (codec.equalsIgnoreCase(name)) {
                return codec;
            }
        }
        return null;
    }
}
