/*
 * Shows the signed-in user's monitored TV contacts as a list, followed by one extra row for adding
 * another. A GET request fetches the list when the view is created and again after each successful
 * login event from EventBus, and a flag keeps only one such request in flight at a time. The
 * response is stored in a shared model that the inner adapter reads for both its row count and its
 * rows. The add row opens a QR-code scan, then a password dialog, then an authorization POST, and
 * a successful authorization fetches the list again. Tapping a contact row starts a user-status
 * query through JCManager.
 */
package com.zenrimex.juscalling.activity.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.http.HttpCallback;
import com.zenrimex.juscalling.http.HttpManager;
import com.zenrimex.juscalling.http.httpParam.BaseRequestParam;
import com.zenrimex.juscalling.http.model.MonitoringContactModel;
import com.zenrimex.juscalling.http.model.RequestResultModel;
import com.zenrimex.juscalling.realm.Contact;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.AvatarView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MonitoringTabFragment extends Fragment
{
    /**
     * Set while a monitoring-list request is in flight and cleared first thing in both callbacks,
     * so a login event arriving during a fetch does not start a second request.
     */
    private boolean mIsGettingContacts = false;

    private MonitoringAdapter mMonitoringAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the latest successful response and stays null until the first one arrives. The adapter
     * reads it without a null check, so the adapter is only created once this is set.
     */
    private MonitoringContactModel mMonitoringContactModel;
    /**
     * Passed to the scanner activity and checked in onActivityResult to pick out scan results from
     * other results.
     */
    public static final int REQUEST_CODE_ADD_MONITORING = 99;

    public static MonitoringTabFragment newInstance()
    {
        return new MonitoringTabFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so login events reach the fragment across
        // view re-creation, including while it has no view.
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
        View rootView = inflater.inflate(R.layout.fragment_relative_tab, container, false);

        // Only the fetch starts here. RecyclerView setup waits for the next successful response,
        // because the adapter reads mMonitoringContactModel, which is null until then.
        mRecyclerView = null;
        // If a fetch is already in flight, this call does nothing. The pending response still
        // builds the list in this new view, because mRecyclerView was just cleared.
        getMonitoringContacts();

        return rootView;
    }

    @Subscribe
    public void onEvent(JCEvent event)
    {
        // Only successful login events trigger a refetch; other event types and failed logins are
        // ignored. The cast relies on LOGIN events being JCLoginEvent instances.
        if(event.getEventType() == JCEvent.EventType.LOGIN)
        {
            JCLoginEvent loginEvent = (JCLoginEvent) event;
            if(loginEvent.result)
            {
                getMonitoringContacts();
            }
        }
    }

    public void getMonitoringContacts()
    {
        // getActivity() is null while the fragment is detached; in that case no request is made
        // and the flag is left unchanged.
        if(!mIsGettingContacts && getActivity() != null)
        {
            BaseRequestParam baseRequestParam = new BaseRequestParam();
            // The caller's phone number is derived from the JCManager client's user id.
            baseRequestParam.put("phone", Utils.getPhoneNumber(JCManager.getInstance().client.getUserId()));
            // Set before the request starts. Each of the two callbacks resets it before doing
            // anything else, so a later call can fetch again whatever the outcome.
            mIsGettingContacts = true;
            // The messages use the activity of the request, as the fragment may be gone by then.
            final Context context = getActivity();
            HttpManager.startGetRequest(context, "/wasu/family_call/tv/monitoring?", baseRequestParam, R.string.now_getting_monitoring_list, new HttpCallback()
            {
                @Override
                public void onSuccess(RequestResultModel requestResultModel)
                {
                    mIsGettingContacts = false;
                    if(requestResultModel.isSuccess())
                    {
                        // The model is replaced on every success, even when there is no view, so a
                        // view created later reads the newest list.
                        mMonitoringContactModel = new MonitoringContactModel(requestResultModel.getFormedJsonArray());

                        // The list is built on the first success for each view, and skipped
                        // while the fragment has no view.
                        if(getView() == null)
                        {
                            return;
                        }
                        // This is null right after onCreateView, so the first success for each
                        // view sets up the RecyclerView and adapter. Later successes only notify
                        // the existing adapter that the model changed.
                        if(mRecyclerView == null)
                        {
                            mRecyclerView = getView().findViewById(R.id.recycler_view);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
                            // With change animations off, notifyDataSetChanged redraws rows in
                            // place without a cross-fade.
                            defaultItemAnimator.setSupportsChangeAnimations(false);
                            mRecyclerView.setItemAnimator(defaultItemAnimator);

                            mMonitoringAdapter = new MonitoringAdapter();

                            mRecyclerView.setAdapter(mMonitoringAdapter);
                        }
                        else
                        {
                            mMonitoringAdapter.notifyDataSetChanged();
                        }

                    }
                    else
                    {
                        Toast.makeText(context, R.string.get_monitoring_list_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(Exception exception)
                {
                    mIsGettingContacts = false;
                    Toast.makeText(context, R.string.get_monitoring_list_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 扫描二维码/条形码返回
        if(requestCode == REQUEST_CODE_ADD_MONITORING && data != null)
        {
            Bundle bundle = data.getExtras();
            if(bundle == null)
            {
                return;
            }
            // A result_type of 1 carries the scanned string, which is used as the TV phone number;
            // 2 means decoding failed. Any other value, like a missing bundle, does nothing.
            if(bundle.getInt("result_type") == 1)
            {
                String result = bundle.getString("result_string");
                showPasswordInputDialog(result);
            }
            else if(bundle.getInt("result_type") == 2)
            {
                Toast.makeText(getActivity(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
        // Called for every result, including scans handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a dialog with a single text field. Confirming with non-empty text sends that text as
     * the authorization code for the scanned number. An empty entry only shows a toast, and the
     * dialog closes without sending a request.
     */
    private void showPasswordInputDialog(final String tvPhoneNumber)
    {
        /*@setView 装入一个EditView
         */
        final EditText et = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle("请输入密码").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final String password = et.getText().toString();
                if(password.equals(""))
                {
                    Toast.makeText(getActivity(), "密码不能为空!" + password, Toast.LENGTH_LONG).show();
                }
                else
                {
                    authorization(tvPhoneNumber, password);
                }
            }
        }).setNegativeButton("取消", null).show();

    }


    /**
     * POSTs the caller's phone, the scanned TV phone and the entered code. A successful result
     * shows a toast and refetches the list so the new TV appears. An unsuccessful result shows the
     * message from getMsg, and an exception shows a generic failure toast.
     */
    private void authorization(String tvPhoneNumber, String authorizationCode)
    {
        BaseRequestParam baseRequestParam = new BaseRequestParam();
        baseRequestParam.put("phone", Utils.getPhoneNumber(JCManager.getInstance().client.getUserId()));
        baseRequestParam.put("tvPhone", tvPhoneNumber);
        baseRequestParam.put("authorizationCode", authorizationCode);

        HttpManager.startPostRequest(getActivity(), "/wasu/family_call/tv/authorization/user", baseRequestParam, new HttpCallback()
        {
            @Override
            public void onSuccess(RequestResultModel requestResultModel)
            {
                if(requestResultModel.isSuccess())
                {
                    Toast.makeText(getActivity(), R.string.set_authorization_success, Toast.LENGTH_SHORT).show();
                    // This refetch is skipped if a list request is already in flight.
                    getMonitoringContacts();
                }
                else
                {
                    Toast.makeText(getActivity(), requestResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(Exception exception)
            {
                Toast.makeText(getActivity(), R.string.set_authorization_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Rows 0 to n-1 are the model's contacts in list order, and row n is the add row. For example,
     * with two contacts, positions 0 and 1 are contacts and position 2 is the add row; with none,
     * the add row is the only row.
     */
    public class MonitoringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final int ITEM_TYPE_CONTACT = 1;
        private final int ITEM_TYPE_ADD = 2;

        class MonitoringContactsHolder extends RecyclerView.ViewHolder
        {
            private TextView nameTextView;
            private TextView phoneTextView;
            private AvatarView avatarView;

            public MonitoringContactsHolder(View view)
            {
                super(view);
                avatarView = view.findViewById(R.id.monitoring_avatar_view);
                nameTextView = view.findViewById(R.id.name_text_view);
                phoneTextView = view.findViewById(R.id.number_text_view);
            }
        }

        class MonitoringAddContactHolder extends RecyclerView.ViewHolder
        {
            TextView addMonitoringTextView;

            public MonitoringAddContactHolder(View view)
            {
                super(view);
                addMonitoringTextView = view.findViewById(R.id.add_monitoring);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Any view type other than ITEM_TYPE_CONTACT gets the add-row layout.
            if(viewType == ITEM_TYPE_CONTACT)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monitoring_contact, parent, false);
                return new MonitoringContactsHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_monitoring, parent, false);
            return new MonitoringAddContactHolder(view);
        }

        @Override
        public int getItemViewType(int position)
        {
            // The position just past the last contact is the add row.
            if(mMonitoringContactModel.getContactList().size() == position)
            {
                return ITEM_TYPE_ADD;

            }
            return ITEM_TYPE_CONTACT;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if(holder instanceof MonitoringContactsHolder)
            {
                MonitoringContactsHolder monitoringHolder = (MonitoringContactsHolder) holder;
                // Only contact positions produce a MonitoringContactsHolder, so this index is
                // always within the contact list.
                final MonitoringContactModel.Contact contact = mMonitoringContactModel.getContactList().get(position);

                monitoringHolder.phoneTextView.setText(contact.tvPhone);
                // The displayed name comes from the local Realm contact whose number matches
                // tvPhone. When there is no match, only the phone text and the unknown-number icon
                // are set.
                Contact realmContact = RealmManager.queryContactByPhoneNumber(contact.tvPhone);
                if (realmContact != null)
                {
                    monitoringHolder.nameTextView.setText(realmContact.getName());
                    monitoringHolder.avatarView.load(null, realmContact.getName());
                }else
                {
                    monitoringHolder.avatarView.load(null, null,null,getResources().getDrawable(R.drawable.call_log_icon_unknown_number));
                }

                monitoringHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        List<String> uids = new ArrayList<String>();
                        uids.add(Utils.getTVUserId(contact.tvPhone));
                        // The static query type is set to monitoring before the status query for
                        // the TV user id derived from tvPhone is started.
                        QinQingApplication.sAccountQueryType = QinQingApplication.ACCOUNT_QUERY_TYPE_MONITORING;
                        JCManager.getInstance().account.queryUserStatus(uids);
                    }
                });
            }
            else if(holder instanceof MonitoringAddContactHolder)
            {
                MonitoringAddContactHolder addContactHolder = (MonitoringAddContactHolder) holder;
                addContactHolder.addMonitoringTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // scan qrcode for add monitoring
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with REQUEST_CODE_ADD_MONITORING.
                        startActivityForResult(intent, REQUEST_CODE_ADD_MONITORING);
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {

            // The extra 1 is the add row, so the count is at least 1 even with an empty contact
            // list.
            return mMonitoringContactModel.getContactList().size() + 1;
        }
    }

}
