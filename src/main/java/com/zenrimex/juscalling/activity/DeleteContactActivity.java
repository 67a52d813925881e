/*
 * Asks the user to confirm deleting the contact whose name and phone number arrive as intent
 * extras. Delete removes the stored contact by phone number and returns RESULT_OK; cancel returns
 * RESULT_CANCELED. The screen also closes on a LOGOUT event.
 */
package com.zenrimex.juscalling.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.realm.RealmManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeleteContactActivity extends Activity implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mDeleteTextView;
    private TextView mCancelTextView;

    public static final String EXTRA_NAME = "extraName";
    public static final String EXTRA_PHONE = "extraPhone";
    private String mPhoneNumber;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_contact);

        EventBus.getDefault().register(this);

        mPhoneNumber = getIntent().getStringExtra(EXTRA_PHONE);
        mName = getIntent().getStringExtra(EXTRA_NAME);
        mTitleTextView = findViewById(R.id.title_text_view);
        mDeleteTextView = findViewById(R.id.delete);
        mCancelTextView = findViewById(R.id.cancel);

        mDeleteTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);

        // The contact's name is inserted into the formatted title string.
        mTitleTextView.setText(getString(R.string.title_delete_contact, mName));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete: {
                deleteContact();
            }
            break;
            case R.id.cancel: {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
        }
    }

    private void deleteContact() {
        // The contact is removed by phone number, not by name, before RESULT_OK is returned to the
        // caller.
        RealmManager.removeContacts(mPhoneNumber);
        setResult(RESULT_OK);
        finish();
    }


    @Subscribe
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGOUT) {
            finish();
        }
    }
}
