/*
 * Runs the video conference screen for both the caller and the callee of a media-channel
 * conference. onCreate decides the role from the channel id already set on the shared JCManager
 * channel, builds a strip of pending invitees and registers for EventBus events. onPostCreate then
 * lays out participant tiles, and JCEvent callbacks drive joining, re-layout when participants
 * join or leave, video updates per tile, and finishing. Tiles are kept in mItems so that index i
 * always holds the i-th participant reported by the channel. Each tile owns at most one video
 * canvas, which reset must stop before the tile is reused or removed.
 */
package com.zenrimex.juscalling.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.cloud.JCMediaChannel;
import com.zenrimex.cloud.JCMediaChannelParticipant;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMediaDeviceVideoCanvas;
import com.zenrimex.juscalling.JCWrapper.JCConfUtils;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCConfMessageEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCConfStopEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCJoinEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.realm.Contact;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.AvatarView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConferenceActivity extends AppCompatActivity {

    private View mRingLayout;
    private View mControlLayout;
    private FrameLayout mPartpLayout;
    private ImageView mBtnSpeaker;
    private ImageView mBtnSendAudio;
    private ImageView mBtnSendVideo;
    private JCMediaDeviceVideoCanvas mScreenShare;
    /**
     * Scheduled statistics task; when it is set, onDestroy cancels it and shuts down the
     * single-thread executor below.
     */
    private ScheduledFuture mStatisticsScheduled;
    private boolean mFullScreen;
    private ScheduledExecutorService mScheduledExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Participant tiles in the same order as mediaChannel.getParticipants(); layoutPartp grows,
     * reuses and trims this list to match the participant count.
     */
    private List<Item> mItems = new ArrayList<>();

    private LinearLayout mCallUserLayout;
    /**
     * Invitee views keyed by user id, so a tile can be removed once that user joins the channel.
     */
    private Map<String, View> mCallUserViewMap = new HashMap<>();
    private TextView mCallStatusView;

    /**
     * Channel id received through the intent; set only on the callee path and used when the user
     * answers.
     */
    private String mChannelId;
    /**
     * True when this user started the conference; it selects the calling UI instead of the ringing
     * UI and is never cleared.
     */
    private boolean mIsSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets an incoming conference wake the device and appear over the lock screen, and keeps
        // the screen on during the call; FLAG_KEEP_SCREEN_ON is cleared again in onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager
                .LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager
                .LayoutParams.FLAG_TURN_SCREEN_ON);
        // From Android 8.1 the activity-level setters are called as well, because the window flags
        // for these two behaviours are deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }


        setContentView(R.layout.activity_conference);

        mFullScreen = false;
        mPartpLayout = findViewById(R.id.partpLayout);
        mBtnSpeaker = findViewById(R.id.btnSpeaker);
        mBtnSendAudio = findViewById(R.id.btnSendAudio);
        mBtnSendVideo = findViewById(R.id.btnSendVideo);
        mControlLayout = findViewById(R.id.controlLayout);
        mCallUserLayout = findViewById(R.id.user_list_layout);
        mCallStatusView = findViewById(R.id.callStatus);
        mRingLayout = findViewById(R.id.ring_layout);

        String channelid = JCManager.getInstance().mediaChannel.getChannelId();
        // The user is the caller when the existing channel id contains their user id as a
        // substring; for example, channel "room_u1" with user "u1" gives true. An empty channel id
        // leaves mIsSend false, so the screen acts as the callee.
        if (!TextUtils.isEmpty(channelid) && channelid.contains(JCManager.getInstance().client.getUserId())) {
            mIsSend = true;
        }

        ArrayList<String> userList = getIntent().getStringArrayListExtra("userList");

        if (mIsSend) {
            mRingLayout.setVisibility(View.GONE);
            mCallStatusView.setText(R.string.calling);
            // The invitee strip is shown only to a caller who passed a non-empty user list.
            if (userList != null && !userList.isEmpty()) {
                mCallUserLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mRingLayout.setVisibility(View.VISIBLE);
            mCallStatusView.setText(R.string.request_video);
            mChannelId = getIntent().getStringExtra("channel");
            Log.e("jclog", "not send");
        }


        // Invitee tiles are built only when the strip is visible, so a callee gets none unless the
        // layout shows the strip by default.
        if (userList != null && mCallUserLayout.getVisibility() == View.VISIBLE) {

            RealmResults<Contact> realmResults = RealmManager.queryAllContacts(RealmManager.getInstance());

            LayoutInflater inflater = LayoutInflater.from(this);
            for (String userId : userList) {
                // The contacts are queried once, before the loop, and each invitee's display name
                // is resolved from them.
                String realName = getRealName(userId, realmResults);

                View userView = inflater.inflate(R.layout.user_item, null);
                TextView nameView = userView.findViewById(R.id.name_view);
                AvatarView avatarView = userView.findViewById(R.id.avatar_view);

                avatarView.load(null, realName);
                nameView.setText(realName);
                userView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(ConferenceActivity.this, 90),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mCallUserLayout.addView(userView);
                mCallUserViewMap.put(userId, userView);
            }
        }

        // Registration comes after all view fields are bound, because onEvent reads them.
        EventBus.getDefault().register(this);

        // 作为发起方但频道已处于空闲状态，按加入失败处理
        if (mIsSend && JCManager.getInstance().mediaChannel.getState() == JCMediaChannel.STATE_IDLE) {
            showJoinFail(100);
        }

    }

    /**
     * Finishes without joining or leaving the channel.
     */
    public void clickReject(View view) {
        finish();
    }

    /**
     * Joins the channel id taken from the intent; the result arrives later as a CONFERENCE_JOIN
     * event.
     */
    public void clickAnswer(View view) {
        joinConf(mChannelId);

    }

    private void joinConf(String channelId) {
        // An existing channel id means a conference is already active, so a second join is
        // skipped.
        if (TextUtils.isEmpty(JCManager.getInstance().mediaChannel.getChannelId())) {

            if (!TextUtils.isEmpty(channelId)) {
                Map<String, String> properties = new HashMap<>();
                String password = JCManager.CONFERENCE_PASSWORD;
                if (!TextUtils.isEmpty(password)) {
                    properties.put("password", password);
                }
                properties.put("smoothMode", Boolean.toString(true));
                // Audio and video upload are switched on before joining, so local media is sent
                // from the start.
                JCManager.getInstance().mediaChannel.enableUploadAudioStream(true);
                JCManager.getInstance().mediaChannel.enableUploadVideoStream(true);

                // A false return is an immediate failure; otherwise success or failure arrives
                // asynchronously in onEvent.
                if (!JCManager.getInstance().mediaChannel.join(channelId, properties)) {
                    Toast.makeText(ConferenceActivity.this, R.string.join_conf_fail, Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            Log.i("jclog", "already in conf");
        }
    }

    /**
     * Returns the name of the first contact whose number the user id ends with; "app_555" matches
     * a contact with number "555". If none matches, a "tv_" or "app_" prefix is stripped up to the
     * first underscore, so "tv_42" gives "42". Other ids are returned unchanged, and "" is
     * returned for a null result set or an empty id.
     */
    private String getRealName(String userId, RealmResults<Contact> realmResults) {
        if (realmResults != null && !TextUtils.isEmpty(userId)) {
            for (Contact contact : realmResults) {
                Log.i("jclog", userId + "  " + contact.getNumber());
                if (userId.endsWith(contact.getNumber())) {
                    return contact.getName();
                }
            }
            if (userId.startsWith("tv_") || userId.startsWith("app_")) {
                return userId.substring(userId.indexOf("_") + 1);
            }
            return userId;
        }
        return "";
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the content view is attached, so the participant area can be measured.
        switchFullScreen();
        layoutPartp();
        updateControlButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deleting each tile stops its video render before the activity goes away.
        for (Item item : mItems) {
            item.delete();
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this);
        if (mStatisticsScheduled != null) {
            mStatisticsScheduled.cancel(true);
            mStatisticsScheduled = null;
            mScheduledExecutor.shutdown();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving requires confirmation; the dialog cannot be cancelled by touching outside it,
        // and the negative button only closes it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.now_in_conference_whether_term)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JCManager.getInstance().mediaChannel.leave();
                        ConferenceActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // The volume keys adjust the voice-call stream rather than the media stream and
                // show the system volume UI. Returning true consumes the key.
                int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_MENU: {
                // The menu key toggles full screen, with the same ringing-state guard as the
                // on-screen button.
                onFullScreen(null);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onSwitchCamera(View view) {
        JCManager.getInstance().mediaDevice.switchCamera();
    }

    public void onSendAudio(View view) {
        // Flips the current upload state; the buttons' selected state is not refreshed here but in
        // updateControlButtons.
        boolean enabled = !JCManager.getInstance().mediaChannel.getUploadLocalAudio();
        JCManager.getInstance().mediaChannel.enableUploadAudioStream(enabled);
    }

    public void onSendVideo(View view) {
        boolean enabled = !JCManager.getInstance().mediaChannel.getUploadLocalVideo();
        JCManager.getInstance().mediaChannel.enableUploadVideoStream(enabled);
    }

    public void onSpeaker(View view) {
        boolean isSpeakerOn = JCManager.getInstance().mediaDevice.isSpeakerOn();
        // The speaker button is refreshed immediately after the device state is flipped.
        JCManager.getInstance().mediaDevice.enableSpeaker(!isSpeakerOn);
        updateControlButtons();
    }

    public void onLeave(View view) {
        JCManager.getInstance().mediaChannel.leave();
        finish();
    }

    public void onFullScreen(View view) {
        // Full screen is ignored while the ringing layout is shown, which keeps the answer and
        // reject buttons reachable.
        if (mRingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        mFullScreen = !mFullScreen;
        switchFullScreen();
    }

    /**
     * Dispatches on the event type; the subclass casts depend on each type always being posted
     * with its matching event class.
     */
    @Subscribe
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.CONFERENCE_JOIN) {
            JCJoinEvent joinEvent = (JCJoinEvent) event;
            if (joinEvent.result) {
                layoutPartp();
                // Speaker output is forced on after every successful join, and the button is
                // synced to the device state.
                JCManager.getInstance().mediaDevice.enableSpeaker(true);
                mBtnSpeaker.setSelected(JCManager.getInstance().mediaDevice.isSpeakerOn());
            } else {
                showJoinFail(joinEvent.reason);
            }

            // For the callee, the ringing, status and invitee views are hidden whether the join
            // succeeded or failed.
            if (!mIsSend) {
                mRingLayout.setVisibility(View.GONE);
                mCallStatusView.setVisibility(View.GONE);
                mCallUserLayout.setVisibility(View.GONE);
            }


        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_LEAVE) {
            finish();
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_STOP) {
            JCConfStopEvent stopEvent = (JCConfStopEvent) event;
            if (stopEvent.result) {
                Toast.makeText(this, "解散成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "解散失败", Toast.LENGTH_SHORT).show();
            }
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_PARTP_JOIN
                || event.getEventType() == JCEvent.EventType.CONFERENCE_PARTP_LEAVE) {

            // Both a join and a leave rebuild the tiles. On a join, every current participant is
            // also removed from the invitee strip, and that hides the whole strip.
            layoutPartp();
            if (event.getEventType() == JCEvent.EventType.CONFERENCE_PARTP_JOIN) {
                for (JCMediaChannelParticipant partp : JCManager.getInstance().mediaChannel.getParticipants()) {
                    removeCallUserView(partp.getUserId());
                }
            }
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_PARTP_UPDATE) {
            updatePartp();
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_PROP_CHANGE) {
            JCManager.getInstance().mediaChannel.getScreenUserId();
            updateControlButtons();
        } else if (event.getEventType() == JCEvent.EventType.CONFERENCE_MESSAGE_RECEIVED) {
            JCConfMessageEvent messageEvent = (JCConfMessageEvent) event;
            // Doodle messages are ignored; any other message type is shown as a toast with the
            // sender, type and content.
            if (!messageEvent.type.equals("DATA_TYPE_DOODLE")) {
                Toast.makeText(this, String.format("收到%s发送的信息 类型:%s内容:%s", messageEvent.fromUserId, messageEvent.type, messageEvent.content), Toast
                        .LENGTH_SHORT).show();
            }
        } else if (event.getEventType() == JCEvent.EventType.LOGOUT) {
            finish();
        }
    }

    /**
     * Removes the tile for this user if it exists. The status text and the whole invitee strip are
     * hidden even if other invitees are still pending.
     */
    private void removeCallUserView(String userId) {
        View view = mCallUserViewMap.remove(userId);
        mCallUserLayout.removeView(view);
        mCallStatusView.setVisibility(View.GONE);
        mCallUserLayout.setVisibility(View.GONE);
    }

    private void showJoinFail(int reason) {
        // A reason of 11 selects the invalid-password message; every other value, including the
        // 100 passed from onCreate, uses the generic message. Confirming the dialog closes the
        // screen.
        int resId = R.string.conference_join_fail_reason_other;
        if (reason == 11) {
            resId = R.string.conference_join_fail_reason_invalid_password;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ConferenceActivity.this)
                .setMessage(resId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    private void layoutPartp() {
        // Before the first layout pass the width is 0, so the method retries every 500 ms until
        // the area has been measured.
        if (mPartpLayout.getWidth() == 0) {
            mPartpLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutPartp();
                }
            }, 500);
            return;
        }

        List<JCMediaChannelParticipant> partps = JCManager.getInstance().mediaChannel.getParticipants();
        // One rectangle is computed per participant from the area size, and rects.get(i) pairs
        // with partps.get(i).
        List<JCConfUtils.SubViewRect> rects = JCConfUtils.caclSubViewRect(mPartpLayout.getWidth(),
                mPartpLayout.getHeight(), partps.size());


        int i = 0;
        for (; i < partps.size(); i++) {
            JCMediaChannelParticipant partp = partps.get(i);
            JCConfUtils.SubViewRect rect = rects.get(i);
            Item item;
            if (mItems.size() <= i) {
                item = new Item();
                mItems.add(item);
                mPartpLayout.addView(item.constraintLayout);
            } else {
                item = mItems.get(i);
            }
            // Participants are compared by reference. When the participant at an index changes,
            // the old canvas is stopped so updatePartp starts video for the new one.
            if (item.partp != partp) {
                item.reset();
                item.partp = partp;
            }

            item.rect = rect;
            // Each tile is placed absolutely inside the FrameLayout, using its top-left margins as
            // x and y.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(rect.width, rect.height);
            frameLayoutParams.setMargins(rect.x, rect.y, 0, 0);
            item.constraintLayout.setLayoutParams(frameLayoutParams);
        }

        if (i < mItems.size()) {
            // Surplus tiles are removed from the end backwards so the remaining indices stay
            // valid. With 4 tiles and 2 participants, j takes the values 3 then 2.
            for (int j = mItems.size() - 1; j >= i; j--) {
                Item item = mItems.get(j);
                item.delete();
                mItems.remove(j);
            }
        }

        updatePartp();
    }

    private void updateControlButtons() {
        mBtnSendAudio.setSelected(!JCManager.getInstance().mediaChannel.getUploadLocalAudio());
        mBtnSendVideo.setSelected(!JCManager.getInstance().mediaChannel.getUploadLocalVideo());
        mBtnSpeaker.setSelected(JCManager.getInstance().mediaDevice.isSpeakerOn());
    }

    /**
     * Starts video for tiles whose participant sends video and has no canvas yet, then stops
     * canvases that should not render. This runs after every re-layout and on
     * CONFERENCE_PARTP_UPDATE.
     */
    private void updatePartp() {
        for (Item item : mItems) {
            if (isSelf(item)) {
                if (item.partp.isVideo() && mScreenShare == null) {
                    if (item.canvas == null) {
                        // The local tile renders the camera preview; the canvas view is inserted
                        // at child index 0 so it sits beneath the tile's other views.
                        item.canvas = JCManager.getInstance().mediaDevice.startCameraVideo(JCMediaDevice.RENDER_FULL_CONTENT);
                        if (item.canvas != null) {
                            item.constraintLayout.addView(item.canvas.getVideoView(), 0);
                        }
                    }
                }
            } else {
                if (item.partp.isVideo() && mScreenShare == null) {
                    if (item.canvas == null) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = getString(R.string.cloud_setting_key_conference_request_video_size);
                        // The requested size is read from preferences and defaults to "3" when the
                        // key is not set; the remote stream is requested before its render is
                        // started.
                        int size = Integer.valueOf(pref.getString(key, String.valueOf(3)));
                        JCManager.getInstance().mediaChannel.requestVideo(item.partp, size);
                        item.canvas = JCManager.getInstance().mediaDevice.startVideo(item.partp.getRenderId(), JCMediaDevice.RENDER_FULL_CONTENT);
                        item.constraintLayout.addView(item.canvas.getVideoView(), 0);
                    }
                }
            }

            // A canvas is stopped when its participant stops sending video, or when screen sharing
            // is active and the tile is not the local user.
            if (!item.partp.isVideo() || (mScreenShare != null && !isSelf(item))) {
                if (item.canvas != null) {
                    item.reset();
                }
            }
        }
    }

    /**
     * Compares the participant's user id with the logged-in user id, using a null-tolerant
     * comparison.
     */
    private boolean isSelf(Item item) {
        return TextUtils.equals(item.partp.getUserId(), JCManager.getInstance().client.getUserId());
    }

    private void switchFullScreen() {
        Utils.showSystemUI(this, !mFullScreen);
        Utils.setActivityFullScreen(this, mFullScreen);
        // INVISIBLE instead of GONE keeps the control bar's space, so the participant area does
        // not change size.
        mControlLayout.setVisibility(mFullScreen ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * One participant tile: its inflated container, the participant it shows, the active video
     * canvas (null when not rendering) and its rectangle.
     */
    class Item {
        ConstraintLayout constraintLayout;
        JCMediaChannelParticipant partp;
        JCMediaDeviceVideoCanvas canvas;
        JCConfUtils.SubViewRect rect;

        Item() {
            constraintLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.view_partp, null);
        }

        void reset() {
            if (canvas != null) {
                // For a remote participant, requestVideo is sent with size 0 before rendering
                // stops; the local camera needs no request.
                if (!isSelf(Item.this)) {
                    JCManager.getInstance().mediaChannel.requestVideo(partp, 0);
                }
                JCManager.getInstance().mediaDevice.stopVideo(canvas);
                constraintLayout.removeView(canvas.getVideoView());
                canvas = null;
            }
        }

        /**
         * Stops any video first, then detaches the tile from the participant area; the caller must
         * also remove it from mItems.
         */
        void delete() {
            reset();
            mPartpLayout.removeView(constraintLayout);
        }
    }
}
