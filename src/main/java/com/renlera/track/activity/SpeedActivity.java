/*
 * Lists speed entries page by page, newest added first, and lets the user add, edit, delete and
 * assign them to devices. Pull to refresh resets the page counter begin to 1, and load more
 * increments it. getSpeeds posts the counter and merges the page into mList, which the adapter
 * shows. Add and edit open SpeedAddActivity for a result, and onActivityResult patches mList in
 * place without reloading.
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
import com.renlera.track.adapter.SpeedAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.SpeedModel;
import com.renlera.track.model.SpeedResponse;
import com.renlera.track.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*超速管理*/
public class SpeedActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a newly added entry from an edited one.
     */
    private static final int CODE_ADD = 100;
    private static final int CODE_UPDATE = 101;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_right_btn)
    TextView toolbarRightBtn;
    @BindView(R.id.list_data)
    ListView mListView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    SpeedAdapter mAdapter;
    /**
     * 1-based number of the page last requested. getSpeeds reads it both to build the request and
     * to decide how to merge the response.
     */
    private int begin = 1;
    List<SpeedModel> mList = new ArrayList<>();

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_speed);
        setLoggable(true);
    }

    @Override
    protected void addViewListener() {

        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                begin = 1;
                getSpeeds(false);
            }

            @Override
            public void onLoadingMore() {
                begin = begin + 1;
                getSpeeds(false);
            }
        });
    }

    @Override
    protected void requestData() {
        getSpeeds(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("超速管理");
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setText("添加");
        mAdapter = new SpeedAdapter(mContext, mList, commonInterface);
        mListView.setAdapter(mAdapter);

    }

    @OnClick({R.id.toolbar_back, R.id.toolbar_right_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_right_btn:
                goToActivityForResult(SpeedAddActivity.class, CODE_ADD);
                break;
        }
    }

    /**
     * The load flag only controls whether the full-screen loading view is set before the request.
     * Refresh and load more pass false and rely on the slip layout's own indicator.
     */
    void getSpeeds(boolean load) {
        if (load) {
            loadingView.setLoadingState(1);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("query.desc", "true");
        params.put("query.begin", String.valueOf(begin));
        params.put("query.order", "addTime");
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);

        postData("https://api.tracker.example/speed/search.json", params, new ResponseCallBack<SpeedResponse>(this, true) {
            @Override
            public void onSuccessResponse(SpeedResponse d, String code, String msg) {
                loadingView.setLoadingState(3);
                slipLoad.onLoadingComplete(true);
                // Page 1 replaces the list; later pages are appended.
                if (begin == 1) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // The more-data flags are only updated when the page has items. For example, with
                // totalPage 3, pages 1 and 2 keep load more enabled, and page 3 marks no more
                // data.
                if (d != null && d.data != null && d.data.size() > 0) {
                    mList.addAll(d.data);
                    mAdapter.notifyDataSetChanged();
                    if (begin == d.totalPage) {
                        slipLoad.setNoMoreData(true);
                    } else {
                        slipLoad.setNoMoreData(false);
                        slipLoad.setLoadingMore(true);
                    }
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                // A failed first page empties the list and shows the message in the loading view.
                // A failed later page keeps the rows already shown.
                if (begin == 1) {
                    slipLoad.onLoadingComplete(false);
                    loadingView.setLoadingState(4, msg);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // the failed page is asked again by the next load-more
                    begin = begin - 1;
                    slipLoad.onLoadingComplete(false);
                    showToast(msg);
                }
            }
        });
    }


    /**
     * Adapter callbacks carry a row position into mList. Item clicks themselves do nothing.
     */
    SpeedAdapter.CommonInterface commonInterface = new SpeedAdapter.CommonInterface() {
        @Override
        public void onItemClick(SpeedModel model, int position) {

        }

        @Override
        public void onClick(int viewId, int position) {
            switch (viewId) {
                case R.id.btnDelSpeed:
                    onClickDel(position);
                    break;
                case R.id.btnEditSpeed:
                    // Edit passes the entry and its row position. onActivityResult reads the
                    // position back from the result under intent_from.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent_object", mList.get(position));
                    bundle.putInt("intent_from", position);
                    goToActivityForResult(SpeedAddActivity.class, bundle, CODE_UPDATE);
                    break;
                case R.id.btnAdd:
                    Bundle bundle1 = new Bundle();
                    // Assign opens the device picker with FROM_SPEED as the source and the entry's
                    // speedId.
                    bundle1.putInt("intent_from", ChoiceDeviceActivity.FROM_SPEED);
                    bundle1.putString("id", mList.get(position).speedId);
                    goToActivity(ChoiceDeviceActivity.class, bundle1);
                    break;
            }
        }
    };

    void onClickDel(final int position) {
        new ConfirmDialog(SpeedActivity.this, "删除", "您确定要删除该超速吗！", new ConfirmDialog.OnConfrimClickedListener() {
            @Override
            public void onConfirm(boolean value) {
                if (value) {
                    del(position);
                }
            }
        }).show();
    }

    /**
     * The row is removed by the position captured at click time, and only after the server
     * confirms the delete.
     */
    void del(final int position) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mList.get(position).speedId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.tracker.example/speed/delete.json", params, new ResponseCallBack(this) {
            @Override
            public void onSuccessResponse(Object d, String code, String msg) {
                dismissLoading();
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_ADD) {
                // A new entry goes to the top, matching the newest-first order of the search.
                SpeedModel model = (SpeedModel) data.getExtras().getSerializable("object");
                if (model != null) {
                    mList.add(0, model);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == CODE_UPDATE) {
                SpeedModel model = (SpeedModel) data.getExtras().getSerializable("object");
                int position = data.getExtras().getInt("intent_from");
                if (model != null && position >= 0) {
                    // Inserting and then removing the next index replaces the row in place. For
                    // [A, B, C] and position 1, the list becomes [A, B', B, C] and then [A, B',
                    // C].
                    mList.add(position, model);
                    mList.remove(position + 1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
