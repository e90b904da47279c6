/*
 * Shows the user's tracked vehicles as markers on a Baidu map and lets the user act on a selected
 * vehicle through a bottom info card. Each search sends the current map centre, then addMarker
 * rebuilds every marker from the reply. Tapping a marker fetches that device's details and opens
 * the DeviceInfoWindow. The end of a map gesture, a TimerThread message and the refresh button all
 * run the search again. The card's control listener picks an activity, a password dialog or a
 * control request by label text, and shares deviceModels, deviceId and the cached accessToken. The
 * timer is paused and resumed with the fragment's visibility and lifecycle.
 */
package com.renlera.track.activity.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renlera.lib.utils.TimerThread;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceAlarmActivity;
import com.renlera.track.activity.DeviceDetailActivity;
import com.renlera.track.activity.DeviceFenceActivity;
import com.renlera.track.activity.LoginActivity;
import com.renlera.track.activity.MainActivity;
import com.renlera.track.activity.MoreActivity;
import com.renlera.track.activity.PanoramaActivity;
import com.renlera.track.activity.SearchCarActivity;
import com.renlera.track.activity.SettingAlarmActivity;
import com.renlera.track.activity.SpeedLimitActivity;
import com.renlera.track.activity.TrackActivity;
import com.renlera.track.activity.TrajectoryActivity;
import com.renlera.track.activity.WebActivity;
import com.renlera.track.adapter.ControlAdapter;
import com.renlera.track.base.BaseFragment;
import com.renlera.track.bdmap.BaiduLocManager;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.CommonModel;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DevicePacket;
import com.renlera.track.model.User;
import com.renlera.track.util.MapNaviUtil;
import com.renlera.track.util.UtilFct;
import com.renlera.track.widget.DeviceInfoWindow;
import com.renlera.track.widget.LoadingDialog;
import com.renlera.track.widget.MovePacketDialog;
import com.renlera.track.widget.OffOilDialog;
import com.renlera.track.widget.WakeSleepDialog;
import com.renlera.track.widget.WakeUpDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private BaiduMap mBaiduMap;
    @BindView(R.id.home_mapview)
    MapView homeMapView;
    @BindView(R.id.home_traffic)
    CheckBox homeTraffic;
    @BindView(R.id.home_maptype)
    CheckBox homeMaptype;
    @BindView(R.id.anchor)
    View anchor;

    /**
     * Created on the first showDeviceWindow call and reused after that. Its device id decides
     * whether a detail reply is still current and which device to reload after the markers are
     * rebuilt.
     */
    private DeviceInfoWindow deviceInfoWindow;
    /**
     * Holds the latest search result in marker order and is cleared and refilled by addMarker. The
     * indexes passed to the card, MoreActivity and TrackActivity point into this list.
     */
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    private AccessToken accessToken;
    private User user;
    /**
     * Menu entries for the card, read from shared preferences under "menu_normal" or fetched by
     * getNormalMenu. controlAdapter wraps this same list object.
     */
    private ArrayList<CommonModel> controls;
    private ControlAdapter controlAdapter;
    /**
     * Id of the device whose control was clicked last. moveDevice and uploadDeviceControl read it
     * only after dialogs and a password check, so each click must set it first.
     */
    private String deviceId;

    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation, so inflation and initView run only on the first call.
        // Later calls reuse the view, detach it from its old parent and rebind only.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            initView();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除，
            // 要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Binding again gives a fresh unbinder for this view pass and keeps the map and
            // listeners that initView already set up.
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    private TimerThread timerThread;
    /**
     * The handler reacts only to messages whose what equals message_what. sleep_time is 6 * 1000 =
     * 6000 and is given to TimerThread together with the handler and that code.
     */
    private final int message_what = 1;
    private final int sleep_time = 6 * 1000;

    /**
     * Order matters: the map must exist before a stored location is applied, and accessToken must
     * be loaded before searchCars builds its parameters from accessToken.accessToken.
     */
    protected void initView() {
        mBaiduMap = homeMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // The token and user are loaded once here and later requests read these fields. moveDevice
        // is the exception and reads the token from preferences again.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        user = sharedPref.getJsonInfo("user_info", User.class);
        BDLocation location = sharedPref.getJsonInfo("location", BDLocation.class);

        // With a saved location the map is centred at zoom 14 and searched right away. Without
        // one, refreshMapViewCenter does the same when a fresh location fix arrives.
        if (location != null) {
            // 显示上次保存的位置并移到地图中心
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0)
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
            searchCars();
        } else {
            refreshMapViewCenter();
        }

        // One listener serves both check boxes and switches on the view id. The map-type box
        // toggles satellite versus normal, and the traffic box toggles the traffic layer.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.home_maptype:
                        mBaiduMap.setMapType(isChecked ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.home_traffic:
                        mBaiduMap.setTrafficEnabled(isChecked);
                        break;
                    default:
                        break;
                }
            }
        };

        homeMaptype.setOnCheckedChangeListener(onCheckedChangeListener);
        homeTraffic.setOnCheckedChangeListener(onCheckedChangeListener);

        // Only the end of a pan or zoom triggers a search, and it runs without the loading dialog.
        // Each finished gesture therefore fetches devices around the new centre.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                searchCars(false);
            }
        });

        // The TypeToken lets the stored JSON be read back as List<CommonModel>. If nothing is
        // stored, an empty list is assigned before the fetch so the success callback has a list to
        // clear and fill. controlAdapter stays null until that callback runs.
        Type type = new TypeToken<List<CommonModel>>() {
        }.getType();
        controls = sharedPref.getJsonInfo("menu_normal", type);
        if (controls == null) {
            controls = new ArrayList<>();
            getNormalMenu();
        } else
            controlAdapter = new ControlAdapter(getContext(), controls);
        // The timer is created and started once here. onHiddenChanged, onPause, onResume and
        // onDestroy pause, resume or interrupt this same instance.
        timerThread = new TimerThread(handler, message_what, sleep_time);
        timerThread.start();
    }

    /**
     * Refills controls in place and builds a new adapter around it. The reply is stored only when
     * it is non-empty, so after an empty reply the next initView fetches the menu again. A failure
     * leaves controls empty.
     */
    private void getNormalMenu() {
        postData("https://api.tracker.example/menu/tempCommonList.json", null,
                new ResponseCallBack<ArrayList<CommonModel>>(getContext()) {
                    @Override
                    public void onSuccessResponse(ArrayList<CommonModel> data, String code, String msg) {
                        controls.clear();
                        if (data != null)
                            controls.addAll(data);
                        controlAdapter = new ControlAdapter(getContext(), controls);
                        if (data != null && data.size() > 0)
                            sharedPref.setJsonInfo("menu_normal", data);
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                    }
                });
    }

    // 定时刷新车辆
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_what) {
                searchCars(false);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * This form shows the loading dialog. Timer ticks and map gestures call searchCars(false)
     * instead so they stay silent.
     */
    void searchCars() {
        searchCars(true);
    }

    /**
     * When hiding, a card that is showing is marked with setShow(true) before it is dismissed.
     * When restoring, the card reopens only if isShow() is true, placed above the tab bar using
     * the height from MainActivity, so the host must be a MainActivity.
     */
    public void dismissPopWindow(boolean show) {
        if (deviceInfoWindow != null) {
            if (show) {
                if (deviceInfoWindow.isShow()) {
                    int y = ((MainActivity) getActivity()).getTabHeight();
                    deviceInfoWindow.showAtLocation(this.rootView, Gravity.BOTTOM, 0, y);
                }
            } else {
                if (deviceInfoWindow.isShowing())
                    deviceInfoWindow.setShow(true);
                deviceInfoWindow.dismiss();
            }
        }
    }


    /**
     * The search is centred on the map's current target, not on the user's position. The radius
     * and page size are fixed at "1000000" and "200". The loading dialog is dismissed on success
     * and on failure.
     */
    void searchCars(boolean load) {
        if (load)
            showLoading();
        LatLng center = mBaiduMap.getMapStatus().target;
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        params.put("query.lng", "" + center.longitude);
        params.put("query.lat", "" + center.latitude);
        params.put("query.radius", "1000000");
        params.put("query.ifActive", "true");
        params.put("query.pagesize", "200");
        getData("https://api.tracker.example/device/search.json", params, new ResponseCallBack<ArrayList<DeviceModel>>(getContext()) {
            @Override
            public void onSuccessResponse(ArrayList<DeviceModel> data, String code, String msg) {
                dismissLoading();
                addMarker(data);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                dismissLoading();
                // A code of "-9" shows the message, clears stored user info, opens LoginActivity
                // and finishes the host activity. Any other failure only drops the loading dialog
                // and leaves the old markers in place.
                if ("-9".equals(code)) {
                    showToast(msg);
                    sharedPref.clearUserInfo();
                    goToActivity(LoginActivity.class);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Rebuilds all markers from scratch. deviceModels and every map overlay are cleared first, so
     * a null or empty reply leaves an empty map and an empty list.
     */
    private void addMarker(ArrayList<DeviceModel> data) {
        deviceModels.clear();
        mBaiduMap.clear();
        if (data != null && data.size() > 0) {
            deviceModels.addAll(data);
            for (DeviceModel device : data) {
                View mark = LayoutInflater.from(getContext()).inflate(R.layout.marker_car_info, null);
                TextView title = (TextView) mark.findViewById(R.id.marker_title);
                ImageView logo = (ImageView) mark.findViewById(R.id.marker_icon);

                // Device coordinates are converted from GPS to Baidu coordinates before placing.
                // refreshLayoutView and the navigation case apply the same conversion.
                LatLng point = MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()));
                // The offline look is the default. Only a state of "在线" together with a car state
                // of "行驶中" or "静止" switches to the moving or paused icon, card and colour. An
                // online device with any other car state still looks offline.
                int icon = R.mipmap.ic_car_offline;
                int bg = R.mipmap.bg_carcard_offline;
                String color = "#7E8E9F";
                if ("在线".equals(device.state)) {
                    if ("行驶中".equals(device.getCarState())) {
                        icon = R.mipmap.ic_car_online;
                        bg = R.mipmap.bg_carcard_online;
                        color = "#09BB07";
                    } else if ("静止".equals(device.getCarState())) {
                        icon = R.mipmap.ic_car_pause;
                        bg = R.mipmap.bg_carcard_puase;
                        color = "#FF0000";
                    }
                }
                logo.setImageResource(icon);
                title.setBackgroundResource(bg);
                title.setTextColor(Color.parseColor(color));
                title.setText(device.name);

                // Each marker icon is a bitmap drawn from the inflated layout, so the name label
                // and car icon show as one image.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(UtilFct.getViewBitmap(mark));
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap);

                Marker marker = (Marker) mBaiduMap.addOverlay(option);

                // The device travels on the marker as a Serializable extra, so the click listener
                // gets it back without searching deviceModels.
                Bundle bundle = new Bundle();

                bundle.putSerializable("info", device);
                marker.setExtraInfo(bundle);
            }

            // Registered again on every non-empty rebuild. A tap fetches fresh details, centres
            // the map, and opens the card with the listed data. Returning true consumes the click.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    DeviceModel device = (DeviceModel) marker.getExtraInfo().getSerializable("info");
                    getDeviceView(device);
                    refreshLayoutView(device);
                    showDeviceWindow(device, true);
                    return true;
                }
            });
            // If the card is open, the device it shows is looked up by id in the new list and its
            // details are fetched again. Example: a card showing id B with the new list [A, B]
            // stops at index 1 and reloads B. If B is gone, index reaches the size and nothing is
            // reloaded.
            if (deviceInfoWindow != null && deviceInfoWindow.isShowing()) {
                int index = 0;
                while (index < deviceModels.size() && !deviceModels.get(index).deviceId.equals(deviceInfoWindow.getDeviceId()))
                    index++;
                if (index < deviceModels.size())
                    getDeviceView(deviceModels.get(index));
            }
        }
    }

    /**
     * Fetches one device's full details. The reply is passed with isShow false, so it refreshes
     * the card but never reopens a closed one. Failures are ignored.
     */
    private void getDeviceView(DeviceModel device) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", device.deviceId);
        getData("https://api.tracker.example/device/view.json", params, new ResponseCallBack<DeviceModel>(getContext()) {
            @Override
            public void onSuccessResponse(DeviceModel data, String code, String msg) {
                // an answer for a car the card has since browsed away from is stale
                if (data != null && data.deviceId.equals(deviceInfoWindow.getDeviceId()))
                    showDeviceWindow(data, false);
            }

            @Override
            public void onFailResponse(String code, String msg) {
            }
        });
    }

    /**
     * The index is the device's position in deviceModels, and a device not in the list gets index
     * equal to the size. The window is built once with the list size at that moment and the
     * current controlAdapter. Later calls only refresh its data.
     */
    private void showDeviceWindow(DeviceModel device, boolean isShow) {
        int index = 0;
        while (index < deviceModels.size() && !deviceModels.get(index).deviceId.equals(device.deviceId))
            index++;
        if (deviceInfoWindow != null) {
            deviceInfoWindow.refreshData(device, index);
        } else {
            deviceInfoWindow = new DeviceInfoWindow(getContext(), deviceModels.size(), controlAdapter);
            deviceInfoWindow.setControlOperaListener(operaListener);
            deviceInfoWindow.refreshData(device, index);
        }
        // Nothing is shown while the fragment is hidden. When the card opens or is already
        // showing, the map is centred on the device.
        if (!isHidden()) {
            if (isShow) {
                int y = ((MainActivity) getActivity()).getTabHeight();
                deviceInfoWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, y);
            }
            if (deviceInfoWindow.isShowing())
                refreshLayoutView(device);
        }
    }

    /**
     * Moves the map centre to the device's converted position and keeps the current zoom.
     */
    private void refreshLayoutView(DeviceModel device) {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()))));
    }

    /**
     * Chooses an action by the tapped control's label text, so labels in the menu data must match
     * these case strings exactly. Unknown labels do nothing. Each click first records deviceId and
     * puts the device in the bundle under "intent_object".
     */
    DeviceInfoWindow.OnDeviceControlOperaListener operaListener = new DeviceInfoWindow.OnDeviceControlOperaListener() {

        @Override
        public void onControlClick(DeviceModel device, String opera, int index) {
            deviceId = device.deviceId;
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_object", device);
            BDLocation location;
            switch (opera) {
                case "更多"://查看更多
                    bundle.putSerializable("list", deviceModels);
                    bundle.putInt("index", index);
                    goToActivity(MoreActivity.class, bundle);
                    break;
                // Both this case and "断油电" open a password dialog. Only a confirmed entry reaches
                // checkPassWord with the label, and the label there picks the next step once the
                // password is accepted.
                case "睡眠/唤醒"://开关睡眠和激活
                    new WakeUpDialog(getContext(), true, user.username, new WakeUpDialog.OnOperaClickedListener() {
                        @Override
                        public void operaClickedListener(String value, boolean result) {
                            if (result) {
                                checkPassWord(opera, value);
                            }
                        }

                        @Override
                        public void onNullInputNotice() {
                            showToast("请输入密码");
                        }
                    }).show();
                    break;
                case "断油电"://断油电、恢复
                    new OffOilDialog(getContext(), user.username, new OffOilDialog.OnOperaClickedListener() {
                        @Override
                        public void operaClickedListener(String value, boolean result) {
                            if (result)
                                checkPassWord(opera, value);
                        }

                        @Override
                        public void onNullInputNotice() {
                            showToast("请输入密码");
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
                case "围栏":
                    goToActivity(DeviceFenceActivity.class, bundle);
                    break;
                case "追踪"://追踪车辆
                    bundle.putSerializable("list", deviceModels);
                    bundle.putInt("index", index);
                    goToActivity(TrackActivity.class, bundle);
                    break;
                // Loads the group list first. The chosen group id then reaches moveDevice, which
                // uses the deviceId recorded at the top of this method.
                case "移动到组"://切換分組
                    getPacketList();
                    break;
                case "报警记录":
                    goToActivity(DeviceAlarmActivity.class, bundle);
                    break;
                case "轨迹":
                    goToActivity(TrajectoryActivity.class, bundle);
                    break;
                // Navigation needs a stored own location, and without one the case ends silently.
                // The start point is used as stored, while the device end point is converted from
                // GPS first.
                case "导航":
                    location = sharedPref.getJsonInfo("location", BDLocation.class);
                    if (location == null)
                        break;
                    LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLng end = new LatLng(device.getLat(), device.getLng());
                    end = MapUtils.gpsToBdLatLng(end);
                    MapNaviUtil.getInstance(getContext()).openBaiduMap(start, end, device.name);
                    break;
                case "街景":
                    goToActivity(PanoramaActivity.class, bundle);
                    break;
                case "超速":
                    goToActivity(SpeedLimitActivity.class, bundle);
                    break;
                case "报警设置":
                    goToActivity(SettingAlarmActivity.class, bundle);
                    break;
                case "详情"://查看车辆详情
                    goToActivity(DeviceDetailActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void getDeviceAddress(DeviceModel device, final TextView address) {
            getCarAddress(device.deviceId, address);
        }

        // Called with an index into deviceModels when the card switches to another device. It
        // recentres the map, refreshes the card without reopening it, then reloads details. The
        // index must lie within deviceModels.
        @Override
        public void moveMapCenter(int index) {
            refreshLayoutView(deviceModels.get(index));
            showDeviceWindow(deviceModels.get(index), false);
            getDeviceView(deviceModels.get(index));
        }
    };

    /**
     * A failure only shows the server message. A success always opens the group dialog with
     * whatever list came back.
     */
    void getPacketList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        getData("https://api.tracker.example/packet/simpleList.json", params, new ResponseCallBack<ArrayList<DevicePacket>>(getContext()) {
            @Override
            public void onSuccessResponse(ArrayList<DevicePacket> data, String code, String msg) {
                showMovePacketDialog(data);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * A confirmed choice passes the selected value on as the group id. onNullInputNotice shows a
     * prompt to pick a group.
     */
    private void showMovePacketDialog(ArrayList<DevicePacket> data) {
        new MovePacketDialog(getContext(), data, new MovePacketDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(String value, boolean result) {
                if (result) {
                    moveDevice(value);
                }
            }

            @Override
            public void onNullInputNotice() {
                showToast("请选择分组");
            }
        }).show();
    }

    /**
     * Sends deviceId from the last control click together with the chosen group id. The token is
     * read from preferences rather than from the field. The server message is shown on both
     * outcomes.
     */
    private void moveDevice(String groupid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("device.packet.id", groupid);
        postData("https://api.tracker.example/device/update.json", params, new ResponseCallBack<DeviceModel>(getContext()) {
            @Override
            public void onSuccessResponse(DeviceModel data, String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Turns the dialog's boolean into a control type: true sends "唤醒" and false sends "睡眠".
     */
    private void showWakeSleepSwitch() {
        new WakeSleepDialog(getContext(), true, new WakeSleepDialog.OnOperaClickedListener() {
            @Override
            public void operaClickedListener(boolean value, boolean result) {
                uploadDeviceControl(value ? "唤醒" : "睡眠");
            }
        }).show();
    }

    /**
     * Writes the returned address into the card's TextView and sets its colour to #333333. A
     * failure leaves the text unchanged and shows the message.
     */
    @Deprecated
    private void getCarAddress(String deviceId, final TextView carAddress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        postData("https://api.tracker.example/address/query.json", params, new ResponseCallBack<String>(getContext()) {
            @Override
            public void onSuccessResponse(String data, String code, String msg) {
                carAddress.setText(data);
                carAddress.setTextColor(Color.parseColor("#333333"));
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * The location button recentres on a fresh fix and searches there. Refresh searches around the
     * current centre with the loading dialog.
     */
    @OnClick({R.id.home_search, R.id.home_location, R.id.home_refresh})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home_location:
                //回到我的位置
                refreshMapViewCenter();
                break;
            case R.id.home_refresh:
                searchCars();
                break;
            case R.id.home_search:
                goToActivity(SearchCarActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 获取定位并且刷新地图中心位置
     */
    private void refreshMapViewCenter() {
        // Each completed fix moves the my-location marker, zooms to 14 at that point and runs a
        // search with the loading dialog.
        BaiduLocManager.getInstance(getContext()).startLocation(new BaiduLocManager.OnLocationComplete() {
            @Override
            public void onLocationComplete(BDLocation location) {
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(0)
                        .direction(0).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                searchCars();
            }
        });
    }

    /**
     * type is the control label. After the server accepts the password, "睡眠/唤醒" opens the
     * wake/sleep chooser and "断油电" sends the label itself as the control type. Other labels do
     * nothing, and a rejected password only shows the message.
     */
    void checkPassWord(final String type, String pass) {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        params.put("user.password", pass);
        postData("https://api.tracker.example/device/pass.json", params, new ResponseCallBack(getActivity()) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                switch (type) {
                    case "睡眠/唤醒":
                        showWakeSleepSwitch();
                        break;
                    case "断油电":
                        uploadDeviceControl(type);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * deviceId is the one captured when the control was clicked. Because of the string
     * concatenation, a null id is sent as the text "null".
     */
    void uploadDeviceControl(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId + "");
        params.put("accessToken", accessToken.accessToken);
        params.put("controlType", type);
        postData("https://api.tracker.example/device/control.json", params, new ResponseCallBack(getActivity()) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                showToast(msg);
            }

            @Override
            public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Hiding the fragment pauses the timer and showing it resumes the timer. The card is handled
     * separately by dismissPopWindow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (timerThread != null)
                timerThread.pauseThread();
        } else {
            if (timerThread != null)
                timerThread.resumeThread();
        }
    }

    /**
     * The MapView needs these lifecycle calls passed on to it, and the timer is paused at the same
     * time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (homeMapView != null)
            homeMapView.onPause();
        if (timerThread != null)
            timerThread.pauseThread();
    }


    /**
     * The timer resumes only when the fragment is visible, so a hidden fragment stays paused after
     * returning to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (homeMapView != null)
            homeMapView.onResume();
        if (timerThread != null && isVisible())
            timerThread.resumeThread();
    }

    /**
     * Destroys the map, then pauses and interrupts the timer thread in that order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeMapView != null) {
            homeMapView.onDestroy();
        }
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread.interrupt();
        }
    }

    /**
     * A single LoadingDialog is created when first needed and reused afterwards. dismissLoading
     * does nothing if it was never created.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
