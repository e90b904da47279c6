package com.renlera.track.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.OtherResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.activity.MessageActivity;
import com.renlera.track.adapter.MsgAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.MsgModel;
import com.renlera.track.model.User;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of system notifications; pages start at 0, unlike the alarm list, which starts at 1.
 */
public class MsgSysFragment extends BaseFragment {

    /**
     * Zero-based page sent as page; begin == 0 marks the first page in the callbacks.
     */
    private int begin = 0;

    @BindView(R.id.etSearchParent)
    LinearLayout etSearchParent;
    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    MsgAdapter mAdapter;
    List<MsgModel.ContentBean> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg_sys, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this, rootView);
        }

        unbinder = ButterKnife.bind(this, rootView);
        return rootView;

    }

    protected void initView() {
        // The shared layout has a search bar that this list does not use.
        etSearchParent.setVisibility(View.GONE);
        mAdapter = new MsgAdapter(getActivity(), mList, MsgAdapter.SYS);
        mListView.setAdapter(mAdapter);
        // The first load starts before the listeners below are set; they are only needed for user
        // actions afterwards.
        getListData(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                MsgModel.ContentBean bean = mList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("time", bean.getAddTime());
                bundle.putString("text", bean.getContent());
                goToActivity(MessageActivity.class, bundle);
            }
        });
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refresh goes back to page 0 so the callback replaces the list rather than
                // appending.
                begin = 0;
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                begin++;
                getListData(false);

            }
        });

    }

    void getListData(boolean load) {
        if (load) {
            // loading state
            loadingView.setLoadingState(1);
        }

        HashMap<String, String> params = new HashMap<>();

        // Uses the stored user_info username rather than the access token used by the alarm list.
        params.put("username", sharedPref.getJsonInfo("user_info", User.class).username);
        params.put("appKey", "YOUR_APP_KEY");
        params.put("appSecret", "YOUR_APP_SECRET");
        params.put("sort", "addTime,desc");
        params.put("page", "" + begin);
        getData("https://notification-api.easyapi.com/api/notificationRecord", params, new OtherResponseCallBack<MsgModel>(getContext()) {
            @Override
            public void onSuccessResponse(MsgModel response) {
                // The response can arrive after the view is unbound, so these views are checked
                // for null first.
                if (slipLoad != null)
                    slipLoad.onLoadingComplete(true);
                if (loadingView != null)
                    loadingView.setLoadingState(3);
                if (begin == 0) {
                    mList.clear();
                }
                if (response != null && response.getContent() != null && response.getContent().size() > 0) {
                    mList.addAll(response.getContent());
                    mAdapter.notifyDataSetChanged();
                    // With zero-based pages the last page index is totalPages minus 1.
                    if (slipLoad != null) {
                        if (begin == response.getTotalPages() - 1) {
                            slipLoad.setNoMoreData(true);
                        } else {
                            slipLoad.setNoMoreData(false);
                            slipLoad.setLoadingMore(true);

                        }
                    }
                } else {
                    // An empty first page shows the empty state; an empty later page leaves the
                    // list unchanged.
                    if (begin == 0) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        // empty state
                        if (loadingView != null)
                            loadingView.setLoadingState(2);
                    }
                }

            }

            @Override
            public void onFailResponse(String code, String msg) {
                // A failed first page clears the list and shows the error; a failed later page
                // ends the load-more, steps back to the last page loaded and shows a toast.
                if (begin == 0) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    if (slipLoad != null)
                        slipLoad.onLoadingComplete(false);
                    if (loadingView != null)
                        loadingView.setLoadingState(4, msg);
                } else {
                    begin--;
                    if (slipLoad != null)
                        slipLoad.onLoadingComplete(false);
                    showToast(msg);
                }
            }
        });
    }

}
