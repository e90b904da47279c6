/*
 * Lets the user pick one device from an expandable list of groups and returns it to the caller.
 * initView builds the adapter over mList, requestData loads the groups, and search, clear and
 * pull-to-refresh all reload through getDevices. The adapter's click callback either folds a group
 * or finishes the screen with the chosen device as the result.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.CarChoiceAdapter;
import com.renlera.track.adapter.CarsAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceChoiceActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.device_eplist)
    ExpandableListView mListView;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.search_clear)
    ImageView searchClear;

    CarChoiceAdapter mAdapter;
    List<DeviceGroup> mList = new ArrayList<DeviceGroup>();

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_devicechoice);
        setLoggable(true);
    }

    @Override
    protected void addViewListener() {
        // The adapter reports clicks through which: -1 for a group header and 0 for a device row;
        // other values are ignored.
        mAdapter.setmInterface(new CarsAdapter.CommonInterface() {
            @Override
            public void onClick(int groupPosition, int childPosition, int which) {
                switch (which) {
                    case -1:
                        // The group's isUnFold flag, as the adapter holds it, decides whether the
                        // list expands or collapses that group.
                        if (mAdapter.getGroup(groupPosition).isUnFold) {
                            mListView.expandGroup(groupPosition);
                        } else {
                            mListView.collapseGroup(groupPosition);
                        }
                        break;
                    case 0:
                        // The device is read from mList at the positions the adapter reported, so
                        // mList must still match what is shown.
                        DeviceModel device = mList.get(groupPosition).deviceList.get(childPosition);
                        // The caller receives the DeviceModel under the device extra, together
                        // with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("device", device);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike ChoiceDeviceActivity, a blank query is not rejected here; it reloads the
                // full list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClear.setVisibility(View.VISIBLE);
                    getDevices(true);
                    return true;
                }
                return false;
            }
        });
        //下拉刷新
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                getDevices(false);
            }

            @Override
            public void onLoadingMore() {

            }
        });
    }

    @Override
    protected void requestData() {
        // Loads with the full-screen loading state as soon as data is requested.
        getDevices(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("选择设备");
        mAdapter = new CarChoiceAdapter(mContext, mList);
        mListView.setGroupIndicator(null);
        mListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.toolbar_back, R.id.search_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                // Back closes the screen without setting a result.
                finish();
                break;
            case R.id.search_clear:
                // Clearing empties the keyword, hides the clear icon and reloads the full list.
                etSearch.getText().clear();
                etSearch.clearFocus();
                searchClear.setVisibility(View.GONE);
                getDevices(true);
                break;
        }
    }

    /**
     * Posts a request for all device groups and adds the trimmed keyword only when the search box
     * has any text; isLoad true shows the loading state, and false is used for pull-to-refresh.
     */
    void getDevices(boolean isLoad) {
        if (isLoad) {
            loadingView.setLoadingState(1);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        if (!TextUtils.isEmpty(etSearch.getText())) params.put("deviceQuery.keyword", etSearch.getText().toString().trim());

        postData("https://api.tracker.example/packet/list.json", params, new ResponseCallBack<List<DeviceGroup>>(this) {
            @Override
            public void onSuccessResponse(List<DeviceGroup> data, String code, String msg) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);
                // Success replaces the whole list and expands the first group.
                mList.clear();
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mListView.expandGroup(0);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                // A failure shows the error state without the message and keeps the previously
                // loaded groups.
                loadingView.setLoadingState(4);
                slipLoad.onLoadingComplete(false);
            }
        });
    }
}
