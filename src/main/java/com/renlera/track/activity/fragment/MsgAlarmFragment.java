package com.renlera.track.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceDetailActivity;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.adapter.MsgAlarmAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.AlarmMsgResponse;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.MsgAlarmModel;
import com.renlera.track.util.Utils;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of alarm messages with a keyword search; pages here start at 1, unlike the system
 * message list, which starts at 0.
 */
public class MsgAlarmFragment extends BaseFragment {

    /**
     * Page number sent as query.begin; 1 means first page, and the callbacks use begin == 1 to
     * decide whether to replace or append the list.
     */
    private int begin = 1;
    @BindView(R.id.search_clear)
    ImageView searchClear;
    String keyword;
    @BindView(R.id.etSearch)
    EditText etSearch;

    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    MsgAlarmAdapter mAdapter;
    List<MsgAlarmModel> mList = new ArrayList<>();

    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is kept across view recreation, so initView and the first load run only once
        // per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg_sys, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initView();
        } else {
            // A reused root view may still be attached to its old parent and must be detached
            // before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this, rootView);
        }

        // Binding again after the branch rebinds the same root, so only the last Unbinder is kept
        // in the field.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;

    }

    protected void initView() {
        mAdapter = new MsgAlarmAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etSearch.getText().toString().trim();
                    // A new search restarts paging so its results replace the old list instead of
                    // being appended to it.
                    begin = 1;
                    searchClear.setVisibility(View.VISIBLE);
                    getListData(true);
                    return true;
                }
                return false;
            }
        });
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                begin = 1;
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                // Loading more moves to the next page; the success callback appends its items
                // because begin is no longer 1.
                begin++;
                getListData(false);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes mList directly, so the list must stay the same one the
                // adapter was built with.
                DeviceModel model = mList.get(position).getDevice();
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_object", model);
                goToActivity(DeviceDetailActivity.class, bundle);
            }
        });

        getListData(true);
    }

    /**
     * load true shows the full loading state; pull-to-refresh and load-more pass false because the
     * slip layout shows its own progress.
     */
    void getListData(boolean load) {
        if (load) {
            // loading state
            loadingView.setLoadingState(1);
        }
        Utils.controlKeyboard(etSearch, getContext());
        HashMap<String, String> params = new HashMap<>();
        // An empty or blank keyword leaves out the filter, so all alarms are listed.
        if (!TextUtils.isEmpty(keyword))
            params.put("query.keyword", keyword);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("query.desc", "true");
        params.put("query.begin", String.valueOf(begin));
        params.put("query.order", "addTime");
        getData("https://api.tracker.example/warn/search.json", params, new ResponseCallBack<AlarmMsgResponse>(getContext(), true) {
            @Override
            public void onSuccessResponse(AlarmMsgResponse response, String code, String msg) {
                slipLoad.onLoadingComplete(true);
                loadingView.setLoadingState(3);
                if (begin == 1) {
                    mList.clear();
                }
                if (response != null && response.data != null && response.data.size() > 0) {
                    mList.addAll(response.data);
                    mAdapter.notifyDataSetChanged();
                    // When the page just loaded equals totalPage, further load-more is turned off;
                    // for example begin 3 with totalPage 3 stops paging.
                    if (begin == response.totalPage) {
                        slipLoad.setNoMoreData(true);
                    } else {
                        slipLoad.setNoMoreData(false);
                        slipLoad.setLoadingMore(true);

                    }
                } else if (begin == 1) {
                    mAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailResponse(String code, String msg) {
                // A failed first page replaces the list with the error state; a failed later page
                // keeps the loaded items, ends the load-more, steps back to the last page loaded
                // and shows a toast.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    slipLoad.onLoadingComplete(false);
                    loadingView.setLoadingState(4, msg);
                } else {
                    begin--;
                    slipLoad.onLoadingComplete(false);
                    showToast(msg);
                }
                // Code -9 clears the stored user and returns to login; this runs after the error
                // display above.
                if ("-9".equals(code)) {
                    sharedPref.clearUserInfo();
                    goToActivity(LoginActivity.class);
                    getActivity().finish();
                }
            }
        });
    }

    @OnClick(R.id.search_clear)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                etSearch.getText().clear();
                etSearch.clearFocus();
                searchClear.setVisibility(View.GONE);
                keyword = null;
                begin = 1;
                getListData(true);
                break;
        }
    }
}
