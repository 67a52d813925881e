/*
 * Builds its whole content in code: a horizontal row, centered vertically, holding a spinner and
 * then the message text, which is given as a string resource.
 */
package com.zenrimex.juscalling.http;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrimex.juscalling.tools.Utils;

/**
 * Dialog with a spinner and a message, shown by HttpManager while a request runs.
 */
public class RequestProgressDialog extends AppCompatDialog {

    public RequestProgressDialog(Context context, int themeResId, int messageResId) {
        super(context, themeResId);
        // 16 dp converted to pixels, used on all four sides of the row and as the gap between the
        // spinner and the text.
        int padding = Utils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        // Left padding only, so the text sits beside the spinner with no extra space on its right.
        messageView.setPadding(padding, 0, 0, 0);
        messageView.setText(messageResId);
        layout.addView(messageView);
        setContentView(layout);
    }
}
