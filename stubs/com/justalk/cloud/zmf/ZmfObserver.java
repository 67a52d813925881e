// Stand-in for the native media library's event observer.
package com.justalk.cloud.zmf;

import org.json.JSONObject;

public interface ZmfObserver {
    void handleNotification(int type, JSONObject param);
}
