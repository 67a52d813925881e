/*
 * Shows a contact's title and phone number from the intent extras above a list with two actions,
 * edit and delete, between a 12 dp spacer header and a cancel footer. Picking an action returns
 * RESULT_OK with a "type" extra holding a ContactsTabFragment constant, so the caller decides what
 * to do next. Cancel goes through onBackPressed, so no result is set. The screen also closes on a
 * LOGOUT event.
 */
package com.zenrimex.juscalling.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.activity.Fragment.ContactsTabFragment;
import com.zenrimex.juscalling.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactInfoActivity extends Activity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
    private TextView mTitleTextView;
    private TextView mPhoneNumberTextView;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        mTitleTextView = findViewById(R.id.title_text_view);
        mPhoneNumberTextView = findViewById(R.id.phone_number_text_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        initWidget();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEvent(JCEvent event) {
        if (event.getEventType() == JCEvent.EventType.LOGOUT) {
            finish();
        }
    }

    /**
     * Each row holds the string resource id of its label; onItemClick later switches on that same
     * id, so labels and actions stay tied together.
     */
    private void initWidget(){
        List<TwoLines> data = new ArrayList<>();
        data.add(new TwoLines(R.string.edit_contact));
        data.add(new TwoLines(R.string.delete_contact));

        SettingsAdapter adapter = new SettingsAdapter(data);
        adapter.addHeaderView(createHeaderView());
        adapter.addFooterView(createFooterView());
        adapter.setOnItemClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        mTitleTextView.setText(title);

        mPhoneNumberTextView.setText(getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Row model; the adapter shows only lineRes1, and the one-argument constructor leaves lineRes2
     * at 0.
     */
    private class TwoLines {
        private int lineRes1;
        private int lineRes2;

        TwoLines(int res1, int res2) {
            this.lineRes1 = res1;
            this.lineRes2 = res2;
        }

        TwoLines(int res1) {
            this.lineRes1 = res1;
        }
    }

    class SettingsAdapter extends BaseQuickAdapter<TwoLines, BaseViewHolder> {

        SettingsAdapter(@Nullable List<TwoLines> data) {
            super(R.layout.row_item_info_settings, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TwoLines item) {
            // Every row is drawn with the same accent text colour.
            helper.setText(R.id.tv_item, item.lineRes1)
                    .setTextColor(R.id.tv_item, getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TwoLines item = (TwoLines) adapter.getItem(position);
        if (item == null) {
            return;
        }
        switch (item.lineRes1) {
            case R.string.edit_contact: {
                Intent intent = new Intent();
                // The chosen action is passed back as the "type" extra, and RESULT_OK tells the
                // caller to act on it.
                intent.putExtra("type", ContactsTabFragment.FINISH_TYPE_EDIT);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            case R.string.delete_contact: {
                Intent intent = new Intent();
                intent.putExtra("type", ContactsTabFragment.FINISH_TYPE_DELETE_ENSURE);
                setResult(RESULT_OK, intent);
                finish();
            }

            break;
        }
    }

    private View createHeaderView() {
        Space space = new Space(this);
        // The header is only a 12 dp vertical gap above the first row.
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 12)));
        return space;
    }

    private View createFooterView() {
        View view = View.inflate(this, R.layout.footer_contact_settings, null);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        // The cancel view gets a white background and uses this activity as its click listener.
        ViewCompat.setBackground(cancel, new ColorDrawable(Color.WHITE));
        return view;
    }
}
