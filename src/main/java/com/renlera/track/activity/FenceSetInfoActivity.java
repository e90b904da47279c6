/*
 * Form for creating or editing a fence: name, province and city, remark, enter and exit warning
 * flags, and attached devices. A FenceModel under "intent_object" switches it to edit mode,
 * pre-fills the fields, and makes confirm post to the update endpoint; without one, confirm posts
 * to the save endpoint. The province and city lists are parsed from the province.json asset on a
 * worker thread, and a Handler sets `isLoaded`, which gates the picker. Device choice comes back
 * from ChoiceDeviceActivity as an ids string. After a successful save or update, the returned
 * fence is put on the launch intent as "object" and set as the result for the list screen.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.FenceModel;
import com.renlera.track.model.JsonBean;
import com.renlera.track.util.GetJsonDataUtil;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class FenceSetInfoActivity extends BaseActivity {
    @BindView(R.id.toolbar_back)
    ImageButton toolbarBack;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.mTvRemark)
    EditText mTvRemark;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;
    @BindView(R.id.tvChIn)
    TextView tvChIn;
    @BindView(R.id.mChIn)
    CheckBox mChIn;
    @BindView(R.id.tvChOut)
    TextView tvChOut;
    @BindView(R.id.mChOut)
    CheckBox mChOut;
    @BindView(R.id.tvDevices)
    TextView tvDevices;
    @BindView(R.id.mRoot)
    LinearLayout mRoot;
    String carCardNO;
    /**
     * Form values sent as fence.* parameters; name and remark are re-read from their fields on
     * confirm, while province and city come only from the model or the picker.
     */
    String name;
    String province;
    String city;
    String remark;
    //入&出
    boolean ifInWarn = true;
    boolean ifOutWarn = true;
    /**
     * Device ids passed through as one string; it comes from the "device" launch extra or the
     * chooser's "ids" result, and it is left out of requests when blank.
     */
    String deviceIds;
    FenceModel model;
    /**
     * Message codes for mHandler: start the parse thread, mark the data loaded, and report a parse
     * error.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Kept so that MSG_LOAD_DATA starts the parse thread at most once.
     */
    private Thread thread;
    /**
     * When set, the screen is tied to this one device and the device chooser is not offered.
     */
    private String deviceId;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_frence_set_info);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            model = (FenceModel) bundle.getSerializable("intent_object");
            deviceId = bundle.getString("device");
        }
        // A model from the launcher means edit mode; its flags replace the true defaults, so the
        // toggles start from the saved values.
        if (null != model) {
            ifInWarn = model.ifInWarn;
            ifOutWarn = model.ifOutWarn;
            toolbarTitle.setText("编辑围栏");
            etName.setText(model.name);
            tvAddress.setText(model.province + "-" + model.city);
            province = model.province;
            city = model.city;
            mTvRemark.setText(model.remark);
            remark = model.remark;
            mChOut.setChecked(ifOutWarn);
            mChIn.setChecked(ifInWarn);
            btnConfirm.setText("设置");
            // In edit mode the server is asked which devices are already attached, so the devices
            // label can show a selection.
            getFenceDevices();
        } else {
            toolbarTitle.setText("添加围栏");
        }
        // A device passed in is preselected, so save or update sends it as deviceIds.
        if (!TextUtils.isEmpty(deviceId)) {
            deviceIds = deviceId;
            tvDevices.setText("当前设备");
        }
        // Starts parsing the regions; the address picker stays disabled until MSG_LOAD_SUCCESS
        // sets isLoaded.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    private void getFenceDevices() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.fenceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        getData("https://api.track.example/packet/fenceList.json", params, new ResponseCallBack<List<DeviceGroup>>(this) {
            @Override
            public void onSuccessResponse(List<DeviceGroup> response, String code, String message) {
                boolean isCheck = false;
                // The break ends only the inner loop, so every group is still scanned, but isCheck
                // stays true once any device is selected. The label changes only then; a failure
                // leaves it as it was.
                for (DeviceGroup group : response) {
                    if (null != group.deviceList && group.deviceList.size() > 0) {
                        for (DeviceModel deviceModel : group.deviceList) {
                            if (deviceModel.ifSelected) {
                                isCheck = true;
                                break;
                            }
                        }
                    }
                }
                if (isCheck) tvDevices.setText("已选择");
            }

            @Override
            public void onFailResponse(String code, String message) {
            }
        });

    }

    private void update() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // Blank fields are omitted from the parameters entirely rather than sent as empty strings.
        if (!StringUtils.isBlank(name))
            params.put("fence.name", name);
        if (!StringUtils.isBlank(province))
            params.put("fence.province", province);
        if (!StringUtils.isBlank(city))
            params.put("fence.city", city);
        // onViewClicked has already copied the trimmed field into remark before calling update, so
        // both hold the same text here.
        String etRemark = mTvRemark.getText().toString().trim();
        if (!StringUtils.isBlank(etRemark) && !etRemark.equals(remark)) {
            remark = etRemark;
        }
        if (!StringUtils.isBlank(remark))
            params.put("fence.remark", remark);
        if (!StringUtils.isBlank(deviceIds))
            params.put("deviceIds", deviceIds);

        // The fence id, the token and both warning flags are always sent; the flags go as "true"
        // or "false".
        params.put("id", model.fenceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("fence.ifInWarn", String.valueOf(ifInWarn));
        params.put("fence.ifOutWarn", String.valueOf(ifOutWarn));
        postData("https://api.track.example/fence/update.json", params, new ResponseCallBack<FenceModel>(this) {
            @Override
            public void onSuccessResponse(FenceModel response, String code, String message) {
                dismissLoading();
                showToast(message);
                if (null != response) {
                    // Reusing the launch intent carries its extras, such as "intent_from", back to
                    // FenceManageActivity along with the new "object".
                    Intent intent = getIntent();
                    intent.putExtra("object", response);
                    setResult(RESULT_OK, intent);
                }
                // The screen closes even when the response body is null; then no result is set,
                // and the caller gets RESULT_CANCELED.
                finish();
            }

            @Override
            public void onFailResponse(String code, String message) {
                showToast(message);
                dismissLoading();
            }
        });
    }

    private void save() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isBlank(name))
            params.put("fence.name", name);
        if (!StringUtils.isBlank(province))
            params.put("fence.province", province);
        if (!StringUtils.isBlank(city))
            params.put("fence.city", city);
        if (!StringUtils.isBlank(remark))
            params.put("fence.remark", remark);
        if (!StringUtils.isBlank(deviceIds))
            params.put("deviceIds", deviceIds);

        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("fence.ifInWarn", String.valueOf(ifInWarn));
        params.put("fence.ifOutWarn", String.valueOf(ifOutWarn));
        // Creating a fence sends no id and uses its own endpoint; the rest of the parameters match
        // update.
        postData("https://api.track.example/device-fence/save.json", params, new ResponseCallBack<FenceModel>(this) {
            @Override
            public void onSuccessResponse(FenceModel response, String code, String message) {
                dismissLoading();
                showToast(message);
                if (null != response) {
                    Intent intent = getIntent();
                    intent.putExtra("object", response);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onFailResponse(String code, String message) {
                showToast(message);
                dismissLoading();
            }
        });
    }


    @OnClick({R.id.toolbar_back, R.id.btnConfirm, R.id.tvAddress, R.id.tvChOut, R.id.mChOut, R.id.tvChIn, R.id.mChIn, R.id.tvDevices})
    public void onViewClicked(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                // Only a province is required; a blank name passes this check and is simply not
                // sent.
                name = etName.getText().toString().trim();
                remark = mTvRemark.getText().toString().trim();
                if (StringUtils.isBlank(province)) {
                    showToast("请选择围栏位置！");
                    return;
                }
                // Edit mode needs a non-blank fenceId; otherwise a new fence is saved.
                if (null != model && !StringUtils.isBlank(model.fenceId))
                    update();
                else
                    save();

                break;
            case R.id.tvChIn:
            case R.id.mChIn:
                // The checkbox and its label flip the same flag, and setChecked then makes the box
                // follow the flag.
                ifInWarn = !ifInWarn;
                mChIn.setChecked(ifInWarn);
                break;
            case R.id.tvChOut:
            case R.id.mChOut:
                ifOutWarn = !ifOutWarn;
                mChOut.setChecked(ifOutWarn);
                break;
            case R.id.tvAddress:
                // Taps made before the region data has loaded are ignored without feedback.
                if (isLoaded) {
                    showPickerView();
                }
                break;
            case R.id.tvDevices:
                // When the screen is tied to one device the chooser is not offered;
                // FROM_FENCE_BACK marks this caller in ChoiceDeviceActivity.
                if (TextUtils.isEmpty(deviceId)) {
                    bundle = new Bundle();
                    bundle.putInt("intent_from", ChoiceDeviceActivity.FROM_FENCE_BACK);
                    if (null != model)
                        bundle.putString("id", model.fenceId);
                    if (!TextUtils.isEmpty(deviceIds))
                        bundle.putString("ids", deviceIds);
                    // onActivityResult does not check this request code, so any RESULT_OK result
                    // is read as a device selection.
                    goToActivityForResult(ChoiceDeviceActivity.class, bundle, 110);
                }
                break;
        }
    }

    /**
     * Parallel lists indexed by province, then city, then area; the picker is given only the first
     * two levels.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getPickerViewText();
                // The city list is taken at the same province index that gave the province name.
                city = options2Items.get(options1).get(option2);
                // When the province and city names are equal, the name is shown once instead of as
                // "name-name".
                if (province.equals(city))
                    tvAddress.setText(province);
                else
                    tvAddress.setText(province + "-" + city);
            }
        })
                .setSubmitText("完成")
                .setSubmitColor(mContext.getResources().getColor(R.color.color_blue))//确定按钮文字颜色
                .setCancelColor(mContext.getResources().getColor(R.color.color_stroke))//取消按钮文字颜色
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }


    /**
     * Runs on the worker thread. It fills all three option lists before posting MSG_LOAD_SUCCESS,
     * so isLoaded is set only after the lists are complete.
     */
    private void initJsonData() {//解析省市区
        GetJsonDataUtil getJson = new GetJsonDataUtil();
        String JsonData = getJson.getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // One city list and one area list are added per province, in order, so index i lines up
        // across all three lists.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
        // Sent even when parseData failed, because parseData returns the entries it read before
        // the error.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    private boolean isLoaded = false;
    /**
     * Built on the thread that constructs the activity, so handleMessage, and with it isLoaded,
     * run on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    // Nothing is done here; isLoaded still turns true when initJsonData posts its
                    // success message.
                    break;
            }
        }
    };

    /**
     * Each array element is parsed on its own; on an exception, the entries read before it are
     * returned and MSG_LOAD_FAILED is posted.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The chooser's "ids" replace any earlier selection; the label changes only when the
            // new ids are non-empty.
            carCardNO = data.getStringExtra("name");
            deviceIds = data.getStringExtra("ids");
            if (!TextUtils.isEmpty(deviceIds))
                tvDevices.setText("已选择");
        }
    }
}
