/*
 * Runs the sign-up screen, where the user enters a mobile number, an SMS code and a password and
 * accepts the agreement. A shared TextWatcher enables the confirm button only while all three
 * fields are non-empty, and checkParams repeats those checks plus the agreement before
 * registerUser sends the signup request. Requesting a code starts or resumes a TimerThread that
 * delivers messages to the handler, which counts the get-code button down from times and
 * re-enables it at zero. On success the mobile number is stored and the login screen replaces this
 * one.
 */
package com.renlera.track.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.utils.TimerThread;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ClearableEditText;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;

import java.util.HashMap;

/**
 * Describe：注册界面
 */
public class RegisterActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.register_mobile)
    ClearableEditText registerMobile;
    @BindView(R.id.register_token)
    ClearableEditText registerToken;
    @BindView(R.id.register_get_code)
    Button registerGetToken;
    @BindView(R.id.register_password)
    ClearableEditText registerPassword;
    @BindView(R.id.register_confirm)
    Button registerConfirm;
    @BindView(R.id.register_agree)
    CheckBox registerAgree;
    /**
     * Created on the first successful code request and reused afterwards; it is paused at the end
     * of each countdown and in onDestroy.
     */
    private TimerThread timerThread;

    /**
     * Message id the handler reacts to; it is passed to TimerThread together with the handler and
     * sleep_time.
     */
    private final int message_what = 1;
    private final int sleep_time = 1000;

    /**
     * Countdown value shown on the get-code button; reset to 60 once it reaches zero.
     */
    private int times = 60;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_register);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();

        toolbarTitle.setText(R.string.register);

    }

    @Override
    protected void addViewListener() {
        super.addViewListener();

        // One watcher serves all three fields, so editing any of them re-evaluates the confirm
        // button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        registerMobile.addTextChangedListener(textWatcher);
        registerToken.addTextChangedListener(textWatcher);
        registerPassword.addTextChangedListener(textWatcher);
    }

    private void refreshButton() {
        if (TextUtils.isEmpty(registerMobile.getText()) ||
                TextUtils.isEmpty(registerToken.getText()) ||
                TextUtils.isEmpty(registerPassword.getText()))
            registerConfirm.setEnabled(false);
        else registerConfirm.setEnabled(true);
    }

    @OnClick({R.id.toolbar_back, R.id.register_confirm, R.id.register_get_code, R.id.register_agreement})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.register_confirm:
                if (checkParams())
                    registerUser();
                break;
            case R.id.register_get_code:
                if (TextUtils.isEmpty(registerMobile.getText())) {
                    showToast(R.string.null_mobile);
                } else if (registerMobile.getText().toString().length() != 11) {
                    showToast(R.string.wrong_mobile);
                } else
                    requestToken(registerMobile.getText().toString());
                break;
            case R.id.register_agreement:
                Bundle bundle = new Bundle();
                bundle.putInt("title", R.string.app_agreement);
                bundle.putString("url", "http://api.tracker.example/info/agreement");
                goToActivity(WebActivity.class, bundle);
                break;
        }
    }

    private void registerUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user.username", registerMobile.getText().toString());
        params.put("code", registerToken.getText().toString());
        params.put("user.password", registerPassword.getText().toString());
        // The device's hardware serial from Build.SERIAL is sent as the user's device token.
        params.put("user.deviceToken", Build.SERIAL);

        getData("https://api.tracker.example/user/signup.json", params, new ResponseCallBack(this) {
            @Override
            public void onSuccessResponse(Object d, String code, String msg) {
                // The mobile number is saved under "login_mobile" in shared preferences before
                // LoginActivity opens, and finish removes this form from the back stack.
                sharedPref.setString("login_mobile", registerMobile.getText().toString());
                goToActivity(LoginActivity.class);
                finish();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    private boolean checkParams() {

        // Checks run in order and the first failure shows its toast and returns false; true is
        // returned only when every check passes, including the agreement checkbox.
        if (TextUtils.isEmpty(registerMobile.getText())) {
            showToast(R.string.null_mobile);
        } else if (registerMobile.getText().toString().length() != 11) {
            showToast(R.string.wrong_mobile);
        } else if (TextUtils.isEmpty(registerToken.getText())) {
            showToast(R.string.null_token);
        } else if (TextUtils.isEmpty(registerPassword.getText())) {
            showToast(R.string.null_token);
        } else if (!registerAgree.isChecked()) {
            showToast("请同意用户协议");
        } else
            return true;

        return false;
    }


    private void requestToken(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("captcha.mobile", mobile);
        params.put("captcha.type", "signup");
        getData("https://api.tracker.example/captcha/send.json", params, new ResponseCallBack(RegisterActivity.this) {
            @Override
            public void onSuccessResponse(Object d, String code, String msg) {
                showToast(msg);
                // The first successful request creates and starts the thread; later ones resume
                // the thread that the previous countdown paused, and the button stays disabled
                // until the countdown ends.
                if (timerThread == null) {
                    timerThread = new TimerThread(handler, message_what, sleep_time);
                    timerThread.start();
                } else {
                    timerThread.resumeThread();
                }
                registerGetToken.setEnabled(false);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Built on the main thread as a field initializer, so handleMessage runs there and may update
     * the button.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_what)
                timerGetToken();
            super.handleMessage(msg);
        }
    };

    private void timerGetToken() {
        if (times > 0) {
            // Post-decrement shows the current value first: ticks display 60, 59, down to 1, and
            // the 61st tick takes the else branch.
            registerGetToken.setText("重新获取" + times--);
        } else {
            registerGetToken.setText("重新获取");
            // Pauses rather than discards the thread so the next code request can resume it, and
            // resets times so that countdown starts again at 60.
            timerThread.pauseThread();
            times = 60;
            registerGetToken.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The thread is paused and the reference cleared before the activity is torn down; the
        // null check covers screens where no code was ever requested.
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread = null;
        }
        super.onDestroy();
    }
}
