/*
 * Presents device groups as expandable parents and their devices as full action rows, pairing the
 * group header used by CarChoiceAdapter with the item_car row that CarAdapter uses. getGroupView
 * shows the group name and count, flips the group's isUnFold flag on arrow or header taps, and
 * offers a delete button on every group after the first. getChildView sets the status picture,
 * label and colour from the device's activation, state and car state, and wires the alarm, locate,
 * oil and more buttons. Every tap becomes one call on the CommonInterface given to the
 * constructor, and rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;
import com.renlera.track.model.DeviceModel.OfflineTimeBean;
import com.renlera.track.model.DeviceModel.StaticTimeBean;
import com.renlera.track.util.DateFct;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarsAdapter extends BaseExpandableListAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<DeviceGroup> mData;
	private CommonInterface mInterface;
	SimpleDateFormat sdf;

	/**
	 * viewId carries the clicked view's id: R.id.btnDel for a group delete, a button id for a
	 * child action, -1 for a group row tap, and -2 for a child row tap.
	 */
	public interface CommonInterface {

		public void onClick(int groupPosition, int childPosition, int viewId);

	}

	public CarsAdapter(Context context, List<DeviceGroup> data,
					   CommonInterface mInterface) {
		super();
		this.mData = data;
		this.mContext = context;
		// Listeners below call mInterface without a null check, so a non-null callback is a
		// precondition of using this adapter.
		this.mInterface = mInterface;
		this.mInflater = LayoutInflater.from(mContext);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getGroupCount() {
		// A null list means no groups, so none of the methods that index mData directly are asked
		// for a position.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null deviceList counts as zero children, which keeps getChild from being asked for an
		// index into it.
		return mData.get(groupPosition).deviceList == null ? 0 : mData.get(
				groupPosition).deviceList.size();
	}

	@Override
	public DeviceGroup getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public DeviceModel getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).deviceList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and move when the data changes, matching hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_car_group, null);
			viewHolder.btnNav = (ImageView) convertView
					.findViewById(R.id.btnNav);
			viewHolder.btnAdd = convertView.findViewById(R.id.btnAdd);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.btnDel = (TextView) convertView.findViewById(R.id.btnDel);
			viewHolder.line = (TextView) convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DeviceGroup object = getGroup(groupPosition);
		// The title shows the deviceSize field, not the length of deviceList; a group named A with
		// deviceSize 3 reads A(3).
		viewHolder.tvName.setText(object.name + "(" + object.deviceSize + ")");
		final ImageView btnNav = viewHolder.btnNav;
		if (object.isUnFold) {
			btnNav.setImageResource(R.mipmap.arrow_up_blue);
		} else {
			btnNav.setImageResource(R.mipmap.arrow_down_blue);
		}
		// Visibility is reset before the check below because a recycled header that last showed
		// group 0 would otherwise keep delete hidden for other groups.
		viewHolder.btnDel.setVisibility(View.VISIBLE);
		// The first group never offers delete; with three groups only positions 1 and 2 show
		// btnDel.
		if (groupPosition == 0) {
			viewHolder.btnDel.setVisibility(View.GONE);
		}
		viewHolder.btnNav.setVisibility(View.VISIBLE);
		viewHolder.btnNav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow picture here is chosen from the flag's value before it is flipped, and
				// the next bind redraws it from the flipped value.
				if (object.isUnFold) {
					btnNav.setImageResource(R.mipmap.arrow_up_blue);
				} else {
					btnNav.setImageResource(R.mipmap.arrow_down_blue);
				}
				object.isUnFold = !object.isUnFold;
				mInterface.onClick(groupPosition, -1, -1);
			}
		});
		viewHolder.btnDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A delete sends child position 0 with R.id.btnDel, so the caller must tell it
				// apart from a child action by the view id rather than by the child position.
				mInterface.onClick(groupPosition, 0, R.id.btnDel);
			}
		});
		// Tapping anywhere on the header repeats the arrow's handler, flipping the same flag and
		// sending the same callback.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (object.isUnFold) {
					btnNav.setImageResource(R.mipmap.arrow_up_blue);
				} else {
					btnNav.setImageResource(R.mipmap.arrow_down_blue);
				}
				object.isUnFold = !object.isUnFold;
				mInterface.onClick(groupPosition, -1, -1);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Child rows use item_car with the same lookups and status rules as CarAdapter's
			// setViewData.
			convertView = mInflater.inflate(R.layout.item_car, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.btnAlarm = convertView.findViewById(R.id.btnAlarm);
			viewHolder.btnLocal = convertView.findViewById(R.id.btnLocal);
			viewHolder.btnOil = convertView.findViewById(R.id.btnOil);
			viewHolder.btnMore = convertView.findViewById(R.id.btnMore);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
			viewHolder.tvLocation = (TextView) convertView
					.findViewById(R.id.tvLocation);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceModel object = getChild(groupPosition, childPosition);
		viewHolder.tvName.setText(object.name);
		viewHolder.tvCode.setText("IMEI:" + object.no);
		// For example, an inactive device shows 未激活 in grey. An active 离线 device shows 离线 plus
		// getBlanceDays of its offline start and now times, also in grey. An active 在线 device
		// whose car state is 行驶中 shows that string in green with no duration.
		if (object.ifActive) {
			if ("离线".equals(object.state)) {
				viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
				OfflineTimeBean bean = object.getOfflineTime();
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
					// getStaticTime() is used without a check, so a device whose car state is 静止
					// must carry static-time data.
					StaticTimeBean bean = object.getStaticTime();
					viewHolder.tvStatus.setText("静止"
							+ DateFct.getBlanceDays(bean.getStartTime(),
									bean.getNowTime()));
				} else if ("行驶中".equals(object.getCarState())) {
					viewHolder.image.setImageResource(R.mipmap.pic_car_online);
					viewHolder.tvStatus.setTextColor(mContext.getResources()
							.getColor(R.color.color_09bb07));
					viewHolder.tvStatus.setText(object.getCarState());
				}
			}
		} else {
			viewHolder.tvStatus.setText("未激活");
			viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
			viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(
					R.color.color_7E8E9F));
		}
		// Hidden on every bind; the shared listener is still attached to it below.
		viewHolder.btnOil.setVisibility(View.GONE);
		// One listener serves all four buttons and passes v.getId(), so the caller receives
		// R.id.btnAlarm, btnLocal, btnOil or btnMore as the view id, with the group and child
		// positions captured at this bind.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterface.onClick(groupPosition, childPosition, v.getId());
			}
		};
		viewHolder.btnAlarm.setOnClickListener(listener);
		viewHolder.btnLocal.setOnClickListener(listener);
		viewHolder.btnOil.setOnClickListener(listener);
		viewHolder.btnMore.setOnClickListener(listener);
		// Created anew on each bind so a recycled row reports the group and child positions it
		// currently shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInterface.onClick(groupPosition, childPosition, -2);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; their taps come only through the listeners
		// set in getChildView.
		return false;
	}

	/**
	 * Shared by headers and children: each bind path fills only its own layout's views, and
	 * neither path sets mCheck.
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
