/*
 * Shows the signed-in user's contact list. Once the client is logged in, it fetches contacts over
 * HTTP for the user's phone number, replaces the local Realm table with them, and then binds the
 * Realm results to a RecyclerView. Tapping a name sends a one-to-one user status query through
 * JCManager, and mQueryingStatus blocks further taps until the matching status event arrives.
 * Tapping the "more" icon opens a contact info screen. Its result, looked up through
 * mSelectedContactIndex, opens the edit or delete screen or starts a new fetch. Results from the
 * edit and delete screens re-read Realm.
 */
package com.zenrimex.juscalling.activity.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.cloud.JCClient;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.ContactInfoActivity;
import com.zenrimex.juscalling.activity.DeleteContactActivity;
import com.zenrimex.juscalling.activity.EditContactActivity;
import com.zenrimex.juscalling.activity.MultiCallContactChooseActivity;
import com.zenrimex.juscalling.http.HttpCallback;
import com.zenrimex.juscalling.http.HttpManager;
import com.zenrimex.juscalling.http.httpParam.BaseRequestParam;
import com.zenrimex.juscalling.http.model.ContactModel;
import com.zenrimex.juscalling.http.model.RequestResultModel;
import com.zenrimex.juscalling.realm.Contact;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.AvatarView;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactsTabFragment extends Fragment implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The
     * FINISH_TYPE strings are compared with the "type" extra that the contact info screen returns.
     */
    public static final int REQUEST_CODE_CONTACT_INFO = 99;
    public static final String FINISH_TYPE_EDIT = "finishTypeEdit";
    public static final int REQUEST_CODE_EDIT_CONTACT = 100;
    public static final String FINISH_TYPE_DELETE_ENSURE = "finishTypeDeleteEnsure";
    public static final int REQUEST_CODE_DELETE_CONTACT = 101;

    private RecyclerView mRecyclerView;
    /**
     * Live Realm results that the adapter reads for both the row count and each row. It stays null
     * until readDb first runs, and the adapter is created only after it is set.
     */
    private RealmResults<Contact> mContactList;
    private ContactsAdapter mContactsAdapter;
    public static final String FINISH_TYPE_ADD = "finishTypeAdd";
    /**
     * Row position of the contact whose "more" icon was tapped last. onActivityResult uses it to
     * find that contact, and it is saved in the instance state so it survives recreation.
     */
    private int mSelectedContactIndex;

    /**
     * Set when a name tap starts a status query and cleared by a one-to-one
     * ACCOUNT_QUERY_USER_STATUS event. While it is true, name taps only show a toast.
     */
    private boolean mQueryingStatus;

    public static ContactsTabFragment newInstance() {
        return new ContactsTabFragment();
    }

    private static long lastClickTime;
    private static int spaceTime = 1000;

    /**
     * Shared by all instances because both fields are static. It returns true when the call comes
     * within spaceTime (1000 ms) of the previous call, and it records the current time either way.
     * For example, calls at t, t+800 and t+2000 return false, true, false, since the gap in the
     * last case is 1200 ms.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (currentTime - lastClickTime <= spaceTime) ? true : false;
        lastClickTime = currentTime;
        return isFastClick;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a restored fragment has a bundle, so a first launch keeps the index at 0.
        if (savedInstanceState != null) {
            mSelectedContactIndex = savedInstanceState.getInt("selectedContactIndex");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedContactIndex", mSelectedContactIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the view's lifetime (it is unregistered in onDestroyView), so
        // events are handled only while a view exists.
        EventBus.getDefault().register(this);
        // state 3: client is logged in
        if (JCManager.getInstance().client != null && JCManager.getInstance().client.getState() == JCClient.STATE_LOGINED) {
            getContacts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Clearing the adapter makes the next readDb on a new view redo the RecyclerView and
        // click-listener setup.
        mContactsAdapter = null;
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        // A successful login starts the fetch. This covers the case where the view was created
        // before the client reached the logged-in state.
        if (event.getEventType() == JCEvent.EventType.LOGIN) {
            boolean success = ((JCLoginEvent) event).result;
            if (success) {
                getContacts();
            }
        } else if (event.getEventType() == JCEvent.EventType.ACCOUNT_QUERY_USER_STATUS) {
            // Only replies to one-to-one queries clear the flag. sAccountQueryType is static and
            // DialPadTabFragment sets it too, so a reply to a dial-pad query also clears it.
            if (QinQingApplication.sAccountQueryType == QinQingApplication.ACCOUNT_QUERY_TYPE_1TO1) {
                mQueryingStatus = false;
            }
        }
    }

    private void getContacts() {
        BaseRequestParam param = new BaseRequestParam();
        // Needs a non-null JCManager client, since its user id is turned into the phone number
        // sent as "userPhone".
        String number = Utils.getPhoneNumber(JCManager.getInstance().client.getUserId());
        param.put("userPhone", number);
        HttpManager.startGetRequest(getActivity(), "/wasu/family_call/contact?", param, new HttpCallback() {
            @Override
            public void onSuccess(RequestResultModel result) {
                // On a successful reply, the local table is emptied before every returned contact
                // is inserted, so contacts missing from the reply disappear locally. The numeric
                // id is stored as a string.
                if (result.isSuccess()) {
                    RealmManager.removeAllContacts();
                    ContactModel contactModel = new ContactModel(result.getFormedJsonArray());
                    for (ContactModel.Contact contact : contactModel.getContactList()) {
                        RealmManager.insertOrUpdateContact(contact.userName, contact.contactPhone, String.valueOf(contact.id));
                    }
                }
                // Runs after success, after a non-success result and (below) after failure, so the
                // list always shows what Realm currently holds.
                readDb();
            }

            @Override
            public void onFailed(Exception ex) {
                readDb();
            }
        });
    }

    private void readDb() {
        // Reassigned on every call. The adapter reads this field directly, so notifyDataSetChanged
        // shows the new results.
        mContactList = RealmManager.queryAllContacts(RealmManager.getInstance());
        // With no view (the response arrived after the view was destroyed), only the field is
        // updated. The UI is set up on a later call once a view exists.
        if (getView() != null) {
            // The adapter doubles as a "UI initialised" flag, cleared with the view. Click listeners
            // and the RecyclerView are wired up once per view, on the first read while it exists.
            if (mContactsAdapter == null) {
                TextView addContactView = getView().findViewById(R.id.add_contact);
                TextView createMultiCallView = getView().findViewById(R.id.create_multi_call);
                addContactView.setOnClickListener(this);
                createMultiCallView.setOnClickListener(this);
                mRecyclerView = getView().findViewById(R.id.recycler_view);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
                // Turns off the cross-fade that DefaultItemAnimator plays for changed items.
                defaultItemAnimator.setSupportsChangeAnimations(false);
                mRecyclerView.setItemAnimator(defaultItemAnimator);
                mContactsAdapter = new ContactsAdapter();
                mRecyclerView.setAdapter(mContactsAdapter);
            } else {
                mContactsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are dropped for every request code, including the edit and delete
        // screens.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CONTACT_INFO) {
            if (data != null) {
                if (mContactList == null) {
                    // A recreated fragment gets this result before its own reload has read the list.
                    readDb();
                }
                // Finds the contact by the position recorded when its "more" icon was tapped.
                Contact contact = mContactList.get(mSelectedContactIndex);
                String type = data.getStringExtra("type");
                if (TextUtils.equals(type, FINISH_TYPE_EDIT)) {
                    Intent intent = new Intent(getActivity(), EditContactActivity.class);
                    intent.putExtra(EditContactActivity.EXTRA_PHONE, contact.getNumber());
                    intent.putExtra(EditContactActivity.EXTRA_NAME, contact.getName());
                    startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
                } else if (TextUtils.equals(type, FINISH_TYPE_DELETE_ENSURE)) {
                    Intent intent = new Intent(getActivity(), DeleteContactActivity.class);
                    intent.putExtra(DeleteContactActivity.EXTRA_PHONE, contact.getNumber());
                    intent.putExtra(DeleteContactActivity.EXTRA_NAME, contact.getName());
                    startActivityForResult(intent, REQUEST_CODE_DELETE_CONTACT);
                } else if (TextUtils.equals(type, FINISH_TYPE_ADD)) {
                    // An add result triggers a full server fetch instead of just a local re-read.
                    getContacts();
                }
            }
        } else if (requestCode == ContactsTabFragment.REQUEST_CODE_DELETE_CONTACT) {
            // After the delete and edit screens, only the local Realm table is re-read; no server
            // request is made.
            readDb();
        } else if (requestCode == ContactsTabFragment.REQUEST_CODE_EDIT_CONTACT) {
            readDb();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_contact:
                // Empty phone and name extras open the edit screen for a new contact. Its result
                // comes back under REQUEST_CODE_EDIT_CONTACT.
                Intent intent = new Intent(getActivity(), EditContactActivity.class);
                intent.putExtra(EditContactActivity.EXTRA_PHONE, "");
                intent.putExtra(EditContactActivity.EXTRA_NAME, "");
                startActivityForResult(intent, REQUEST_CODE_EDIT_CONTACT);
                Log.e("张三", "add_contact");
                break;
            case R.id.create_multi_call:
                // These listeners are attached in readDb only after mContactList is assigned, so
                // it is non-null here. An empty list shows a toast instead of opening the
                // multi-call chooser.
                if (mContactList.size() > 0) {
                    startActivity(new Intent(getActivity(), MultiCallContactChooseActivity.class));
                } else {
                    Toast.makeText(getContext(), R.string.temporary_no_contacts, Toast.LENGTH_SHORT).show();
                }
                Log.e("张三", "create_multi_call");
                break;
        }
    }

    /**
     * Reads the outer mContactList on every call, so swapping the field and notifying refreshes
     * the rows.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_contact_list, parent, false);
            return new ContactsHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ContactsHolder contactsHolder = (ContactsHolder) holder;
            // The position indexes straight into the Realm results. Both listeners below capture
            // this contact and position at bind time.
            final Contact contact = mContactList.get(position);
            contactsHolder.nameTextView.setText(contact.getName());
            contactsHolder.avatarImageView.load(null, contact.getName());

            contactsHolder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refuses a second query while one is still waiting for its status event.
                    if (mQueryingStatus) {
                        Toast.makeText(ContactsTabFragment.this.getContext(), "操作太快, 请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String number = contact.getNumber();
                        // Contacts with an empty number are skipped without any message.
                        if (!TextUtils.isEmpty(number)) {
                            List<String> nums = new ArrayList<>();
                            nums.add(Utils.getTVUserId(number));
                            // The type is set before the query so that onEvent recognises the
                            // reply as one-to-one and clears mQueryingStatus.
                            QinQingApplication.sAccountQueryType = QinQingApplication.ACCOUNT_QUERY_TYPE_1TO1;
                            mQueryingStatus = true;
                            JCManager.getInstance().account.queryUserStatus(nums);
                        }

                    }
                }
            });

            contactsHolder.moreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded for onActivityResult, which reads the contact back by this index.
                    mSelectedContactIndex = position;
                    Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
                    intent.putExtra(ContactInfoActivity.EXTRA_TITLE, contact.getName());
                    intent.putExtra(ContactInfoActivity.EXTRA_PHONE_NUMBER, contact.getNumber());
                    startActivityForResult(intent, REQUEST_CODE_CONTACT_INFO);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mContactList.size();
        }

        class ContactsHolder extends RecyclerView.ViewHolder {
            private AvatarView avatarImageView;
            private TextView nameTextView;
            private ImageView moreImageView;

            public ContactsHolder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused each time the holder is bound.
                avatarImageView = itemView.findViewById(R.id.contact_avatar_view);
                nameTextView = itemView.findViewById(R.id.contact_name_text_view);
                moreImageView = itemView.findViewById(R.id.contact_more);
            }
        }

    }
}
