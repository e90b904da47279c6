/*
 * Shows one device's alarm records newest first, ten per page, with pull-to-refresh and load-more.
 * initView resolves the device, builds the adapter over mList and loads page 1. The refresh
 * listener and the three response handlers share the page counter begin, which decides whether a
 * result replaces the list or extends it.
 */
package com.renlera.track.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.DeviceAlarmAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.AlarmMsgResponse;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.MsgAlarmModel;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 车辆报警
 */
public class DeviceAlarmActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_alarm)
    ListView deviceAlarm;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    private DeviceModel model;//报警的具体设备
    List<MsgAlarmModel> mList = new ArrayList<MsgAlarmModel>();
    DeviceAlarmAdapter mAdapter;

    /**
     * Current 1-based page; refresh resets it to 1, and load-more raises it before sending the
     * request.
     */
    private int begin = 1;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_devicealarm);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("报警记录");
        // The device comes from the serialized intent_object extra; if that is absent, a new
        // DeviceModel holding only the deviceId extra is used, which is all that getListData reads
        // from it.
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        if (model == null) {
            String id = getIntent().getStringExtra("deviceId");
            model = new DeviceModel();
            model.deviceId = id;
        }
        mAdapter = new DeviceAlarmAdapter(this, mList);
        deviceAlarm.setAdapter(mAdapter);

        getListData(true);
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refresh resets to page 1 so that the success handler clears the list before
                // adding rows.
                begin = 1;
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                // begin is incremented before the result arrives; a failure steps it back, so the
                // next load-more asks for the failed page again.
                begin++;
                getListData(false);
            }
        });
    }

    /**
     * 获取该车辆的报警数据列表
     */
    void getListData(boolean load) {
        // Requests page begin of this device's alarms sorted by addTime descending; load true
        // shows the full-screen loading state and is used only for the first load.
        if (load) {
            loadingView.setLoadingState(1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", sharedPref.getJsonInfo("user_token",
                AccessToken.class).accessToken);
        params.put("query.desc", "true");
        params.put("query.order", "addTime");
        params.put("query.begin", begin + "");
        params.put("query.pagesize", "10");
        params.put("query.deviceId", model.deviceId);

        getData("https://api.tracker.example/warn/search.json", params, new ResponseCallBack<AlarmMsgResponse>(this, true) {
            @Override
            public void onSuccessResponse(AlarmMsgResponse response, String code, String msg) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);
                // Page 1 clears the list first, so a refresh replaces the old rows; later pages
                // append.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (response != null) {
                    if (response.data != null && response.data.size() > 0) {
                        mList.addAll(response.data);
                        mAdapter.notifyDataSetChanged();

                        // The last page turns load-more off; e.g. with totalPage 3, the third load
                        // stops paging. An empty data list leaves the paging state as it was.
                        if (begin == response.totalPage) {
                            slipLoad.setNoMoreData(true);
                        } else {
                            slipLoad.setNoMoreData(false);
                            slipLoad.setLoadingMore(true);
                        }
                    }
                }
            }

            @Override
            public void onNodataResponse(String code, String msg) {
                // No data on a later page only ends the spinner; on page 1 the list is emptied and
                // the empty state shows the message.
                slipLoad.onLoadingComplete(true);
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadingView.setLoadingState(2, msg);
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                // On a later page, the rows already shown are kept.
                slipLoad.onLoadingComplete(false);
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    loadingView.setLoadingState(4, msg);
                } else {
                    begin--;
                }
            }
        });
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
        }
    }
}
