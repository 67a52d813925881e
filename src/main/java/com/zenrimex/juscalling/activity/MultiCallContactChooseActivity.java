/*
 * Lets the user pick contacts for a multi-party call. It lists every contact in the local Realm
 * store as a row with a checkbox. Each row is backed by a CheckableContact that keeps its own
 * checked flag. Tapping a row flips that flag, refreshes the "selected/total" title and updates
 * whether the start button is enabled. Pressing start turns the checked contacts into TV user ids
 * and checks the count. It then clears QinQingPhoneMainActivity's shared call list, sets the
 * application's account query type to multi-call and asks JCManager to query those users' status.
 */
package com.zenrimex.juscalling.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.QinQingApplication;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.realm.Contact;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.Utils;
import com.zenrimex.juscalling.tools.customView.AvatarView;

import java.util.ArrayList;
import java.util.List;

public class MultiCallContactChooseActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mStartMultiCallTextView;
    private RecyclerView mRecyclerView;
    /**
     * Order matches the adapter positions. Selection state lives here, not in the views, because
     * the views are recycled.
     */
    private List<CheckableContact> mContactList;
    private ContactChooseAdapter mContactChooseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_call_contact_choose);
        // Must run before the title and the adapter are set up, because both read mContactList.
        generateCheckableContactList();

        mTitleTextView = findViewById(R.id.title_text_view);
        setInviteTitleTextView();

        mStartMultiCallTextView = findViewById(R.id.start_multi_call_text_view);
        mStartMultiCallTextView.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Change animations are switched off on the item animator.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(defaultItemAnimator);
        mContactChooseAdapter = new ContactChooseAdapter();
        mRecyclerView.setAdapter(mContactChooseAdapter);
    }

    @Override
    public void setActionBar() {
        setSupportActionBar(getToolbar());
        setTitle(R.string.tab_title_contacts);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_multi_call_text_view:
                List<String> userIds = new ArrayList<>();

                for (CheckableContact checkableContact : mContactList) {
                    if (checkableContact.checked) {
                        userIds.add(Utils.getTVUserId(checkableContact.realmContact.getNumber()));
                    }
                }

                // Between one and three contacts may be invited. For example, 0 checked shows
                // no_selected, and 4 checked shows over_limit with no query sent.
                if (userIds.size() == 0) {
                    Toast.makeText(this,R.string.no_selected, Toast.LENGTH_SHORT).show();
                } else if (userIds.size() > 3) {
                    Toast.makeText(this,R.string.over_limit, Toast.LENGTH_SHORT).show();
                } else {
                    // The shared call list is emptied and the static query type is set before
                    // queryUserStatus is called.
                    QinQingPhoneMainActivity.mCallUserList.clear();
                    // query type for starting a multi-party call
                    QinQingApplication.sAccountQueryType = QinQingApplication.ACCOUNT_QUERY_TYPE_MULTI_CALL;
                    JCManager.getInstance().account.queryUserStatus(userIds);
                }
                break;
        }
    }

    /**
     * Wraps each stored contact in store order, all unchecked, so the selection starts empty.
     */
    private void generateCheckableContactList() {
        List<Contact> contacts = RealmManager.queryAllContacts(RealmManager.getInstance());
        mContactList = new ArrayList<>();
        for (int index = 0; index < contacts.size(); index++) {
            mContactList.add(new CheckableContact(contacts.get(index)));
        }
    }

    /**
     * Counts the checked entries on each call. For example, 2 checked out of 5 shows the
     * invite_contacts text followed by "(2/5)".
     */
    private void setInviteTitleTextView() {
        int selected = 0;
        for (CheckableContact checkableContact : mContactList){
            if (checkableContact.checked) {
                selected ++;
            }
        }
        mTitleTextView.setText(getString(R.string.invite_contacts) + "(" + String.valueOf(selected) + "/" + String.valueOf(mContactList.size()) + ")");
    }

    public class ContactChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_call_contact_choose_item, parent, false);
            return new ContactChooseHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ContactChooseHolder contactChooseHolder = (ContactChooseHolder) holder;

            final CheckableContact contact = mContactList.get(position);

            contactChooseHolder.avatarView.load(null, contact.realmContact.getName());
            contactChooseHolder.nameTextView.setText(contact.realmContact.getName());
            // The checkbox is set from the model on every bind, so a recycled holder never shows
            // another row's state.
            contactChooseHolder.checkBox.setChecked(contact.checked);

            contactChooseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contact.checked = !contact.checked;
                    contactChooseHolder.checkBox.setChecked(contact.checked);
                    setInviteTitleTextView();
                    // Checking a row enables start right away. Unchecking scans the list and
                    // disables start only if nothing stays checked. For example, with two checked,
                    // unchecking one finds the other and start stays enabled.
                    if (contact.checked && !mStartMultiCallTextView.isEnabled()) {
                        mStartMultiCallTextView.setEnabled(true);
                    } else if (!contact.checked && mStartMultiCallTextView.isEnabled()) {
                        boolean canCall = false;
                        for (int index = 0; index < mContactList.size(); index++) {
                            if (mContactList.get(index).checked) {
                                canCall = true;
                                break;
                            }
                        }
                        mStartMultiCallTextView.setEnabled(canCall);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mContactList.size();
        }

        class ContactChooseHolder extends RecyclerView.ViewHolder {
            public CheckBox checkBox;
            public AvatarView avatarView;
            public TextView nameTextView;

            public ContactChooseHolder(View itemView) {
                super(itemView);

                checkBox = itemView.findViewById(R.id.check_box);
                avatarView = itemView.findViewById(R.id.avatar_view);
                nameTextView = itemView.findViewById(R.id.name_text_view);
            }
        }
    }

    private class CheckableContact {
        Contact realmContact;
        /**
         * Boxed Boolean, set to false in the constructor so the unboxing reads in this class never
         * meet null.
         */
        Boolean checked;

        public CheckableContact(Contact contact) {
            realmContact = contact;
            checked = false;
        }
    }
}
