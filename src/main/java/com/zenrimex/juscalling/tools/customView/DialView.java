/*
 * Phone dial pad: ten digit keys append to an input field, delete and clear keys edit it, and a
 * video call key fires a callback. Each edit made through the keys calls
 * DialViewListener.inputChange and the call key calls onCall, in both cases only when a listener
 * is set. The text is read with getNumber and can be reset or replaced from code.
 */
package com.zenrimex.juscalling.tools.customView;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrimex.juscalling.R;

import java.util.regex.Pattern;

public class DialView extends RelativeLayout implements View.OnClickListener {
    LinearLayout mDialPad0;
    LinearLayout mDialPad1;
    LinearLayout mDialPad2;
    LinearLayout mDialPad3;
    LinearLayout mDialPad4;
    LinearLayout mDialPad5;
    LinearLayout mDialPad6;
    LinearLayout mDialPad7;
    LinearLayout mDialPad8;
    LinearLayout mDialPad9;
    RelativeLayout mDialPadDelete;
    TextView mDialPadClear;
    AppCompatEditText mDialPadInput;
    RelativeLayout mKeyboardLayout;
    ImageView mOnVideoCallImageView;

    /**
     * Optional; while null, key presses still edit the field but notify no one.
     */
    private DialViewListener mDialViewListener;

    public void setDialViewListener(DialViewListener mDialViewListener) {
        this.mDialViewListener = mDialViewListener;
    }

    public DialView(Context context) {
        // Every constructor chains to the three-argument form, which inflates the layout and wires
        // each key to onClick.
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = inflate(context, R.layout.view_dial, this);
        mDialPad0 = view.findViewById(R.id.dialpad_0);
        mDialPad0.setOnClickListener(this);
        mDialPad1 = view.findViewById(R.id.dialpad_1);
        mDialPad1.setOnClickListener(this);
        mDialPad2 = view.findViewById(R.id.dialpad_2);
        mDialPad2.setOnClickListener(this);
        mDialPad3 = view.findViewById(R.id.dialpad_3);
        mDialPad3.setOnClickListener(this);
        mDialPad4 = view.findViewById(R.id.dialpad_4);
        mDialPad4.setOnClickListener(this);
        mDialPad5 = view.findViewById(R.id.dialpad_5);
        mDialPad5.setOnClickListener(this);
        mDialPad6 = view.findViewById(R.id.dialpad_6);
        mDialPad6.setOnClickListener(this);
        mDialPad7 = view.findViewById(R.id.dialpad_7);
        mDialPad7.setOnClickListener(this);
        mDialPad8 = view.findViewById(R.id.dialpad_8);
        mDialPad8.setOnClickListener(this);
        mDialPad9 = view.findViewById(R.id.dialpad_9);
        mDialPad9.setOnClickListener(this);
        mDialPadDelete = view.findViewById(R.id.dialpad_delete);
        mDialPadClear = view.findViewById(R.id.dialpad_clear);
        mDialPadClear.setOnClickListener(this);
        mDialPadDelete.setOnClickListener(this);
        mDialPadInput = view.findViewById(R.id.dialpad_txt);
        mKeyboardLayout = view.findViewById(R.id.keyboard_layout);
        // TYPE_NULL keeps the soft keyboard from opening, so the field changes only through the
        // pad keys or code.
        mDialPadInput.setInputType(InputType.TYPE_NULL);
        mOnVideoCallImageView = view.findViewById(R.id.video_call);
        mOnVideoCallImageView.setOnClickListener(this);
    }

    public String getNumber() {
        return mDialPadInput.getText().toString();
    }

    public void cleanDialViewInput() {
        mDialPadInput.setText("");
    }

    /**
     * Input that doesn't match is silently ignored. A null value throws.
     */
    public void setDialViewInput(String userInput) {
        // Accepts 1 to 15 letters or digits: "12345" is shown, while "123-45" or "" leave the
        // field unchanged. Like cleanDialViewInput, it does not notify the listener.
        if (Pattern.compile("[a-zA-Z0-9]{1,15}")
                .matcher(userInput)
                .matches()) {
            mDialPadInput.setText(userInput);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialpad_0 || id == R.id.dialpad_1 || id == R.id.dialpad_2 || id == R.id.dialpad_3 || id == R.id.dialpad_4 || id == R.id.dialpad_5 || id == R.id.dialpad_6 || id == R.id.dialpad_7 || id == R.id.dialpad_8 || id == R.id.dialpad_9) {
            // Each digit key is a ViewGroup whose first child is the TextView holding its digit,
            // and that text is appended.
            ViewGroup vg = (ViewGroup) view;
            TextView v = (TextView) vg.getChildAt(0);
            mDialPadInput.append(v.getText());
            if (mDialViewListener != null){
                mDialViewListener.inputChange();
            }
        } else if (id == R.id.dialpad_delete) {
            String number = mDialPadInput.getText().toString();
            // Removes the last character; on an empty field nothing changes, but the listener is
            // still notified.
            if (!TextUtils.isEmpty(number)) {
                mDialPadInput.setText(number.substring(0, number.length() - 1));
            }
            if (mDialViewListener != null){
                mDialViewListener.inputChange();
            }
        } else if (id == R.id.dialpad_clear) {
            mDialPadInput.setText("");
            if (mDialViewListener != null){
                mDialViewListener.inputChange();
            }
        } else if (id == R.id.video_call) {
            // The call key neither reads nor changes the number.
            if (mDialViewListener != null){
                mDialViewListener.onCall();
            }
        }
    }

    public void showView(boolean show){
        if (show){
            mKeyboardLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the keys but keeps their space in the layout.
            mKeyboardLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * inputChange follows each pad edit; onCall follows the video call key.
     */
    public interface DialViewListener {
        void inputChange();
        void onCall();
    }
}
