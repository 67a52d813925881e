/*
 * Signs the user in with a phone number and an MD5-hashed password through an HTTP "/login"
 * request. A reply that carries an access token sets up JCManager with the returned server address
 * and app key. Then the cloud client login starts. That outcome arrives later as a LOGIN JCEvent,
 * which either opens the main activity or clears the saved server key. The progress dialog stays
 * up across both steps and is closed on every outcome. Saved credentials allow an automatic
 * attempt on start.
 */
package com.zenrimex.juscalling.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrimex.juscalling.JCWrapper.JCEvent.JCEvent;
import com.zenrimex.juscalling.JCWrapper.JCEvent.JCLoginEvent;
import com.zenrimex.juscalling.JCWrapper.JCManager;
import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.common.SharedPreferencesUtils;
import com.zenrimex.juscalling.http.HttpCallback;
import com.zenrimex.juscalling.http.HttpManager;
import com.zenrimex.juscalling.http.httpParam.BaseRequestParam;
import com.zenrimex.juscalling.http.model.RequestResultModel;
import com.zenrimex.juscalling.tools.ToastUtil;
import com.zenrimex.juscalling.tools.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mPhoneEditText;

    private EditText mPasswordEditText;

    /**
     * Created anew by each login call. removeDialog sets it back to null once it is dismissed.
     */
    private ProgressDialog mLoginProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);


        mPhoneEditText = findViewById(R.id.phone);
        mPasswordEditText = findViewById(R.id.password);

        // Registration must happen before autoLogin. Otherwise the LOGIN event from an immediate
        // attempt could arrive with no subscriber.
        EventBus.getDefault().register(this);

        autoLogin();
    }

    /**
     * Fills the phone field from the last saved user. It logs in only if a password was also
     * saved. That saved value is the already-hashed string stored by login, so it is passed on
     * without hashing again.
     */
    private void autoLogin() {
        String phoneNumber = SharedPreferencesUtils.getLastUserId(this);
        String password = SharedPreferencesUtils.getLastPassword(this);

        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneEditText.setText(phoneNumber);
            if (!TextUtils.isEmpty(password)) {
                login(phoneNumber, password);
            }
        }
    }

    @Subscribe
    public void onEvent(JCEvent event) {
        switch (event.getEventType()) {
            // Comes from the client.login call in onSuccess. It decides whether the user reaches
            // the main screen.
            case LOGIN:
                JCLoginEvent accountEvent = (JCLoginEvent) event;
                if (accountEvent.result) {
                    startActivity(new Intent(this, QinQingPhoneMainActivity.class));
                    finish();
                } else {
                    // Clearing the saved server address and key here means a failed cloud login
                    // does not leave stale server data behind.
                    SharedPreferencesUtils.saveLastServerKey(this, "", "");
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.login_failed));
                }

                removeDialog();

                break;
        }
    }


    /**
     * The view id is not checked, so any click routed to this listener validates the fields and
     * tries to log in.
     */
    @Override
    public void onClick(View v) {
        String userId = mPhoneEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, R.string.phone_number_input_should_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_input_should_not_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The hash goes to the server, and login saves this hashed form. autoLogin later passes
        // that same form back.
        login(userId, com.zenrimex.juscalling.tools.Utils.getMD5(password));
    }

    private void removeDialog() {
        if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing()) {
            mLoginProgressDialog.dismiss();
            mLoginProgressDialog = null;
        }
    }

    private void login(String phoneNumber, final String password) {
        mLoginProgressDialog = new ProgressDialog(this);
        mLoginProgressDialog.setMessage("正在登录, 请稍候...");
        mLoginProgressDialog.setTitle("提示");
        mLoginProgressDialog.show();

        BaseRequestParam baseRequestParam = new BaseRequestParam();
        baseRequestParam.put("phone", phoneNumber);
        baseRequestParam.put("password", password);
        // Fixed grant type sent with every login request, next to the phone and the hashed
        // password.
        baseRequestParam.put("grant_type", "password");

        HttpManager.startPostRequest(this, "/login", baseRequestParam, new HttpCallback() {

            @Override
            public void onSuccess(RequestResultModel result) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());

                        String appKey = jsonObject.optString("appKey");
                        String serverAddress = jsonObject.optString("cloudAddress");
                        String accessToken = jsonObject.optString("access_token");

                        // An empty cloud address ends the attempt before anything is saved or
                        // initialized.
                        if (TextUtils.isEmpty(serverAddress)) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.login_address_null));
                            removeDialog();
                            return;
                        }

                        // Order matters. The server key is saved, JCManager is initialized and its
                        // phone is set before client.login runs. The dialog stays open until the
                        // LOGIN event arrives.
                        if (!TextUtils.isEmpty(accessToken)) {
                            SharedPreferencesUtils.saveLastServerKey(LoginActivity.this, serverAddress, appKey);
                            JCManager.getInstance().initialize(getApplicationContext(), serverAddress, appKey);
                            JCManager.getInstance().setPhone(phoneNumber);
                            SharedPreferencesUtils.saveLastLogined(LoginActivity.this, phoneNumber, password);
                            // The cloud account uses an id derived from the phone and the fixed
                            // JCManager.CLOUD_PASSWORD, not the user's password.
                            JCManager.getInstance().client.login(Utils.getAppUserId(phoneNumber), JCManager.CLOUD_PASSWORD);
                        } else {
                            removeDialog();
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.login_failed));
                        }
                    } catch (JSONException e) {
                        removeDialog();
                        e.printStackTrace();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.login_can_not_connect));
                    }
                } else {
                    removeDialog();
                    // A rejected login clears the saved password but keeps the phone. For example,
                    // after a wrong password the next start fills in the number but skips the
                    // automatic login.
                    SharedPreferencesUtils.saveLastLogined(LoginActivity.this, phoneNumber, "");
                    ToastUtil.showToast(getApplicationContext(), "" + result.getMsg());
                }
            }

            @Override
            public void onFailed(Exception exception) {
                removeDialog();
                ToastUtil.showToast(getApplicationContext(), "服务器异常, 登录失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses a dialog that is still showing, for example when the activity closes before
        // any reply arrives.
        removeDialog();
    }
}
