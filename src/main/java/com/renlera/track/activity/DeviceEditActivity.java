/*
 * Edits the vehicle and driver details of one device. initView fills five inputs from the
 * DeviceModel passed under "intent_object". The confirm button first runs checkParams. Only when
 * every input has text does it post the inputs, with the device id and the stored access token, to
 * the update endpoint. On success it shows the server's message and goes back, and the detail
 * screen then reloads on resume.
 */
package com.renlera.track.activity;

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

import java.util.HashMap;

public class DeviceEditActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_carno)
    EditText deviceCarno;
    @BindView(R.id.device_carframe)
    EditText deviceCarframe;
    @BindView(R.id.device_driver)
    EditText deviceDriver;
    @BindView(R.id.device_mobile)
    EditText deviceMobile;
    @BindView(R.id.device_idno)
    EditText deviceIdno;

    /**
     * Only its deviceId is sent. The edited values are read from the inputs and are not written
     * back into this model.
     */
    private DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_deviceedit);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("设备编辑");
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        deviceCarno.setText(model.getCarLicense());
        deviceCarframe.setText(model.getCarVin());
        deviceDriver.setText(model.getCarDriver());
        deviceMobile.setText(model.getDriverPhone());
        deviceIdno.setText(model.getDriverCard());
    }

    private void editDevice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.deviceId);
        // Reads the saved "user_token" entry at the moment of each request.
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        // Each of these ternaries turns empty text into "". checkParams has already refused empty
        // fields, so in practice each one sends the field's text.
        params.put("device.carDriver", TextUtils.isEmpty(deviceDriver.getText().toString()) ? "" : deviceDriver.getText().toString());
        params.put("device.driverPhone", TextUtils.isEmpty(deviceMobile.getText().toString()) ? "" : deviceMobile.getText().toString());
        params.put("device.carLicense", TextUtils.isEmpty(deviceCarno.getText().toString()) ? "" : deviceCarno.getText().toString());
        params.put("device.carVin", TextUtils.isEmpty(deviceCarframe.getText().toString()) ? "" : deviceCarframe.getText().toString());
        params.put("device.driverCard", deviceIdno.getText().toString());
        postData("https://api.tracker.example/device/update.json", params, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel d, String code, String msg) {
                showToast(msg);
                // Closes the editor only after the server accepts the update. On failure the
                // inputs stay filled so the user can try again.
                onBackPressed();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.btnConfirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                // No request is sent while any of the five fields is empty.
                if (checkParams()) {
                    editDevice();
                }
                break;
        }
    }

    /**
     * Checks the fields in on-screen order and shows a toast only for the first empty one. For
     * example, with both the plate and the phone empty, only the plate prompt appears. It returns
     * true only when all five fields have text.
     */
    private boolean checkParams() {
        if (TextUtils.isEmpty(deviceCarno.getText())) {
            showToast("请输入车牌号");
        } else if (TextUtils.isEmpty(deviceCarframe.getText())) {
            showToast("请输入车架号");
        } else if (TextUtils.isEmpty(deviceDriver.getText())) {
            showToast("请输入司机名称");
        } else if (TextUtils.isEmpty(deviceMobile.getText())) {
            showToast("请输入联系电话");
        } else if (TextUtils.isEmpty(deviceIdno.getText())) {
            showToast("请输入身份证号");
        } else {
            return true;
        }
        return false;
    }
}
