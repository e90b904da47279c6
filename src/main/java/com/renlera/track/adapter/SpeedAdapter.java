/*
 * Shows speed limit entries as "<val>km/h" rows, each with edit, add and delete buttons. Each
 * button tap passes its view id and the row position to a CommonInterface. Every callback is
 * null-checked, so the adapter also works when built without one.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.SpeedModel;

import java.util.List;

public class SpeedAdapter extends BaseSimpleAdapter<SpeedModel> {

    private CommonInterface commonInterface;
    private int type;

    public SpeedAdapter(Context mContext, List<SpeedModel> mData, CommonInterface commonInterface) {
        super(mData, mContext);
        this.commonInterface = commonInterface;
    }

    /**
     * No callback is set here, so the button taps in these rows do nothing.
     */
    public SpeedAdapter(Context mContext, List<SpeedModel> mData, int type) {
        super(mData, mContext);
        this.type = type;
    }

    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_speed, null);
            // The buttons are kept as plain Views because only their click listeners are used.
            viewHolder.btnEditSpeed = convertView.findViewById(R.id.btnEditSpeed);
            viewHolder.btnAdd = convertView.findViewById(R.id.btnAdd);
            viewHolder.btnDelSpeed = convertView.findViewById(R.id.btnDelSpeed);

            viewHolder.tvSpeed = (TextView) convertView.findViewById(R.id.tvSpeed);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SpeedModel object = getItem(position);

        // For example, val 80 shows as "80km/h".
        viewHolder.tvSpeed.setText(object.val + "km/h");


        // The listeners are set again on every bind, so a recycled row reports the position it
        // currently shows.
        viewHolder.btnEditSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commonInterface is null only when the adapter was built with the type
                // constructor.
                if (commonInterface != null)
                    commonInterface.onClick(R.id.btnEditSpeed, position);
            }
        });
        viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (commonInterface != null)
                    commonInterface.onClick(R.id.btnAdd, position);
            }
        });

        viewHolder.btnDelSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (commonInterface != null)
                    commonInterface.onClick(R.id.btnDelSpeed, position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public View btnAdd;

        public TextView tvSpeed;

        public View btnEditSpeed;
        public View btnDelSpeed;
    }

    public interface CommonInterface {
        /**
         * tag is the layout id of the tapped button and pos the row's adapter position.
         */
        void onClick(int tag, int pos);

        void onItemClick(SpeedModel model, int pos);
    }


}
