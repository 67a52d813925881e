// Stand-in for the native engine's account (user entity) notification names and info keys.
package com.justalk.cloud.lemon;

public interface MtcUeConstants {
    String MtcUeCreateOkNotification = "MtcUeCreateOkNotification";
    String MtcUeCreateDidFailNotification = "MtcUeCreateDidFailNotification";
    String MtcUeGetPropertyOkNotification = "MtcUeGetPropertyOkNotification";

    String MtcUePropertyNameKey = "MtcUePropertyNameKey";
    String MtcUePropertyValueKey = "MtcUePropertyValueKey";
}
