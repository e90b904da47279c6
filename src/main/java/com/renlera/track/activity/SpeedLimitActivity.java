/*
 * Shows one device's current speed limit and lets the user set a new one. initView reads the
 * DeviceModel from the extras, labels the device, then fetches the device from the server to
 * prefill the limit. Confirm checks the entry and posts it, and the screen closes on success.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.SpeedModel;

import java.util.HashMap;

public class SpeedLimitActivity extends BaseActivity {

    /**
     * Must be present in the intent extras; its deviceId keys both the lookup and the update.
     */
    private DeviceModel model;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.speedlimit_device)
    TextView speedDevice;
    @BindView(R.id.speedlimit_value)
    EditText speedValue;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_speedlimit);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("超速");
        Bundle bn = getIntent().getExtras();
        model = (DeviceModel) bn.getSerializable("intent_object");
        speedDevice.setText("设备号：" + model.name);

        //获取设备信息，查看限速值
        getDeviceView();
    }

    //获取设备信息
    private void getDeviceView() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.deviceId);
        postData("https://api.tracker.example/device/view.json", map, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel data, String code, String msg) {
                if (data != null) {
                    // A missing speed object and a value of 0 both leave the field empty, so 0 is
                    // read as no limit set. A real value is preselected so that typing replaces
                    // it.
                    if (data.getSpeed() != null && data.getSpeed().getVal() != 0) {
                        speedValue.setText(data.getSpeed().getVal() + "");
                        speedValue.setSelectAllOnFocus(true);
                    }
                }
            }

            // On failure the field stays empty and the user can still enter a limit.
            @Override
            public void onFailResponse(String code, String msg) {
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.btnConfirm})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                setSpeedLimit();
                break;
        }
    }

    //设置限速值
    private void setSpeedLimit() {
        String speed = speedValue.getText().toString();
        if (TextUtils.isEmpty(speed))
            showToast("请输入超速值");
        else {
            // more than 9 digits may not fit an int, and is no valid speed either
            int val = speed.length() > 9 ? 0 : Integer.valueOf(speed);
            // The accepted range is 10 to 300 inclusive. For example, 9 and 301 are rejected,
            // while 45 passes and the typed text, not the parsed int, is what gets sent.
            if (val < 10 || val > 300)
                showToast("无效的车速");
            else {
                HashMap<String, String> map = new HashMap<>();
                map.put("speedVal", speed);
                map.put("id", model.deviceId);
                map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
                // Success shows the server message and leaves through onBackPressed, the same path
                // as the toolbar back button. Failure shows the message and keeps the screen open.
                postData("https://api.tracker.example/device/speed.json", map, new ResponseCallBack<SpeedModel>(this) {
                    @Override
                    public void onSuccessResponse(SpeedModel data, String code, String msg) {
                        showToast(msg);
                        onBackPressed();
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                        showToast(msg);
                    }
                });
            }
        }
    }
}
