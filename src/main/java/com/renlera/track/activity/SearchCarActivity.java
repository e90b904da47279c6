/*
 * Runs a device search screen that pages through keyword results and lets the user open device
 * screens from each row. A search from the keyboard's search action, a pull-to-refresh and a
 * load-more all go through getListData, differing only in the page counter begin and whether the
 * loading view is switched to state 1. Results land in mList, which the CarAdapter displays; page
 * 1 replaces the list and later pages append. Row taps and row buttons arrive in mInterface, which
 * opens a screen for the tapped device only when it is active.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.utils.AppUtils;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.CarAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DeviceResult;
import com.renlera.track.util.Utils;
import com.renlera.track.widget.LoadingView;
import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describe：搜索界面
 */

public class SearchCarActivity extends BaseActivity{

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.search_clear)
    ImageView searchClear;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.list_data)
    ListView mListView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    CarAdapter mAdapter;

    /**
     * 1-based page number sent as query.begin; refresh sets it to 1, load-more increments it
     * before the request, and a failed later page decrements it back.
     */
    private int begin = 1;

    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so each change is
     * followed by notifyDataSetChanged.
     */
    ArrayList<DeviceModel> mList = new ArrayList<>();

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_search_car);
        setLoggable(true);
    }

    @Override
    protected void addViewListener() {
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                begin = 1;
                // Passing false leaves the loading view's state unchanged during refresh and
                // load-more.
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                begin++;
                getListData(false);
            }
        });

    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("搜索");

        mAdapter = new CarAdapter(mContext, mList,mInterface);
        mListView.setAdapter(mAdapter);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword is trimmed, so input of only spaces is rejected here with a
                    // toast.
                    String message = etSearch.getText().toString().trim();
                    if (StringUtils.isBlank(message)) {
                        showToast("搜索内容不能为空!");
                        return false;
                    }

                    // Shows the clear button once a search has run; search_clear hides it again.
                    searchClear.setVisibility(View.VISIBLE);
                    begin = 1;
                    getListData(true);

                    return true;
                }
                return false;
            }
        });

        // Starts in state 2, the same state used after a failed request and after clearing the
        // search.
        loadingView.setLoadingState(2);
    }

    void getListData(boolean load) {
       if(load)
        loadingView.setLoadingState(1);
        AppUtils.hideSoftInput(this, getCurrentFocus());

        // Refresh and load-more reach here without the keyboard check, so an empty field is caught
        // again and the slip layout is completed so the pending refresh or load-more ends. This
        // check uses the untrimmed text, while the request sends the trimmed keyword.
        if (TextUtils.isEmpty(etSearch.getText())) {
            showToast("搜索内容不能为空!");
            slipLoad.onLoadingComplete(true);
            return;
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);

        params.put("query.begin", String.valueOf(begin));
        params.put("query.keyword", etSearch.getText().toString().trim());

        getData("https://api.tracker.example/device/search.json", params, new ResponseCallBack<DeviceResult>(mContext, true) {
            @Override
            public void onSuccessResponse(DeviceResult d, String code, String msg) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);


                // On page 1 the old results are cleared before the empty-data check, so a search
                // with no hits leaves the list empty instead of showing earlier results.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // Empty results return before the no-more-data flags are updated.
                if (d == null || d.data == null || d.data.size() <= 0)
                    return;

                mList.addAll(d.data);
                mAdapter.notifyDataSetChanged();

                // The last page is detected by equality with totalPage: with totalPage 3, the
                // response for begin 3 disables further loading, while pages 1 and 2 keep
                // load-more enabled.
                if (begin == d.totalPage) {
                    slipLoad.setNoMoreData(true);
                } else {
                    slipLoad.setNoMoreData(false);
                    slipLoad.setLoadingMore(true);
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                loadingView.setLoadingState(2);
                slipLoad.onLoadingComplete(false);

                // A failed first page empties the list; a failed later page rolls begin back, e.g.
                // a failed page 3 returns begin to 2 so the next load-more asks for page 3 again.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    begin--;
                    showToast(msg);
                }
            }
        });
    }

    @OnClick({R.id.toolbar_back, R.id.search_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.search_clear:
                // Clearing also empties the results and returns the loading view to state 2; begin
                // is left as is and is reset by the next search or refresh.
                etSearch.getText().clear();
                etSearch.clearFocus();
                searchClear.setVisibility(View.GONE);

                mList.clear();
                mAdapter.notifyDataSetChanged();
                loadingView.setLoadingState(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.controlKeyboard(etSearch, mContext);
    }

    CarAdapter.CommonInterface mInterface=new CarAdapter.CommonInterface() {
        @Override
        public void onClick(int position, int which) {
            Bundle bundle=new Bundle();
            // which is the id of the tapped row button, or -2 for a tap on the row.
            switch (which){
                case R.id.btnAlarm:
                    DeviceModel model1 = mList.get(position);
                    if(model1.ifActive) {
                        bundle.putSerializable("intent_object", model1);
                        // The track, more and map screens receive the whole result list and the
                        // tapped index besides the device, while the trajectory screen gets only
                        // the device.
                        bundle.putSerializable("list", mList);
                        bundle.putInt("index", position);
                        goToActivity(TrackActivity.class, bundle);
                    }else{
                        showToast("该设备未激活");
                    }

                    break;
                case R.id.btnMore:
                    DeviceModel model2 = mList.get(position);
                    if(model2.ifActive) {
                        bundle.putSerializable("intent_object", model2);
                        bundle.putSerializable("list", mList);
                        bundle.putInt("index", position);
                        goToActivity(MoreActivity.class, bundle);
                    }else{
                        showToast("该设备未激活");
                    }

                    break;

                case R.id.btnLocal:
                    DeviceModel model3 = mList.get(position);
                    if(model3.ifActive) {
                        bundle.putSerializable("intent_object", model3);
                        goToActivity(TrajectoryActivity.class, bundle);
                    }else{
                        showToast("该设备未激活");
                    }
                    break;

                // item click on the row itself
                case -2:
                    DeviceModel model4 = mList.get(position);
                    if(model4.ifActive) {
                        bundle.putSerializable("intent_object", model4);
                        bundle.putSerializable("list", mList);
                        bundle.putInt("index", position);
                        goToActivity(DeviceMapActivity.class, bundle);
                    }else{
                        showToast("该设备未激活");
                    }

                    break;
            }
        }
    };
}
