/*
 * Creates or edits a speed-alert entry, which is a speed value plus an optional set of devices.
 * initView picks the mode from whether a SpeedModel arrived in the intent extras. In edit mode it
 * prefills the speed and asks the server whether any devices are already attached. Devices are
 * chosen in ChoiceDeviceActivity, whose result fills deviceIds. The confirm button posts the speed
 * and those ids to the save endpoint, or to the update endpoint in edit mode.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.comm.Constants;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.SpeedModel;
import com.qiniu.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class SpeedAddActivity extends BaseActivity {

    /**
     * Null in add mode; when set, its speedId names the entry to change and makes save switch to
     * the update endpoint.
     */
    SpeedModel model;
    /**
     * Device ids returned by the chooser and sent to the server as they are; null until a
     * selection comes back.
     */
    String deviceIds;
    String carCardNO;
    boolean hasDevice;

    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.etSpeed)
    EditText etSpeed;
    @BindView(R.id.tvDevices)
    TextView tvDevices;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_speed_add);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("添加超速");

        // The title changes whenever any extras exist, while edit mode itself depends only on
        // model being non-null below.
        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            toolbarTitle.setText("编辑超速");
            model = (SpeedModel) bn.getSerializable("intent_object");
        }
        if (model != null) {
            etSpeed.setText(model.val == null ? "" : model.val);
            getSpeedDevices();
        }
    }

    //超速设备列表
    private void getSpeedDevices() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.speedId);
        map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        getData("https://api.tracker.example/packet/speedList.json", map, new ResponseCallBack<List<DeviceGroup>>(this) {
            @Override
            public void onSuccessResponse(List<DeviceGroup> data, String code, String msg) {
                // The inner break only leaves the current group's loop. Once any device in any
                // group is flagged as selected, the label shows the selected text; otherwise it
                // keeps its layout text.
                boolean isSelected = false;
                for (DeviceGroup group : data) {
                    if (group.deviceList != null && group.deviceList.size() > 0) {
                        for (DeviceModel item : group.deviceList) {
                            if (item.ifSelected) {
                                isSelected = true;
                                break;
                            }
                        }
                    }
                }
                if (isSelected)
                    tvDevices.setText("已选择");
            }

            // A failed lookup leaves the label untouched; the speed field is already filled from
            // the model.
            @Override
            public void onFailResponse(String code, String msg) {
            }
        });
    }

    //保存超速
    private void save(String speed, String devicesId) {
        showLoading();
        String url = "https://api.tracker.example/speed/save.json";
        HashMap<String, String> map = new HashMap<>();
        map.put("speed.val", speed);
        // Blank ids are left out, so in edit mode the server gets no device list when nothing was
        // chosen during this visit.
        if (!StringUtils.isBlank(devicesId))
            map.put("deviceIds", devicesId);
        map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);

        //修改超速
        if (model != null) {
            map.put("id", model.speedId);
            url = "https://api.tracker.example/speed/update.json";
        }
        // On success the server's copy is attached to the launching intent under object and
        // returned with RESULT_OK. If the server returns no data, the screen still closes but sets
        // no result.
        postData(url, map, new ResponseCallBack<SpeedModel>(this) {
            @Override
            public void onSuccessResponse(SpeedModel data, String code, String msg) {
                dismissLoading();
                showToast(msg);
                if (data != null) {
                    Intent intent = getIntent();
                    intent.putExtra("object", data);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                // The screen stays open on failure so the user can try again.
                showToast(msg);
                dismissLoading();
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.tvDevices, R.id.btnConfirm})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.tvDevices:
                Bundle bn = new Bundle();
                // Tells the chooser which screen opened it, which entry is being edited (in edit
                // mode), and which ids were already picked during this visit.
                bn.putInt("intent_from", ChoiceDeviceActivity.FROM_SPEED_BACK);
                if (model != null)
                    bn.putString("id", model.speedId);
                if (!TextUtils.isEmpty(deviceIds))
                    bn.putString("ids", deviceIds);
                goToActivityForResult(ChoiceDeviceActivity.class, bn, Constants.INTENT_REQUEST_CODE);
                break;
            case R.id.btnConfirm:
                // Trimmed so that input of only spaces counts as blank and is rejected before any
                // request.
                String speed = etSpeed.getText().toString().trim();
                if (StringUtils.isBlank(speed)) {
                    showToast("请填写速度！");
                    break;
                }
                save(speed, deviceIds);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is treated as a device choice. A missing ids value sets
        // deviceIds to null but leaves the label as it was.
        if (resultCode == RESULT_OK) {
            carCardNO = data.getStringExtra("name");
            deviceIds = data.getStringExtra("ids");
            if (!TextUtils.isEmpty(deviceIds))
                tvDevices.setText("已选择");
        }
    }
}
