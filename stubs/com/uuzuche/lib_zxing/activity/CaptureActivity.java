// Stand-in for the zxing scanner library's CaptureActivity: no camera; it returns at once with the text
// that the system property "capture.result" gives as the scanned code (result_type 1 and
// result_string), or result_type 2 (code not readable) when the property is unset or empty.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {
    public static final String PROPERTY_RESULT = "capture.result";
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty(PROPERTY_RESULT, "");
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(code)) {
            bundle.putInt(RESULT_TYPE, RESULT_FAILED);
            bundle.putString(RESULT_STRING, "");
        } else {
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, code);
        }
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
