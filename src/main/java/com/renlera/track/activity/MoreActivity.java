/*
 * Shows a grid of actions for one tracked device and routes each tapped entry, matched by its
 * display name, to another screen, to Baidu Map navigation or to a server request. initView takes
 * the device, the device list and its index from the launching intent, and the user and token from
 * shared preferences. It then fills the grid from the cached "menu_all" list, or fetches the menu
 * through getNormalMenu when nothing is cached. Delete, sleep/wake and cut-oil-and-power first ask
 * for a password; checkPassWord confirms it with the server and only then calls
 * deleteDeviceControl, showWakeSleepSwitch or uploadDeviceControl. Moving to a group fetches the
 * groups, shows a picker and posts the chosen id to moveDevice, and every server result is shown
 * as a toast.
 */
package com.renlera.track.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.MoreAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.CommonModel;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DevicePacket;
import com.renlera.track.model.User;
import com.renlera.track.util.MapNaviUtil;
import com.renlera.track.widget.DeleteDeviceDialog;
import com.renlera.track.widget.LoadingView;
import com.renlera.track.widget.MovePacketDialog;
import com.renlera.track.widget.OffOilDialog;
import com.renlera.track.widget.WakeSleepDialog;
import com.renlera.track.widget.WakeUpDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 更多操作
 */

