/*
 * Lets the user tick devices, grouped in an expandable list, for a speed alert, a fence or a
 * charge service. It then either submits the picked IDs to the server itself or returns them to
 * the caller. The intent extra intent_from picks both the list endpoint and what confirm does,
 * while id and ids carry the alert's ID and the already saved device IDs. getDevices loads the
 * groups into mList and checkedDeal sets the ticks from ids. The select-all box, the adapter
 * callback and confirm all read or write the same ifSelected flags on mList.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.DeviceChoiceAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.FenceModel;
import com.renlera.track.widget.LoadingView;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 设备选择
 */
public class ChoiceDeviceActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_back)
    View toolbarBack;
    @BindView(R.id.expandable_data)
    ExpandableListView mListView;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.btnAll)
    CheckBox btnAll;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.search_clear)
    ImageView searchClear;

    /**
     * Built in initView over mList; every handler below calls notifyDataSetChanged on it after
     * changing mList or its flags.
     */
    DeviceChoiceAdapter mAdapter;
    /**
     * Holds the groups of the last successful load; it is replaced on success and emptied on
     * failure.
     */
    List<DeviceGroup> mList = new ArrayList<DeviceGroup>();

    /**
     * 不是更新车辆列表的操作
     */
    int from;
    /**
     * Codes 1111 and 1112 make confirm post the IDs itself through update; FROM_CHARGE (1113)
     * returns them through setResult instead.
     */
    public static final int FROM_SPEED = 1111;
    public static final int FROM_FENCE = 1112;
    public static final int FROM_CHARGE = FROM_FENCE + 1;

    /**
     * 更新车辆列表的操作
     */
    public static final int FROM_FENCE_BACK = 2111;
    /**
     * FROM_FENCE_BACK (2111) and FROM_SPEED_BACK (2112) also return the joined IDs to the caller,
     * and they load from the same fence and speed list endpoints as 1112 and 1111.
     */
    public static final int FROM_SPEED_BACK = FROM_FENCE_BACK + 1;

    //围栏或者超速的ID
    private String interfaceId;
    //已经保存的车辆列表ID
    private String selectIds;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_choice_device);
        setLoggable(true);
    }

    @Override
    protected void requestData() {
        super.requestData();
        // Reads the same intent_from as initView, plus the target ID and the saved IDs; with no
        // extras nothing is loaded and the list stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("intent_from");
            interfaceId = bundle.getString("id");
            selectIds = bundle.getString("ids");
            // Called only after selectIds is set, because the success handler passes it on to
            // checkedDeal.
            getDevices(true);
        }
    }

    @Override
    protected void addViewListener() {
        // The search key runs a keyword load; a blank query shows a toast and returns false, so
        // the keyboard keeps its default handling and nothing is loaded.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isBlank(etSearch.getText().toString().trim())) {
                        showToast("搜索内容不能为空!");
                    } else {
                        searchClear.setVisibility(View.VISIBLE);
                        getDevices(true);
                        return true;
                    }
                }
                return false;
            }
        });

        // Select-all ticks or clears every group and every device in mList in one pass.
        btnAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real touch cascades; setCheck below changes this box with setChecked, and
                // without this check that call would overwrite every item's tick.
                if (buttonView.isPressed()) {
                    if (mList != null && mList.size() > 0) {
                        for (DeviceGroup model : mList) {
                            model.ifSelected = isChecked;
                            List<DeviceModel> mDeviceList = model.deviceList;
                            if (mDeviceList != null && mDeviceList.size() > 0) {
                                for (DeviceModel device : mDeviceList) {
                                    device.ifSelected = isChecked;
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The adapter reports each item toggle; a tick sets select-all to the adapter's
        // isAllGroupSelect result, and an untick always clears it.
        mAdapter.setmInterface(new DeviceChoiceAdapter.CommonInterface() {
            @Override
            public void setCheck(boolean isChecked) {
                if (isChecked) {
                    btnAll.setChecked(mAdapter.isAllGroupSelect());
                } else {
                    btnAll.setChecked(false);
                }
            }
        });

        //下拉刷新
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Pull-to-refresh reloads with the current keyword but without the full-screen
                // loading state.
                getDevices(false);
            }

            @Override
            public void onLoadingMore() {

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("添加设备");
        toolbarBack.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("intent_from");
        }
        // The adapter gets a flag that is true only for FROM_CHARGE, so from must be read here,
        // before the adapter exists; addViewListener also needs mAdapter to be set.
        mAdapter = new DeviceChoiceAdapter(mContext, mList, from == FROM_CHARGE);
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);

    }

    @OnClick({R.id.toolbar_back, R.id.btnConfirm, R.id.search_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.btnConfirm:
                String ids = null;
                // Joins the deviceId of every ticked device into a comma list in group order, e.g.
                // ticked devices 3 and 5 give 3,5; groups with a null deviceList or a deviceSize
                // of 0 are skipped.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).deviceList != null &&
                            mList.get(i).deviceSize > 0) {
                        for (DeviceModel model : mList.get(i).deviceList) {
                            if (!model.ifSelected) {
                                continue;
                            } else {
                                if (StringUtils.isBlank(ids)) {
                                    ids = model.deviceId;
                                } else {
                                    ids = ids + "," + model.deviceId;
                                }
                            }
                        }
                    }
                }
                // When no device is ticked, ids stays null, which counts as blank, so confirm
                // stops with a toast.
                if (StringUtils.isBlank(ids)) {
                    showToast("请先选择设备！");
                    return;
                }
                // Any other from value, such as 0 when no extra was passed, makes confirm do
                // nothing.
                switch (from) {
                    case FROM_SPEED://超速提醒
                    case FROM_FENCE://电子围栏
                        //数据提交
                        update(ids);
                        break;
                    case FROM_CHARGE://即车费服务
                    case FROM_FENCE_BACK://围栏修改
                    case FROM_SPEED_BACK://超速修改
                        Intent intent = new Intent();
                        intent.putExtra("ids", ids);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
                break;
            case R.id.search_clear:
                etSearch.getText().clear();
                etSearch.clearFocus();
                searchClear.setVisibility(View.GONE);
                getDevices(true);
                break;
        }
    }

    /**
     * Posts the joined IDs against the alert ID to the speed or fence update endpoint chosen by
     * from; only FROM_SPEED and FROM_FENCE reach here. On success it toasts the server message and
     * closes the screen; on failure it toasts and keeps the selection so the user can try again.
     */
    private void update(String deviceIds) {
        //数据提交，成功后关闭页面
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceIds", deviceIds);
        params.put("id", interfaceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token",
                AccessToken.class).accessToken);

        String url = "";
        switch (from) {
            case FROM_SPEED://超速提醒
                url = "https://api.tracker.example/speed/update.json";
                break;
            case FROM_FENCE://电子围栏
                url = "https://api.tracker.example/fence/update.json";
                break;
        }
        getData(url, params, new ResponseCallBack<FenceModel>(this) {
            @Override
            public void onSuccessResponse(FenceModel data, String code, String msg) {
                showToast(msg);
                finish();
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Loads the device groups from the endpoint chosen by from; load true shows the loading state,
     * and false is used for pull-to-refresh. The alert ID is sent only when it is not empty, and
     * the keyword, untrimmed, only when it is not blank.
     */
    void getDevices(boolean load) {
        if (load) {
            loadingView.setLoadingState(1);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(interfaceId)) {
            params.put("id", interfaceId);
        }
        String keyword = etSearch.getText().toString();
        if (!StringUtils.isBlank(keyword)) {
            params.put("deviceQuery.keyword", keyword);
        }
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);

        String url = "";
        switch (from) {
            case FROM_SPEED://超速提醒
            case FROM_SPEED_BACK://超速修改
                url = "https://api.tracker.example/packet/speedList.json";
                break;
            case FROM_FENCE://电子围栏
            case FROM_FENCE_BACK://围栏修改
                url = "https://api.tracker.example/packet/fenceList.json";
                break;
            case FROM_CHARGE://即车费服务
                url = "https://api.tracker.example/packet/cardList.json";
                break;
        }

        getData(url, params, new ResponseCallBack<List<DeviceGroup>>(this) {
            @Override
            public void onSuccessResponse(List<DeviceGroup> data, String code, String msg) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);
                // The list is replaced rather than appended, since this screen has no paging.
                mList.clear();
                mList.addAll(data);

                //处理数据状态后，再更新界面
                checkedDeal();
                mAdapter.notifyDataSetChanged();
                // Only the first group is expanded, and only when a group exists.
                if (mList.size() > 0) {
                    mListView.expandGroup(0);
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                // A failure empties the list, so ticks from an earlier load cannot be confirmed.
                loadingView.setLoadingState(4, msg);
                slipLoad.onLoadingComplete(true);
                mList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    //在编辑时，根据保存车辆的IDS，给默认值勾选的操作
    private void checkedDeal() {
        // With no saved IDs, each device keeps the ifSelected value the server sent, and a group
        // is ticked only when all its devices are; groups with no devices are never ticked.
        if (TextUtils.isEmpty(selectIds)) {
            for (DeviceGroup group : mList) {
                if (null == group.deviceList || group.deviceList.size() <= 0) {
                    group.ifSelected = false;
                    continue;
                }
                boolean isCheck = true;
                for (DeviceModel device : group.deviceList) {
                    if (!device.ifSelected) {
                        isCheck = false;
                        break;
                    }
                }
                group.ifSelected = isCheck;
            }
        } else {//ID一一比较，匹配设置为勾选，没匹配到就没勾选
            // The saved IDs are split on commas and matched exactly, without trimming, so
            // selectIds 7,9 over a group with devices 7 and 8 ticks 7, unticks 8 and leaves the
            // group unticked.
            String[] ids = selectIds.split(",");
            List<String> checkedIds = Arrays.asList(ids);
            for (DeviceGroup group : mList) {
                if (null == group.deviceList || group.deviceList.size() <= 0) {
                    group.ifSelected = false;
                    continue;
                }
                //假设选了，一一匹配，查看是否有一项没有选，若有其中一项没有选，父项就不能被选
                boolean isCheck = true;
                for (DeviceModel device : group.deviceList) {
                    if (checkedIds.contains(device.deviceId)) {
                        device.ifSelected = true;
                    } else {
                        device.ifSelected = false;
                        isCheck = false;
                    }
                }
                group.ifSelected = isCheck;
            }
        }
    }
}
