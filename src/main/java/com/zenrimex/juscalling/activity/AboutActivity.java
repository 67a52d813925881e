package com.zenrimex.juscalling.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.tools.Utils;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    TextView aboutCopyright;
    TextView versionName;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // BaseActivity inflates this layout into its shared container and then calls setActionBar,
        // which hides the toolbar here.
        setContentView(R.layout.activity_about);

        aboutCopyright = findViewById(R.id.about_copyright);
        versionName = findViewById(R.id.about_version_name);
        back = findViewById(R.id.about_back);
        aboutCopyright.setText(String.format(getString(R.string.copyright),Calendar.getInstance().get(Calendar.YEAR)));
        versionName.setText("Version " + Utils.getAppVersionName(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setActionBar() {
        // Hidden because this layout supplies its own back image.
        getToolbar().setVisibility(View.GONE);
    }
}
