/*
 * Shows a form for adding a contact or editing one, and saves the result to the local Realm store.
 * The original name and number come from the intent extras. They fill the fields and set the
 * title. On save they are compared with the edited values to pick the store operation and the
 * result code. The activity is registered on the EventBus from onCreate to onDestroy, and a LOGOUT
 * event closes it. modifyContact posts the same data to the server and finishes only when the
 * server reports success.
 */
package com.zenrimex.juscalling.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.http.HttpCallback;
import com.zenrimex.juscalling.http.HttpManager;
import com.zenrimex.juscalling.http.httpParam.BaseRequestParam;
import com.zenrimex.juscalling.http.model.RequestResultModel;
import com.zenrimex.juscalling.realm.RealmManager;
import com.zenrimex.juscalling.tools.ToastUtil;
import com.zenrimex.juscalling.tools.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditContactActivity extends Activity implements View.OnClickListener {
    /**
     * A missing or empty phone extra puts the screen in add mode. onCreate, onClick and
     * modifyContact all test the original number this way.
     */
    public static final String EXTRA_NAME = "extraName";
    public static final String EXTRA_PHONE = "extraPhone";
    private EditText mPhoneEditText;
    private EditText mNameEditText;
    private TextView mSaveTextView;
    private TextView mCancelTextView;
    /**
     * Holds the values the screen opened with. They stay unchanged while the user types, so save
     * and modifyContact can tell add from edit and detect whether anything changed.
     */
    private String mPhoneNumber;
    private String mName;
    private TextView mTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        EventBus.getDefault().register(this);


        mPhoneEditText = this.findViewById(R.id.phone_edit_text);
        mNameEditText = this.findViewById(R.id.name_edit_text);
        mSaveTextView = this.findViewById(R.id.save);
        mCancelTextView = this.findViewById(R.id.cancel);
        mSaveTextView.setOnClickListener(EditContactActivity.this);
        mCancelTextView.setOnClickListener(EditContactActivity.this);

        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE);
        mName = getIntent().getStringExtra(EXTRA_NAME);

        mPhoneEditText.setText(mPhoneNumber);
        mNameEditText.setText(mName);

        mTitleTextView = findViewById(R.id.title_text_view);
        // For example, opening with no phone extra shows the add_contacts title, and opening with
        // "123" shows the edit title.
        mTitleTextView.setText(TextUtils.isEmpty(mPhoneNumber)? R.string.add_contacts : R.string.edit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        switch (event.getEventType()) {
            case LOGOUT:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                String phoneNumber = mPhoneEditText.getText().toString();
                String name = mNameEditText.getText().toString();
                // TextUtils.isEmpty checks only for null or zero length, so text made of spaces
                // passes this check.
                if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.input_should_not_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Unchanged values finish with RESULT_CANCELED so the caller can skip a refresh.
                // The other two branches write to Realm and return RESULT_OK.
                if (TextUtils.equals(phoneNumber, mPhoneNumber) && TextUtils.equals(name, mName)) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else if (TextUtils.equals(phoneNumber, mPhoneNumber) && !TextUtils.equals(name, mName)) {
                    // Only the name changed. The contact is written under a freshly generated id,
                    // and nothing is removed first.
                    RealmManager.insertOrUpdateContact(name, phoneNumber, "" + RealmManager.genContactId(RealmManager.getInstance()));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    RealmManager.removeContacts(mPhoneNumber);
                    RealmManager.insertOrUpdateContact(name, phoneNumber, "" + RealmManager.genContactId(RealmManager.getInstance()));
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Picks the endpoint by mode. Adding posts to the collection path and includes the caller's
     * own phone, derived from the client user id. Editing appends the stored id of the contact
     * found under the original number.
     */
    private void modifyContact(String name, String phoneNumber) {
        String path;
        BaseRequestParam baseRequestParam = new BaseRequestParam();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            path = "/wasu/family_call/contact";
            baseRequestParam.put("username", name);
            baseRequestParam.put("contactPhone", phoneNumber);

            baseRequestParam.put("userPhone", com.zenrimex.juscalling.tools.Utils.getPhoneNumber(JCManager.getInstance().client.getUserId()));
        } else {
            path = "/wasu/family_call/contact/" + RealmManager.queryContactByPhoneNumber(mPhoneNumber).getId();
            baseRequestParam.put("username", name);
            baseRequestParam.put("contactPhone", phoneNumber);
        }
        HttpManager.startPostRequest(this, path, baseRequestParam, new HttpCallback() {
            @Override
            public void onSuccess(RequestResultModel result) {
                if (result.isSuccess()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // A message from the server takes priority and ends the handler. Otherwise a
                    // generic add-failed or edit-failed text is chosen by mode.
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        ToastUtil.showToast(EditContactActivity.this, result.getMsg());
                        return;
                    }
                    if (TextUtils.isEmpty(mPhoneNumber)) {
                        ToastUtil.showToast(EditContactActivity.this, R.string.add_contact_failed);
                    } else {
                        ToastUtil.showToast(EditContactActivity.this, R.string.edit_contact_failed);
                    }
                }
            }

            @Override
            public void onFailed(Exception exception) {
                // A transport failure shows the same mode-specific text and keeps the screen open,
                // so the user can retry.
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    ToastUtil.showToast(EditContactActivity.this, R.string.add_contact_failed);
                } else {
                    ToastUtil.showToast(EditContactActivity.this, R.string.edit_contact_failed);
                }
            }
        });
    }
}
