/*
 * Lets the user turn the device's shield-cutoff setting on or off with a toggle, behind a password
 * prompt. initView sets the toggle from getShieldCutoff, with "1" meaning checked, and at once
 * shows the password dialog. Cancelling the dialog leaves the screen, and a rejected password
 * toasts the reason and asks again. A toggle flipped by the user sends the matching open or close
 * label as the control type, and a failed request flips the toggle back.
 */
package com.renlera.track.activity;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.EditSingleLineDialog;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.User;

import java.util.HashMap;

/**
 * 屏蔽关闭熄火
 */

public class OffFireActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toggleButton)
    ToggleButton toggleButton;
    private DeviceModel model;
    private AccessToken accessToken;
    private User user;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_offfire);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("屏蔽熄火");
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        user = sharedPref.getJsonInfo("user_info", User.class);
        // "1".equals(...) also copes with a null value, so null or any other value leaves the
        // toggle unchecked.
        toggleButton.setChecked("1".equals(model.getShieldCutoff()));
        // The password prompt appears every time this screen opens, before the toggle is meant to
        // be used.
        showPassDialog();
    }

    private void showPassDialog() {
        EditSingleLineDialog mDialog = new EditSingleLineDialog(this, "请输入密码", "请输入密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, new EditSingleLineDialog.OnOperaClickedListener() {
            @Override
            public void onNullInputNotice() {
                showToast("请输入密码");
            }

            @Override
            public void operaClickedListener(String password, boolean confirmed) {
                if (confirmed) {
                    checkPassWord(password);
                } else {
                    // Cancelling the prompt backs out of the screen, so the toggle cannot be used
                    // without a password entry.
                    onBackPressed();
                }
            }
        });
        mDialog.show();
    }

    @Override
    protected void addViewListener() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made in code, such as the revert in onFailResponse, also fire
                // this listener, but isPressed is false then. Without this check, a revert would
                // send another control request.
                if (buttonView.isPressed()) {
                    uploadDeviceControl(isChecked ? "打开屏蔽熄火" : "关闭屏蔽熄火");
                }
            }
        };
        //绑定事件
        toggleButton.setOnCheckedChangeListener(listener);
    }


    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        onBackPressed();
    }

    void checkPassWord(String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken.accessToken);
        map.put("user.password", password);
        String url = "https://api.tracker.example/device/pass.json";
        postData(url, map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String resultcode, String reason) {

            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
                // After a rejected password the prompt reopens, so the user retries until the
                // server accepts a password or they cancel.
                showPassDialog();
            }
        });
    }

    void uploadDeviceControl(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.deviceId + "");
        map.put("accessToken", accessToken.accessToken);
        map.put("controlType", type);
        String url = "https://api.tracker.example/device/control.json";
        postData(url, map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String resultcode, String reason) {
                showToast(reason);
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
                // The toggle had already changed before the request was sent. Flipping it back on
                // failure makes the screen show the state again that was in place before the tap.
                toggleButton.setChecked(!toggleButton.isChecked());
            }
        });
    }
}
