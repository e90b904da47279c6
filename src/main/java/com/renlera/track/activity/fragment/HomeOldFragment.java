/*
 * Shows the user's active cars as markers on a Baidu map and opens a detail card with a command
 * grid for the tapped car. initView reads the cached token, user and location, centres the map and
 * calls searchCars, whose reply goes to addMarker to draw one marker per device. Tapping a marker
 * inflates the stub card and hands the device to refreshLayoutView, which fills the card and wires
 * its buttons and grid. deviceModels, indexCar and deviceId are shared by these callbacks.
 * Commands that change the car pass checkPassWord before uploadDeviceControl or the wake/sleep
 * dialog runs.
 */
package com.renlera.track.activity.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.lib.widget.TextViewPlus;
import com.renlera.lib.widget.UnScrollGridView;
import com.renlera.track.R;
import com.renlera.track.activity.DeviceAlarmActivity;
import com.renlera.track.activity.DeviceDetailActivity;
import com.renlera.track.activity.DeviceFenceActivity;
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
import com.renlera.track.util.DateFct;
import com.renlera.track.util.MapNaviUtil;
import com.renlera.track.util.UtilFct;
import com.renlera.track.widget.LoadingDialog;
import com.renlera.track.widget.MovePacketDialog;
import com.renlera.track.widget.OffOilDialog;
import com.renlera.track.widget.WakeSleepDialog;
import com.renlera.track.widget.WakeUpDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 *
 */

public class HomeOldFragment extends BaseFragment {

    @BindView(R.id.home_mapview) MapView homeMapView;
    @BindView(R.id.home_maptype) CheckBox homeMaptype;
    @BindView(R.id.home_traffic) CheckBox homeTraffic;

    /**
     * Inflated on the first marker tap; layoutView then keeps the inflated card, which is later
     * only shown or hidden.
     */
    ViewStub homeStub;
    View layoutView;
    /**
     * Rebuilt over the same layoutView on every refreshLayoutView, so it always describes the car
     * currently on the card.
     */
    private CarInfoView carInfoView;
    private ControlAdapter controlAdapter;
    /**
     * Filled once by the menu request; the grid click looks up an item's name by position here, so
     * it must stay in the adapter's order.
     */
    private ArrayList<CommonModel> controls = new ArrayList<>();

    private BaiduMap mBaiduMap;

    private GestureDetector mGestureDetector;
    /**
     * Fling thresholds compared against raw MotionEvent distances in pixels and GestureDetector
     * velocities in pixels per second.
     */
    private int verticalMinistance = 100;
    private int minVelocity         = 10;

    private AccessToken accessToken;
    private User user;
    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
    /**
     * Position of the car shown on the card within deviceModels; the card's arrows move it and the
     * marker tap sets it.
     */
    private int indexCar;
    /**
     * Set only when a grid item is tapped and read later by the async move and control requests.
     */
    private String deviceId;

    /**
     * Created on first use by showLoading and reused for every later search.
     */
    private Dialog loadingDialog;

    /**
     * The root view is kept across view recreation so the map and its markers survive; initView
     * runs only on the first inflation.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            unbinder = ButterKnife.bind(this, rootView);

            initView();
        } else {
            // A kept view still attached to its old container must be detached first, or adding it
            // to the new one fails because a view can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            // Binds again so the annotated fields point into the kept rootView.
            unbinder = ButterKnife.bind(this, rootView);
        }

        return rootView;
    }

    /**
     * Sets up the map, the checkboxes, the menu request and the touch handling, then starts the
     * first search once the map has a centre.
     */
    protected void initView() {
        homeStub = (ViewStub) rootView.findViewById(R.id.home_stub);

        mBaiduMap = homeMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);

