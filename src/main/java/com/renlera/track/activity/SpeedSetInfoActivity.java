/*
 * Edits the speed value of an existing speed-alert entry or creates a new one, and lets the user
 * attach devices through AddDeviceActivity. initView prefills the speed from a SpeedModel in the
 * extras, and the chooser's result fills deviceIds and updates the devices label. On confirm there
 * are three paths: close with no request when nothing changed, update when the model has a
 * speedId, otherwise save. Both requests hand the server's returned model back to the caller and
 * close the screen.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.renlera.track.model.SpeedModel;
import com.qiniu.android.utils.StringUtils;

import java.util.HashMap;

public class SpeedSetInfoActivity extends BaseActivity {

    /**
     * A null model, or one with no speedId, means a new entry; a speedId makes confirm choose
     * update over save.
     */
    SpeedModel model;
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
        setContentView(R.layout.activity_speed_set_info);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("超速");

        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            model = (SpeedModel) bn.getSerializable("intent_object");
        }
        // No device lookup happens here, so the devices label keeps its layout text until a
        // chooser result arrives.
        if (model != null) {
            etSpeed.setText(model.val == null ? "" : model.val);
        }
    }

    /**
     * Reached from confirm only when model has a non-blank speedId. A blank speed would be left
     * out, though confirm never passes one.
     */
    private void update(String speed, String devicesId) {
        showLoading();
        String url = "https://api.tracker.example/speed/update.json";
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.speedId);
        if (!StringUtils.isBlank(speed))
        map.put("speed.val", speed);
        if (!StringUtils.isBlank(devicesId))
            map.put("deviceIds", devicesId);

        map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        // Both success paths return the server's copy under object with RESULT_OK; with no data
        // the screen closes and sets no result.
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
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * The same request as update but without an id, so the server is asked to create a new entry.
     */
    private void save(String speed, String devicesId) {
        showLoading();
        String url = "https://api.tracker.example/speed/save.json";
        HashMap<String, String> map = new HashMap<>();

        map.put("speed.val", speed);
        if (!StringUtils.isBlank(devicesId))
            map.put("deviceIds", devicesId);
        map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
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
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * Posts the entry id and token to the view endpoint and only shows the server's message; a
     * failure produces no message.
     */
    private void getInf() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.speedId);
        map.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.tracker.example/speed/view.json", map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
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
                // Passes the whole model, which is null in create mode, and marks the request as
                // coming from the speed screen.
                bn.putSerializable("intent_object", model);
                bn.putInt("intent_from", AddDeviceActivity.FROM_SPEED);
                goToActivityForResult(AddDeviceActivity.class, bn, Constants.INTENT_REQUEST_CODE);
                break;
            case R.id.btnConfirm:
                String speed = etSpeed.getText().toString().trim();
                if (StringUtils.isBlank(speed)) {
                    showToast("请填写速度！");
                    break;
                }

                // Example: model.val is 60, the field reads 60 and no devices were chosen during
                // this visit. The screen then closes with no request and no result, which the
                // caller sees as RESULT_CANCELED.
                if (model != null && speed.equals(model.val) && StringUtils.isBlank(deviceIds)) {
                    finish();
                    break;
                }

                // A model whose speedId is blank falls through to save, so it is handled like a
                // new entry.
                if (model != null && !StringUtils.isBlank(model.speedId)) {
                    update(speed, deviceIds);
                    break;
                }

                save(speed, deviceIds);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. A null or blank ids value resets hasDevice and clears the
        // label.
        if (resultCode == RESULT_OK) {
            carCardNO = data.getStringExtra("name");
            deviceIds = data.getStringExtra("ids");
            setView();
        }
    }

    /**
     * hasDevice tracks whether deviceIds is non-blank and is recomputed on each chooser result;
     * setDeviceView only shows it.
     */
    void setView() {
        if (!StringUtils.isBlank(deviceIds)) {
            hasDevice = true;
        } else {
            hasDevice = false;
        }
        setDeviceView();
    }

    public void setDeviceView() {
        if (hasDevice) {
            tvDevices.setText("已选择");
        } else {
            tvDevices.setText("");
        }
    }
}
