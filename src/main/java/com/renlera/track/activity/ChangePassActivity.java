/*
 * Changes the signed-in user's password. checkParams validates the three fields on the device,
 * then changePass posts the old and new password with the stored access token and closes the
 * screen on success. The confirmation field is only compared locally and is never sent. On failure
 * the screen stays open and the server message is shown as a toast.
 */
package com.renlera.track.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.utils.AppUtils;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ClearableEditText;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;

import java.util.HashMap;

public class ChangePassActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.changepass_old)
    ClearableEditText changepassOld;
    @BindView(R.id.changepass_new)
    ClearableEditText changepassNew;
    @BindView(R.id.changepass_again)
    ClearableEditText changepassAgain;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_changepass);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText(R.string.change_pass);
    }

    @OnClick({R.id.toolbar_back, R.id.changepass_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.changepass_confirm:
                if (checkParams()) {
                    // The keyboard is hidden only once validation passes, so it stays up while the
                    // user fixes input.
                    AppUtils.hideSoftInput(this, getCurrentFocus());
                    changePass();
                }
                break;
        }

    }

    /**
     * 修改密码
     */
    private void changePass() {
        HashMap<String, String> params = new HashMap<>();
        // The new password goes under the key user.password. The server message is toasted on both
        // paths, and only success finishes the activity.
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("oldPassword", changepassOld.getText().toString());
        params.put("user.password", changepassNew.getText().toString());
        postData("https://api.tracker.example/user/updatePassword.json", params,
                new ResponseCallBack(ChangePassActivity.this) {
                    @Override
                    public void onSuccessResponse(Object data, String code, String msg) {
                        showToast(msg);
                        ChangePassActivity.this.finish();
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * 验证输入
     */
    private boolean checkParams() {
        // Checks stop at the first failure, so only one toast appears. Old, new and repeat must
        // each be non-empty, then new and repeat must match exactly as text; nothing is trimmed,
        // so a trailing space makes them differ.
        if (TextUtils.isEmpty(changepassOld.getText())) {
            showToast(R.string.null_old_password);
            return false;
        }
        if (TextUtils.isEmpty(changepassNew.getText())) {
            showToast(R.string.null_new_password);
            return false;
        }
        if (TextUtils.isEmpty(changepassAgain.getText())) {
            showToast(R.string.null_again_password);
            return false;
        }
        if (!changepassNew.getText().toString().equals(changepassAgain.getText().toString())) {
            showToast(R.string.wrong_two_password);
            return false;
        }

        return true;
    }
}
