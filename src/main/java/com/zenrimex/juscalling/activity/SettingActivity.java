/*
 * Shows a group of radio buttons whose tags hold the size values. It checks the button whose tag
 * matches the saved value, then writes the tag of each newly checked button back under the same
 * key.
 */
package com.zenrimex.juscalling.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrimex.juscalling.R;

/**
 * Edits the conference request video size that ConferenceActivity passes to requestVideo; the
 * value is kept as a string in the default shared preferences, "3" when none is saved.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final String key = getString(R.string.cloud_setting_key_conference_request_video_size);
        final RadioGroup group = findViewById(R.id.video_size_group);
        // findViewWithTag matches by equals, so a saved value that no button carries leaves
        // nothing checked; hence the null check.
        RadioButton current = group.findViewWithTag(pref.getString(key, "3"));
        if (current != null) {
            current.setChecked(true);
        }
        // The listener is registered only after the initial check, so restoring the saved choice
        // does not write it back.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The tag is cast to String, so every button in the group needs a String tag;
                // apply saves without blocking the UI thread.
                pref.edit().putString(key, (String) group.findViewById(checkedId).getTag()).apply();
            }
        });
    }

    @Override
    public void setActionBar() {
        setSupportActionBar(getToolbar());
        setTitle(R.string.setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
