/*
 * Shows alarm messages as item_msg rows, each giving the device number, alarm type, time, device
 * name and address. A middle detail line depends on the alarm: it shows the speed when the type
 * contains 超速, the fence's province and city when a fence is attached, and is hidden otherwise.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.MsgAlarmModel;

import java.util.List;

public class DeviceAlarmAdapter extends BaseSimpleAdapter<MsgAlarmModel> {

    public DeviceAlarmAdapter(Context mContext, List<MsgAlarmModel> mData) {
        super(mData, mContext);
    }

    @Override
    protected View setViewData(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_msg, null);
            viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvCarLicense = (TextView) convertView.findViewById(R.id.tvCarLicense);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.msg_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MsgAlarmModel object = getItem(position);
        // getDevice() is dereferenced here and again below, so every alarm must carry a device.
        viewHolder.tvNo.setText("IMEI: " + object.getDevice().no);
        viewHolder.tvStatus.setText(object.getType());
        viewHolder.tvTime.setText("报警时间：" + object.getAddTime());
        viewHolder.tvCarLicense.setText("名称：" + object.getDevice().name);
        // The line is made visible on each bind because the last branch below hides it; without
        // this a recycled row from a hidden case would stay hidden.
        viewHolder.tvText.setVisibility(View.VISIBLE);
        // The speed test runs first, so a speeding alarm shows its speed even when a fence is also
        // set. For example, spd 80 gives 车辆时速：80km/h.
        if (object.getType().contains("超速")) {
            viewHolder.tvText.setText("车辆时速：" + object.getSpd() + "km/h");
        } else if (object.getFence() != null) {
            viewHolder.tvText.setText("围栏范围：" + object.getFence().province + object.getFence().city);
        } else {
            viewHolder.tvText.setVisibility(View.GONE);
        }
        viewHolder.tvAddress.setText("报警地址：" + object.getAddress());
        return convertView;
    }

    class ViewHolder {
        public TextView tvStatus;
        public TextView tvCarLicense;
        public TextView tvTime;
        public TextView tvText;
        public TextView tvNo;
        public TextView tvAddress;
    }

}
