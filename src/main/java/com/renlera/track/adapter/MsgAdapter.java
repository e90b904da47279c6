/*
 * Fills item_msg rows with a message's title, content and time. The text is taken from
 * MsgModel.ContentBean as is, and no click handling is set up. Recycled rows reuse the views
 * cached in their ViewHolder tag.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.MsgModel;
import com.renlera.track.model.SpeedModel;

import java.text.SimpleDateFormat;
import java.util.List;

public class MsgAdapter extends BaseSimpleAdapter<MsgModel.ContentBean> {

    private CommonInterface commonInterface;
    SimpleDateFormat sdf;
    private int type;
    public static final int SYS = 1;
    public static final int ALARM = 2;

    public MsgAdapter(Context mContext, List<MsgModel.ContentBean> mData, CommonInterface commonInterface) {
        super(mData, mContext);
        this.commonInterface = commonInterface;
    }

    public MsgAdapter(Context mContext, List<MsgModel.ContentBean> mData, int type) {
        super(mData, mContext);
        this.type = type;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_msg, null);
            viewHolder.tvNo = (TextView) convertView.findViewById(R.id.tvNo);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            // Caching the views in the tag lets a recycled row be refilled without looking them up
            // again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MsgModel.ContentBean object = getItem(position);
        // The title goes into tvNo and the content into tvStatus, the same labels MsgAlarmAdapter
        // uses for IMEI and alarm type.
        viewHolder.tvNo.setText(object.getTitle());
        viewHolder.tvStatus.setText(object.getContent());

        // The time is shown exactly as getAddTime returns it; no date formatting happens on this
        // path.
        viewHolder.tvTime.setText(object.getAddTime());


        return convertView;
    }

    class ViewHolder {
        public View btn;
        public TextView tvNo;
        public TextView tvStatus;
        public TextView tvTime;

    }

    public interface CommonInterface {
        /**
         * tag identifies the source view and pos the row position, the same shape as the callbacks
         * of the other list adapters here.
         */
        void onClick(int tag, int pos);

        void onItemClick(SpeedModel model, int pos);
    }


}
