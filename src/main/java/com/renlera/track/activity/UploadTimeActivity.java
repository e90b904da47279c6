/*
 * Lets the user choose how a device reports: a type, either 实时 or 一天, picked from a menu dialog,
 * and an hour picked on a 0–23 wheel. On save, these are posted as a control command for the
 * device passed in through the intent. The layout and logging are set up in setLayoutView, and
 * initView then reads the device from the intent and the token from shared preferences. The wheel
 * listener updates the hour label. The save click joins the two labels into the controlType sent
 * by uploadDeviceControl.
 */
package com.renlera.track.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.MenuDialog;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.User;
import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.HashMap;

/*
设备上报时间设置
 */
public class UploadTimeActivity extends BaseActivity {
    @BindView(R.id.upload_wheel)
    WheelView uploadWheel;
    @BindView(R.id.upload_type)
    TextView uploadType;
    @BindView(R.id.upload_hour)
    TextView uploadHour;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;

    private AccessToken accessToken;
    private User user;
    private DeviceModel model;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_uploadtime);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("设置上报时间");
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText("保存");
        // The starting intent must carry extras with a Serializable DeviceModel under
        // intent_object. Without any extras, getExtras() returns null and this line throws.
        model = (DeviceModel) this.getIntent().getExtras().getSerializable("intent_object");
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        user = sharedPref.getJsonInfo("user_info", User.class);
        // Index and value are the same, so selecting index 7 means hour 7.
        uploadWheel.setAdapter(new HourWheelAdapter());
    }

    @Override
    protected void addViewListener() {
        uploadWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The label shows the index plus 时, for example 14 becomes 14时. The label changes
                // only after a selection, so it keeps the layout's initial text until the wheel
                // moves.
                uploadHour.setText(index + "时");
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.upload_type, R.id.toolbar_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.upload_type:
                // The menu position maps directly to the label text. Any other position leaves
                // uploadType unchanged.
                new MenuDialog(this).setMenuItems(new String[]{"实时", "一天"}, new MenuDialog.OnMenuItemClickedListener() {
                    @Override
                    public void MenuItemClicked(int position) {
                        switch (position) {
                            case 0:
                                uploadType.setText("实时");
                                break;
                            case 1:
                                uploadType.setText("一天");
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.toolbar_right_btn:
                // The command is the two labels joined as shown. For example, 一天 and 8时 give 一天8时.
                uploadDeviceControl(uploadType.getText() + "" + uploadHour.getText());
                break;
            default:
                break;
        }
    }

    /**
     * Offers 24 integer items, where getItem and indexOf are identities, so the wheel covers 0
     * through 23.
     */
    class HourWheelAdapter implements WheelAdapter<Integer> {

        @Override
        public int getItemsCount() {
            return 24;
        }

        @Override
        public Integer getItem(int index) {
            return index;
        }

        @Override
        public int indexOf(Integer o) {
            return o;
        }
    }

    void uploadDeviceControl(String type) {
        // The request carries the device id, the saved access token and the combined type and hour
        // string as controlType.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", model.deviceId + "");
        params.put("accessToken", accessToken.accessToken);
        params.put("controlType", type);
        postData("https://api.track.example/device/control.json", params,
                new ResponseCallBack(this) {

                    // Success and failure both only show the server message. Nothing else in the
                    // screen changes after saving.
                    @Override
                    public void onSuccessResponse(Object d, String code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

}
