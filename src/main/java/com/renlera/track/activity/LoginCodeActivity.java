/*
 * Signs a user in with a mobile number and an SMS code. The get-code button validates the number,
 * asks the server to send a code, then disables itself while a TimerThread posts ticks to handler.
 * timerGetToken counts the button label down and re-enables the button when the count runs out.
 * Confirm runs checkParams and then loginUser, which stores the token and user info the same way
 * password login does. The timer thread is created once and then paused and resumed; onDestroy
 * pauses it and drops the reference.
 */
package com.renlera.track.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.utils.TimerThread;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ClearableEditText;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.LoginModel;

import java.util.HashMap;

public class LoginCodeActivity extends BaseActivity {

    @BindView(R.id.login_code_mobile)
    ClearableEditText loginCodeMobile;
    @BindView(R.id.login_code_token)
    ClearableEditText loginCodeToken;
    @BindView(R.id.login_get_code)
    Button loginGetCode;
    @BindView(R.id.login_code_confirm)
    Button loginConfirm;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;

    /**
     * Tags the tick messages; handleMessage ignores messages with any other what value.
     */
    private final int message_what = 1;
    private TimerThread timerThread;
    /**
     * Passed to TimerThread together with the handler and message_what when the thread is created.
     */
    private final int sleep_time = 1000;
    /**
     * The countdown value shown next on the button; it starts at 60 and is reset to 60 after each
     * run.
     */
    private int times = 60;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_logincode);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText(R.string.login);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText(R.string.register);
        loginCodeMobile.setText(sharedPref.getString("login_mobile"));
    }

    @Override
    protected void addViewListener() {
        super.addViewListener();
        // Shared by both fields, so editing either one re-checks both before the confirm button is
        // enabled.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        loginCodeMobile.addTextChangedListener(textWatcher);
        loginCodeToken.addTextChangedListener(textWatcher);
    }

    /**
     * Confirm is enabled only while both mobile and code contain text; content rules are left to
     * checkParams.
     */
    private void refreshButton() {
        if (!TextUtils.isEmpty(loginCodeMobile.getText()) && !TextUtils.isEmpty(loginCodeToken.getText())) {
            loginConfirm.setEnabled(true);
        } else {
            loginConfirm.setEnabled(false);
        }
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_btn, R.id.login_pass, R.id.login_code_confirm, R.id.login_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_right_btn:
                goToActivity(RegisterActivity.class);
                finish();
                break;
            case R.id.login_pass:
                goToActivity(LoginActivity.class);
                finish();
                break;
            case R.id.login_code_confirm:
                if (checkParams()) {
                    loginUser();
                }
                break;
            // Repeats the mobile checks from checkParams but not the code check, since the code is
            // what is being requested here.
            case R.id.login_get_code:
                if (TextUtils.isEmpty(loginCodeMobile.getText())) {
                    showToast(R.string.null_mobile);
                } else if (loginCodeMobile.getText().toString().length() != 11) {
                    showToast(R.string.wrong_mobile);
                } else {
                    // The send request goes out and the countdown starts at once, without waiting
                    // for the server's reply.
                    requestToken(loginCodeMobile.getText().toString());
                    // The first click creates and starts the thread. Later clicks resume the same
                    // thread that timerGetToken paused, so one activity instance creates at most
                    // one thread.
                    if (timerThread == null) {
                        timerThread = new TimerThread(handler, message_what, sleep_time);
                        timerThread.start();
                    } else {
                        timerThread.resumeThread();
                    }
                    // Keeps the user from sending again until timerGetToken re-enables the button
                    // at the end of the countdown.
                    loginGetCode.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Unlike password login, no loading indicator is shown or dismissed around this request.
     */
    private void loginUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user.username", loginCodeMobile.getText().toString());
        params.put("code", loginCodeToken.getText().toString());
        if (!TextUtils.isEmpty(sharedPref.getString("gt_clientid"))) {
            params.put("user.clientId", sharedPref.getString("gt_clientid"));
        }
        getData("https://api.track-service.example/captcha/login.json", params, new ResponseCallBack<LoginModel>(LoginCodeActivity.this, true) {
            @Override
            public void onSuccessResponse(LoginModel loginModel, String resultCode, String resultMsg) {
                // Saves the number for prefill, then stores the token and user info the same way
                // password login does before MainActivity replaces this screen.
                sharedPref.setString("login_mobile", loginCodeMobile.getText().toString());
                sharedPref.setJsonInfo("user_token", loginModel.accessToken);
                sharedPref.setJsonInfo("user_info", loginModel.user);
                goToActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onFailResponse(String resultCode, String resultMsg) {
                showToast(resultMsg);
            }
        });
    }

    /**
     * Only the first failing check is toasted, in order: empty mobile, a length other than exactly
     * 11 characters, then an empty code.
     */
    private boolean checkParams() {
        boolean flag = false;
        if (TextUtils.isEmpty(loginCodeMobile.getText())) {
            showToast(R.string.null_mobile);
        } else if (loginCodeMobile.getText().toString().length() != 11) {
            showToast(R.string.wrong_mobile);
        } else if (TextUtils.isEmpty(loginCodeToken.getText())) {
            showToast(R.string.null_token);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Asks the server to text a code to the number with captcha.type set to login. The server's
     * message is toasted on both success and failure, and the response model is ignored.
     */
    private void requestToken(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("captcha.mobile", mobile);
        params.put("captcha.type", "login");
        getData("https://api.track-service.example/captcha/send.json", params, new ResponseCallBack(LoginCodeActivity.this) {
            @Override
            public void onSuccessResponse(Object model, String resultCode, String resultMsg) {
                showToast(resultMsg);
            }

            @Override
            public void onFailResponse(String resultCode, String resultMsg) {
                showToast(resultMsg);
            }
        });
    }

    // Receives the timer ticks that drive the resend countdown
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only ticks tagged with message_what advance the countdown; the message is then
            // passed on to the base Handler.
            if (msg.what == message_what) {
                timerGetToken();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the current count and then decrements it. Starting at 60, the first tick shows 60 and
     * the sixtieth shows 1. The next tick, with times at 0, restores the label, pauses the thread,
     * resets times to 60 and re-enables the button.
     */
    private void timerGetToken() {
        if (times > 0) {
            loginGetCode.setText("重新获取" + times--);
        } else {
            loginGetCode.setText(R.string.get_code);
            timerThread.pauseThread();
            times = 60;
            loginGetCode.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Pauses the timer with the same call timerGetToken uses to end a countdown, and clears
        // the reference, before the base class tears the activity down.
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread = null;
        }
        super.onDestroy();
    }
}
