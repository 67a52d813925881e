/*
 * Reads and writes call settings through the engine's call database; each setter reports true only
 * when the engine answers ZOK. Codec lists are turned from a separated string into a JSON array
 * before they go out, and JSON arrays coming back become string arrays, with an empty array for
 * any empty or unreadable answer.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCallDb;
import com.justalk.cloud.lemon.MtcConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Call settings kept in the engine's call database. Codec lists travel to and from the engine as
 * JSON arrays of codec names, in priority order.
 */
class JCConfigImpl extends JCConfig {

    JCConfigImpl() {
        // All call settings go through this one CallImpl held in the inherited call field.
        call = new CallImpl();
    }

    private static class CallImpl implements Call, MtcConstants {

        @Override
        public boolean setAudioCodecEnable(String name, boolean enable) {
            return MtcCallDb.Mtc_CallDbSetAudioCodecEnable(name, enable) == ZOK;
        }

        @Override
        public String[] getEnableAudioCodec() {
            return fromJson(MtcCallDb.Mtc_CallDbGetAudioCodecs());
        }

        @Override
        public String[] getSupportAudioCodec() {
            return fromJson(MtcCallDb.Mtc_CallDbGetSupportAudioCodecs());
        }

        @Override
        public boolean setAudioCodecByPriority(String codecPriority, short iLosePackagePriority) {
            // A null from toJson means nothing to send, so the engine is not called and false is
            // returned; iLosePackagePriority is passed on unchanged.
            String codecs = toJson(codecPriority);
            return codecs != null
                    && MtcCallDb.Mtc_CallDbSetAudioCodecByPriority(codecs, iLosePackagePriority) == ZOK;
        }

        @Override
        public boolean setVideoCodecEnable(String name, boolean enable) {
            return MtcCallDb.Mtc_CallDbSetVideoCodecEnable(name, enable) == ZOK;
        }

        @Override
        public String[] getEnableVideoCodec() {
            return fromJson(MtcCallDb.Mtc_CallDbGetVideoCodecs());
        }

        @Override
        public String[] getSupportVideoCodec() {
            return fromJson(MtcCallDb.Mtc_CallDbGetSupportVideoCodecs());
        }

        @Override
        public boolean setVideoCodecByPriority(String codecPriority, short iLosePackagePriority) {
            String codecs = toJson(codecPriority);
            return codecs != null
                    && MtcCallDb.Mtc_CallDbSetVideoCodecByPriority(codecs, iLosePackagePriority) == ZOK;
        }

        @Override
        public boolean setVideoArs(boolean enable) {
            return MtcCallDb.Mtc_CallDbSetVideoArs(enable) == ZOK;
        }

        @Override
        public boolean getVideoArs() {
            return MtcCallDb.Mtc_CallDbGetVideoArs();
        }

        @Override
        public boolean setVideoSmoothMode(boolean enable) {
            return MtcCallDb.Mtc_CallDbSetVideoSmoothMode(enable) == ZOK;
        }

        @Override
        public boolean getVideoSmoothMode() {
            return MtcCallDb.Mtc_CallDbGetVideoSmoothMode();
        }

        @Override
        public void setSendAlert(boolean sendAlert) {
            // Unlike the other settings, this one is written to a field of the engine object
            // rather than the call database, and no result is given back.
            MtcEngine.getInstance().sendAlert = sendAlert;
        }

        /**
         * Turns "opus,G729 iLBC" (separated by commas, semicolons or spaces) into a JSON array,
         * or null when the list is empty. The engine refuses a codec it does not support.
         */
        private static String toJson(String codecPriority) {
            // A null or empty string gives null, which makes the priority setters return false
            // without calling the engine.
            if (TextUtils.isEmpty(codecPriority)) {
                return null;
            }
            JSONArray array = new JSONArray();
            // Runs of commas, semicolons and whitespace count as one separator, and trim drops
            // outer whitespace first; "opus, G729;;iLBC" gives ["opus","G729","iLBC"].
            for (String name : codecPriority.trim().split("[,;\\s]+")) {
                array.put(name);
            }
            return array.length() == 0 ? null : array.toString();
        }

        private static String[] fromJson(String json) {
            // Never returns null: a null or empty answer gives a zero-length array.
            if (TextUtils.isEmpty(json)) {
                return new String[0];
            }
            try {
                // Example: ["opus","PCMU"] becomes {"opus", "PCMU"}, keeping the engine's priority
                // order.
                JSONArray array = new JSONArray(json);
                String[] names = new String[array.length()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = array.getString(i);
                }
                return names;
            } catch (JSONException e) {
                JCLog.error(TAG, "编码列表无效 %s", json);
                return new String[0];
            }
        }
    }
}
