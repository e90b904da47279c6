/*
 * Shows the signed-in user's device groups in an expandable list and sends taps on groups and
 * devices to the matching screens. The list comes from the server through getListData, filtered by
 * the tab index passed in the arguments. After each successful load, dealDeviceList rebuilds a
 * flat list of active devices and an id-to-position map. Several screens receive that list with
 * the tapped device's index. Group deletion and the fuel-cut password check go through a confirm
 * dialog first, then a POST whose result either reloads the list or shows the server message.
 */
package com.renlera.track.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.ConfirmDialog;
import com.renlera.track.R;
import com.renlera.track.activity.AddDeviceActivity;
import com.renlera.track.activity.DeviceMapActivity;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.activity.MoreActivity;
import com.renlera.track.activity.TrackActivity;
import com.renlera.track.activity.TrajectoryActivity;
import com.renlera.track.activity.WebActivity;
import com.renlera.track.adapter.CarsAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.User;
import com.renlera.track.util.LogInfo;
import com.renlera.track.widget.LoadingView;
import com.renlera.track.widget.OffOilDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarsFragment extends BaseFragment {

    @BindView(R.id.loading_view)
    LoadingView loadingView;
    @BindView(R.id.mListView)
    ExpandableListView mListView;
    @BindView(R.id.slip_load)
    SlipLoadLayout slipLoad;

    private AccessToken accessToken;
    /**
     * The adapter holds this same list object, so every change to it must be followed by
     * notifyDataSetChanged for the view to follow.
     */
    List<DeviceGroup> mList = new ArrayList<>();
    CarsAdapter mAdapter;
    /**
     * Read from the "intent_from" argument; 1, 2 and 3 pick a server filter in getListData, and
     * any other value sends no filter.
     */
    private int tabIndex;
    private User user;
    /**
     * Flat list of the active devices across all groups, in group order then device order; it is
     * passed whole to detail screens as "list".
     */
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    /**
     * Maps deviceId to its position in deviceModels, so indexById.get(id) must be read as an index
     * into that same list. A repeated deviceId keeps the later position.
     */
    private HashMap<String, Integer> indexById = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is first removed from its
        // old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cars, container,
                    false);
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
        // Token and user come from shared preferences; if no token is stored, getListData sends no
        // request at all.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        user = sharedPref.getJsonInfo("user_info", User.class);
        Bundle bundle = getArguments();
        // getArguments must not be null here; a missing "intent_from" key reads as 0, which means
        // no filter.
        tabIndex = bundle.getInt("intent_from");

        // Passing null removes the default expand arrow from group rows.
        mListView.setGroupIndicator(null);
        mAdapter = new CarsAdapter(getActivity(), mList, mInterface);
        mListView.setAdapter(mAdapter);

        slipLoad.setOnRefreshListener(new SlipLoadLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A pull-to-refresh reloads without switching the loading view, since the slip
                // layout shows its own progress.
                getListData(false);
            }

            @Override
            public void onLoadingMore() {

            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                LogInfo.e(groupPosition + "--" + childPosition);
                // Returning true marks the child click as handled, so it is only logged here.
                return true;
            }
        });

        getListData(true);

    }

    void getListData(boolean isLoad) {
        // Only the first load sets loading state 1; refreshes and reloads after a delete pass
        // false.
        if (isLoad)
            loadingView.setLoadingState(1);
        HashMap<String, String> params = new HashMap<>();
        if (accessToken != null) {
            params.put("accessToken", accessToken.accessToken);
            // For example, tabIndex 2 sends the offline state with ifActive "true", while tabIndex
            // 3 sends only ifActive "false".
            switch (tabIndex) {
                case 1:
                    params.put("deviceQuery.state", "在线");
                    params.put("deviceQuery.ifActive", "true");
                    break;
                case 2:
                    params.put("deviceQuery.state", "离线");
                    params.put("deviceQuery.ifActive", "true");
                    break;
                case 3:
                    params.put("deviceQuery.ifActive", "false");
                    break;
            }
            getData("https://api.tracker.example/packet/list.json", params, new ResponseCallBack<List<DeviceGroup>>(getContext()) {
                @Override
                public void onSuccessResponse(List<DeviceGroup> data, String code, String msg) {
                    // The views are null-checked because the response can arrive after they are no
                    // longer bound; mAdapter and mList are used without a check.
                    if (loadingView != null)
                        loadingView.setLoadingState(3);
                    if (slipLoad != null)
                        slipLoad.onLoadingComplete(true);
                    mList.clear();
                    if (data != null) {
                        mList.addAll(data);
                        // Rebuilt on every successful load so the indices in indexById match the
                        // list sent to detail screens.
                        dealDeviceList();
                    }
                    mAdapter.notifyDataSetChanged();
                    // Every group is expanded after a load, so all devices are visible without
                    // tapping the headers.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mListView != null)
                            mListView.expandGroup(i);
                    }
                }

                @Override
                public void onNodataResponse(String code, String msg) {
                    if (loadingView != null)
                        loadingView.setLoadingState(2);
                    if (slipLoad != null)
                        slipLoad.onLoadingComplete(true);
                    // On an empty or failed result the old groups are cleared too, so the list
                    // never shows stale data.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailResponse(String code, String msg) {
                    if (loadingView != null)
                        loadingView.setLoadingState(4);
                    if (slipLoad != null)
                        slipLoad.onLoadingComplete(false);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    // Code "-9" clears the stored user info, opens the login screen and finishes
                    // the host activity.
                    if (("-9").equals(code)) {
                        sharedPref.clearUserInfo();
                        goToActivity(LoginActivity.class);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Example: group A holds d1 (active) and d2 (inactive), and group B holds d3 (active). That
     * gives deviceModels [d1, d3] and indexById {d1: 0, d3: 1}. Groups with a null or empty
     * deviceList are skipped.
     */
    private void dealDeviceList() {
        deviceModels.clear();
        indexById.clear();
        for (DeviceGroup group : mList) {
            if (group.deviceList != null && group.deviceList.size() > 0) {
                for (DeviceModel model : group.deviceList) {
                    if (model.ifActive) {
                        indexById.put(model.deviceId, deviceModels.size());
                        deviceModels.add(model);
                    }
                }
            }
        }
    }

    /**
     * whichClick is the id of the tapped button, or -1 for a group header toggle and -2 for a tap
     * on the device row itself.
     */
    CarsAdapter.CommonInterface mInterface = new CarsAdapter.CommonInterface() {
        @Override
        public void onClick(int groupPosition, int childPosition, int whichClick) {
            Bundle bundle = new Bundle();
            DeviceModel model;
            switch (whichClick) {
                case R.id.btnAdd:
                    bundle.putSerializable("intent_object", mList.get(groupPosition));
                    bundle.putInt("intent_from", AddDeviceActivity.FROM_CARS);
                    goToActivity(AddDeviceActivity.class, bundle);
                    break;
                // group header toggled
                case -1:
                    // The group's isUnFold flag, not the list's current state, decides whether the
                    // group is expanded or collapsed.
                    if (mAdapter.getGroup(groupPosition).isUnFold)
                        mListView.expandGroup(groupPosition);
                    else
                        mListView.collapseGroup(groupPosition);
                    break;
                case R.id.btnDel:
                    onClickDel(groupPosition);
                    break;
                case R.id.btnOil:
                    // Every device action first checks ifActive; an inactive device gets a toast
                    // and no navigation.
                    model = mList.get(groupPosition).deviceList.get(childPosition);
                    if (model.ifActive) {
                        turnOffOil();
                    } else
                        showToast("该设备未激活");
                    break;
                case R.id.btnLocal:
                    model = mList.get(groupPosition).deviceList.get(childPosition);
                    if (model.ifActive) {
                        bundle.putSerializable("intent_object", model);
                        goToActivity(TrajectoryActivity.class, bundle);
                    } else
                        showToast("该设备未激活");
                    break;
                case R.id.btnAlarm:
                    model = mList.get(groupPosition).deviceList.get(childPosition);
                    if (model.ifActive) {
                        bundle.putSerializable("intent_object", model);
                        bundle.putSerializable("list", deviceModels);
                        // The model is active, so dealDeviceList indexed it; the index therefore
                        // points at this device inside the deviceModels list sent alongside.
                        bundle.putInt("index", indexById.get(model.deviceId));
                        goToActivity(TrackActivity.class, bundle);
                    } else
                        showToast("该设备未激活");
                    break;
                case R.id.btnMore:
                    model = mList.get(groupPosition).deviceList.get(childPosition);
                    if (model.ifActive) {
                        bundle.putSerializable("intent_object", model);
                        bundle.putSerializable("list", deviceModels);
                        bundle.putInt("index", indexById.get(model.deviceId));
                        goToActivity(MoreActivity.class, bundle);
                    } else
                        showToast("该设备未激活");
                    break;
                // device row clicked
                case -2:
                    model = mList.get(groupPosition).deviceList.get(childPosition);
                    if (model.ifActive) {
                        bundle.putSerializable("intent_object", model);
                        bundle.putSerializable("list", deviceModels);
                        bundle.putInt("index", indexById.get(model.deviceId));
                        goToActivity(DeviceMapActivity.class, bundle);
                    } else
                        showToast("该设备未激活");
                    break;
            }
        }
    };

    /**
     * Deletion runs only after the user confirms the dialog; cancelling does nothing.
     */
    void onClickDel(final int position) {
        new ConfirmDialog(getContext(), "删除", "您确定要删除此组吗！",
                new ConfirmDialog.OnConfrimClickedListener() {
                    @Override
                    public void onConfirm(boolean isConfirm) {
                        if (isConfirm) {
                            del(position);
                        }
                    }
                }).show();
    }

    void del(final int position) {
        HashMap<String, String> params = new HashMap<>();
        // The group's packetId is taken from the adapter at the tapped position, and the token is
        // read fresh from preferences rather than from the accessToken field.
        params.put("id", mAdapter.getGroup(position).packetId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        postData("https://api.tracker.example/packet/delete.json", params, new ResponseCallBack(getActivity()) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                // After a successful delete the list is reloaded from the server rather than
                // edited locally, which also rebuilds deviceModels and indexById.
                getListData(false);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    void turnOffOil() {
        // The dialog is shown with the stored username and collects a password; a confirmed entry
        // goes to checkPassWord, and an empty entry only shows a prompt.
        new OffOilDialog(getContext(), user.username, new OffOilDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(String passWord, boolean ifConfirm) {
                if (ifConfirm) {
                    checkPassWord("断油电", passWord);
                }
            }

            @Override
            public void onNullInputNotice() {
                showToast("请输入密码");
            }

            @Override
            public void goToAgreement() {
                // The agreement link opens in the in-app web screen with a fixed title.
                Bundle bundle = new Bundle();
                bundle.putString("title", "免责条款");
                bundle.putString("url", "http://api.tracker.example/info/escapeClauseAgreement");
                goToActivity(WebActivity.class, bundle);
            }
        }).show();
    }

    /**
     * The type string picks what happens after the server accepts the password; on failure the
     * server's message is shown.
     */
    void checkPassWord(final String type, String pass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        params.put("user.password", pass);
        postData("https://api.tracker.example/device/pass.json", params, new ResponseCallBack(getActivity()) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                switch (type) {
                    case "断油电":
                        break;
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    public void addGroup(DeviceGroup group) {
        // The group is appended locally and the adapter is refreshed without a server round trip.
        mList.add(group);
        mAdapter.notifyDataSetChanged();
    }
}
