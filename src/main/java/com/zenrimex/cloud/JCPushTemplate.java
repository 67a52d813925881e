package com.zenrimex.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push parameter for {@link JCPush#addPushInfo(JCPushTemplate)}. Each init call replaces what
 * the template holds, so one object can be filled and submitted several times.
 */
public class JCPushTemplate {

    private JSONObject mInfo = new JSONObject();

    /**
     * The device's HMS push registration.
     */
    public void initWithHmsPush(String appId, String token) {
        // A fresh object, so keys of an earlier init (AppId, Token) do not linger in a Call or
        // Text template.
        mInfo = new JSONObject();
        put("Kind", "HmsPush");
        put("AppId", appId);
        put("Token", token);
    }

    /**
     * Push a notice to this user when a call reaches them offline.
     *
     * @param priority notice priority
     * @param receiver user id the notice is for
     * @param tip      text the notice shows
     * @param badge    badge the notice sets
     */
    public void initWithCall(int priority, String receiver, String tip, String badge) {
        mInfo = new JSONObject();
        put("Kind", "Call");
        // Stored as a JSON number, not a string.
        put("Priority", priority);
        put("Receiver", receiver);
        put("Tip", tip);
        put("Badge", badge);
    }

    /**
     * Push a notice to this user when a message of messageType reaches them offline.
     */
    public void initWithText(int priority, String receiver, String messageType, String tip,
                             String badge) {
        mInfo = new JSONObject();
        put("Kind", "Text");
        put("Priority", priority);
        put("Receiver", receiver);
        put("MessageType", messageType);
        put("Tip", tip);
        put("Badge", badge);
    }

    /**
     * @return the push parameter as the engine takes it, "{}" before any init
     */
    String getData() {
        // Built anew on each call, so the engine gets what the last init stored.
        return mInfo.toString();
    }

    /**
     * org.json's put throws on a null key or a non-finite number. Here the exception is only
     * printed and that key is left out of the template, which is still submitted.
     */
    private void put(String key, Object value) {
        try {
            mInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
