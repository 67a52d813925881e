// Stand-in for the native engine's user status notification names, info keys and status values.
package com.justalk.cloud.lemon;

public interface MtcBuddyConstants {
    String MtcBuddyQueryUsersStatusOkNotification = "MtcBuddyQueryUsersStatusOkNotification";
    String MtcBuddyQueryUsersStatusDidFailNotification = "MtcBuddyQueryUsersStatusDidFailNotification";

    /** Array of {MtcBuddyUserUriKey, MtcBuddyStatusKey}. */
    String MtcBuddyUsersKey = "MtcBuddyUsersKey";
    String MtcBuddyUserUriKey = "MtcBuddyUserUriKey";
    String MtcBuddyStatusKey = "MtcBuddyStatusKey";

    int MTC_BUDDY_STATUS_UNKNOWN = 0;
    int MTC_BUDDY_STATUS_OFFLINE = 1;
    int MTC_BUDDY_STATUS_PUSH = 2;
    int MTC_BUDDY_STATUS_ONLINE = 3;
}
