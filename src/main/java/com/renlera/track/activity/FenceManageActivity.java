/*
 * Shows the user's fences as a paged list from the fence search endpoint, newest first by addTime.
 * Pull-to-refresh resets the page counter `begin` to 1 and load-more advances it, and the response
 * handlers read the same counter to decide whether to replace or append rows. Buttons inside each
 * row reach this screen through `commonInterface`, which opens device choice, asks before
 * deleting, or opens FenceSetInfoActivity for editing. Fences added or edited there are merged
 * into `mList` locally in onActivityResult, with no refetch.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ConfirmDialog;
import com.renlera.track.R;
import com.renlera.track.adapter.FenceAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.FenceModel;
import com.renlera.track.model.FenceResponse2;
import com.renlera.track.model.SpeedModel;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FenceManageActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell a returned new fence from a returned edited
     * one.
     */
    private static final int CODE_ADD = 100;
    private static final int CODE_UPDATE = 101;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;
    @BindView(R.id.list_data)
    ListView mListView;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    /**
     * One-based page number sent as query.begin; while it is 1, a successful response replaces the
     * list instead of appending.
     */
    private int begin = 1;
    /**
     * Backing list shared with the adapter; adapter positions index into it, so every change here
     * is followed by notifyDataSetChanged.
     */
    List<FenceModel> mList = new ArrayList<>();

    FenceAdapter mAdapter;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_fence_manage);
        setLoggable(true);
    }

    @Override
    protected void addViewListener() {
        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Restarting at page 1 makes the success handler clear the old rows before adding
                // the fresh first page.
                begin = 1;
                getListData(false);
            }

            @Override
            public void onLoadingMore() {
                // Advanced before the request runs; a failed load-more steps it back.
                begin++;
                getListData(false);
            }
        });
    }

    @Override
    protected void requestData() {
        // The first load passes true to show the full-screen loading view; refresh and load-more
        // pass false because the slip layout shows its own indicator.
        getListData(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("围栏管理");
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText("添加");
        mAdapter = new FenceAdapter(mContext, mList, commonInterface);
        mListView.setAdapter(mAdapter);
    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right_btn:
                goToActivityForResult(FenceSetInfoActivity.class, CODE_ADD);
                break;
        }
    }

    void getListData(boolean load) {
        if (load) {
            // The same view is set to state 3 on success and to state 4 with the message when the
            // first page fails.
            loadingView.setLoadingState(1);
        }
        HashMap<String, String> params = new HashMap<>();
        // Descending addTime order puts the newest fence first, matching onActivityResult
        // inserting a newly added fence at index 0.
        params.put("query.desc", "true");
        params.put("query.begin", String.valueOf(begin));
        params.put("query.order", "addTime");
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        getData("https://api.track.example/fence/search.json", params, new ResponseCallBack<FenceResponse2>(this, true) {
            @Override
            public void onSuccessResponse(FenceResponse2 response, String code, String message) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);
                // Page 1 clears before the data check, so an empty first page leaves an empty
                // list.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                // A null or empty page changes neither the rows nor the no-more-data flag.
                if (null != response && null != response.data && response.data.size() > 0) {
                    mList.addAll(response.data);
                    mAdapter.notifyDataSetChanged();
                    // Exact equality ends paging: with totalPage 3, begin 3 turns load-more off,
                    // while begin 2 keeps it on and re-arms loading more.
                    if (begin == response.totalPage) {
                        slipLoad.setNoMoreData(true);
                    } else {
                        slipLoad.setNoMoreData(false);
                        slipLoad.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onFailResponse(String code, String message) {
                // A failed first page empties the list and shows the error state, while a failed
                // later page keeps the rows already shown, toasts and is asked again by the next
                // load-more.
                if (begin == 1) {
                    slipLoad.onLoadingComplete(false);
                    loadingView.setLoadingState(4, message);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    begin--;
                    slipLoad.onLoadingComplete(false);
                    showToast(message);
                }
            }
        });
    }

    /**
     * Set when the activity object is constructed, so it already exists when initView hands it to
     * the adapter.
     */
    FenceAdapter.CommonInterface commonInterface = new FenceAdapter.CommonInterface() {
        @Override
        public void onClick(int clickId, int position) {
            Bundle bundle;
            switch (clickId) {
                case R.id.btnAdd:
                    bundle = new Bundle();
                    // FROM_FENCE tells ChoiceDeviceActivity it was opened from a fence row; the
                    // fence id goes with it.
                    bundle.putInt("intent_from", ChoiceDeviceActivity.FROM_FENCE);
                    bundle.putString("id", mList.get(position).fenceId);
                    goToActivity(ChoiceDeviceActivity.class, bundle);
                    break;
                case R.id.btnDelSpeed:
                    onClickDel(position);
                    break;
                case R.id.btnEditSpeed:
                    bundle = new Bundle();
                    // The row index travels as "intent_from"; FenceSetInfoActivity returns its own
                    // launch intent, so onActivityResult reads the index back from it.
                    bundle.putSerializable("intent_object", mList.get(position));
                    bundle.putInt("intent_from", position);
                    goToActivityForResult(FenceSetInfoActivity.class, bundle, CODE_UPDATE);
                    break;
            }
        }

        @Override
        public void onItemClick(SpeedModel model, int position) {

        }
    };

    void onClickDel(final int position) {
        new ConfirmDialog(this, "删除", "您确定要删除该围栏吗！",
                new ConfirmDialog.OnConfrimClickedListener() {
                    @Override
                    public void onConfirm(boolean clicked) {
                        // Dismissing the dialog without confirming sends nothing.
                        if (clicked) {
                            del(position);
                        }
                    }
                }).show();
    }

    void del(final int position) {
        showLoading();
        // The row is looked up by position when the request is built, and the success handler
        // removes the row at the same position.
        FenceModel model = mList.get(position);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", model.fenceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.track.example/fence/delete.json", params, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object response, String code, String message) {
                dismissLoading();
                // The row is dropped locally instead of reloading the page.
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailResponse(String code, String message) {
                showToast(message);
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_ADD) {
                FenceModel model = (FenceModel) data.getExtras().getSerializable("object");
                if (null != model) {
                    // Inserting at index 0 keeps the newest-first order of the search.
                    mList.add(0, model);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == CODE_UPDATE) {
                FenceModel model = (FenceModel) data.getExtras().getSerializable("object");
                // The edited fence and its original index both come from the returned intent
                // extras.
                int position = data.getExtras().getInt("intent_from");
                if (null != model) {
                    mList.remove(position);
                    // With a single row, removal leaves the list empty and the model is appended;
                    // otherwise it goes back at its old index, e.g. in 3 rows, position 1 is
                    // removed and re-added at 1.
                    if (mList.size() == 0) {
                        mList.add(model);
                    } else {
                        mList.add(position, model);
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }
}
