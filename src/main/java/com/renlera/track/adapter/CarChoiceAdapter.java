/*
 * Supplies an ExpandableListView with device groups as parents and their devices as children, each
 * child showing only its name, IMEI and a state picture. Group rows show the group name with its
 * deviceSize count and an arrow drawn from the group's isUnFold flag. Both row kinds are recycled
 * through a ViewHolder stored as the view's tag. Taps go to a CarsAdapter.CommonInterface set
 * after construction with setmInterface, and every listener checks it for null first; group taps
 * send -1 as both child position and view id.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.List;

public class CarChoiceAdapter extends BaseExpandableListAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	private List<DeviceGroup> mData;
	/**
	 * Typed as CarsAdapter's three-argument callback rather than this class's own interface; it
	 * stays null until setmInterface runs.
	 */
	private CarsAdapter.CommonInterface mInterface;
	SimpleDateFormat sdf;

	public void setmInterface(CarsAdapter.CommonInterface mInterface) {
		this.mInterface = mInterface;
	}

	public CarChoiceAdapter(Context context, List<DeviceGroup> data) {
		super();
		this.mData = data;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getGroupCount() {
		// A null list yields no groups, so the list never asks for a group index and the methods
		// below that index mData directly are not reached.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose deviceList is null counts as having no children, so getChild is only asked
		// for indices below a real list's size.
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
		// Ids are just positions and shift whenever the data changes, which is why hasStableIds
		// returns false.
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
		// The count comes from the group's deviceSize field, not from deviceList; for example name
		// A with deviceSize 3 reads A(3).
		viewHolder.tvName.setText(object.name + "(" + object.deviceSize + ")");
		final ImageView btnNav = viewHolder.btnNav;
		// The arrow is redrawn from isUnFold on every bind because a recycled header may still
		// show another group's arrow.
		if (object.isUnFold) {
			btnNav.setImageResource(R.mipmap.arrow_up_blue);
		} else {
			btnNav.setImageResource(R.mipmap.arrow_down_blue);
		}
		// Delete is always hidden in this adapter and no listener is attached to it; btnNav is
		// forced visible in case the layout starts it hidden.
		viewHolder.btnDel.setVisibility(View.GONE);
		viewHolder.btnNav.setVisibility(View.VISIBLE);
		viewHolder.btnNav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon shows the state being entered, and the caller expands or collapses the
				// group as for a row tap.
				if (!object.isUnFold) {
					btnNav.setImageResource(R.mipmap.arrow_up_blue);
				} else {
					btnNav.setImageResource(R.mipmap.arrow_down_blue);
				}
				// isUnFold lives on the DeviceGroup object itself, so the flipped value outlasts
				// view recycling and is what the next bind reads.
				object.isUnFold = !object.isUnFold;
				if (mInterface != null) {
					mInterface.onClick(groupPosition, -1, -1);
				}
			}
		});
		// The whole header repeats the arrow's handler, so a tap anywhere on it flips the same
		// flag and sends the same callback.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!object.isUnFold) {
					btnNav.setImageResource(R.mipmap.arrow_up_blue);
				} else {
					btnNav.setImageResource(R.mipmap.arrow_down_blue);
				}
				object.isUnFold = !object.isUnFold;
				if (mInterface != null) {
					mInterface.onClick(groupPosition, -1, -1);
				}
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
			// Children use item_device_child, so only image, tvName and tvCode are looked up for
			// these holders.
			convertView = mInflater.inflate(R.layout.item_device_child, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceModel object = getChild(groupPosition, childPosition);
		viewHolder.tvName.setText(object.name);
		viewHolder.tvCode.setText("IMEI:" + object.no);
		// Only the picture reflects status here. Inactive devices and active 离线 ones get the
		// offline picture. Active 在线 ones get the pause picture when their car state is 静止 and the
		// online picture when it is 行驶中.
		if (object.ifActive) {
			if ("离线".equals(object.state)) {
				viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
			} else if ("在线".equals(object.state)) {
				if ("静止".equals(object.getCarState())) {
					viewHolder.image.setImageResource(R.mipmap.pic_car_pause);
				} else if ("行驶中".equals(object.getCarState())) {
					viewHolder.image.setImageResource(R.mipmap.pic_car_online);
				}
			}
		} else {
			viewHolder.image.setImageResource(R.mipmap.pic_car_offline);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInterface != null) {
					// Child taps report viewId 0; this adapter has no per-button callbacks.
					mInterface.onClick(groupPosition, childPosition, 0);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; taps reach the caller only through the row
		// listener set in getChildView.
		return false;
	}

	/**
	 * Shared by both row kinds: group binds fill btnNav, btnAdd, tvName, btnDel and line, while
	 * child binds fill image, tvName and tvCode.
	 */
	class ViewHolder {
		public View btnAdd;
		public TextView btnDel;
		public ImageView btnNav;
		public ImageView image;
		public TextView tvName;
		public TextView line;
		public TextView tvCode;

	}

	public interface CommonInterface {

		public void onClick(int groupPosition, int childPosition, int viewPosition);

	}
}
