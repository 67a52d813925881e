/*
 * Gives screens one shared toolbar layout: onCreate installs the base layout, and each subclass's
 * later setContentView call inflates its own layout into that layout's container. Subclasses must
 * call super.onCreate first, since the container is only looked up then.
 */
package com.zenrimex.juscalling.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.juscalling.R;

public abstract class BaseActivity extends AppCompatActivity {
    private FrameLayout mContainerLayout;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mToolbar = findViewById(R.id.base_toolbar);


    }

    @Override
    public void setContentView(int layoutResId) {
        // Only the base layout id replaces the window content; the container is emptied here.
        if (R.layout.activity_base == layoutResId) {
            super.setContentView(R.layout.activity_base);
            mContainerLayout = findViewById(R.id.layout_container);
            mContainerLayout.removeAllViews();

        } else {
            // Inflated with no parent, so the root element's layout params from the XML are not
            // applied.
            View customView = LayoutInflater.from(this).inflate(layoutResId, null);
            mContainerLayout.addView(customView);
            // Runs after the view is added so subclasses can adjust the toolbar.
            setActionBar();
        }
    }

    public abstract void setActionBar();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
