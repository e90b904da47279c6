/*
 * Signs a user in with a mobile number and password. Typing in either field runs refreshButton,
 * which enables the confirm button. A confirm click first runs checkParams, then loginUser posts
 * the credentials. On success the token and user info are stored in sharedPref and MainActivity
 * opens. The toolbar's right button and the code-login and lost-password links each open another
 * screen and finish this one, so those flows replace this screen instead of stacking on top of it.
 */
package com.renlera.track.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ClearableEditText;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.LoginModel;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.login_mobile)
    ClearableEditText loginMobile;
    @BindView(R.id.login_password)
    ClearableEditText loginPassword;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_login);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText(R.string.login);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText(R.string.register);

        // Prefills the number saved by the last successful login, code login or password reset,
        // since all three write the same login_mobile key.
        loginMobile.setText(sharedPref.getString("login_mobile"));

    }

    @Override
    protected void addViewListener() {
        super.addViewListener();
        // One watcher is shared by both fields, so an edit to either one re-evaluates the button
        // against the current text of both.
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
        loginMobile.addTextChangedListener(textWatcher);
        loginPassword.addTextChangedListener(textWatcher);
    }

    /**
     * Enables confirm only while both fields contain text; a filled mobile with an empty password
     * keeps it disabled. It checks presence only and leaves the length rule to checkParams.
     */
    private void refreshButton() {
        if (!TextUtils.isEmpty(loginMobile.getText()) && !TextUtils.isEmpty(loginPassword.getText())) {
            loginConfirm.setEnabled(true);
        } else {
            loginConfirm.setEnabled(false);
        }
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_btn, R.id.login_code, R.id.login_confirm, R.id.lose_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_right_btn:
                goToActivity(RegisterActivity.class);
                finish();
                break;
            case R.id.login_code:
                goToActivity(LoginCodeActivity.class);
                finish();
                break;
            case R.id.login_confirm:
                if (checkParams()) {
                    loginUser();
                }
                break;
            case R.id.lose_password:
                goToActivity(LosePassActivity.class);
                finish();
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first problem is toasted: empty mobile, then a
     * length other than exactly 11 characters (a 10-digit number fails here), then empty password.
     * Only the character count is checked, not whether the characters are digits.
     */
    private boolean checkParams() {
        boolean flag = false;
        if (TextUtils.isEmpty(loginMobile.getText())) {
            showToast(R.string.null_mobile);
        } else if (loginMobile.getText().toString().length() != 11) {
            showToast(R.string.wrong_mobile);
        } else if (TextUtils.isEmpty(loginPassword.getText())) {
            showToast(R.string.null_password);
        } else {
            flag = true;
        }
        return flag;
    }

    private void loginUser() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("user.username", loginMobile.getText().toString());
        params.put("user.password", loginPassword.getText().toString());
        // The client id is added only when sharedPref holds a non-empty value; TextUtils.isEmpty
        // treats null as empty, so a missing value simply omits the key.
        if (!TextUtils.isEmpty(sharedPref.getString("gt_clientid"))) {
            params.put("user.clientId", sharedPref.getString("gt_clientid"));
        }
        getData("https://api.track-service.example/user/login.json", params, new ResponseCallBack<LoginModel>(LoginActivity.this, true) {
            @Override
            public void onSuccessResponse(LoginModel loginModel, String resultCode, String resultMsg) {
                // Clears the loading indicator shown at the start of loginUser; the failure branch
                // does the same, so it is cleared on either outcome.
                dismissLoading();
                // The mobile is stored so the login screens and password reset can prefill it. The
                // token and user object are then saved through setJsonInfo before MainActivity
                // opens and this screen finishes.
                sharedPref.setString("login_mobile", loginMobile.getText().toString());
                sharedPref.setJsonInfo("user_token", loginModel.accessToken);
                sharedPref.setJsonInfo("user_info", loginModel.user);
                goToActivity(MainActivity.class);
                finish();
            }

            @Override
            public void onFailResponse(String resultCode, String resultMsg) {
                // The server's message is toasted and the fields keep their text, so the user can
                // correct them and retry.
                dismissLoading();
                showToast(resultMsg);
            }
        });
    }
}
