/*
 * Lists the call log stored in Realm, one row per call. Each row shows the call's direction, the
 * matching contact's name and avatar or the bare number, the missed-call colour, the start time
 * and the duration. The list is queried and the RecyclerView is built in onCreateView. After each
 * successful login event from EventBus, getCallLog queries again and either notifies or builds the
 * adapter. Tapping a row starts a user-status query for the caller's TV id; a long press asks for
 * confirmation, then deletes that call by its begin time and refreshes the list.
 */
package com.zenrimex.juscalling.activity.Fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.cloud.JCCall;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.realm.CallLog;
import com.zenrimex.juscalling.realm.Contact;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.AvatarView;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecentCallTabFragment extends Fragment
{

    private RecyclerView mRecyclerView;
    public CallLogAdapter mCallLogAdapter;
    /**
     * Result of the latest query, read by the adapter for both its count and its rows. It is
     * replaced, not changed in place, each time calls are queried again.
     */
    public RealmResults<CallLog> mCallLogList;

    public static RecentCallTabFragment newInstance()
    {
        return new RecentCallTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so login events arrive even while the
        // fragment has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_recent_call_tab, container, false);
        // Queried before the adapter is attached, so getItemCount has a list to count.
        mCallLogList = RealmManager.queryAllCalls();
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        // With change animations off, notifyDataSetChanged redraws rows without a cross-fade.
        mRecyclerView.setItemAnimator(defaultItemAnimator);
        mCallLogAdapter = new CallLogAdapter();
        mRecyclerView.setAdapter(mCallLogAdapter);
        return rootView;
    }

    /**
     * Re-queries all calls. If the adapter already exists it only notifies; otherwise, once a view
     * exists, it builds the list the same way onCreateView does.
     */
    private void getCallLog()
    {
        // The field is replaced before notifying, because the adapter reads it again on every bind
        // and count.
        mCallLogList = RealmManager.queryAllCalls();
        if(mCallLogAdapter == null && getView() != null)
        {
            mRecyclerView = getView().findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            defaultItemAnimator.setSupportsChangeAnimations(false);
            mRecyclerView.setItemAnimator(defaultItemAnimator);
            mCallLogAdapter = new CallLogAdapter();

            mRecyclerView.setAdapter(mCallLogAdapter);
        }
        else if(mCallLogAdapter != null)
        {
            mCallLogAdapter.notifyDataSetChanged();
        }

    }

    @Subscribe
    public void onEvent(JCEvent event)
    {
        if(event.getEventType() == JCEvent.EventType.LOGIN)
        {
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            // Only successful logins re-query; failed logins and other event types are ignored.
            if(loginEvent.result)
            {
                getCallLog();
            }
        }
    }


    public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        class CallLogHolder extends RecyclerView.ViewHolder
        {
            private ImageView directionImageView;
            private AvatarView avatarImageView;
            private RelativeLayout callLogNameLayout;
            private TextView nameTextView;
            private TextView startTimeTextView;
            private TextView durationTextView;

            public CallLogHolder(View view)
            {
                super(view);
                directionImageView = view.findViewById(R.id.direct_image_view);
                avatarImageView = view.findViewById(R.id.call_log_avatar_view);
                nameTextView = view.findViewById(R.id.call_log_name_text_view);
                startTimeTextView = view.findViewById(R.id.begin_time_text_view);
                durationTextView = view.findViewById(R.id.call_log_duration_text_view);
                callLogNameLayout = view.findViewById(R.id.call_log_name_layout);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log_list, parent, false);
            return new CallLogHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CallLogHolder callLogHolder = (CallLogHolder) holder;
            // A row's position is the index into the query result, in the order queryAllCalls
            // returns.
            final CallLog callLog = mCallLogList.get(position);
            // direction 0 is an incoming call
            if(callLog.getDirection() == JCCall.DIRECTION_IN)
            {
                callLogHolder.directionImageView.setImageDrawable(getResources().getDrawable(R.drawable.call_log_incoming));
            }
            else
            {
                callLogHolder.directionImageView.setImageDrawable(getResources().getDrawable(R.drawable.call_log_outgoing));
            }

            // The contact is matched by the phone number derived from the call's user id. When
            // there is no match, that number is shown as the name, next to the unknown-number
            // icon.
            Contact contact = RealmManager.queryContactByPhoneNumber(Utils.getPhoneNumber(callLog.getUserId()));
            if(contact != null)
            {
                callLogHolder.avatarImageView.load(null, contact.getName());
                callLogHolder.nameTextView.setText(contact.getName());
            }
            else
            {
                callLogHolder.avatarImageView.load(null, null, null, getResources().getDrawable(R.drawable.call_log_icon_unknown_number));
                callLogHolder.nameTextView.setText(Utils.getPhoneNumber(callLog.getUserId()));
            }

            // The colour is set in both branches because holders are recycled; otherwise a reused
            // row could keep the missed-call colour.
            if(callLog.getState() == JCCall.STATE_MISSED)
            {
                callLogHolder.nameTextView.setTextColor(getResources().getColor(R.color.missed_call_color));
            }
            else
            {
                callLogHolder.nameTextView.setTextColor(getResources().getColor(R.color.colorBlack));

            }

            // The begin time is stored as a string of seconds and multiplied by 1000 to get the
            // milliseconds Date expects, so "60" becomes 60000. A non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            callLogHolder.startTimeTextView.setText(timeStampToDate(Long.parseLong(callLog.getBeginTime()) * 1000));
            // Zero is handled here because generateCallDuration appends only non-zero parts, so
            // for 0 it would return an empty string.
            if(callLog.getDuration() == 0)
            {
                callLogHolder.durationTextView.setText("0秒");
            }
            else
            {
                callLogHolder.durationTextView.setText(generateCallDuration(callLog.getDuration()));
            }


            callLogHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    List<String> uids = new ArrayList<String>();
                    // The user id is turned into a phone number and then into a TV user id, and
                    // the query type is set to one-to-one before the status query starts.
                    uids.add(Utils.getTVUserId(Utils.getPhoneNumber(callLog.getUserId())));
                    QinQingApplication.sAccountQueryType = QinQingApplication.ACCOUNT_QUERY_TYPE_1TO1;

                    JCManager.getInstance().account.queryUserStatus(uids);
                }
            });

            callLogHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.whether_delete_call_history)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The call is removed by its begin time. The list is
                                            // then queried again and the whole adapter notified,
                                            // since the old result was replaced.
                                            RealmManager.removeCall(String.valueOf(callLog.getBeginTime()));
                                            mCallLogList = RealmManager.queryAllCalls();
                                            mCallLogAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    })
                            .setCancelable(false)
                            .show();
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });

        }
        private String timeStampToDate(long beginTime)
        {
            // Shows only the time of day, in 24-hour HH:mm:ss, using the default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

            return simpleDateFormat.format(new Date(beginTime));
        }

        /**
         * Splits a count of seconds into hours, minutes and seconds and appends each non-zero part
         * with its unit. For example, 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 125
         * % 60 = 5, so all three parts appear. For 3600, only the hour part is appended.
         */
        private String generateCallDuration(long duration)
        {
            StringBuilder builder = new StringBuilder();
            long hour = duration / 60 / 60;
            long minute = (duration - hour * 60 * 60) / 60;
            long second = (duration - hour * 60 * 60) % 60;
            if(hour != 0)
            {
                builder.append(hour);
                builder.append("小时");
            }
            if(minute != 0)
            {
                builder.append(minute);
                builder.append("分钟");
            }
            if(second != 0)
            {
                builder.append(second);
                builder.append("秒");
            }

            return builder.toString();
        }

        @Override
        public int getItemCount()
        {
            // One row per call, with no extra row.
            return mCallLogList.size();
        }
    }
}
