/*
 * A popup card that shows one device out of a list of listSize devices. refreshData fills in the
 * name, state, speed, times and address. It also dims the previous and next arrows at either end
 * of the list, and binds every button and grid item to the device and index it was given. The
 * address is filled in later by a Baidu GeoCoder whose result listener writes into the address
 * view. Button presses, grid taps and arrow moves go to an OnDeviceControlOperaListener, so the
 * caller decides what to show next. A vertical fling on the card opens or closes the control grid
 * and keeps the drag checkbox in step.
 */
package com.renlera.track.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renlera.lib.widget.TextViewPlus;
import com.renlera.lib.widget.UnScrollGridView;
import com.renlera.track.R;
import com.renlera.track.adapter.ControlAdapter;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.util.DateFct;
import com.renlera.track.util.UtilFct;

@SuppressWarnings("deprecation")
public class DeviceInfoWindow extends PopupWindow {

    private View contentView;
    private Context mContext;
    private GeoCoder mSearch;
    private CarInfoView carInfoView;
    private ControlAdapter controlAdapter;
    private OnDeviceControlOperaListener clickListener;
    /**
     * Position of the shown device in the caller's list, from 0 to listSize - 1. It is set by
     * refreshData and changed by the left and right arrows.
     */
    private int indexCar;
    /**
     * Holds the id from the previous refreshData call until the last step of the current one, so
     * the geocode check below compares against the device shown before.
     */
    private String deviceId;
    /**
     * Flag kept for the caller. Only setShow sets it and only the close button clears it;
     * dismissing the popup any other way does not update it.
     */
    private boolean isShow;
    private GestureDetector mGestureDetector;

    /**
     * A fling must travel more than this many pixels along one axis and be faster than minVelocity
     * pixels per second on that axis.
     */
    private int verticalMinistance = 100;
    private int minVelocity = 10;
    /**
     * Fixed at construction and used to bound the right arrow, so later growth of the caller's
     * list is not seen here.
     */
    private int listSize;

