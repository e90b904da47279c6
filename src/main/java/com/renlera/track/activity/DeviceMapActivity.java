/*
 * Shows one vehicle, chosen from a list passed in the intent, as a single marker on a Baidu map
 * and keeps its state current by polling. A TimerThread is built with the handler, message code 1
 * and 6000 ms, and messages with that code call getDeviceView; each non-null response goes through
 * addMarker, which redraws the marker, recenters the map and refreshes the bottom
 * DeviceInfoWindow. The window is built once the control menu is ready, taken from preferences or
 * fetched from the server when the window gains focus. Its actions come back through
 * operaListener, which opens other screens or sends server requests. The cut-oil/power and
 * sleep/wake commands first pass a server password check. The fields deviceModels, indexCar and
 * deviceModel hold the current vehicle and are shared by the polling, the popup and the control
 * requests.
 */
package com.renlera.track.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.renlera.lib.utils.TimerThread;
import com.renlera.lib.volley.ResponseCallBack;
import com.renlera.track.R;
import com.renlera.track.adapter.ControlAdapter;
import com.renlera.track.base.BaseActivity;
import com.renlera.track.bdmap.MapUtils;
import com.renlera.track.model.AccessToken;
import com.renlera.track.model.CommonModel;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DevicePacket;
import com.renlera.track.model.User;
import com.renlera.track.util.LogInfo;
import com.renlera.track.util.MapNaviUtil;
import com.renlera.track.util.UtilFct;
import com.renlera.track.widget.DeviceInfoWindow;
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
 * 车辆详情页
 */
