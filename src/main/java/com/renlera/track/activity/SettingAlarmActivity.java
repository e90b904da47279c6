/*
 * Shows and edits two on/off alarm flags, ifMove and ifShield, for one device passed in the
 * intent. requestData fetches the device's current settings and sets both toggles. A user tap on
 * either toggle then posts both current states, together with the device id and access token. Both
 * callbacks of the update only toast the server message.
 */
package com.renlera.track.activity;

import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DeviceSettingModel;

import java.util.HashMap;

public class SettingAlarmActivity extends BaseActivity {



    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toggleButton)
    ToggleButton toggleButtonMove;
    @BindView(R.id.toggleButton1)
    ToggleButton toggleButtonShield;


    /**
     * Read from the intent extra intent_object in initView. Its deviceId is used by both requests,
     * so the extra must be present.
     */
    private DeviceModel model; //设备信息

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_setting_alarm);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();

        toolbarTitle.setText("报警设置");
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");


    }

    @Override
    protected void addViewListener() {

        // Both listeners ignore changes not caused by a press. Without the isPressed check, the
        // setChecked calls in requestData's callback would post an update straight back to the
        // server.
        toggleButtonMove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    updateSetting();
                }

            }
        });
        toggleButtonShield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    updateSetting();
                }
            }
        });
    }

    /**
     * Always sends both flags, not just the changed one, as strings built by concatenation. For
     * example, move on and shield off gives ifMove=true and ifShield=false. A failed post only
     * toasts; the toggle keeps the state the user set.
     */
    private void updateSetting() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceSetting.ifMove", "" + toggleButtonMove.isChecked());
        params.put("deviceSetting.ifShield", "" + toggleButtonShield.isChecked());
        params.put("id", model.deviceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.tracker.example/device-setting/update.json", params, new ResponseCallBack<DeviceSettingModel>(this) {
            @Override
            public void onSuccessResponse(DeviceSettingModel d, String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void requestData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.deviceId);
        // Only the device id is sent here. On success each toggle is set from the returned model,
        // which the press-only listeners do not turn into updates.
        postData("https://api.tracker.example/device-setting/view.json", params, new ResponseCallBack<DeviceSettingModel>(this) {
            @Override
            public void onSuccessResponse(DeviceSettingModel d, String code, String msg) {
                toggleButtonMove.setChecked(d.isIfMove());
                toggleButtonShield.setChecked(d.isIfShield());
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });


    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked() {
        onBackPressed();
    }
}
