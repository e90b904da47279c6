/*
 * Resets a forgotten password using the mobile number, an SMS code and the new password entered
 * twice. The get-code button follows the same flow as code login: validate the number, request a
 * code, disable the button, and count down through a TimerThread that feeds handler. timerGetToken
 * ends the countdown by pausing the thread and re-enabling the button. Confirm runs checkParams
 * and then losePass; on success the number is saved for prefill and the password login screen
 * replaces this one.
 */
package com.renlera.track.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import java.util.HashMap;

public class LosePassActivity extends BaseActivity {

    @BindView(R.id.losepass_mobile)
    ClearableEditText losepassMobile;
    @BindView(R.id.losepass_password)
    ClearableEditText losepassPassword;
    @BindView(R.id.losepass_token)
    ClearableEditText losepassToken;
    @BindView(R.id.losepass_get_code)
    Button losepassGetCode;
    @BindView(R.id.losepass_password_again)
    ClearableEditText losepassPasswordAgain;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * message_what tags timer ticks for handler, sleep_time is given to TimerThread at creation,
     * and times holds the next value shown on the get-code button.
     */
    private final int message_what = 1;
    private TimerThread timerThread;
    private final int sleep_time = 1000;
    private int times = 60;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_losepass);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("忘记密码");
        // Prefills the number last saved by any login or reset flow.
        losepassMobile.setText(sharedPref.getString("login_mobile"));
    }

    /**
     * Only the first failing check is toasted, in order: empty mobile, a length other than exactly
     * 11 characters, empty code, empty new password, empty repeat, then a mismatch. The comparison
     * is exact String.equals, so "abc123" against "Abc123" fails with wrong_two_password.
     */
    private boolean checkParams() {
        boolean flag = false;
        if (TextUtils.isEmpty(losepassMobile.getText())) {
            showToast(R.string.null_mobile);
        } else if (losepassMobile.getText().toString().length() != 11) {
            showToast(R.string.wrong_mobile);
        } else if (TextUtils.isEmpty(losepassToken.getText())) {
            showToast(R.string.null_token);
        } else if (TextUtils.isEmpty(losepassPassword.getText())) {
            showToast(R.string.null_new_password);
        } else if (TextUtils.isEmpty(losepassPasswordAgain.getText())) {
            showToast(R.string.null_again_password);
        } else if (!losepassPassword.getText().toString().equals(losepassPasswordAgain.getText().toString())) {
            showToast(R.string.wrong_two_password);
        } else {
            flag = true;
        }
        return flag;
    }

    @OnClick({R.id.toolbar_back, R.id.losepass_confirm, R.id.losepass_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.losepass_confirm:
                if (checkParams()) {
                    losePass();
                }
                break;
            case R.id.losepass_get_code:
                // Validates the number the same way checkParams does, but without requiring a
                // code, password or repeat.
                if (TextUtils.isEmpty(losepassMobile.getText())) {
                    showToast(R.string.null_mobile);
                } else if (losepassMobile.getText().toString().length() != 11) {
                    showToast(R.string.wrong_mobile);
                } else {
                    requestToken(losepassMobile.getText().toString());
                    // Creates and starts the thread on the first request and resumes it
                    // afterwards, so repeated countdowns reuse one thread.
                    if (timerThread == null) {
                        timerThread = new TimerThread(handler, message_what, sleep_time);
                        timerThread.start();
                    } else {
                        timerThread.resumeThread();
                    }
                    // Stays disabled until timerGetToken finishes the countdown.
                    losepassGetCode.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Sends both password fields even though checkParams has already confirmed they match.
     */
    private void losePass() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user.username", losepassMobile.getText().toString());
        params.put("code", losepassToken.getText().toString());
        params.put("user.password", losepassPassword.getText().toString());
        params.put("user.confirmPassword", losepassPasswordAgain.getText().toString());
        getData("https://api.track-service.example/forget-password/reset.json", params, new ResponseCallBack(LosePassActivity.this) {
            @Override
            public void onSuccessResponse(Object model, String resultCode, String resultMsg) {
                showToast(resultMsg);
                // Saving the number lets LoginActivity prefill it when it opens next, since this
                // activity finishes right after.
                sharedPref.setString("login_mobile", losepassMobile.getText().toString());
                goToActivity(LoginActivity.class);
                finish();
            }

            @Override
            public void onFailResponse(String resultCode, String resultMsg) {
                showToast(resultMsg);
            }
        });
    }

    /**
     * Sends the same code request as code login and toasts the server's message on either outcome.
     */
    private void requestToken(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("captcha.mobile", mobile);
        params.put("captcha.type", "login");
        getData("https://api.track-service.example/captcha/send.json", params, new ResponseCallBack(LosePassActivity.this) {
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
            // Ignores messages whose what differs from message_what.
            if (msg.what == message_what) {
                timerGetToken();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the count and then decrements it, from 60 down to 1. When times reaches 0 the label is
     * restored, the thread is paused, times is reset to 60 and the button is enabled again.
     */
    private void timerGetToken() {
        if (times > 0) {
            losepassGetCode.setText("重新获取" + times--);
        } else {
            losepassGetCode.setText(R.string.get_code);
            timerThread.pauseThread();
            times = 60;
            losepassGetCode.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Pauses and clears the timer before handing over to the base class's onDestroy.
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread = null;
        }
        super.onDestroy();
    }
}