    public DeviceInfoWindow(final Context mContext, int listSize, ControlAdapter controlAdapter) {
        super(mContext);
        this.mContext = mContext;
        this.listSize = listSize;
        this.controlAdapter = controlAdapter;
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_deviceinfo, null);
        setContentView(contentView);
        carInfoView = new CarInfoView(contentView);
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode replies arrive asynchronously and are written straight into the address
        // view.
        mSearch.setOnGetGeoCodeResultListener(new MyGetGeoCoderResultListener(carInfoView.carAddress));
        this.setWidth(UtilFct.getWidth(mContext));
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Fully transparent background, so only the inflated layout is drawn.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        this.setBackgroundDrawable(dw);
        // A non-focusable popup leaves key input and focus with the window underneath.
        this.setFocusable(false);
        // 实例化一个GestureDetector对象
        mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the card goes through the detector. Because onDown returns true
                // the down event is consumed, which lets later moves reach onFling.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setControlOperaListener(OnDeviceControlOperaListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The only place that attaches click listeners. Each call replaces them with closures over the
     * new device and index, so it must run before the buttons do anything.
     */
    public void refreshData(final DeviceModel device, final int index) {
        indexCar = index;
        carInfoView.carCard.setText(device.name);
        if (indexCar == 0) {
            carInfoView.carLeft.setAlpha(0.5f);
        } else {
            carInfoView.carLeft.setAlpha(1.0f);
        }
        // With listSize 5, index 4 dims the right arrow. The >= also dims it when listSize is 0 or
        // 1.
        if (indexCar >= listSize - 1) {
            carInfoView.carRight.setAlpha(0.5f);
        } else {
            carInfoView.carRight.setAlpha(1.0f);
        }

        // An online device shows either the moving or the stationary state. Any other car state
        // leaves the state and speed text from the previous call. Any non-online state goes to the
        // offline branch.
        if ("在线".equals(device.state)) {
            if ("行驶中".equals(device.getCarState())) {
                carInfoView.carState.setTextColor(Color.parseColor("#09BB07"));
                carInfoView.carState.setText(device.getCarState());
                try {
                    // Speeds below 3 show as zero: "2.5" gives 0km/h, "40" gives 40km/h. A value
                    // that fails to parse is shown as received with the unit appended.
                    if (Float.parseFloat(device.getCarSpeed()) < 3f) {
                        carInfoView.carSpeed.setText("0km/h");

                    } else {
                        carInfoView.carSpeed.setText(device.getCarSpeed() + "km/h");

                    }
                } catch (NumberFormatException e) {
                    carInfoView.carSpeed.setText(device.getCarSpeed() + "km/h");

                }

            } else if ("静止".equals(device.getCarState())) {
                carInfoView.carState.setTextColor(Color.parseColor("#FF0000"));
                DeviceModel.StaticTimeBean bean = device.getStaticTime();
                // The label is followed by the span DateFct.getBlanceDays works out between the
                // bean's start and now times.
                carInfoView.carState.setText("静止"
                        + DateFct.getBlanceDays(bean.getStartTime(), bean.getNowTime()));
                carInfoView.carSpeed.setText("0km/h");
            }
        } else {
            carInfoView.carState.setTextColor(Color.parseColor("#7E8E9F"));
            DeviceModel.OfflineTimeBean bean = device.getOfflineTime();
            carInfoView.carState.setText("离线"
                    + DateFct.getBlanceDays(bean.getStartTime(), bean.getNowTime()));
            carInfoView.carSpeed.setText("0km/h");
        }

        // A null conversion result means there is no usable position, so no query is made and the
        // no-location text is shown.
        if (MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng())) != null) {
            // The lookup is skipped only when all three hold: same device as last time, the
            // address still shows the loading text, and the speed shows 0km/h. The speed text was
            // set just above for this device.
            if (!device.deviceId.equals(deviceId)
                    || !"地址：正在获取位置信息".equals(carInfoView.carAddress.getText().toString())
                    || !"0km/h".equals(carInfoView.carSpeed.getText().toString())) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(MapUtils.gpsToBdLatLng(
                        new LatLng(device.getLat(), device.getLng()))));
            }
        } else {
            carInfoView.carAddress.setText("地址：暂未获取到位置信息");
        }

        // Read for every state, so getStaticTime() must not be null even for moving or offline
        // devices.
        carInfoView.carStatic.setText(device.getStaticTime().getStartTime());
        carInfoView.carOffline.setText(device.lastCallTime);
        // Checking the box shows the grid and unchecking hides it. The fling handler and close
        // button set the same box.
        carInfoView.carDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    carInfoView.carControl.setVisibility(View.VISIBLE);
                } else {
                    carInfoView.carControl.setVisibility(View.GONE);
                }
            }
        });
        if (controlAdapter != null) {
            carInfoView.carControl.setAdapter(controlAdapter);
        }
        carInfoView.carControl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    // The adapter item itself is the operation string, so grid taps and the track
                    // and mark buttons share one callback.
                    clickListener.onControlClick(device, controlAdapter.getItem(position),indexCar);
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.car_address:
                        if (clickListener != null) {
                            clickListener.getDeviceAddress(device, carInfoView.carAddress);
                        }
                        break;
                    case R.id.car_close:
                        // Closing resets the flag, the box and the grid, so the next show starts
                        // collapsed.
                        isShow = false;
                        carInfoView.carDrag.setChecked(false);
                        carInfoView.carControl.setVisibility(View.GONE);
                        dismiss();
                        break;
                    case R.id.car_left:
                        // The arrows only change the index and tell the caller; the card's text
                        // changes when refreshData is next called. At index 0 the left arrow does
                        // nothing, as its dimmed look suggests.
                        if (indexCar > 0) {
                            indexCar--;
                            if (clickListener != null) {
                                clickListener.moveMapCenter(indexCar);
                            }
                        }
                        break;
                    case R.id.car_right:
                        if (indexCar < listSize - 1) {
                            indexCar++;
                            if (clickListener != null) {
                                clickListener.moveMapCenter(indexCar);
                            }
                        }
                        break;
                    case R.id.car_track:
                        if (clickListener != null) {
                            // The track and mark buttons send fixed operation labels through the
                            // same callback as the grid.
                            clickListener.onControlClick(device, "追踪",indexCar);
                        }
                        break;
                    case R.id.car_mark:
                        if (clickListener != null) {
                            clickListener.onControlClick(device, "轨迹",indexCar);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        carInfoView.carAddress.setOnClickListener(listener);
        carInfoView.carClose.setOnClickListener(listener);
        carInfoView.carLeft.setOnClickListener(listener);
        carInfoView.carRight.setOnClickListener(listener);
        carInfoView.carMark.setOnClickListener(listener);
        carInfoView.carTrack.setOnClickListener(listener);
        // Stored last so that the geocode check above compared the new device with the previous
        // one.
        deviceId = device.deviceId;
    }

    /**
     * Looks up each child view once from the inflated layout. The casts assume the layout uses
     * these view types.
     */
    class CarInfoView {

        public CheckBox carDrag;
        public TextView carCard;
        public TextView carState;
        public TextView carAddress;
        public ImageView carLeft;
        public ImageView carRight;
        public ImageView carClose;
        public TextViewPlus carSpeed;
        public TextViewPlus carStatic;
        public TextViewPlus carOffline;
        public UnScrollGridView carControl;
        public ImageView carTrack;
        public ImageView carMark;

        public CarInfoView(View parent) {
            carDrag = (CheckBox) parent.findViewById(R.id.car_drag);
            carCard = (TextView) parent.findViewById(R.id.car_card);
            carState = (TextView) parent.findViewById(R.id.car_state);
            carAddress = (TextView) parent.findViewById(R.id.car_address);
            carLeft = (ImageView) parent.findViewById(R.id.car_left);
            carRight = (ImageView) parent.findViewById(R.id.car_right);
            carClose = (ImageView) parent.findViewById(R.id.car_close);
            carTrack = (ImageView) parent.findViewById(R.id.car_track);
            carMark = (ImageView) parent.findViewById(R.id.car_mark);
            carSpeed = (TextViewPlus) parent.findViewById(R.id.car_speed);
            carStatic = (TextViewPlus) parent.findViewById(R.id.car_static);
            carOffline = (TextViewPlus) parent.findViewById(R.id.car_offline);
            carControl = (UnScrollGridView) parent.findViewById(R.id.car_control);
        }

    }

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
            // A null result or any error code shows the no-location text. Otherwise the address is
            // shown after the address label.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                textView.setText("地址：暂未获取到位置信息");
            } else {
                textView.setText("地址：" + result.getAddress());
            }
        }

    }

    /**
     * onControlClick receives the device, an operation label and the current index.
     * getDeviceAddress gets the address view to fill in. moveMapCenter gets the new index after an
     * arrow press.
     */
    public interface OnDeviceControlOperaListener {

        public void onControlClick(DeviceModel device, String opera,int indexCar);

        public void getDeviceAddress(DeviceModel device, TextView carAddress);

        public void moveMapCenter(int indexCar);
    }

    /**
     * Horizontal swipes are tested first, so a diagonal fling moving over 100 px sideways faster
     * than 10 px/s ends in an empty branch even if it also moves far vertically.
     */
    public class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 用户按下触摸屏、快速移动后松开即触发这个事件
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // velocityX：X轴上的移动速度
        // velocityY：Y轴上的移动速度
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 向左滑：不处理
            if (e1.getX() - e2.getX() > verticalMinistance
                    && Math.abs(velocityX) > minVelocity) {
            }
            // 向右滑：不处理
            else if (e2.getX() - e1.getX() > verticalMinistance
                    && Math.abs(velocityX) > minVelocity) {
            }
            // 向上滑
            else if (e1.getY() - e2.getY() > verticalMinistance
                    && Math.abs(velocityY) > minVelocity) {
                // setChecked also fires the checkbox listener, which sets the same visibility
                // again.
                carInfoView.carDrag.setChecked(true);
                carInfoView.carControl.setVisibility(View.VISIBLE);
            }
            // 向下滑
            else if (e2.getY() - e1.getY() > verticalMinistance
                    && Math.abs(velocityY) > minVelocity) {
                carInfoView.carDrag.setChecked(false);
                carInfoView.carControl.setVisibility(View.GONE);
            }
            // Returns false for every fling, so the touch listener reports the fling as unhandled.
            return false;
        }

        // 按下时返回true，才能收到后续的滑动事件
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

}
