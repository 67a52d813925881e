package com.zenrimex.juscalling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.zenrimex.cloud.JCAccount;
import com.zenrimex.cloud.JCAccountItem;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCAccountQueryStatusEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCMessageEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.Fragment.ContactsTabFragment;
import com.zenrimex.juscalling.activity.Fragment.DialPadTabFragment;
import com.zenrimex.juscalling.activity.Fragment.MineTabFragment;
import com.zenrimex.juscalling.activity.Fragment.MonitoringTabFragment;
import com.zenrimex.juscalling.activity.Fragment.RecentCallTabFragment;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;
import com.zenrimex.juscalling.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Main screen: the five tabs, the call flow that follows a user status query, the incoming
 * "InviteChannel" invitations and the return to the login screen on logout.
 */
public class QinQingPhoneMainActivity extends AppCompatActivity {

    /**
     * Reachable users of a multi call query; MultiCallContactChooseActivity clears it before it
     * queries.
     */
    public static List<String> mCallUserList = new ArrayList<>();

    /** Message type of a channel invitation; HMSPushReceiver registers a text push for it. */
    private static final String MESSAGE_TYPE_INVITE_CHANNEL = "InviteChannel";

    /**
     * Position i is the index newTabFragment builds and the tag "tab" + i; reordering ids changes
     * which restored fragment a tab reuses.
     */
    private static final int[] TAB_IDS = {R.id.tab_contacts, R.id.tab_dial_pad, R.id.tab_recent_call,
            R.id.tab_monitoring, R.id.tab_mine};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qinqing_phone_main);

        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        Utils.disableShiftMode(navigationView);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Ids are distinct, so at most one tab is shown per tap; an unknown id shows
                // nothing but is still selected.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == item.getItemId()) {
                        showTab(i);
                    }
                }
                return true;
            }
        });
        // Runs on every create, so a recreated activity reuses the restored fragments and shows
        // tab 0 again.
        showTab(0);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here because the default EventBus outlives the activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds a tab's fragment the first time it is shown and hides the others, so each tab keeps its
     * state; fragments are found by tag, so a recreated activity reuses the restored ones.
     */
    private void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
            if (i == index) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, newTabFragment(i), "tab" + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commitNow applies the transaction before returning, so a quick second tap finds the
        // fragment by tag instead of adding a duplicate.
        transaction.commitNow();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return ContactsTabFragment.newInstance();
            case 1:
                return DialPadTabFragment.newInstance();
            case 2:
                return RecentCallTabFragment.newInstance();
            case 3:
                return MonitoringTabFragment.newInstance();
            default:
                // Index 4 and any index beyond the tabs build the Mine tab.
                return MineTabFragment.newInstance();
        }
    }

    /**
     * EventBus's default mode runs this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(JCEvent event) {
        switch (event.getEventType()) {
            case ACCOUNT_QUERY_USER_STATUS:
                // The cast relies on only JCAccountQueryStatusEvent being posted with this type.
                onQueryUserStatus((JCAccountQueryStatusEvent) event);
                break;
            case MESSAGE:
                JCMessageEvent messageEvent = (JCMessageEvent) event;
                // Only a received invitation opens the call screen as the callee.
                if (!messageEvent.send && messageEvent.item != null
                        && TextUtils.equals(messageEvent.item.type, MESSAGE_TYPE_INVITE_CHANNEL)) {
                    Intent intent = new Intent(this, ConferenceActivity.class);
                    // The invitation's content is the channel id that startCall sends.
                    intent.putExtra("channel", messageEvent.item.content);
                    startActivity(intent);
                }
                break;
            case LOGOUT:
                // The saved password is cleared so that the login screen does not log in again.
                SharedPreferencesUtils.saveLastPassword(this, "");
                Intent intent = new Intent(this, LoginActivity.class);
                // Clears the back stack, so Back on the login screen does not return to this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A user that is online or reachable by push is called; type 11 gathers them in
     * mCallUserList, types 9 and 10 name one user.
     */
    private void onQueryUserStatus(JCAccountQueryStatusEvent event) {
        // A failed query or a null list leaves this empty, which ends in the offline toast.
        List<String> reachable = new ArrayList<>();
        if (event.queryResult && event.accountItemList != null) {
            for (JCAccountItem item : event.accountItemList) {
                if (item.status == JCAccount.ACCOUNT_USER_STATUS_ONLINE
                        || item.status == JCAccount.ACCOUNT_USER_STATUS_PUSH) {
                    reachable.add(item.userId);
                }
            }
        }
        if (QinQingApplication.sAccountQueryType == QinQingApplication.ACCOUNT_QUERY_TYPE_MULTI_CALL) {
            // Appends to the shared list, so the results of several queries for one multi call add
            // up until the list is cleared.
            mCallUserList.addAll(reachable);
            // From here reachable is the static list itself, not a copy.
            reachable = mCallUserList;
        }
        if (reachable.isEmpty()) {
            Toast.makeText(this, QinQingApplication.sAccountQueryType == QinQingApplication.ACCOUNT_QUERY_TYPE_MULTI_CALL
                    ? R.string.call_users_offline : R.string.call_user_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        startCall(reachable);
    }

    /**
     * Joins a new channel whose id holds the own user id (ConferenceActivity takes that as the
     * caller side), invites each user into it and opens the call screen.
     */
    private void startCall(List<String> userIds) {
        JCManager manager = JCManager.getInstance();
        // Example: user id "user1" gives "user1_1712345678901"; the milliseconds keep channel ids
        // of successive calls apart.
        String channelId = manager.client.getUserId() + "_" + System.currentTimeMillis();
        Map<String, String> properties = new HashMap<>();
        properties.put("password", JCManager.CONFERENCE_PASSWORD);
        properties.put("smoothMode", Boolean.toString(true));
        // Both uploads are enabled before join, so the caller sends audio and video from the
        // start.
        manager.mediaChannel.enableUploadAudioStream(true);
        manager.mediaChannel.enableUploadVideoStream(true);
        // Invitations go out only after join returns true; on false no user is invited.
        if (!manager.mediaChannel.join(channelId, properties)) {
            Toast.makeText(this, R.string.join_conf_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        for (String userId : userIds) {
            manager.messageChannel.sendMessage(MESSAGE_TYPE_INVITE_CHANNEL, channelId, userId);
        }
        Intent intent = new Intent(this, ConferenceActivity.class);
        // putStringArrayListExtra needs an ArrayList, and the copy detaches the extra from the
        // static list.
        intent.putStringArrayListExtra("userList", new ArrayList<>(userIds));
        startActivity(intent);
    }
}
