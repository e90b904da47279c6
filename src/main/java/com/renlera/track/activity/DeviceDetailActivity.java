/*
 * Shows one tracking device's details. initView reads the DeviceModel passed in the intent extras
 * under "intent_object", and each onResume posts that model's id to the device view endpoint and
 * fills the text views from the reply. The reply also replaces the stored model. The edit button
 * hands this refreshed model to DeviceEditActivity, and coming back from the editor resumes this
 * screen, which reloads it. Tapping the driver phone row asks for confirmation before dialling.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.utils.AppUtils;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ConfirmDialog;
import com.renlera.lib.widget.TextViewPlus;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.DeviceModel;

import java.util.HashMap;

public class DeviceDetailActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_image_btn)
    ImageView rightImage;
    @BindView(R.id.device_name)
    TextView deviceName;
    @BindView(R.id.device_type)
    TextView deviceType;
    @BindView(R.id.device_no)
    TextView deviceNo;
    @BindView(R.id.device_endtime)
    TextView deviceEndtime;
    @BindView(R.id.device_state)
    TextView deviceState;
    @BindView(R.id.device_carno)
    TextView deviceCarno;
    @BindView(R.id.device_carframe)
    TextView deviceCarframe;
    @BindView(R.id.device_driver)
    TextView deviceDriver;
    @BindView(R.id.device_mobile)
    TextViewPlus deviceMobile;
    @BindView(R.id.device_idno)
    TextView deviceIdno;

    /**
     * Starts as the copy from the intent and is replaced by each successful view reply. The id
     * sent on reload, the model handed to the editor and the number dialled are all read from
     * here.
     */
    private DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_devicedetail);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("设备详情");
        rightImage.setImageResource(R.mipmap.ic_edit);
        rightImage.setVisibility(View.VISIBLE);
        // The launching intent must carry this extra, because getDeviceView sends model.deviceId
        // from this object.
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only on creation, picks up changes saved in
        // DeviceEditActivity after it closes.
        getDeviceView();
    }

    private void getDeviceView() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.deviceId);
        postData("https://api.tracker.example/device/view.json", params, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel d, String code, String msg) {
                dismissLoading();
                // Later clicks use this fresh reply instead of the copy that came with the intent.
                model = d;
                deviceName.setText(d.deviceNo);
                deviceType.setText(d.category);
                deviceNo.setText(d.no);
                if (d.getDeviceCard() != null) {
                    // Keeps only the first 11 characters of the card end time. A device with no
                    // card leaves this field unchanged.
                    deviceEndtime.setText(d.getDeviceCard().endTime.substring(0, 11));
                }
                // An online device (state "在线") shows the finer car state; any other state is
                // shown as it is.
                if (d.state.equals("在线")) {
                    deviceState.setText(d.getCarState());
                } else {
                    deviceState.setText(d.state);
                }
                deviceCarno.setText(d.getCarLicense());
                deviceCarframe.setText(d.getCarVin());
                deviceDriver.setText(d.getCarDriver());
                deviceMobile.setText(d.getDriverPhone());
                deviceIdno.setText(d.getDriverCard());
            }

            @Override
            public void onFailResponse(String code, String msg) {
                dismissLoading();
                // Only the loading indicator is cleared here. The fields keep whatever the last
                // successful load put in them.
                showToast(msg);
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_image_btn, R.id.devicedetail_mobile})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_right_image_btn:
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_object", model);
                goToActivity(DeviceEditActivity.class, bundle);
                break;
            case R.id.devicedetail_mobile:
                // TextUtils.isEmpty is true for null as well, so no dialog appears when the driver
                // has no phone number.
                if (!TextUtils.isEmpty(model.getDriverPhone())) {
                    new ConfirmDialog(this, "拨号", model.getDriverPhone(), "呼叫", "取消",
                            new ConfirmDialog.OnConfrimClickedListener() {
                                @Override
                                public void onConfirm(boolean isConfirm) {
                                    // Dials only when the user confirmed. Choosing cancel closes
                                    // the dialog and does nothing else.
                                    if (isConfirm)
                                        AppUtils.dialPhone(DeviceDetailActivity.this, model.getDriverPhone());
                                }
                            }).show();
                }
                break;
        }
    }
}