public class DeviceMapActivity extends BaseActivity {

	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;
	@BindView(R.id.home_mapview)
	MapView homeMapView;
	@BindView(R.id.home_maptype)
	CheckBox homeMaptype;
	@BindView(R.id.home_traffic)
	CheckBox homeTraffic;
	@BindView(R.id.anchor)
	View anchor;
	/**
	 * Taken from homeMapView in initView; the marker, centering and checkbox code all draw on it.
	 */
	private BaiduMap mBaiduMap;
	private AccessToken accessToken;
	private User user;
	private TimerThread timerThread;
	/**
	 * Position of the current vehicle in deviceModels; moveDevice and uploadDeviceControl read the
	 * device id through it, and it is set only in initView and moveMapCenter.
	 */
	private int indexCar;
	/**
	 * Vehicle whose id getDeviceView polls; it is replaced by each server response in addMarker
	 * and refreshLayoutView.
	 */
	private DeviceModel deviceModel;
	private ArrayList<DeviceModel> deviceModels = new ArrayList<>();
	/**
	 * Stays null until onWindowFocusChanged fills it, which must happen before getNormalMenu
	 * clears it.
	 */
	private ArrayList<CommonModel> controls;
	private ControlAdapter controlAdapter;
	private DeviceInfoWindow deviceInfoWindow;
	private final int message_what = 1;
	private final int sleep_time = 6000;
	/**
	 * Created while the activity is constructed, so it runs on the main looper and timer messages
	 * refresh the views on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other code are ignored.
			if (msg.what == message_what) {
				getDeviceView();
			}
			super.handleMessage(msg);
		}
	};
	DeviceInfoWindow.OnDeviceControlOperaListener operaListener = new DeviceInfoWindow.OnDeviceControlOperaListener() {
		@Override
		public void onControlClick(final DeviceModel device, String opera, int index) {
			LogInfo.e(opera);
			// Every screen-opening case receives the vehicle under "intent_object".
			Bundle bundle = new Bundle();
			bundle.putSerializable("intent_object", device);
			switch (opera) {
				case "轨迹":
					goToActivity(TrajectoryActivity.class, bundle);
					break;
				case "追踪":
					// Tracking, like "更多", also gets the whole list and the index of the chosen
					// vehicle.
					bundle.putSerializable("list", deviceModels);
					bundle.putInt("index", index);
					goToActivity(TrackActivity.class, bundle);
					break;
				case "围栏":
					goToActivity(DeviceFenceActivity.class, bundle);
					break;
				case "超速":
					goToActivity(SpeedLimitActivity.class, bundle);
					break;
				case "详情":
					goToActivity(DeviceDetailActivity.class, bundle);
					break;
				case "报警记录":
					goToActivity(DeviceAlarmActivity.class, bundle);
					break;
				case "报警设置":
					goToActivity(SettingAlarmActivity.class, bundle);
					break;
				case "移动到组":
					// No screen opens yet; the group list is fetched first and the choice dialog
					// follows on success.
					getPacketList();
					break;
				case "街景":
					goToActivity(PanoramaActivity.class, bundle);
					break;
				case "更多":
					bundle.putSerializable("list", deviceModels);
					bundle.putInt("index", index);
					goToActivity(MoreActivity.class, bundle);
					break;
				case "导航":
					BDLocation location = sharedPref.getJsonInfo("location", BDLocation.class);
					// Without a saved location, navigation quietly does nothing.
					if (location == null) break;
					LatLng OriginalLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					//将车辆地址纠偏
					LatLng DestinationLatLng = MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()));
					MapNaviUtil.getInstance(DeviceMapActivity.this).openBaiduMap(OriginalLatLng, DestinationLatLng, device.name);
					break;
				case "断油电":
					// A confirmed password is sent to checkPassWord with the label "断油电", which
					// must match that method's case so the control command is sent.
					OffOilDialog offOilDialog = new OffOilDialog(DeviceMapActivity.this, user.username, new OffOilDialog.OnOperaClickedListener() {
						@Override
						public void operaClickedListener(String value, boolean result) {
							if (result) {
								checkPassWord("断油电", value);
							}
						}

						@Override
						public void onNullInputNotice() {
							showToast("请输入密码");
						}

						@Override
						public void goToAgreement() {
							Bundle bundle = new Bundle();
							bundle.putString("title", "免责条款");
							bundle.putString("url", "http://api.vehicle-track.example/info/escapeClauseAgreement");
							DeviceMapActivity.this.goToActivity(WebActivity.class, bundle);
						}
					});
					offOilDialog.show();
					break;
				case "睡眠/唤醒":
					// After the password passes, a sleep/wake choice dialog appears instead of a
					// command being sent directly.
					WakeUpDialog wakeUpDialog = new WakeUpDialog(DeviceMapActivity.this, true, user.username, new WakeUpDialog.OnOperaClickedListener() {
						@Override
						public void operaClickedListener(String value, boolean result) {
							if (result) {
								checkPassWord("睡眠/唤醒", value);
							}
						}

						@Override
						public void onNullInputNotice() {
							showToast("请输入密码");
						}
					});
					wakeUpDialog.show();
					break;
			}
		}

		@Override
		public void getDeviceAddress(DeviceModel device, TextView carAddress) {
			// The address is loaded lazily into the TextView that the window supplies.
			getCarAddress(device.deviceId, carAddress);
		}

		@Override
		public void moveMapCenter(int index) {
			// Runs when the user switches vehicle in the window; the index must be inside
			// deviceModels. The new state is fetched at once instead of waiting for the next timer
			// tick.
			indexCar = index;
			deviceModel = deviceModels.get(index);
			getDeviceView();
		}
	};

	@Override
	protected void setLayoutView() {
		super.setLayoutView();
		setContentView(R.layout.activity_devicemap);
		setLoggable(true);
	}

	@Override
	protected void initView() {
		super.initView();
		toolbarTitle.setText("车辆详情");
		deviceModels = (ArrayList<DeviceModel>) getIntent().getSerializableExtra("list");
		indexCar = getIntent().getIntExtra("index", 0);
		deviceModel = deviceModels.get(indexCar);
		homeMapView.showZoomControls(true);
		mBaiduMap = homeMapView.getMap();
		accessToken = sharedPref.getJsonInfo("user_token", AccessToken.class);
		user = sharedPref.getJsonInfo("user_info", User.class);
		getDeviceView();
		if (timerThread != null) {
			timerThread.resumeThread();
		} else {
			timerThread = new TimerThread(handler, message_what, sleep_time);
			timerThread.start();
		}
	}

	/**
	 * Fetches the control menu when none is cached. On failure nothing is shown and the popup
	 * stays unbuilt until focus returns. Only a non-empty result is cached, so an empty one is
	 * fetched again on the next focus gain.
	 */
	private void getNormalMenu() {
		String url = "https://api.vehicle-track.example/menu/tempCommonList.json";
		postData(url, null, new ResponseCallBack<ArrayList<CommonModel>>(DeviceMapActivity.this) {

			@Override
			public void onFailResponse(String rc, String msg) {
			}

			@Override
			public void onSuccessResponse(ArrayList<CommonModel> d, String rc, String msg) {
				// Clearing first keeps repeated responses from duplicating entries.
				controls.clear();
				if (d != null)
					controls.addAll(d);
				controlAdapter = new ControlAdapter(DeviceMapActivity.this, controls);
				showDeviceInfo(deviceModel);
				if (d != null && d.size() > 0) {
					sharedPref.setJsonInfo("menu_normal", d);
				}
			}
		});
	}

