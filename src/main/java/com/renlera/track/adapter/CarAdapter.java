/*
 * Binds each DeviceModel in a flat list to an item_car row, showing name, IMEI and a status
 * picture, label and colour chosen from the device's activation flag, connection state and car
 * state. setViewData inflates a row only when none is offered for reuse. It caches the child views
 * in a ViewHolder stored as the row's tag, and later binds of a recycled row read them back from
 * it. Button and row taps are forwarded to the CommonInterface as the row's position plus a view
 * id.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DeviceModel.OfflineTimeBean;
import com.renlera.track.model.DeviceModel.StaticTimeBean;
import com.renlera.track.util.DateFct;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarAdapter extends BaseSimpleAdapter<DeviceModel> {
	SimpleDateFormat sdf;
	private CommonInterface mInterface;
	private int type;

	public CarAdapter(Context mContext, List<DeviceModel> mData,
			CommonInterface mInterface) {
		super(mData, mContext);
		this.mInterface = mInterface;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * This constructor leaves mInterface and sdf null, so button and row clicks on an adapter
	 * built this way report nothing.
	 */
	public CarAdapter(Context mContext, List<DeviceModel> mData, int type) {
		super(mData, mContext);
		this.type = type;
	}

	/**
	 * Receives the row's position in the adapter's data and either the clicked button's R.id or -2
	 * for a tap on the row body.
	 */
	public interface CommonInterface {

		public void onClick(int position, int viewId);

	}

	@Override
	protected View setViewData(final int position, View view, ViewGroup group) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflation and the findViewById lookups happen only for a fresh row; the holder
			// stored as the tag lets every later bind of the same row reach these views directly.
			view = mInflater.inflate(R.layout.item_car, null);
			viewHolder.image = (ImageView) view.findViewById(R.id.image);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewHolder.btnAlarm = view.findViewById(R.id.btnAlarm);
			viewHolder.btnLocal = view.findViewById(R.id.btnLocal);
			viewHolder.btnOil = view.findViewById(R.id.btnOil);
			viewHolder.btnMore = view.findViewById(R.id.btnMore);
			viewHolder.tvCode = (TextView) view.findViewById(R.id.tvCode);
			viewHolder.tvLocation = (TextView) view
					.findViewById(R.id.tvLocation);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		DeviceModel object = getItem(position);
		viewHolder.tvName.setText(object.name);
		viewHolder.tvCode.setText("IMEI:" + object.no);
		// Inactive devices show 未激活 in grey with the offline picture, and active ones branch on
		// state. 离线 shows the offline picture, and 在线 branches again on getCarState(). For
		// example, an active 在线 device whose car state is 静止 gets the pause picture, red text, and
		// 静止 followed by getBlanceDays of its static start and now times.
		if (object.ifActive) {
			if ("离线".equals(object.state)) {
				viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
				OfflineTimeBean bean = object.getOfflineTime();
				// The label joins the state word with whatever getBlanceDays returns for the
				// offline bean's start and now times; getOfflineTime() must return a bean here,
				// since its getters are called without a check.
				viewHolder.tvStatus.setText("离线"
						+ DateFct.getBlanceDays(bean.getStartTime(),
								bean.getNowTime()));
				viewHolder.tvStatus.setTextColor(mContext.getResources()
						.getColor(R.color.color_7E8E9F));
			} else if ("在线".equals(object.state)) {
				if ("静止".equals(object.getCarState())) {
					viewHolder.image.setImageResource(R.mipmap.pic_car_pause);
					viewHolder.tvStatus.setTextColor(mContext.getResources()
							.getColor(R.color.color_FF0000));
					StaticTimeBean bean = object.getStaticTime();
					viewHolder.tvStatus.setText("静止"
							+ DateFct.getBlanceDays(bean.getStartTime(),
									bean.getNowTime()));
				} else if ("行驶中".equals(object.getCarState())) {
					viewHolder.image.setImageResource(R.mipmap.pic_car_online);
					viewHolder.tvStatus.setTextColor(mContext.getResources()
							.getColor(R.color.color_09bb07));
					// Moving devices show the car-state string itself in green, with no duration
					// appended.
					viewHolder.tvStatus.setText(object.getCarState());
				}
			}
		} else {
			viewHolder.tvStatus.setText("未激活");
			viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
			viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.color_7E8E9F));
		}
		// The oil button is hidden on every bind, so the listener attached to it below cannot be
		// reached by a tap while it stays hidden.
		viewHolder.btnOil.setVisibility(View.GONE);
		// Listeners are set anew on each bind with the final position captured, so a recycled row
		// reports the item it now shows rather than the one it was first built for.
		viewHolder.btnAlarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) mInterface.onClick(position, R.id.btnAlarm);
			}
		});
		viewHolder.btnLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) mInterface.onClick(position, R.id.btnLocal);
			}
		});
		viewHolder.btnOil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) mInterface.onClick(position, R.id.btnOil);
			}
		});
		viewHolder.btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) mInterface.onClick(position, R.id.btnMore);
			}
		});
		// -2 marks a tap on the row body, kept apart from the button ids passed above.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) mInterface.onClick(position, -2);
			}
		});
		return view;
	}

	/**
	 * setViewData fills only the views that item_car provides, so btnDel, line, mCheck, btnAdd and
	 * btnNav stay null in holders built here.
	 */
	class ViewHolder {
		public View btnAlarm;
		public View btnLocal;
		public TextView btnDel;
		public ImageView image;
		public TextView tvName;
		public TextView line;
		public TextView tvCode;
		public CheckBox mCheck;
		public TextView tvLocation;
		public TextView tvStatus;
		public View btnOil;
		public View btnMore;
		public View btnAdd;
		public ImageView btnNav;

	}

}
