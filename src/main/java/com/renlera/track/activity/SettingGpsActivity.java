/*
 * Lets the user pick one of three sleepDay values, 1, 3 or 7 days, for the device passed in the
 * intent. getSetting loads the current value into settingModel. setRadioView maps that value onto
 * the three radio buttons. A radio click posts the new value at once, and the settings returned by
 * the server replace settingModel and redraw the radios.
 */
package com.renlera.track.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DeviceSettingModel;

import java.util.HashMap;

public class SettingGpsActivity extends BaseActivity {

    @BindView(R.id.radio1)
    RadioButton radio1;
    @BindView(R.id.radio2)
    RadioButton radio2;
    @BindView(R.id.radio3)
    RadioButton radio3;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Last settings returned by the server. It is null until a view or update request succeeds,
     * and setRadioView does nothing while it is null.
     */
    DeviceSettingModel settingModel;
    String deviceId;
    DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_setting_gps);
        setLoggable(true);
        // The device is read here, before initView, because getSetting inside initView needs
        // deviceId to be set.
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        deviceId = model.deviceId;
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("睡眠GPS");
        // getSetting answers asynchronously, so the setRadioView call that follows runs before the
        // response arrives. The success callback calls setRadioView again once settingModel is
        // filled.
        getSetting();

        setRadioView();
    }

    /**
     * Maps the day count back to a button: 1 goes to radio1, 3 to radio2 and 7 to radio3. Any
     * other value leaves the buttons as they are.
     */
    void setRadioView() {
        if (settingModel != null) {
            switch (settingModel.getSleepDay()) {
                case 1:
                    setRadio(R.id.radio1);
                    break;
                case 3:
                    setRadio(R.id.radio2);
                    break;
                case 7:
                    setRadio(R.id.radio3);
                    break;
            }
        }
    }

    /**
     * A RadioButton's toggle does not uncheck a button that is already checked, so each case
     * leaves its button checked.
     */
    void setRadio(int id) {
        switch (id) {
            case R.id.radio1:
                radio1.setChecked(true);
                radio1.toggle();
                break;
            case R.id.radio2:
                radio2.setChecked(true);
                radio2.toggle();
                break;
            case R.id.radio3:
                radio3.setChecked(true);
                radio3.toggle();
                break;
        }
    }

    /**
     * Each radio posts the day count it stands for right away: radio1 sends 1, radio2 sends 3 and
     * radio3 sends 7. Back simply finishes.
     */
    @OnClick({R.id.radio1, R.id.radio2, R.id.radio3, R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.radio1:
                updateSetting("deviceSetting.sleepDay", 1);
                break;
            case R.id.radio2:
                updateSetting("deviceSetting.sleepDay", 3);
                break;
            case R.id.radio3:
                updateSetting("deviceSetting.sleepDay", 7);
                break;
        }

    }

    /**
     * Shows a loading indicator that both callbacks dismiss. On success the checked radio is set
     * from the server's answer rather than from the tap alone.
     */
    private void updateSetting(String key, int value) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put(key, String.valueOf(value));
        params.put("id", deviceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.tracker.example/device-setting/update.json", params, new ResponseCallBack<DeviceSettingModel>(this) {
            @Override
            public void onSuccessResponse(DeviceSettingModel d, String code, String msg) {
                showToast(msg);
                settingModel = d;
                setRadioView();
                dismissLoading();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
                dismissLoading();
            }
        });
    }


    /**
     * Sends the access token and device id. Only a failure is shown to the user; success silently
     * fills settingModel and the radios.
     */
    private void getSetting() {

        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("id", deviceId);
        postData("https://api.tracker.example/device-setting/view.json", params, new ResponseCallBack<DeviceSettingModel>(this) {
            @Override
            public void onSuccessResponse(DeviceSettingModel d, String code, String msg) {
                settingModel = d;
                setRadioView();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

}