	@Override
	protected void addViewListener() {
		super.addViewListener();
		// One listener serves both checkboxes and branches on the view id.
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
				}
			}
		};
		homeMaptype.setOnCheckedChangeListener(onCheckedChangeListener);
		homeTraffic.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Type type = new TypeToken<List<CommonModel>>() {
			}.getType();
			controls = sharedPref.getJsonInfo("menu_normal", type);
			if (controls == null) {
				controls = new ArrayList<>();
				getNormalMenu();
			} else {
				controlAdapter = new ControlAdapter(this, controls);
				showDeviceInfo(deviceModel);
			}
		}
	}

	/**
	 * Called for each polled response. clear() drops every overlay, so only one marker exists. The
	 * popup index comes from a linear search on deviceId: with three vehicles and a match on the
	 * second, i is 1; with no match, i ends at deviceModels.size().
	 */
	private void addMarker(final DeviceModel device) {
		refreshLayoutView(device);
		mBaiduMap.clear();
		deviceModel = device;
		//更新InfoWindow
		if (deviceInfoWindow != null) {
			int i = 0;
			while (i < deviceModels.size() && !deviceModels.get(i).deviceId.equals(deviceModel.deviceId)) {
				i++;
			}
			deviceInfoWindow.refreshData(device, i);
		}
		// The marker image is built by inflating a layout, styling it and rendering it to a
		// bitmap.
		View marker = LayoutInflater.from(this).inflate(R.layout.marker_car_info, null);
		TextView title = (TextView) marker.findViewById(R.id.marker_title);
		ImageView icon = (ImageView) marker.findViewById(R.id.marker_icon);
		LatLng point = MapUtils.gpsToBdLatLng(new LatLng(device.getLat(), device.getLng()));
		// Grey offline styling is the default; only online vehicles that are moving (green) or
		// stationary (red) change it, and any other car state keeps the grey.
		int img = R.mipmap.ic_car_offline;
		int res = R.mipmap.bg_carcard_offline;
		String color = "#7E8E9F";
		if ("在线".equals(device.state)) {
			if ("行驶中".equals(device.getCarState())) {
				img = R.mipmap.ic_car_online;
				res = R.mipmap.bg_carcard_online;
				color = "#09BB07";
			} else if ("静止".equals(device.getCarState())) {
				img = R.mipmap.ic_car_pause;
				res = R.mipmap.bg_carcard_puase;
				color = "#FF0000";
			}
		}
		icon.setImageResource(img);
		title.setBackgroundResource(res);
		title.setTextColor(Color.parseColor(color));
		title.setText(device.name);
		Bitmap b = UtilFct.getViewBitmap(marker);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(b);
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);
		mBaiduMap.addOverlay(option);
		// Replaced on each refresh and bound to the latest vehicle; tapping reopens the popup if
		// it was dismissed.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showDeviceInfo(device);
				return true;
			}
		});
	}

	private void showDeviceInfo(DeviceModel d) {
		// Network callbacks can arrive after destruction, and showing a popup then would fail.
		if (this.isDestroyed()) {
			return;
		}
		// The popup is built once with the vehicle count and the adapter of that moment, and
		// seeded with indexCar; later data changes reach it through addMarker.
		if (deviceInfoWindow == null) {
			deviceInfoWindow = new DeviceInfoWindow(this, deviceModels.size(), controlAdapter);
			deviceInfoWindow.setControlOperaListener(operaListener);
			deviceInfoWindow.refreshData(d, indexCar);
		}
		if (!deviceInfoWindow.isShowing()) {
			deviceInfoWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
		//更新界面的布局
		refreshLayoutView(d);
	}

	/**
	 * newLatLng moves only the map center and leaves the current zoom unchanged.
	 */
	private void refreshLayoutView(DeviceModel d) {
		toolbarTitle.setText(d.name);
		deviceModel = d;
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(MapUtils.gpsToBdLatLng(new LatLng(d.getLat(), d.getLng()))));
	}

	/**
	 * Needs accessToken loaded from preferences; it is a GET request, unlike the other calls here.
	 */
	void getPacketList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken.accessToken);
		String url = "https://api.vehicle-track.example/packet/simpleList.json";
		getData(url, params, new ResponseCallBack<ArrayList<DevicePacket>>(DeviceMapActivity.this) {

			@Override
			public void onFailResponse(String rc, String msg) {
				showToast(msg);
			}

			@Override
			public void onSuccessResponse(ArrayList<DevicePacket> d, String rc, String msg) {
				showMovePacketDialog(d);
			}
		});
	}

	private void showMovePacketDialog(ArrayList<DevicePacket> d) {
		// Only a confirmed choice moves the vehicle; confirming without a selection shows a toast.
		MovePacketDialog movePacketDialog = new MovePacketDialog(this, d, new MovePacketDialog.OnOperaClickedListener() {
			@Override
			public void operaClickedListener(String packetId, boolean confirmed) {
				if (confirmed) {
					moveDevice(packetId);
				}
			}

			@Override
			public void onNullInputNotice() {
				showToast("请选择分组");
			}
		});
		movePacketDialog.show();
	}

	/**
	 * The password is checked on the server; type chooses the follow-up, and any other type does
	 * nothing on success.
	 */
	void checkPassWord(final String type, String pass) {
		HashMap<String, String> params = new HashMap<>();
		params.put("accessToken", accessToken.accessToken);
		params.put("user.password", pass);
		String url = "https://api.vehicle-track.example/device/pass.json";
		postData(url, params, new ResponseCallBack(DeviceMapActivity.this) {
			@Override
			public void onSuccessResponse(Object d, String rc, String msg) {
				switch (type) {
					case "睡眠/唤醒":
						showWakeSleepSwitch();
						break;
					case "断油电":
						uploadDeviceControl(type);
						break;
				}
			}

			@Override
			public void onFailResponse(String rc, String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * Moves the vehicle at indexCar into the chosen group; the token is reread from preferences
	 * here instead of the field, and the server message is shown either way.
	 */
	private void moveDevice(String groupid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", deviceModels.get(indexCar).deviceId);
		params.put("accessToken", sharedPref.getJsonInfo("user_token", AccessToken.class).accessToken);
		params.put("device.packet.id", groupid);
		String url = "https://api.vehicle-track.example/device/update.json";
		postData(url, params, new ResponseCallBack<DeviceModel>(DeviceMapActivity.this) {
			@Override
			public void onSuccessResponse(DeviceModel d, String rc, String msg) {
				showToast(msg);
			}

			@Override
			public void onFailResponse(String rc, String msg) {
				showToast(msg);
			}
		});
	}

	private void showWakeSleepSwitch() {
		WakeSleepDialog wakeSleepDialog = new WakeSleepDialog(this, true, new WakeSleepDialog.OnOperaClickedListener() {
			@Override
			public void operaClickedListener(boolean wake, boolean confirmed) {
				// The chosen state becomes the control type "唤醒" or "睡眠" sent to
				// uploadDeviceControl.
				uploadDeviceControl(wake ? "唤醒" : "睡眠");
			}
		});
		wakeSleepDialog.show();
	}

	/**
	 * Sends type unchanged as controlType for the vehicle at indexCar.
	 */
	void uploadDeviceControl(final String type) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", deviceModels.get(indexCar).deviceId + "");
		params.put("accessToken", accessToken.accessToken);
		params.put("controlType", type);
		String url = "https://api.vehicle-track.example/device/control.json";
		postData(url, params, new ResponseCallBack(DeviceMapActivity.this) {
			@Override
			public void onSuccessResponse(Object d, String rc, String msg) {
				showToast(msg);
			}

			@Override
			public void onFailResponse(String rc, String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * On success the text is filled and darkened to #333333; on failure only a toast shows and the
	 * text stays as it was.
	 */
	private void getCarAddress(String id, final TextView carAddress) {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", id);
		String url = "https://api.vehicle-track.example/address/query.json";
		postData(url, params, new ResponseCallBack<String>(DeviceMapActivity.this) {
			@Override
			public void onSuccessResponse(String d, String rc, String msg) {
				carAddress.setText(d);
				carAddress.setTextColor(Color.parseColor("#333333"));
			}

			@Override
			public void onFailResponse(String rc, String msg) {
				showToast(msg);
			}
		});
	}

	/**
	 * Failures are ignored silently, so the next timer tick simply retries; a null body leaves the
	 * marker unchanged.
	 */
	private void getDeviceView() {
		HashMap<String, String> params = new HashMap<>();
		params.put("id", deviceModel.deviceId);
		String url = "https://api.vehicle-track.example/device/view.json";
		postData(url, params, new ResponseCallBack<DeviceModel>(DeviceMapActivity.this) {

			@Override
			public void onFailResponse(String rc, String msg) {
			}

			@Override
			public void onSuccessResponse(DeviceModel d, String rc, String msg) {
				if (d != null) addMarker(d);
			}
		});
	}

	@OnClick({R.id.toolbar_back})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.toolbar_back:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		//在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		homeMapView.onPause();
		if (timerThread != null) {
			timerThread.pauseThread();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		homeMapView.onResume();
		if (timerThread != null) {
			timerThread.resumeThread();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		homeMapView.onDestroy();
		// Pausing before the interrupt stops further ticks, and the popup is dismissed so it does
		// not outlive the activity.
		if (timerThread != null) {
			timerThread.pauseThread();
			timerThread.interrupt();
		}
		if (deviceInfoWindow != null) deviceInfoWindow.dismiss();
	}
}
