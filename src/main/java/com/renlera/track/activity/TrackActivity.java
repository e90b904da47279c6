/*
 * Shows one tracked car at a time on a Baidu map with an optional street-view panel, and lets the
 * user step through the list of cars passed in the intent. initView first draws the selected car
 * from its cached model. getDeviceView then fetches fresh details and hands them to showCarState,
 * which sets the status texts and decides whether the car is online. For an online car a
 * TimerThread drives the handler, whose refreshInfoWindow fetches the latest speed and location
 * datapoints; each location reply is reverse-geocoded, appended to the trail and redrawn. Reply
 * handlers compare their car with the one indexCar currently selects, and the shared GeoCoder gets
 * a new listener before each lookup.
 */
package com.renlera.track.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renlera.lib.utils.TimerThread;
import com.renlera.lib.volley.HeaderStringRequest;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.DataPoints;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.SpeedPoints;
import com.renlera.track.util.LogInfo;
import com.renlera.track.util.UtilFct;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.track_left)
    ImageView trackLeft;
    @BindView(R.id.track_acc)
    TextView trackAcc;
    @BindView(R.id.track_right)
    ImageView trackRight;
    @BindView(R.id.track_name)
    TextView trackName;
    @BindView(R.id.track_state)
    TextView trackState;
    @BindView(R.id.track_address)
    TextView trackAddress;
    @BindView(R.id.track_time)
    TextView trackTime;
    @BindView(R.id.track_speed)
    TextView trackSpeed;
    @BindView(R.id.track_loading)
    TextView trackLoading;
    @BindView(R.id.track_detail)
    Button trackDetail;
    @BindView(R.id.detail_view)
    LinearLayout detailView;
    @BindView(R.id.track_mapview)
    MapView homeMapView;
    @BindView(R.id.home_maptype)
    CheckBox homeMaptype;
    @BindView(R.id.home_traffic)
    CheckBox homeTraffic;
    @BindView(R.id.home_street)
    CheckBox homeStreet;


    /**
     * Taken from the map view in initView; it is cleared whenever the car changes and on every
     * location reply before the overlays are redrawn.
     */
    private BaiduMap mBaiduMap;

    /**
     * View shown inside the InfoWindow that marks the car; showCarState swaps its image to match
     * the car's state.
     */
    private ImageView carLogo;

    /**
     * The only GeoCoder used for reverse lookups; its result listener is replaced before every
     * request, and it is destroyed in onDestroy.
     */
    private GeoCoder mSearch;

    @BindView(R.id.panorama)
    PanoramaView panorama;
    @BindView(R.id.panorama_view)
    RelativeLayout panoramaView;
    @BindView(R.id.panorama_zoom)
    CheckBox panoramaZoom;

    /**
     * Starts true so the street toggle works before the first load; the panorama callbacks set it
     * to match the latest load result.
     */
    private boolean hasPanorama = true;

    private boolean detailShow = false;

    /**
     * Created lazily for the first online car, then paused and resumed rather than recreated when
     * cars switch.
     */
    private TimerThread timerThread;


    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_track);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("追踪");
        mSearch = GeoCoder.newInstance();

        // The intent's list replaces the empty default, and the index defaults to 0; indexCar must
        // fall inside this list because it is used directly with get().
        deviceModels = (ArrayList<DeviceModel>) getIntent().getSerializableExtra("list");
        indexCar = getIntent().getIntExtra("index", 0);

        homeMapView.showZoomControls(true);
        mBaiduMap = homeMapView.getMap();

        carLogo = new ImageView(this);
        carLogo.setImageResource(R.mipmap.ic_car_online);
        panorama.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
        panorama.setPanoramaViewListener(new PanoramaViewListener() {
            @Override
            public void onLoadPanoramaBegin() {

            }

            @Override
            public void onLoadPanoramaEnd(String json) {
                // Panorama callbacks post their work to the main looper because they change views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checking the toggle runs the shared checkbox listener, which expands the
                        // panel to 150dp now that hasPanorama is true.
                        hasPanorama = true;
                        homeStreet.setChecked(true);
                        trackLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onLoadPanoramaError(String error) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before unchecking, so the toggle listener takes its
                        // no-panorama branch; the panel is collapsed to a 1px strip instead of
                        // being removed.
                        hasPanorama = false;
                        homeStreet.setChecked(false);
                        panoramaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        showToast("该路段无街景信息");
                    }
                });
            }

            @Override
            public void onDescriptionLoadEnd(String json) {

            }

            @Override
            public void onMessage(String msgName, int msgType) {

            }

            @Override
            public void onCustomMarkerClick(String key) {

            }

            @Override
            public void onMoveStart() {

            }

            @Override
            public void onMoveEnd() {

            }
        });

        // The cached model is drawn immediately, and getDeviceView then replaces it with server
        // data for the same car.
        showDevice(deviceModels.get(indexCar));
        getDeviceView();
    }

    /**
     * Position of the shown car in deviceModels; only the arrow buttons change it, and they keep
     * it between 0 and size-1. Reply handlers read it to ignore replies for another car.
     */
    private int indexCar;

    private void showDevice(DeviceModel deviceModel) {
        // Clearing the overlays and the trail stops the previous car's path from being drawn.
        // Polling is paused until showCarState decides whether the new car is online.
        mBaiduMap.clear();
        points.clear();
        if (timerThread != null) {
            timerThread.pauseThread();
        }
        trackName.setText(deviceModel.name);
        showCarState(deviceModel);
        // showCarState runs first, so isMove already belongs to the new car when showCarIcon picks
        // how to load the panorama.
        showCarIcon(MapUtils.gpsToBdLatLng(new LatLng(deviceModel.getLat(), deviceModel.getLng())));
        // The arrows are dimmed at the list ends: with 3 cars and indexCar 2, left stays at alpha
        // 1 and right drops to 0.5.
        if (indexCar == 0) {
            trackLeft.setAlpha(0.5f);
        } else {
            trackLeft.setAlpha(1f);
        }

        if (indexCar >= deviceModels.size() - 1) {
            trackRight.setAlpha(0.5f);
        } else {
            trackRight.setAlpha(1f);
        }
    }


    private void showCarIcon(LatLng latLng) {
        // While the car is online the panorama is reloaded only on every fifth call, and only if
        // street view is shown and not zoomed. Calls 1 to 4 just move the map, and the fifth
        // reloads and resets panoIndex to 0. Otherwise every call reloads.
        if (isMove) {
            panoIndex++;
            if (panoIndex >= 5) {
                if (homeStreet.isChecked() && !panoramaZoom.isChecked()) {
                    panorama.setPanorama(latLng.longitude, latLng.latitude, 2);
                }
                panoIndex = 0;
            }
        } else {
            panorama.setPanorama(latLng.longitude, latLng.latitude, 2);
        }
        // The map centres on the car at zoom level 18, and the car view is shown in an InfoWindow
        // with no vertical offset.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18));
        InfoWindow mInfoWindow = new InfoWindow(carLogo, latLng, 0);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }


    private void showCarState(DeviceModel deviceModel) {
        // Both flags are reset here, so a car that is inactive, offline, or in an unrecognised
        // state counts as not moving and has no speed.
        isMove = false;
        hasSpeed = false;
        // The listener is set before the request, so the lookup result is written into
        // trackAddress.
        mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener(trackAddress));
        LatLng latLng = MapUtils.gpsToBdLatLng(new LatLng(deviceModel.getLat(), deviceModel.getLng()));
        // The conversion can return null, and then the placeholder address is shown with no
        // lookup.
        if (latLng != null) {
            mSearch.reverseGeoCode((new ReverseGeoCodeOption())
                    .location(MapUtils.gpsToBdLatLng(new LatLng(deviceModel.getLat(), deviceModel.getLng()))));
        } else {
            trackAddress.setText("地址：暂未获取到位置信息");
        }

        if (deviceModel.ifActive) {
            if ("离线".equals(deviceModel.state)) {
                trackState.setText("离线");
                trackState.setBackgroundResource(R.drawable.bg_offline_gray);
                trackTime.setText("通讯时间：" + deviceModel.getOfflineTime().getStartTime());
                carLogo.setImageResource(R.mipmap.ic_car_offline);
            } else if ("在线".equals(deviceModel.state)) {
                // Every online car counts as moving, whether stationary or driving, so it gets
                // polling and a trail. Only a driving car sets hasSpeed and gets speed requests.
                isMove = true;
                if ("静止".equals(deviceModel.getCarState())) {
                    trackState.setText("静止");
                    trackState.setBackgroundResource(R.drawable.bg_pause_red);
                    trackTime.setText("通讯时间：" + deviceModel.getStaticTime().getStartTime());
                    carLogo.setImageResource(R.mipmap.ic_car_pause);
                } else if ("行驶中".equals(deviceModel.getCarState())) {
                    hasSpeed = true;
                    trackState.setText("行驶中");
                    trackState.setBackgroundResource(R.drawable.bg_online_green);
                    carLogo.setImageResource(R.mipmap.ic_car_online);
                    // The time comes from the speed update when there is one, and otherwise from
                    // the start of the static period.
                    if (deviceModel.getSpeed() != null) {
                        trackTime.setText("通讯时间：" + deviceModel.getSpeed().getUpdateTimeX());
                    } else {
                        trackTime.setText("通讯时间：" + deviceModel.getStaticTime().getStartTime());
                    }
                }
            }
            // A non-empty lastCallTime overrides whichever communication time was set above, for
            // any active car.
            if (!TextUtils.isEmpty(deviceModel.lastCallTime)) {
                trackTime.setText("通讯时间：" + deviceModel.lastCallTime);
            }
        } else {
            trackState.setText("未激活");
            trackState.setBackgroundResource(R.drawable.bg_offline_gray);
            trackTime.setText("通讯时间：未激活");
        }
        // An online car starts or resumes polling. Any other car shows 0 km/h and gets a single
        // location fetch, which with isMove false draws only the car and no trail.
        if (isMove) {
            if (timerThread != null) {
                timerThread.resumeThread();
            } else {
                timerThread = new TimerThread(handler, message_what, sleep_time);
                timerThread.start();
            }
        } else {
            trackSpeed.setText("时速：0km/h");
            getOneNETDataPoints(deviceModel);
        }
    }

    /**
     * The message code and sleep time are given to TimerThread; the handler ignores messages with
     * any other code.
     */
    private final int message_what = 0x01;
    private final int sleep_time = 6000;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage and the refresh it triggers run on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_what) {
                refreshInfoWindow();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The location is fetched on every tick, but the speed is requested only while the car is
     * driving.
     */
    private void refreshInfoWindow() {
        if (hasSpeed) {
            getOneNETSpeed(deviceModels.get(indexCar));
        } else {
            trackSpeed.setText("时速：0km/h");
        }
        getOneNETDataPoints(deviceModels.get(indexCar));
    }


    @Override
    protected void addViewListener() {
        // One listener serves all four checkboxes and branches on the view id.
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
                    case R.id.home_street:
                        // While no panorama is available the toggle is forced back off, which re-enters
                        // this listener with isChecked false and shows the toast a second time.
                        if (!hasPanorama) {
                            showToast("无街景信息");
                            homeStreet.setChecked(false);
                            break;
                        }
                        // Street view on gives the panel a 150dp height, and off collapses it to
                        // 1px.
                        if (isChecked) {
                            panoramaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilFct.dip2px(TrackActivity.this, 150)));
                        } else {
                            panoramaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        }
                        break;
                    case R.id.panorama_zoom:
                        if (isChecked) {
                            panoramaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        } else {
                            // Leaving zoom keeps the current layout params and only restores the
                            // 150dp height. The cast relies on the LinearLayout params set in the
                            // other branches.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panoramaView.getLayoutParams();
                            layoutParams.height = UtilFct.dip2px(TrackActivity.this, 150);
                            panoramaView.setLayoutParams(layoutParams);
                        }
                        break;
                }
            }
        };
        homeMaptype.setOnCheckedChangeListener(onCheckedChangeListener);
        homeTraffic.setOnCheckedChangeListener(onCheckedChangeListener);
        homeStreet.setOnCheckedChangeListener(onCheckedChangeListener);
        panoramaZoom.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Counts showCarIcon calls for a moving car between panorama reloads. showDevice does not
     * reset it, so the count carries over when cars switch.
     */
    private int panoIndex = 0;

    private boolean isMove = false;
    /**
     * Trail of converted positions for the current car, in arrival order; the first entry marks
     * the start. showDevice empties it.
     */
    private List<LatLng> points = new ArrayList<>();

    private void getOneNETDataPoints(DeviceModel deviceModel) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a car the user has since switched away from is dropped.
                if (!TextUtils.equals(deviceModel.onenetId, deviceModels.get(indexCar).onenetId)) return;
                // Only the first datapoint of the first stream is used, and only when errno is 0
                // and both lists are non-empty; other replies change nothing.
                DataPoints dataPoints = new Gson().fromJson(response, DataPoints.class);
                if (dataPoints.errno == 0 && dataPoints.data.datastreams.size() > 0 &&
                        dataPoints.data.datastreams.get(0).datapoints.size() > 0) {
                    String time = "";
                    DataPoints.DataBean.DatastreamsBean.DatapointsBean datapointsBean =
                            dataPoints.data.datastreams.get(0).datapoints.get(0);
                    // The fractional part is cut at the first dot, so "10:00:00.500" is shown as
                    // "10:00:00".
                    if (datapointsBean.at.contains(".")) {
                        time = datapointsBean.at.substring(0, datapointsBean.at.indexOf("."));
                    } else {
                        time = datapointsBean.at;
                    }
                    trackTime.setText("通讯时间：" + time);
                    // This interim text stays until the reverse lookup answers.
                    trackAddress.setText("地址：正在获取位置信息");
                    LatLng latLng = MapUtils.changeLatLng(datapointsBean.value.lat, datapointsBean.value.lon);
                    if (latLng != null) {
                        mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener(trackAddress));
                        mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));
                    } else {
                        // A position that cannot be converted is not drawn; the map keeps the last one.
                        trackAddress.setText("地址：暂未获取到位置信息");
                        return;
                    }
                    // Clearing removes every overlay, so the whole trail is drawn again on each
                    // reply; a line needs at least two points.
                    mBaiduMap.clear();
                    if (isMove) {
                        points.add(latLng);

                        if (points.size() > 1) {
                            OverlayOptions ooPolyline = new PolylineOptions().width(5)
                                    .color(0xff286fe5).points(points);

                            mBaiduMap.addOverlay(ooPolyline);
                        }
                        BitmapDescriptor bitmapA = BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_detail_local_st);
                        // The start marker always sits at the first recorded point of this car's
                        // trail.
                        OverlayOptions ooA = new MarkerOptions().position(points.get(0)).icon(bitmapA);
                        mBaiduMap.addOverlay(ooA);
                    }
                    showCarIcon(latLng);

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, so the screen keeps its last values and polling goes on.
                LogInfo.e(volleyError.getMessage());
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("datastream_id", "loc");
        // The request asks for the device's location stream, with the query built by
        // getParamsToUrl.
        String url = "https://api.js.cmcconenet.com/devices/" + deviceModel.onenetId + "/datapoints?" + getParamsToUrl(params);
        addToRequestQueue(new HeaderStringRequest(url, listener, errorListener));

    }

    /**
     * True only while the shown car is active, online and driving; it decides whether
     * refreshInfoWindow requests speed.
     */
    private boolean hasSpeed = false;

    private void getOneNETSpeed(DeviceModel deviceModel) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.equals(deviceModel.onenetId, deviceModels.get(indexCar).onenetId)) return;
                SpeedPoints dataPoints = new Gson().fromJson(response, SpeedPoints.class);
                if (dataPoints.errno == 0 && dataPoints.data.datastreams.size() > 0 &&
                        dataPoints.data.datastreams.get(0).datapoints.size() > 0) {
                    // The value string is parsed as a float and converted to km/h with two
                    // decimals; for example 10 gives 18.52 km/h.
                    float sp = Float.parseFloat(dataPoints.data.datastreams.get(0).datapoints.get(0).value);
                    // the reported speed is in knots
                    trackSpeed.setText("时速：" + String.format("%.2f", 1.852f * sp) + "km/h");
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogInfo.e(volleyError.getMessage());
            }
        };

        HashMap<String, String> params = new HashMap<>();
        params.put("datastream_id", "spd");
        String url = "https://api.js.cmcconenet.com/devices/" + deviceModel.onenetId + "/datapoints?" + getParamsToUrl(params);
        addToRequestQueue(new HeaderStringRequest(url, listener, errorListener));

    }


    @OnClick({R.id.track_left, R.id.track_right, R.id.track_detail, R.id.toolbar_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.track_left:
                // Clicks at either end are ignored. Switching uses the cached model through
                // showDevice and does not call getDeviceView again.
                if (indexCar > 0) {
                    indexCar--;
                    showDevice(deviceModels.get(indexCar));
                }
                break;
            case R.id.track_right:
                if (indexCar < deviceModels.size() - 1) {
                    indexCar++;
                    showDevice(deviceModels.get(indexCar));
                }
                break;
            case R.id.track_detail:
                // Each click flips the detail panel and swaps the button's style and text colour
                // to match.
                detailShow = !detailShow;
                if (detailShow) {
                    detailView.setVisibility(View.VISIBLE);
                    trackDetail.setBackgroundResource(R.drawable.btn_style_005);
                    trackDetail.setTextColor(Color.parseColor("#CCCCCC"));
                } else {
                    detailView.setVisibility(View.GONE);
                    trackDetail.setBackgroundResource(R.drawable.btn_style_001);
                    trackDetail.setTextColor(Color.parseColor("#448AFF"));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        homeMapView.onPause();
        panorama.onPause();
        // Polling is paused with the activity and resumed with it while the car shown is online, so
        // no requests are sent while it is in the background.
        if (timerThread != null) {
            timerThread.pauseThread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        homeMapView.onResume();
        panorama.onResume();
        // Polling resumes only if the shown car is online; otherwise the timer stays paused.
        if (timerThread != null && isMove) {
            timerThread.resumeThread();
        }
    }

    @Override
    public void onDestroy() {
        // The map view, panorama and GeoCoder are destroyed along with the activity.
        super.onDestroy();
        homeMapView.onDestroy();
        panorama.destroy();
        mSearch.destroy();
        // The timer is paused and then stopped, so it no longer holds the handler and this screen.
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread.interrupt();
        }
    }

    private ArrayList<DeviceModel> deviceModels = new ArrayList<>();


    /**
     * Fetches details for the car selected when the call is made. The result goes to showCarState,
     * which can restart polling or trigger a one-off location fetch.
     */
    private void getDeviceView() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", deviceModels.get(indexCar).deviceId);
        postData("https://api.tracker.example/device/view.json", params, new ResponseCallBack<DeviceModel>(this) {
            @Override
            public void onSuccessResponse(DeviceModel data, String code, String msg) {
                // A null body, or one for a car the user has since switched away from, leaves the
                // screen as it is.
                if (data != null && TextUtils.equals(data.deviceId, deviceModels.get(indexCar).deviceId)) {
                    // Only the value "1" shows ACC on; any other value shows off.
                    if ("1".equals(data.acc)) {
                        trackAcc.setText("ACC：开");
                    } else {
                        trackAcc.setText("ACC：关");
                    }
                    showCarState(data);
                }
            }

            @Override
            public void onFailResponse(String code, String msg) {

            }
        });
    }


    /**
     * Writes the reverse-geocode result into the TextView it was built with; forward-geocode
     * results are ignored.
     */
    class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        private TextView textView;

        public MyGetGeoCoderResultListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null result or any error code shows the placeholder address; otherwise the
            // formatted address is shown.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                textView.setText("地址：暂未获取到位置信息");
            } else {
                textView.setText("地址：" + result.getAddress());
            }
        }
    }

}