        // Cached JSON values; accessToken is read by every request this fragment makes.
        accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
        user = sharedPref.getJsonInfo("user_info", User.class);
        BDLocation location = sharedPref.getJsonInfo("location", BDLocation.class);
        // With a cached fix the map centres at zoom 14 right away and searches; without one,
        // refreshMapViewCenter waits for a fresh fix before searching.
        if (location != null) {
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 14.0f));

            searchCars();
        }
        else{
            refreshMapViewCenter();
        }

        // One listener serves both checkboxes and tells them apart by view id: the first switches
        // satellite and normal tiles, the second toggles traffic.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.home_maptype:
                        mBaiduMap.setMapType(isChecked ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.home_traffic:
                        mBaiduMap.setTrafficEnabled(isChecked);
                        break;
                }
            }
        };

        homeMaptype.setOnCheckedChangeListener(onCheckedChangeListener);
        homeTraffic.setOnCheckedChangeListener(onCheckedChangeListener);

        // Loads the command menu; controlAdapter exists only after this succeeds, so a card opened
        // earlier has an empty grid.
        postData("https://api.tracker.example/menu/tempCommonList.json", null,
                new ResponseCallBack<ArrayList<CommonModel>>(getContext()) {

                    @Override public void onSuccessResponse(ArrayList<CommonModel> data, String code, String msg) {
                        if (data != null)
                            controls.addAll(data);
                        controlAdapter = new ControlAdapter(getContext(), controls);
                    }

                    @Override public void onFailResponse(String code, String msg) {

                    }
                });

        // After every pan or zoom ends, the devices are searched again around the new centre,
        // without the loading dialog.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override public void onMapStatusChangeStart(MapStatus mapStatus) { }

            @Override public void onMapStatusChangeStart(MapStatus mapStatus, int reason) { }

            @Override public void onMapStatusChange(MapStatus mapStatus) { }

            @Override public void onMapStatusChangeFinish(MapStatus mapStatus) {
                searchCars(false);
            }
        });

        // onDown in LearnGestureListener returns true so the detector keeps receiving the rest of
        // the gesture and can report a fling.
        mGestureDetector = new GestureDetector(getActivity(), new LearnGestureListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Searches with the loading dialog; used at start-up, on the refresh button and after a
     * location fix.
     */
    void searchCars() {
        searchCars(true);
    }

    /**
     * Queries active devices around the current map centre and replaces all markers with the
     * result; load decides whether the loading dialog shows.
     */
    void searchCars(boolean load) {
        if(load)
            showLoading();

        // The search is centred on the map's current target, not on the user's location.
        LatLng center = mBaiduMap.getMapStatus().target;
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        params.put("query.lng", "" + center.longitude);
        params.put("query.lat", "" + center.latitude);
        params.put("query.radius", "" + 1000000);
        params.put("query.ifActive", "true");
        getData("https://api.tracker.example/device/search.json", params,
                new ResponseCallBack<ArrayList<DeviceModel>>(getContext()) {
                    @Override public void onSuccessResponse(ArrayList<DeviceModel> data, String code, String msg) {
                        dismissLoading();

                        addMarker(data);
                    }
                    @Override public void onFailResponse(String code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * Draws one marker per device and attaches a click listener that opens the card for it.
     */
    private void addMarker(ArrayList<DeviceModel> data) {
        // The list and the markers are cleared before the null check, so an empty or null reply
        // leaves deviceModels empty while the earlier click listener stays on the map.
        deviceModels.clear();
        mBaiduMap.clear();
        if (data != null && data.size() > 0) {
            deviceModels.addAll(data);

            // The counter follows the data order, which is also deviceModels' order, so the index
            // saved in each marker is the car's position in deviceModels.
            int i = 0;
            BitmapDescriptor bitmap = null;
            for (DeviceModel device : data) {
                // Each marker is a small layout, styled per device and rendered into a bitmap used
                // as the marker icon.
                View mark = LayoutInflater.from(getContext()).inflate(R.layout.marker_car_info, null);
                TextView title = (TextView) mark.findViewById(R.id.marker_title);
                ImageView logo = (ImageView) mark.findViewById(R.id.marker_icon);

                LatLng point = new LatLng(device.getLat(), device.getLng());
                // 转化地图的 BD-09 Lat 和 Lng
                point = MapUtils.gpsToBdLatLng(point);

                // Starts with the offline look; only an online car that is moving or stationary
                // changes it, so an online car in any other state keeps the grey offline style.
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

                // A marker always stores its own index and device, so the click handler needs no
                // lookup by position on the map.
                bitmap = BitmapDescriptorFactory.fromBitmap(UtilFct.getViewBitmap(mark));
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

                Marker marker = (Marker) mBaiduMap.addOverlay(option);

                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                bundle.putSerializable("info", device);
                marker.setExtraInfo(bundle);

                i++;
            }

            // Set once per non-empty reply, replacing the previous listener.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                @Override public boolean onMarkerClick(Marker marker) {
                    Bundle bundle = marker.getExtraInfo();
                    final DeviceModel device = (DeviceModel) bundle.getSerializable("info");
                    indexCar = bundle.getInt("index", 0);

                    // A ViewStub can be inflated only once, so later taps just make the kept card
                    // visible.
                    if (layoutView != null) {
                        layoutView.setVisibility(View.VISIBLE);
                    } else {
                        layoutView = homeStub.inflate();
                    }
                    refreshLayoutView(device);

                    // Returning true consumes the tap so the map does nothing else with it.
                    return true;
                }
            });
        }
    }

    /**
     * Recentres the map on the car at zoom 14, resets the card, then fills it and rebinds every
     * card listener to this device.
     */
    private void refreshLayoutView(final DeviceModel device) {
        LatLng point = new LatLng(device.getLat(), device.getLng());
        point = MapUtils.gpsToBdLatLng(point);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 14.0f));

        carInfoView = new CarInfoView(layoutView);
        initCarInfoView(carInfoView);

        carInfoView.carCard.setText(device.name);
        // Arrows are dimmed at the ends of the list; with 3 cars, index 0 dims the left arrow and
        // index 2 dims the right, and with 1 car both dim.
        if (indexCar == 0) {
            carInfoView.carLeft.setAlpha(0.5f);
        } else {
            carInfoView.carLeft.setAlpha(1.0f);
        }
        if (indexCar >= deviceModels.size() - 1) {
            carInfoView.carRight.setAlpha(0.5f);
        } else {
            carInfoView.carRight.setAlpha(1.0f);
        }
        // The status reads online-moving in green, stationary in red with how long it has been
        // still, and anything not online in grey with how long it has been offline.
        if ("在线".equals(device.state)) {
            if ("行驶中".equals(device.getCarState())) {
                carInfoView.carState.setTextColor(Color.parseColor("#09BB07"));
                carInfoView.carState.setText(device.getCarState());
            } else if ("静止".equals(device.getCarState())) {
                carInfoView.carState.setTextColor(Color.parseColor("#FF0000"));
                DeviceModel.StaticTimeBean bean = device.getStaticTime();
                carInfoView.carState.setText("静止" + DateFct.getBlanceDays(bean.getStartTime(), bean.getNowTime()));
            }
        } else {
            carInfoView.carState.setTextColor(Color.parseColor("#7E8E9F"));
            DeviceModel.OfflineTimeBean bean = device.getOfflineTime();
            carInfoView.carState.setText("离线" + DateFct.getBlanceDays(bean.getStartTime(), bean.getNowTime()));
        }
        carInfoView.carSpeed.setText(device.getCarSpeed() + "km/h");
        // Both start times are shown whatever the car's current state.
        carInfoView.carStatic.setText(device.getStaticTime().getStartTime());
        carInfoView.carOffline.setText(device.getOfflineTime().getStartTime());

        // The drag checkbox shows or hides the command grid; showCarControl and initCarInfoView
        // keep the checkbox and grid in step.
        carInfoView.carDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    carInfoView.carControl.setVisibility(View.VISIBLE);
                } else {
                    carInfoView.carControl.setVisibility(View.GONE);
                }
            }
        });
        if (controlAdapter != null)
            carInfoView.carControl.setAdapter(controlAdapter);

        //网格点击
        carInfoView.carControl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The tapped item's name picks the action; every branch that opens a screen passes
            // this device under intent_object.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceId = device.deviceId;
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_object", device);
                switch (controls.get(position).name) {
                    case "导航":
                        // Navigation starts from the cached location and does nothing when none is
                        // cached; only the car's coordinates are converted to BD-09.
                        BDLocation location = sharedPref.getJsonInfo("location", BDLocation.class);
                        if (location == null) break;
                        LatLng origin = new LatLng(location.getLatitude(), location.getLongitude());
                        LatLng destination = MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()));
                        MapNaviUtil.getInstance(getContext()).openBaiduMap(origin, destination, device.name);
                        break;
                    case "断油电":
                        // The dialog collects the password; on a positive result the password is
                        // checked on the server before the cut-off command is sent.
                        new OffOilDialog(getContext(), user.username, new OffOilDialog.OnOperaClickedListener() {
                            @Override public void operaClickedListener(String value, boolean result) {
                                if (result) {
                                    checkPassWord("断油电", value);
                                }
                            }

                            @Override public void onNullInputNotice() {
                                showToast("请输入密码");
                            }

                            @Override public void goToAgreement() {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "免责条款");
                                bundle.putString("url", "https://api.tracker.example/info/escapeClauseAgreement");
                                goToActivity(WebActivity.class, bundle);
                            }
                        }).show();
                        break;
                    case "睡眠/唤醒":
                        // After the password check passes, checkPassWord opens the switch dialog
                        // where wake or sleep is chosen.
                        new WakeUpDialog(getContext(), true, user.username, new WakeUpDialog.OnOperaClickedListener() {
                            @Override public void operaClickedListener(String value, boolean result) {
                                if(result){
                                    checkPassWord("睡眠/唤醒", value);
                                }
                            }

                            @Override public void onNullInputNotice() {
                                showToast("请输入密码");
                            }
                        }).show();
                        break;
                    case "围栏":
                        goToActivity(DeviceFenceActivity.class, bundle);
                        break;
                    case "详情":
                        goToActivity(DeviceDetailActivity.class, bundle);
                        break;
                    case "报警设置":
                        goToActivity(SettingAlarmActivity.class, bundle);
                        break;
                    case "街景":
                        goToActivity(PanoramaActivity.class, bundle);
                        break;
                    case "超速":
                        goToActivity(SpeedLimitActivity.class, bundle);
                        break;
                    case "移动到组":
                        getPacketList();
                        break;
                    case "报警记录":
                        goToActivity(DeviceAlarmActivity.class, bundle);
                        break;
                    case "更多":
                        // The full list and current index let the next screen step through the
                        // same cars.
                        bundle.putSerializable("list", deviceModels);
                        bundle.putInt("index", indexCar);
                        goToActivity(MoreActivity.class, bundle);
                        break;
                }
            }
        });

        // Captures the device of this refresh; because refreshLayoutView sets listeners on the
        // same views again, only the latest device is used.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    // Resets the card to its collapsed state and hides it; the inflated view stays
                    // for the next marker tap.
                    case R.id.car_close:
                        initCarInfoView(carInfoView);
                        layoutView.setVisibility(View.GONE);
                        break;
                    case R.id.car_address:
                        getCarAddress(device.deviceId, carInfoView.carAddress);
                        break;
                    // The arrows keep indexCar within 0 to size minus 1 and refill the card, which
                    // also moves the map to the new car.
                    case R.id.car_left:
                        if (indexCar > 0) {
                            indexCar--;
                            refreshLayoutView(deviceModels.get(indexCar));
                        }
                        break;
                    case R.id.car_right:
                        if (indexCar < deviceModels.size() - 1) {
                            indexCar++;
                            refreshLayoutView(deviceModels.get(indexCar));
                        }
                        break;
                    case R.id.car_track:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("intent_object", device);
                        bundle.putSerializable("list", deviceModels);
                        bundle.putInt("index", indexCar);
                        goToActivity(TrackActivity.class, bundle);
                        break;
                    case R.id.car_mark:
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("intent_object", device);
                        goToActivity(TrajectoryActivity.class, bundle1);
                        break;
                }
            }
        };

        carInfoView.carAddress.setOnClickListener(onClickListener);
        carInfoView.carClose.setOnClickListener(onClickListener);
        carInfoView.carLeft.setOnClickListener(onClickListener);
        carInfoView.carRight.setOnClickListener(onClickListener);
        carInfoView.carMark.setOnClickListener(onClickListener);
        carInfoView.carTrack.setOnClickListener(onClickListener);
    }

    /**
     * Fetches the user's groups and shows them in the move dialog; the chosen group goes to
     * moveDevice.
     */
    void getPacketList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", accessToken.accessToken);
        getData("https://api.tracker.example/packet/simpleList.json", params,
                new ResponseCallBack<ArrayList<DevicePacket>>(getContext()) {
                    @Override public void onSuccessResponse(ArrayList<DevicePacket> data, String code, String msg) {
                        showMovePacketDialog(data);
                    }

                    @Override public void onFailResponse(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    private void showMovePacketDialog(ArrayList<DevicePacket> data) {
        new MovePacketDialog(getContext(), data, new MovePacketDialog.OnOperaClickedListener() {
            @Override public void operaClickedListener(String value, boolean result) {
                if (result) {
                    moveDevice(value);
                }
            }

            @Override public void onNullInputNotice() {
                showToast("请选择分组");
            }
        }).show();
    }

    // 移动到分组
    private void moveDevice(String groupid) {
        HashMap<String, String> params = new HashMap<>();
        // The device acted on is the car whose control was tapped.
        params.put("id", deviceId);
        // The token is read from the cache again here rather than from the accessToken field.
        params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
        params.put("device.packet.id", groupid);
        postData("https://api.tracker.example/device/update.json", params,
                new ResponseCallBack<DeviceModel>(getContext()) {
                    @Override public void onSuccessResponse(DeviceModel data, String code, String msg) {
                        showToast(msg);
                    }

                    @Override public void onFailResponse(String code, String msg) {
                        showToast(msg);
                    }
                });
    }

    /**
     * The dialog's boolean picks the command: true sends 唤醒 and false sends 睡眠.
     */
    private void showWakeSleepSwitch() {
        new WakeSleepDialog(getContext(), true, new WakeSleepDialog.OnOperaClickedListener() {
            @Override public void operaClickedListener(boolean value, boolean result) {
                uploadDeviceControl(value ? "唤醒" : "睡眠");
            }
        }).show();
    }

    /**
     * Opens or closes the command grid and keeps the drag checkbox matching; it needs a card to
     * have been shown, as carInfoView is null until then.
     */
    private void showCarControl(boolean show) {
        carInfoView.carControl.setVisibility(show ? View.VISIBLE : View.GONE);
        carInfoView.carDrag.setChecked(show);
    }

    /**
     * Collapses the grid, unticks the drag checkbox and puts back the tappable address placeholder
     * in blue.
     */
    private void initCarInfoView(CarInfoView carInfoView) {
        carInfoView.carDrag.setChecked(false);
        carInfoView.carControl.setVisibility(View.GONE);
        carInfoView.carAddress.setText("查看地址");
        carInfoView.carAddress.setTextColor(Color.parseColor("#448AFF"));
    }

    /**
     * Looks up the car's address by device id and writes it into the given view in dark text,
     * replacing the placeholder.
     */
    private void getCarAddress(String deviceId, final TextView carAddress) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        postData("https://api.tracker.example/address/query.json", params,
                new ResponseCallBack<String>(getContext()) {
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
     * Asks for a fresh fix, then sets the location dot, centres the map at zoom 14 and searches
     * with the loading dialog.
     */
    private void refreshMapViewCenter() {
        // 开始定位
        BaiduLocManager.getInstance(getContext()).startLocation(new BaiduLocManager.OnLocationComplete() {
            @Override public void onLocationComplete(BDLocation location) {
                MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                        location.getLongitude()), 14.0f));

                searchCars();
            }
        });
    }

    /**
     * Verifies the user's password on the server; only on success does type decide the next step,
     * opening the wake/sleep switch or sending the cut-off command.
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
                }
            }
            @Override public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Sends a command for deviceId; callers pass 断油电, 唤醒 or 睡眠 as controlType, and the server
     * message is shown either way.
     */
    void uploadDeviceControl(String type) {
        HashMap<String, String> params = new HashMap<>();
        // Same rule: the command goes to the car whose control was tapped.
        params.put("id", "" + deviceId);
        params.put("accessToken", accessToken.accessToken);
        params.put("controlType", type);

        postData("https://api.tracker.example/device/control.json", params, new ResponseCallBack(getActivity()) {
            @Override
            public void onSuccessResponse(Object data, String code, String msg) {
                showToast(msg);
            }

            @Override public void onFailResponse(String code, String msg) {
                showToast(msg);
            }
        });
    }


    /**
     * The search button opens the search screen, refresh repeats the search at the current centre,
     * and location re-centres on a new fix.
     */
    @OnClick({ R.id.home_location, R.id.home_search, R.id.home_refresh }) public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.home_search:
                goToActivity(SearchCarActivity.class);
                break;
            case R.id.home_refresh:
                searchCars();
                break;
            case R.id.home_location:
                refreshMapViewCenter();
                break;
        }
    }

    /**
     * The MapView must receive the fragment's lifecycle calls to pause, resume and release its
     * rendering.
     */
    @Override public void onPause() {
        super.onPause();
        if (homeMapView != null)
            homeMapView.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        if (homeMapView != null)
            homeMapView.onResume();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (homeMapView != null)
            homeMapView.onDestroy();
    }

    /**
     * Holds the card's views found by id in the inflated card, so refreshLayoutView can fill them
     * without repeated lookups.
     */
    class CarInfoView {
        public CheckBox carDrag;
        public TextView carCard;
        public TextView carState;
        public TextView carAddress;
        public ImageView carLeft;
        public ImageView carRight;
        public ImageView carClose;
        public ImageView carTrack;
        public ImageView carMark;
        public TextViewPlus carSpeed;
        public TextViewPlus carStatic;
        public TextViewPlus carOffline;
        public UnScrollGridView carControl;

        public CarInfoView(View view) {
            carDrag = (CheckBox) view.findViewById(R.id.car_drag);
            carCard = (TextView) view.findViewById(R.id.car_card);
            carState = (TextView) view.findViewById(R.id.car_state);
            carAddress = (TextView) view.findViewById(R.id.car_address);
            carLeft = (ImageView) view.findViewById(R.id.car_left);
            carRight = (ImageView) view.findViewById(R.id.car_right);
            carClose = (ImageView) view.findViewById(R.id.car_close);
            carTrack = (ImageView) view.findViewById(R.id.car_track);
            carMark = (ImageView) view.findViewById(R.id.car_mark);
            carSpeed = (TextViewPlus) view.findViewById(R.id.car_speed);
            carStatic = (TextViewPlus) view.findViewById(R.id.car_static);
            carOffline = (TextViewPlus) view.findViewById(R.id.car_offline);
            carControl = (UnScrollGridView) view.findViewById(R.id.car_control);
        }
    }

    /**
     * 自定义手势监听器
     *
     */
    public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Compares start and end points: horizontal tests come first, then an upward swipe opens
         * the grid and a downward one closes it. Example: y from 800 to 650 is 150 up, over 100,
         * at speed 500, over 10, so the grid opens.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (e1.getX() - e2.getX() > verticalMinistance
                    && Math.abs(velocityX) > minVelocity) {
                // Rotate to left
            } else if (e2.getX() - e1.getX() > verticalMinistance
                    && Math.abs(velocityX) > minVelocity) {
                // Rotate to right
            } else if (e1.getY() - e2.getY() > verticalMinistance
                    && Math.abs(velocityY) > minVelocity) {
                showCarControl(true);
            } else if (e2.getY() - e1.getY() > verticalMinistance
                    && Math.abs(velocityY) > minVelocity) {
                showCarControl(false);
            }

            return false;
        }

        /**
         * Claiming the down event is what lets later move and fling events reach this listener.
         */
        @Override public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * The dialog is built on the first call and shown again on later ones.
     */
    protected void showLoading() {
        if(loadingDialog == null)
            loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
    }
    /**
     * Does nothing if no search has shown the dialog yet.
     */
    protected void dismissLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
}
