/*
 * Lets the user pick devices from a grouped, expandable list and hands the choice back to the
 * calling screen. The "intent_from" extra picks the endpoint and the speed, fence or group model
 * whose id filters the request. getDevices posts that id, the search keyword and the stored access
 * token, and both response paths pass the result to mHandler. mHandler refills mList, restores
 * preselection from the "ids" extra, expands each group and syncs the select-all box. Confirm
 * packs the selected device ids and details into the result Intent.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.DeviceGroupAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.FenceModel;
import com.renlera.track.model.SpeedModel;
import com.renlera.track.util.Utils;
import com.renlera.track.widget.HeaderLoadingView;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddDeviceActivity extends BaseActivity {
    @BindView(R.id.mXRefreshView)
    XRefreshView mXRefreshView;
    @BindView(R.id.mListView)
    ExpandableListView mListView;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.search_clear)
    ImageView searchClear;
    @BindView(R.id.btnConfirm)
    TextView btnConfirm;
    @BindView(R.id.btnAll)
    CheckBox btnAll;
    @BindView(R.id.tvNull)
    TextView tvNull;
    /**
     * Only ever cleared and refilled, never reassigned, so it stays the same object handed to the
     * adapter in initView.
     */
    List<DeviceGroup> mList = new ArrayList<>();
    DeviceGroupAdapter mAdapter;
    /**
     * True when every group and device counts as selected; setCheckView paints btnAll from it, and
     * btnAll toggles against it.
     */
    boolean isCheck;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_back)
    View toolbarBack;
    SpeedModel mSpeedModel;
    FenceModel mFenceModel;
    DeviceGroup mDeviceGroup;
    /**
     * url is chosen in requestData from the caller code; selectIds is a comma-separated list of
     * preselected device ids, set only for FROM_CHARGE; keyword is the trimmed search text last
     * sent.
     */
    String url, selectIds, keyword;
    /**
     * Keeps only the last result fetched without a keyword; filtered searches leave it unchanged.
     */
    List<DeviceGroup> mListData = new ArrayList<DeviceGroup>();
    /**
     * Codes callers put in the "intent_from" extra; each selects an endpoint and which extra to
     * read.
     */
    public static final int FROM_SPEED = 1111;
    public static final int FROM_FENCE = 1112;
    public static final int FROM_CHARGE = 1113;
    public static final int FROM_CARS = 1114;
    int from;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_add_device);
        setLoggable(true);
    }

    @Override
    protected void requestData() {
        super.requestData();
        Bundle bundle = getIntent().getExtras();

        // Without extras no url is set and no request is made.
        if (bundle != null) {
            from = bundle.getInt("intent_from");
            // Only FROM_CHARGE reads no model, so its request has no id parameter and its "ids"
            // extra drives preselection instead.
            switch (from) {
                case FROM_SPEED:
                    url = "https://api.tracker.example/packet/speedList.json";
                    mSpeedModel = (SpeedModel) bundle
                            .getSerializable("intent_object");
                    break;

                case FROM_FENCE:
                    url = "https://api.tracker.example/packet/fenceList.json";
                    mFenceModel = (FenceModel) bundle
                            .getSerializable("intent_object");
                    break;

                case FROM_CHARGE:
                    toolbarTitle.setText("选择设备");
                    url = "https://api.tracker.example/packet/cardList.json";
                    selectIds = bundle.getString("ids");
                    break;

                case FROM_CARS:
                    url = "https://api.tracker.example/packet/fenceList.json";
                    mDeviceGroup = (DeviceGroup) bundle
                            .getSerializable("intent_object");
                    break;
            }
            getDevices();
        }
    }

    @Override
    protected void addViewListener() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the search action is handled. A blank query shows a toast and returns
                    // false so the event is not consumed; otherwise the clear icon is shown and
                    // the list reloads with the keyword.
                    if (StringUtils.isBlank(etSearch.getText().toString().trim())) {
                        showToast("搜索内容不能为空!");
                        return false;
                    } else {
                        searchClear.setVisibility(View.VISIBLE);
                        getDevices();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("添加设备");
        toolbarBack.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();
        // from is read again here because the adapter form depends on it; FROM_CHARGE uses the
        // four-argument constructor with 1.
        if (bundle != null) {
            from = bundle.getInt("intent_from");
        }
        if (from == FROM_CHARGE) {
            mAdapter = new DeviceGroupAdapter(mContext, mList, mInterface, 1);
        } else {
            mAdapter = new DeviceGroupAdapter(mContext, mList, mInterface);
        }
        mListView.setGroupIndicator(null);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPinnedTime(100);
        mXRefreshView.setMoveForHorizontal(true);
        HeaderLoadingView header = new HeaderLoadingView(this);
        mXRefreshView.setCustomHeaderView(header);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down refresh re-runs getDevices after 1000 ms; mHandler stops the refresh
                // animation once a response arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getDevices();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 600);

            }
        });

        mListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.btnAll, R.id.btnConfirm, R.id.toolbar_back, R.id.search_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.search_clear:
                // The text is cleared before getDevices so the reload goes out without
                // deviceQuery.keyword.
                etSearch.getText().clear();
                etSearch.clearFocus();
                searchClear.setVisibility(View.GONE);
                getDevices();
                break;
            case R.id.btnAll:
                // Every group and device is set to the opposite of the current isCheck, so the box
                // acts as a toggle over the whole list, including devices picked one by one.
                if (mList != null && mList.size() > 0) {

                    for (DeviceGroup model : mList) {
                        model.ifSelected = !isCheck;
                        List<DeviceModel> mDeviceList = model.deviceList;
                        if (mDeviceList != null && mDeviceList.size() > 0) {
                            for (DeviceModel device : mDeviceList) {
                                device.ifSelected = !isCheck;
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Flipped only after the loop, which needs the old value: starting from false,
                // everything is selected and isCheck becomes true.
                isCheck = !isCheck;
                setCheckView();
                break;
            case R.id.btnConfirm:
                String ids = null;
                String name = null, no = null;
                String deadline = null;
                // Scans groups whose deviceSize is above zero. ids joins the selected deviceIds
                // with commas in list order, so picks 7 then 9 give "7,9". name, no and deadline
                // are overwritten at each match, so they describe only the last selected device.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).deviceList != null && mList.get(i).deviceSize > 0) {
                        for (DeviceModel model : mList.get(i).deviceList)
                            if (model.ifSelected) {
                                deadline = model.leftDay + "";
                                name = model.name;
                                no = model.getCarLicense();
                                if (StringUtils.isBlank(ids)) {
                                    ids = model.deviceId;
                                } else {
                                    ids += "," + model.deviceId;
                                }
                            }
                    }
                }
                // With nothing selected the activity stays open and no result is set.
                if (StringUtils.isBlank(ids)) {
                    showToast("请先选择设备！");
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("name", name);
                intent.putExtra("no", no);
                intent.putExtra("deadline", deadline);
                intent.putExtra("ids", ids);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    void getDevices() {
        // The id comes from the first non-null of the speed, fence and group models; when none is
        // set the id parameter is left out.
        String id = null;
        if (mSpeedModel != null) {
            id = mSpeedModel.speedId;
        } else if (mFenceModel != null) {
            id = mFenceModel.fenceId;
        } else if (mDeviceGroup != null) {
            id = mDeviceGroup.packetId;
        }
        keyword = etSearch.getText().toString().trim();
        Utils.controlKeyboard(etSearch, mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isBlank(id))
            params.put("id", id);
        if (!StringUtils.isBlank(keyword))
            params.put("deviceQuery.keyword", keyword);
        params.put("accessToken",
                sharedPref.getJsonInfo("user_token",
                        AccessToken.class).accessToken);

        postData(url, params, new ResponseCallBack<List<DeviceGroup>>(this) {
            @Override
            public void onSuccessResponse(List<DeviceGroup> data, String code, String msg) {
                AddDeviceActivity.this.dismissLoading();
                // mList is emptied here, but the refill and all view updates happen in mHandler
                // from message.obj.
                mList.clear();
                mXRefreshView.setPullLoadEnable(true);
                Message message = new Message();
                if (StringUtils.isBlank(keyword)) mListData = data;
                message.obj = data;
                message.what = 1;
                mHandler.sendMessage(message);
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                AddDeviceActivity.this.showToast(msg);
                AddDeviceActivity.this.dismissLoading();
                mList.clear();
                mXRefreshView.setPullLoadEnable(true);
                // No obj is attached on failure, so mHandler finds an empty list and shows tvNull.
                Message message = new Message();
                message.what = 1;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created by the no-argument constructor, so it is tied to the looper of the thread that
     * builds the activity; what 1 is the only message handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String[] ids;
                    if (msg.obj != null) {
                        mList.addAll((List<DeviceGroup>) msg.obj);
                    }
                    if (mList != null && mList.size() > 0) {
                        mXRefreshView.setVisibility(View.VISIBLE);
                        tvNull.setVisibility(View.GONE);
                        // Fewer than 10 groups turns pull-to-load off.
                        if (mList.size() < 10)
                            mXRefreshView.setPullLoadEnable(false);
                        ids = null;
                        if (!StringUtils.isBlank(selectIds))
                            ids = selectIds.split(",");
                        // isCheck starts true and is cleared by any group with no device list, a
                        // zero deviceSize, or an unselected device. selectIds only adds flags, so
                        // devices already selected stay so. With selectIds "7,9" and one group
                        // holding devices 7 and 9, the group and isCheck stay true; if the group
                        // also holds 8, both become false.
                        isCheck = true;
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).deviceList != null) {
                                if (mList.get(i).deviceSize > 0) {
                                    // a group stays selected only while all its devices are selected
                                    mList.get(i).ifSelected = true;
                                    for (DeviceModel model : mList.get(i).deviceList) {
                                        if (ids != null)
                                            for (String id : ids) {
                                                if (model.deviceId.equals(id)) {
                                                    model.ifSelected = true;
                                                    break;
                                                }
                                            }
                                        // Every device is matched against selectIds; one
                                        // unselected device clears its group and "select all".
                                        if (!model.ifSelected) {
                                            mList.get(i).ifSelected = false;
                                            isCheck = false;
                                        }
                                    }
                                } else {
                                    isCheck = false;
                                    mList.get(i).ifSelected = false;
                                }
                            } else {
                                isCheck = false;
                                mList.get(i).ifSelected = false;
                            }
                            // Each group is expanded whatever its selection state.
                            mListView.expandGroup(i);
                        }
                    } else {
                        mXRefreshView.setPullLoadEnable(false);
                        tvNull.setVisibility(View.VISIBLE);
                    }
                    // Both stop calls run on either branch, so the refresh header and footer are
                    // reset even when the list is empty.
                    mXRefreshView.stopLoadMore();
                    mXRefreshView.stopRefresh();
                    mAdapter.notifyDataSetChanged();
                    setCheckView();
                    break;
            }
        }
    };

    DeviceGroupAdapter.CommonInterface mInterface = new DeviceGroupAdapter.CommonInterface() {
        @Override
        public void setCheck() {
            // Called by the adapter after a selection change; isCheck is recomputed from the
            // adapter, not toggled.
            isCheck = mAdapter.isAllGroupSelect();
            setCheckView();
        }

        @Override
        public void onGroupClick(int position) {
            // Whether to expand or collapse follows the group's isUnFold flag, not the list view's
            // own state.
            if (mAdapter.getGroup(position).isUnFold) {
                mListView.collapseGroup(position);
            } else {
                mListView.expandGroup(position);
            }
        }
    };

    public void setCheckView() {
        if (isCheck) {
            btnAll.setBackgroundResource(R.drawable.ch_bg_selected);
        } else {
            btnAll.setBackgroundResource(R.drawable.ch_bg_normal);
        }
    }
}
