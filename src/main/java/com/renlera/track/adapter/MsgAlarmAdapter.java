/*
 * Shows alarm records in the item_msg layout: device IMEI and name, alarm type, alarm time and
 * address. An extra line depends on the kind of alarm. For speeding it shows the speed, for fence
 * alarms the fence area, and otherwise it is hidden.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.MsgAlarmModel;

import java.util.List;

public class MsgAlarmAdapter extends BaseSimpleAdapter<MsgAlarmModel> {

    public MsgAlarmAdapter(Context mContext, List<MsgAlarmModel> mData) {
        super(mData, mContext);

    }

    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // This reuses the item_msg layout but also looks up tvText, tvCarLicense and
            // msg_address, so the layout must contain those ids.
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

        final MsgAlarmModel object = getItem(position);

        // The labels are fixed Chinese prefixes. getDevice() must be non-null for every record.
        viewHolder.tvNo.setText("IMEI: " + object.getDevice().no);
        viewHolder.tvStatus.setText(object.getType());
        viewHolder.tvTime.setText("报警时间：" + object.getAddTime());
        viewHolder.tvCarLicense.setText("名称：" + object.getDevice().name);
        // Set back to VISIBLE on every bind, because a recycled row may have been hidden by the
        // last branch below.
        viewHolder.tvText.setVisibility(View.VISIBLE);
        // The speeding check is a substring match on the type text, so getType() must be non-null.
        // For example, spd 85 shows as "85km/h".
        if (object.getType().contains("超速")) {
            viewHolder.tvText.setText("车辆时速：" + object.getSpd() + "km/h");
        } else if (object.getFence() != null) {
            // When city and province are equal, the area is shown once; otherwise the two are
            // joined with no separator. city must be non-null for equals().
            if (object.getFence().city.equals(object.getFence().province)) {
                viewHolder.tvText.setText("围栏范围：" + object.getFence().province);
            } else {
                viewHolder.tvText.setText("围栏范围：" + object.getFence().province + object.getFence().city);
            }
        } else {
            viewHolder.tvText.setVisibility(View.GONE);
        }

        viewHolder.tvAddress.setText("报警地址：" + object.getAddress());
        return convertView;
    }

    class ViewHolder {
        public TextView tvNo;
        public TextView tvStatus;
        public TextView tvTime;
        public TextView tvText;
        public TextView tvCarLicense;
        public TextView tvAddress;

    }

}