public class MoreActivity extends BaseActivity {

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.more_list)
    GridView moreList;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    /**
     * The device being acted on; every server request reads its deviceId, and it is forwarded
     * under "intent_object" to each screen opened from the grid.
     */
    private DeviceModel model;
    /**
     * Backs the grid. Item clicks index into it by position, so it must be the same list the
     * adapter was built with.
     */
    private ArrayList<CommonModel> controls = new ArrayList<>();
    private MoreAdapter controlAdapter;
    private User user;
    private AccessToken accessToken;
    /**
     * Used only to forward the device list and the selected index to the tracking screen.
     */
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    private int indexCar;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_more);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("更多操作");
        // getExtras() must be non-null, so this screen has to be started with extras that carry
        // the device.
        model = (DeviceModel) getIntent().getExtras().getSerializable("intent_object");
        deviceModels = (ArrayList<DeviceModel>) getIntent().getSerializableExtra("list");
        // Falls back to index 0 when the launcher supplied no "index" extra.
        indexCar = getIntent().getIntExtra("index", 0);
        // The user is needed for the username shown in the password dialogs, and the token is sent
        // with each request.
        user = sharedPref.getJsonInfo("user_info", User.class);
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_object", model);
                // Dispatch compares the entry's name text, so menu names coming from the server or
                // cache must match these labels exactly. Any other name reaches default and does
                // nothing.
                switch (controls.get(position).name) {
                    case "设置上报时间":
                        goToActivity(UploadTimeActivity.class, bundle);
                        break;
                    case "关闭屏蔽熄火":
                        goToActivity(OffFireActivity.class, bundle);
                        break;
                    case "睡眠GPS设置":
                        goToActivity(SettingGpsActivity.class, bundle);
                        break;
                    case "充值":
                        goToActivity(RechargActivity.class, bundle);
                        break;
                    case "超速":
                        goToActivity(SpeedLimitActivity.class, bundle);
                        break;
                    case "报警设置":
                        goToActivity(SettingAlarmActivity.class, bundle);
                        break;
                    case "报警记录":
                        goToActivity(DeviceAlarmActivity.class, bundle);
                        break;
                    case "围栏":
                        goToActivity(DeviceFenceActivity.class, bundle);
                        break;
                    case "轨迹":
                        goToActivity(TrajectoryActivity.class, bundle);
                        break;
                    case "导航":
                        // Uses the phone location cached in preferences under "location". If none
                        // was cached, the tap is ignored.
                        BDLocation location = sharedPref.getJsonInfo("location", BDLocation.class);
                        if (location == null) break;
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // The device's stored GPS coordinates are converted to Baidu coordinates
                        // for the destination, while the BDLocation start point is passed
                        // unchanged.
                        LatLng bdLatLng = MapUtils.gpsToBdLatLng(new LatLng(model.getLat(), model.getLng()));
                        MapNaviUtil.getInstance(MoreActivity.this).openBaiduMap(latLng, bdLatLng, model.name);
                        break;
                    case "移动到组":
                        getPacketList();
                        break;
                    case "删除":
                        // The password is sent for checking only when the dialog reports isRight.
                        // The label passed to checkPassWord must match one of its switch cases, or
                        // nothing follows a successful check.
                        new DeleteDeviceDialog(MoreActivity.this, user.username, new DeleteDeviceDialog.OnOperaClickedListener() {
                            @Override
                            public void onNullInputNotice() {
                                showToast("请输入密码");
                            }

                            @Override
                            public void operaClickedListener(String password, boolean isRight) {
                                if (isRight) {
                                    checkPassWord("删除", password);
                                }
                            }
                        }).show();
                        break;
                    case "睡眠/唤醒":
                        new WakeUpDialog(MoreActivity.this, true, user.username, new WakeUpDialog.OnOperaClickedListener() {
                            @Override
                            public void onNullInputNotice() {
                                showToast("请输入密码");
                            }

                            @Override
                            public void operaClickedListener(String password, boolean isRight) {
                                if (isRight) {
                                    checkPassWord("睡眠/唤醒", password);
                                }
                            }
                        }).show();
                        break;
                    // Besides the password, this dialog can open the disclaimer page in
                    // WebActivity, passing a title and a url.
                    case "断油电":
                        new OffOilDialog(MoreActivity.this, user.username, new OffOilDialog.OnOperaClickedListener() {
                            @Override
                            public void onNullInputNotice() {
                                showToast("请输入密码");
                            }

                            @Override
                            public void operaClickedListener(String password, boolean isRight) {
                                if (isRight) {
                                    checkPassWord("断油电", password);
                                }
                            }

                            @Override
                            public void goToAgreement() {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "免责条款");
                                bundle.putString("url", "http://api.tracker.example/info/escapeClauseAgreement");
                                goToActivity(WebActivity.class, bundle);
                            }
                        }).show();
                        break;
                    case "街景":
                        goToActivity(PanoramaActivity.class, bundle);
                        break;
                    case "详情":
                        goToActivity(DeviceDetailActivity.class, bundle);
                        break;
                    case "追踪":
                        // Only the tracking screen also receives the full device list and the
                        // selected index.
                        bundle.putSerializable("list", deviceModels);
                        bundle.putInt("index", indexCar);
                        goToActivity(TrackActivity.class, bundle);
                        break;
                    default:
                        break;
                }

            }
        });
        // The anonymous TypeToken subclass keeps the generic List<CommonModel> type, so the cached
        // JSON is read back as CommonModel elements rather than as untyped maps.
        Type type = new TypeToken<List<CommonModel>>() {
        }.getType();
        // A null result means no menu has been cached yet, so the menu is fetched from the server.
        // Within this class the cache is written only by that fetch.
        controls = sharedPref.getJsonInfo("menu_all", type);
        if (controls == null) {
            loadingView.setLoadingState(1);
            controls = new ArrayList<>();
            getNormalMenu();
        } else {
            // A cache hit shows the stored menu with no network call, so a cached menu is reused
            // as is on later visits.
            loadingView.setLoadingState(3);
            controlAdapter = new MoreAdapter(this, controls);
            moreList.setAdapter(controlAdapter);
        }
    }

    /**
     * 获取基本菜单
     */
    private void getNormalMenu() {
        String url = "https://api.tracker.example/menu/tempList.json";
        postData(url, null, new ResponseCallBack<ArrayList<CommonModel>>(this) {
            @Override
            public void onSuccessResponse(ArrayList<CommonModel> menus, String resultcode, String reason) {
                loadingView.setLoadingState(3);
                // Clearing and refilling the same list keeps the click handler and the adapter on
                // one object. A null reply leaves an empty grid.
                controls.clear();
                if (menus != null)
                    controls.addAll(menus);
                controlAdapter = new MoreAdapter(MoreActivity.this, controls);
                moreList.setAdapter(controlAdapter);
                // Only a non-empty reply is cached, so an empty menu is fetched again on the next
                // launch.
                if (menus != null && menus.size() > 0) {
                    sharedPref.setJsonInfo("menu_all", menus);
                }
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                // On failure no adapter is set, the grid stays empty and the loading view is put
                // in state 4.
                loadingView.setLoadingState(4);
                showToast(reason);
            }
        });
    }

    @OnClick(R.id.toolbar_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    /**
     * 密码验证
     */
    void checkPassWord(final String type, String password) {
        // Sends the token and the typed password. On success the action chosen by the type label
        // continues; on failure only the reason is toasted.
        HashMap<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken.accessToken);
        map.put("user.password", password);
        String url = "https://api.tracker.example/device/pass.json";
        postData(url, map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String resultcode, String reason) {
                switch (type) {
                    case "睡眠/唤醒":
                        showWakeSleepSwitch();
                        break;
                    case "删除":
                        deleteDeviceControl();
                        break;
                    case "断油电":
                        // For cut-oil-and-power, the action label itself is sent to the server as
                        // the control type.
                        uploadDeviceControl(type);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * 远程控制
     */
    void uploadDeviceControl(String type) {
        // Concatenating with "" turns deviceId into the string the parameter map requires. The
        // control type is whatever label the caller passes.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.deviceId + "");
        map.put("accessToken", accessToken.accessToken);
        map.put("controlType", type);
        String url = "https://api.tracker.example/device/control.json";
        postData(url, map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String resultcode, String reason) {
                showToast(reason);
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * 获取分组列表
     */
    void getPacketList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken.accessToken);
        String url = "https://api.tracker.example/packet/simpleList.json";
        // Unlike the other requests in this class, the group list is fetched with getData. The
        // picker is built fresh from each returned list.
        getData(url, map, new ResponseCallBack<ArrayList<DevicePacket>>(this) {
            @Override
            public void onSuccessResponse(ArrayList<DevicePacket> packets, String resultcode, String reason) {
                showMovePacketDialog(packets);

            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * 展示选择分组框
     */
    private void showMovePacketDialog(ArrayList<DevicePacket> packets) {
        MovePacketDialog packetDialog = new MovePacketDialog(this, packets, new MovePacketDialog.OnOperaClickedListener() {
            @Override
            public void onNullInputNotice() {
                showToast("请选择分组");
            }

            @Override
            public void operaClickedListener(String packetId, boolean isRight) {
                // The device is moved only when the picker reports isRight; packetId is the group
                // chosen in the dialog.
                if (isRight) {
                    moveDevice(packetId);
                }
            }
        });
        packetDialog.show();
    }

    /**
     * 删除设备
     */
    void deleteDeviceControl() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", model.deviceId + "");
        map.put("accessToken", accessToken.accessToken);
        String url = "https://api.tracker.example/device/delete.json";
        postData(url, map, new ResponseCallBack<Object>(this) {
            @Override
            public void onSuccessResponse(Object data, String resultcode, String reason) {
                showToast(reason);
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * 睡眠/唤醒
     */
    private void showWakeSleepSwitch() {
        WakeSleepDialog switchDialog = new WakeSleepDialog(this, true, new WakeSleepDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(boolean operate, boolean isRight) {
                // A true operate value sends the wake label as the control type, and false sends
                // the sleep label.
                uploadDeviceControl(operate ? "唤醒" : "睡眠");
            }
        });
        switchDialog.show();
    }

    /**
     * 移动设备
     */
    private void moveDevice(String packetid) {
        HashMap<String, String> params = new HashMap<>();
        // deviceId goes into the map without conversion, so it is a String here.
        params.put("id", model.deviceId);
        // The token is read again from shared preferences here, not taken from the accessToken
        // field loaded in initView.
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("device.packet.id", packetid);
        String url = "https://api.tracker.example/device/update.json";
        postData(url, params, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel device, String resultcode, String reason) {
                showToast(reason);
            }

            @Override
            public void onFailResponse(String resultcode, String reason) {
                showToast(reason);
            }
        });
    }
}
