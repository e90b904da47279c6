/*
 * Shows one device on a Baidu map, loads its location datapoints for a chosen time range, draws
 * them as a route with start and end markers and looked-up addresses, and replays the route with a
 * moving car marker. Pressing OK calls getOneNETDataPoints, whose reply goes to
 * showTrajectoryInMap; that fills trajectorys, mPolyline and mMoveMarker. Checking Play starts or
 * resumes a TimerThread whose messages reach handler, which calls moveMarker and then
 * refreshInfoWindow. Both read and advance the shared index, which dragging the progress bar also
 * sets. Playback therefore needs a loaded route before the first tick or drag.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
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
import com.renlera.lib.widget.TextViewPlus;
import com.renlera.track.R;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.DataPoints;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.SpeedPoints;
import com.renlera.track.model.TrajectoryItem;
import com.renlera.track.util.DateFct;
import com.renlera.track.util.LogInfo;
import com.renlera.track.widget.SuperProgressBar;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @describe 轨迹
 */
public class TrajectoryActivity extends BaseActivity {
    @BindView(R.id.trajectory_mapview)
    MapView homeMapView;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.trajectory_name)
    TextViewPlus trajectoryName;
    @BindView(R.id.trajectory_start)
    TextViewPlus trajectoryStart;
    @BindView(R.id.trajectory_end)
    TextViewPlus trajectoryEnd;
    @BindView(R.id.trajectory_car)
    TextView trajectoryCar;
    @BindView(R.id.trajectory_date)
    TextView trajectoryDate;
    @BindView(R.id.trajectory_super_pb)
    SuperProgressBar trajectorySuperpb;
    @BindView(R.id.trajectory_play)
    CheckBox trajectoryPlay;
    @BindView(R.id.trajectory_control)
    CheckBox trajectoryControl;
    @BindView(R.id.trajectory_drag)
    CheckBox trajectoryDrag;
    @BindView(R.id.trajectory_result)
    RelativeLayout trajectoryResult;
    @BindView(R.id.trajectory_search)
    LinearLayout trajectorySearch;
    @BindView(R.id.trajectory_start_address)
    TextView trajectoryStartAddress;
    @BindView(R.id.trajectory_start_time)
    TextView trajectoryStartTime;
    @BindView(R.id.trajectory_end_address)
    TextView trajectoryEndAddress;
    @BindView(R.id.trajectory_end_time)
    TextView trajectoryEndTime;
    @BindView(R.id.trajectory_speed)
    TextView trajectorySpeed;
    @BindView(R.id.trajectory_address_info)
    LinearLayout trajectoryAddressInfo;
    private BaiduMap mBaiduMap;             //定义百度地图控制器
    private Marker mMoveMarker;             //移动小车的mark

    private Polyline mPolyline;
    /**
     * Length of one animation step along a route segment, in the same degree units as LatLng.
     */
    private final static double DISTANCE = 0.00002;
    private final static int TIME_INTERVAL = 80;

    /**
     * Route points kept after filtering, in datapoint order; index and the progress bar both
     * address this list.
     */
    private ArrayList<TrajectoryItem> trajectorys = new ArrayList<>();

    private final int message_what = 1;
    private int sleep_time = 1000;//计时器的休眠时间
    private TimerThread timerThread;
    /**
     * Position in trajectorys of the point the car is drawn from on the next tick.
     */
    private int index = 0;
    private DeviceModel device;
    private Handler mHandler;
    private ImageView carLogo;
    /**
     * Request timestamp pattern with a literal T and no zone, matching the start and end query
     * parameters.
     */
    private final String ONENET_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Date startTime;
    private Date endTime;
    private final int REQUEST_DEVICE = 1;
    /**
     * Gate for speed requests: cleared when one is sent and set again only when a reply carries at
     * least one value, so at most one speed request is outstanding.
     */
    private boolean isResponse = true;
    private GeoCoder mSearch;
    private GestureDetector mGestureDetector;
    /**
     * Minimum travel in pixels, and minimum velocity, for a fling on the result panel to count.
     */
    private int verticalMinistance = 100;
    private int minVelocity = 10;

    @Override
    protected void setLayoutView() {
        super.setLayoutView();
        setContentView(R.layout.activity_trajectory);
        setLoggable(true);
    }

    @Override
    protected void initView() {
        super.initView();
        toolbarTitle.setText("轨迹");
        // The caller must pass a DeviceModel under this key; showDevice and every request read
        // device without a null check.
        device = (DeviceModel) getIntent().getSerializableExtra("intent_object");

        mHandler = new Handler(Looper.getMainLooper());
        homeMapView.showZoomControls(false);
        mBaiduMap = homeMapView.getMap();
        // Default range runs from today's midnight up to now.
        trajectoryStart.setText(DateFct.getCurrentTimeFormat("yyyy-MM-dd 00:00:00"));
        trajectoryEnd.setText(DateFct.getCurrentTimeStamp());

        // Parsed back from the shown text so the Date fields and the labels start out equal; the
        // pickers later update both together.
        startTime = DateFct.getString2Date(trajectoryStart.getText().toString(), "yyyy-MM-dd HH:mm:ss");
        endTime = DateFct.getString2Date(trajectoryEnd.getText().toString(), "yyyy-MM-dd HH:mm:ss");

        carLogo = new ImageView(this);
        carLogo.setImageResource(R.mipmap.ic_car_online);
        // carLogo must exist before showDevice, which places it as the info window over the
        // device.
        showDevice();
        mSearch = GeoCoder.newInstance();
        mGestureDetector = new GestureDetector(this, new LearnGestureListener());
        // Touches on the result panel go only to the gesture detector, whose vertical flings open
        // and close the address panel.
        trajectoryResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Shows the device name and centres the map at zoom 18 on its last position, converted with
     * MapUtils.gpsToBdLatLng, with the car image as an info window there.
     */
    private void showDevice() {
        trajectoryName.setText(device.name);
        trajectoryCar.setText(device.name);
        LatLng latLng = MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 18));
        InfoWindow infoWindow = new InfoWindow(carLogo, MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng())), 0);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    /*
     * 辅助函数, 算出折线上某点到下一点的角度.
     */
    private double getAngle(int startIndex) {
        // Needs a following point on the polyline, so startIndex may reach at most size−2.
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }

    /*
     * 辅助函数, 关键是根据两点坐标, 算出角度.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        // Returns degrees: straight north gives 0 and straight south 180. From (0,0) to (1,1) the
        // slope is 1 and atan gives 45, so the result is 45−90 = −45. From (0,0) to (−1,−1) the
        // slope is also 1, but Δlat·slope < 0 adds 180, giving 135.
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // The slope alone cannot tell two opposite directions apart, so a negative Δlat·slope
        // marks the other half-plane and adds half a turn.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }

    /*
     * 算出斜率
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // Equal longitudes would divide by zero, so Double.MAX_VALUE stands for a vertical line;
        // getAngle, getXMoveDistance and moveMarker each test for it.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /*
     * 算出直线的截距
     */
    private double getInterception(double slope, LatLng point) {

        // Solves lat = slope·lng + b for b, letting moveMarker recover the longitude of any
        // latitude on the line.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /*
     * 算出每一步在纬度方向上移动的距离
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE) {
            return DISTANCE;
        }
        // Latitude share of a step of length DISTANCE along the line: with slope 1 it is
        // 0.00002/√2 ≈ 0.0000141, and with slope 0 it is 0.
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));

    }

    @Override
    protected void addViewListener() {
        trajectorySuperpb.setOnProgressChangeListener(new SuperProgressBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int progress) {
                // Progress is taken on a 0–10000 scale and clamped at the top. With 101 points and
                // progress 5000, index becomes 100·5000/10000 = 50.
                if (progress > 10000) {
                    progress = 10000;
                }
                // refreshInfoWindow then shows that point and moves index on by one, exactly as a
                // timer tick would.
                index = (trajectorys.size() - 1) * progress / 10000;
                refreshInfoWindow();
            }
        });
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.trajectory_drag:
                        // isPressed is true only for a user tap, so the fling handler can call
                        // setChecked without this case changing visibility a second time.
                        if (buttonView.isPressed()) {
                            if (isChecked) {
                                trajectoryAddressInfo.setVisibility(View.VISIBLE);
                            } else {
                                trajectoryAddressInfo.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case R.id.trajectory_play:
                        // setChecked(false) from code also reaches this case, so refreshInfoWindow
                        // and the reset button pause the thread through it as well.
                        if (isChecked) {
                            if (timerThread == null) {
                                // The thread is created once and later only paused and resumed;
                                // trajectory_control hands it each new sleep_time.
                                timerThread = new TimerThread(handler, message_what, sleep_time);
                                timerThread.start();
                            } else {
                                timerThread.resumeThread();
                            }
                        } else {
                            if (timerThread != null) {
                                timerThread.pauseThread();
                            }
                        }
                        break;
                    case R.id.trajectory_control:
                        if (isChecked) {
                            // Fast mode halves the tick interval from 1000 ms to 500 ms.
                            sleep_time = 500;
                        } else {
                            sleep_time = 1000;
                        }
                        if (timerThread != null) {
                            timerThread.setSleepMillis(sleep_time);
                        }
                        break;
                }
            }
        };
        trajectoryDrag.setOnCheckedChangeListener(listener);
        trajectoryPlay.setOnCheckedChangeListener(listener);
        trajectoryControl.setOnCheckedChangeListener(listener);
    }

    /*
     * 沿当前点到下一点的直线移动小车
     */
    private void moveMarker() {
        // Needs a loaded route, a valid index and mMoveMarker from showTrajectoryInMap.
        LatLng startPoint = trajectorys.get(index).loc;
        // A route of one point has no following point; the car then stays where it is.
        LatLng endPoint = trajectorys.get(Math.min(index + 1, trajectorys.size() - 1)).loc;
        mMoveMarker.setPosition(startPoint);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaiduMap == null) {
                }
            }
        });
        // The segment is walked by latitude and each longitude is computed from the line, using
        // slope and intercept.
        double slope = getSlope(startPoint, endPoint);
        //是否为纬度递减方向
        boolean isReverse = (startPoint.latitude > endPoint.latitude);

        double intercept = getInterception(slope, startPoint);
        // Moving north the step is negated, so the j − xMoveDistance update in the loop increases
        // j.
        double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);


        // Going north the loop runs while j < end latitude; going south it runs while j ≥ end
        // latitude. On a vertical segment from latitude 30.0000 to 30.0001, steps of 0.00002 give
        // roughly five positions. A segment of constant latitude gives none, because its step is 0
        // and the loop test fails at once.
        for (double j = startPoint.latitude; !((j >= endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
            LatLng latLng;
            if (slope == Double.MAX_VALUE) {
                latLng = new LatLng(j, startPoint.longitude);
            } else {
                latLng = new LatLng(j, (j - intercept) / slope);
            }
            final LatLng finalLatLng = latLng;
            // Every position is queued on the main looper at once, so all of them are applied one
            // after another once the current message has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mBaiduMap != null) {
                        mMoveMarker.setPosition(finalLatLng);
                    }
                }
            });
        }
    }

    private void refreshInfoWindow() {
        // Recentres the map only when the current point has left the visible bounds, so the user's
        // zoom and pan are kept otherwise.
        if (mBaiduMap.getMapStatus() != null && !mBaiduMap.getMapStatus().bound.contains(trajectorys.get(index).loc)) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(trajectorys.get(index).loc));
        }
        trajectoryDate.setText("日期：" + trajectorys.get(index).at);
        trajectorySuperpb.setProgress(index, trajectorys.size());
        // The speed text shows the speed datastream's value at request time, not the value at the
        // replayed point.
        if (isResponse) {
            isResponse = false;
            getOneNETSpeed();
        }
        // Advances one point per tick while a following point still exists for moveMarker. When
        // index reaches size−2 (0 for a route of one point), playback stops, rewinds to 0 and
        // pauses the timer. Any index beyond that range is pulled back to size−2.
        if ((index + 1) < trajectorys.size() - 1) {
            // With five points, ticks go 0→1→2→3, and at 3 (= size−2) playback rewinds and stops.
            index++;
        } else if (index == Math.max(trajectorys.size() - 2, 0)) {
            index = 0;
            trajectoryPlay.setChecked(false);
            trajectorySuperpb.setProgress(100, 100);
            if (timerThread != null) {
                timerThread.pauseThread();
            }
        } else {
            index = trajectorys.size() - 2;
        }
    }

    /**
     * Created on the activity's thread, so ticks that TimerThread sends with message_what run
     * moveMarker and refreshInfoWindow there, in that order.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == message_what) {
                moveMarker();
                refreshInfoWindow();
            }
            super.handleMessage(msg);
        }
    };

    private void getOneNETDataPoints() {
        HashMap<String, String> params = new HashMap<>();
        params.put("datastream_id", "loc");
        // The range comes from startTime and endTime, which onViewClicked has already checked so
        // that end is after start.
        params.put("start", DateFct.getDate2Str(startTime, ONENET_FORMAT));
        params.put("end", DateFct.getDate2Str(endTime, ONENET_FORMAT));
        // At most 6000 points are asked for in one request.
        params.put("limit", "6000");
        String url = "https://api.js.cmcconenet.com/devices/" + device.onenetId + "/datapoints?" + getParamsToUrl(params);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any parsed reply, including one with an error code or no points, is passed on;
                // showTrajectoryInMap decides what to show.
                DataPoints dataPoints = new Gson().fromJson(response, DataPoints.class);
                showTrajectoryInMap(dataPoints);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the current route and views stay as they were.
                LogInfo.e(error.getMessage());
            }
        };
        HeaderStringRequest request = new HeaderStringRequest(url, listener, errorListener);
        addToRequestQueue(request);
    }

    private void getOneNETSpeed() {
        HashMap<String, String> params = new HashMap<>();
        params.put("datastream_id", "spd");
        // No time range is sent, so the reply is not tied to the replayed period.
        String url = "https://api.js.cmcconenet.com/devices/" + device.onenetId + "/datapoints?" + getParamsToUrl(params);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SpeedPoints dataPoints = new Gson().fromJson(response, SpeedPoints.class);
                // Only the first datapoint of the first stream is read.
                if (dataPoints.errno == 0 && dataPoints.data.datastreams.size() > 0 && dataPoints.data.datastreams.get(0).datapoints.size() > 0) {
                    float sp = Float.parseFloat(dataPoints.data.datastreams.get(0).datapoints.get(0).value);
                    // The value is scaled by 1.852 and shown with two decimals, so 10 is shown as
                    // "18.52km/h".
                    trajectorySpeed.setText("时速：" + String.format("%.2f", 1.852f * sp) + "km/h");
                    isResponse = true;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogInfo.e(error.getMessage());
            }
        };
        HeaderStringRequest request = new HeaderStringRequest(url, listener, errorListener);
        addToRequestQueue(request);
    }

    private void showTrajectoryInMap(DataPoints dataPoints) {
        // Clears the previous route, overlays and playback before anything new is drawn, so a
        // failed search also leaves an empty map.
        trajectorys.clear();
        mBaiduMap.clear();
        index = 0;
        trajectoryPlay.setChecked(false);
        trajectorySuperpb.setProgress(0, 100);
        List<LatLng> points = new ArrayList<>();
        double lat = 0;
        double lng = 0;
        // A non-zero errno, no streams or no points all end in the same "nothing found" toast.
        if (dataPoints.errno == 0 && dataPoints.data.datastreams.size() > 0 && dataPoints.data.datastreams.get(0).datapoints.size() > 0) {
            trajectorySearch.setVisibility(View.GONE);
            trajectoryResult.setVisibility(View.VISIBLE);
            LogInfo.e("轨迹点：" + dataPoints.data.datastreams.get(0).datapoints.size());
            for (DataPoints.DataBean.DatastreamsBean.DatapointsBean datapoint : dataPoints.data.datastreams.get(0).datapoints) {
                TrajectoryItem item = new TrajectoryItem();
                item.setAt(datapoint.at);
                item.loc = MapUtils.changeLatLng(datapoint.value.lat, datapoint.value.lon);
                if (item.loc != null) {
                    // The first convertible point is always kept. While the last kept latitude or
                    // longitude is exactly 0, the next one is kept unconditionally too.
                    if (lat == 0 || lng == 0) {
                        lat = item.loc.latitude;
                        lng = item.loc.longitude;
                        trajectorys.add(item);
                        points.add(item.loc);
                    } else {
                        // Points that jump 1 degree or more in latitude or longitude from the last
                        // kept point are dropped, and later points are still measured from that
                        // kept point. After (30.5, 120.2), a point at (31.6, 120.3) is dropped.
                        if (Math.abs(lat - item.loc.latitude) < 1 && Math.abs(lng - item.loc.longitude) < 1) {
                            lat = item.loc.latitude;
                            lng = item.loc.longitude;
                            trajectorys.add(item);
                            points.add(item.loc);
                        }
                    }
                }
            }
            if (trajectorys.isEmpty()) {
                // No point could be converted: the search stays, as when nothing is found.
                trajectorySearch.setVisibility(View.VISIBLE);
                trajectoryResult.setVisibility(View.GONE);
                showToast("未查询到轨迹");
                return;
            }

            // The polyline holds the same filtered points as trajectorys, so a polyline index and
            // a list index refer to the same point.
            OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xFF286FE5).points(points);
            mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            trajectoryDate.setText("日期：" + trajectorys.get(0).at);

            /********
             * 绘制初始点
             *****************/
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_detail_local_st);
            OverlayOptions option = new MarkerOptions()
                    .position(trajectorys.get(0).loc)
                    .icon(bitmap);
            // A GeoCoder hands every result to the listener set last, so the end point is looked
            // up through a GeoCoder of its own.
            mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener(trajectoryStartAddress));
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(trajectorys.get(0).loc));
            trajectoryStartTime.setText(trajectorys.get(0).at);
            mBaiduMap.addOverlay(option);

            //绘制结束点
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_detail_local_end);
            OverlayOptions option2 = new MarkerOptions()
                    .position(trajectorys.get(trajectorys.size() - 1).loc)
                    .icon(bitmap2);
            GeoCoder endSearch = GeoCoder.newInstance();
            endSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener(trajectoryEndAddress));
            endSearch.reverseGeoCode(new ReverseGeoCodeOption().location(trajectorys.get(trajectorys.size() - 1).loc));
            trajectoryEndTime.setText(trajectorys.get(trajectorys.size() - 1).at);
            mBaiduMap.addOverlay(option2);

            //绘制汽车点
            OverlayOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).
                    icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_online)).
                    position(trajectorys.get(0).loc).rotate(0);
            // The car starts on the first point without rotation; moveMarker only changes its
            // position.
            mMoveMarker = (Marker) (mBaiduMap.addOverlay(markerOptions));

        } else {
            showToast("未查询到轨迹");
        }
    }

    @OnClick({R.id.trajectory_cancel, R.id.trajectory_ok, R.id.trajectory_start_choice, R.id.trajectory_end_choice, R.id.toolbar_back, R.id.trajectory_choice, R.id.trajectory_reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.trajectory_choice:
                goToActivityForResult(DeviceChoiceActivity.class, REQUEST_DEVICE);
                break;
            case R.id.trajectory_start_choice:
                // The picker opens at the time currently shown, and a choice updates startTime and
                // the label together.
                TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) { //选中事件回调
                        startTime = date;
                        trajectoryStart.setText(DateFct.getDate2Str(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                }).build();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateFct.getString2Date(trajectoryStart.getText().toString(), "yyyy-MM-dd HH:mm:ss"));
                pvTime.setDate(calendar);
                pvTime.show();

                break;
            case R.id.trajectory_end_choice:
                TimePickerView pvTime2 = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) { //选中事件回调
                        endTime = date;
                        trajectoryEnd.setText(DateFct.getDate2Str(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                }).build();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(DateFct.getString2Date(trajectoryEnd.getText().toString(), "yyyy-MM-dd HH:mm:ss"));
                pvTime2.setDate(calendar2);
                pvTime2.show();
                break;
            case R.id.trajectory_ok:
                // Equal times are rejected too; only a range with a positive length is requested.
                if (endTime.getTime() > startTime.getTime()) {
                    getOneNETDataPoints();
                } else {
                    showToast("开始时间大于结束时间");
                }
                break;
            case R.id.trajectory_cancel:
                // Cancel goes back to the result panel only if a route is loaded, and otherwise
                // leaves the activity.
                if (trajectorys.size() > 0) {
                    trajectoryResult.setVisibility(View.VISIBLE);
                    trajectorySearch.setVisibility(View.GONE);
                } else {
                    onBackPressed();
                }
                break;
            case R.id.trajectory_reset:
                // index is not reset here, so Play resumes from the same point of the still-loaded
                // route.
                if (timerThread != null) {
                    timerThread.pauseThread();
                }
                trajectoryPlay.setChecked(false);
                trajectoryResult.setVisibility(View.GONE);
                trajectorySearch.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DEVICE:
                    // A new device is shown right away, but the drawn route stays until another
                    // search is made.
                    device = (DeviceModel) data.getSerializableExtra("device");
                    showDevice();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        homeMapView.onPause();
        // Playback pauses with the activity and resumes in onResume if Play is still checked.
        if (timerThread != null) {
            timerThread.pauseThread();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        homeMapView.onResume();
        if (timerThread != null && trajectoryPlay.isChecked()) {
            timerThread.resumeThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homeMapView.onDestroy();
        // Releases the GeoCoder that showTrajectoryInMap uses for start addresses.
        mSearch.destroy();
        // On destroy the timer thread is paused and then stopped.
        if (timerThread != null) {
            timerThread.pauseThread();
            timerThread.interrupt();
        }
    }

    /**
     * Writes a reverse-geocoded address, or a fallback text on a null or failed result, into the
     * view it was built with.
     */
    class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        private TextView textView;

        public MyGetGeoCoderResultListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                textView.setText("暂未获取到位置信息");
                return;
            }
            textView.setText(result.getAddress());
        }
    }

    public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its first touch, which the detector needs
            // before it can report a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Horizontal flings are tested first, so a diagonal fling with more than 100 pixels of
            // sideways travel counts as left or right and changes nothing.
            if (e1.getX() - e2.getX() > verticalMinistance && Math.abs(velocityX) > minVelocity) {
                // Fling left
            } else if (e2.getX() - e1.getX() > verticalMinistance && Math.abs(velocityX) > minVelocity) {
                // Fling right
            } else if (e1.getY() - e2.getY() > verticalMinistance && Math.abs(velocityY) > minVelocity) {
                // Fling up
                trajectoryAddressInfo.setVisibility(View.VISIBLE);
                // Keeps the drag checkbox in step with the panel; its listener leaves visibility
                // alone because the change does not come from a press.
                trajectoryDrag.setChecked(true);
            } else if (e2.getY() - e1.getY() > verticalMinistance && Math.abs(velocityY) > minVelocity) {
                // Fling down
                trajectoryAddressInfo.setVisibility(View.GONE);
                trajectoryDrag.setChecked(false);
            }
            return false;
        }
    }
}
