/*
 * Lists the geofences of one device page by page and lets each fence's in and out warnings be
 * switched. The page number begin is shared by refresh, load-more, the update callback and the
 * three response handlers. Refresh and updates reset it to 1, load-more increments it, and a
 * failed later page steps it back. Page 1 replaces the rows in mList, while later pages append to
 * them, and the swipe layout is told whether more pages remain. The add button opens
 * FenceSetInfoActivity with the device id.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.DeviceFenceAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.FenceModel2;
import com.renlera.track.model.FenceResponse;
import com.renlera.track.widget.LoadingView;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceFenceActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;
    @BindView(R.id.mfence_list)
    ListView mListView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;

    private DeviceModel model;
    private AccessToken accessToken;

    /**
     * A 1-based page index, sent as query.begin. Only page 1 clears the list before adding rows.
     */
    private int begin = 1;
    DeviceFenceAdapter mAdapter;
    /**
     * Passed to the adapter in initView. Every change to it here is followed by
     * notifyDataSetChanged.
     */
    List<FenceModel2> mList = new ArrayList<>();

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_devicefence);
        setLoggable(true);
    }

    @Override
    protected void requestData() {
        super.requestData();
        // Only this first load passes true and shows the full-screen loading state. Refresh,
        // paging and updates pass false and rely on the swipe layout's own indicator.
        getListData(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("围栏管理");
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText("添加");
        // Stored for updateFence. getListData reads the token again from preferences on every call
        // instead of using this copy.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        // The adapter receives the same list object that the response handlers clear and fill.
        mAdapter = new DeviceFenceAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.toolbar_right_btn:
                Bundle bundle = new Bundle();
                // Only the device id is passed on, as a string under "device".
                bundle.putString("device", model.deviceId);
                goToActivity(FenceSetInfoActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void addViewListener() {
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Restarting at page 1 makes the reply replace the rows instead of appending to
                // them.
                begin = 1;
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                // Incremented before the request; a failed page is stepped back, so the next
                // load-more asks it again.
                begin++;
                getListData(false);
            }
        });
        // Switching a warning in any row sends an update straight away and then reloads the list.
        mAdapter.setCommonInterface(new DeviceFenceAdapter.OperaFenceInterface() {
            @Override
            public void onCheckedChange(FenceModel2 model, boolean ifInWarn, boolean ifOutWarn) {
                updateFence(model, ifInWarn, ifOutWarn);
            }
        });
    }

    private void updateFence(FenceModel2 model, boolean ifInWarn, boolean ifOutWarn) {
        HashMap<String, String> params = new HashMap<>();
        // Appending "" turns the ids into strings for the parameter map.
        params.put("fenceId", model.fenceId + "");
        params.put("deviceId", this.model.deviceId + "");
        params.put("accessToken", accessToken.accessToken);
        params.put("deviceFence.ifInWarn", ifInWarn + "");
        params.put("deviceFence.ifOutWarn", ifOutWarn + "");
        // the fence stays enabled while at least one warning is on
        params.put("deviceFence.enabled", (ifInWarn || ifOutWarn) + "");
        getData("https://api.tracker.example/device-fence/update.json", params, new ResponseCallBack<JsonElement>(this) {
            @Override
            public void onSuccessResponse(JsonElement d, String code, String msg) {
                showToast(msg);
                // Reloads from page 1, which replaces the rows rather than appending them again.
                begin = 1;
                getListData(false);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });

    }

    void getListData(boolean isLoading) {
        if (isLoading)
            loadingView.setLoadingState(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("query.order", "addTime");
        params.put("query.desc", "true");
        params.put("query.begin", "" + begin);
        params.put("id", "" + model.deviceId);
        // Asks for ten fences per page, ordered by addTime, newest first.
        params.put("query.pagesize", "10");
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        getData("https://api.tracker.example/fence/search.json", params,
                new ResponseCallBack<FenceResponse>(this, true) {
                    @Override
                    public void onSuccessResponse(FenceResponse d, String code, String msg) {
                        loadingView.setLoadingState(3);
                        slipLoad.onLoadingComplete(true);
                        // On page 1 the old rows are dropped even if the reply turns out to hold
                        // no data.
                        if (begin == 1) {
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                        // A reply with no rows leaves both the list and the no-more-data flag as
                        // they were.
                        if (d != null && d.data != null && d.data.size() > 0) {
                            mList.addAll(d.data);
                            mAdapter.notifyDataSetChanged();
                            // For example, with totalPage 3, pages 1 and 2 keep load-more on and
                            // page 3 turns it off. Because this is an exact equality test, begin
                            // must step one page at a time.
                            if (begin == d.totalPage)
                                slipLoad.setNoMoreData(true);
                            else {
                                slipLoad.setNoMoreData(false);
                                slipLoad.setLoadingMore(true);
                            }
                        }
                    }

                    @Override
                    public void onNodataResponse(String code, String msg) {
                        slipLoad.onLoadingComplete(true);
                        if (begin == 1) {
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                            loadingView.setLoadingState(2, msg);
                        }

                    }

                    @Override
                    public void onFailResponse(String errorCode, String msg) {
                        // Passing false reports to the swipe layout that this load failed.
                        slipLoad.onLoadingComplete(false);
                        // A failed later page keeps the loaded rows and is asked again next time.
                        if (begin > 1) {
                            begin--;
                            showToast(msg);
                            return;
                        }
                        // A failure on page 1 also empties the list, so no earlier rows are shown
                        // under the error state.
                        loadingView.setLoadingState(4, msg);
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }
}
