/*
 * Shows one fence per row with its name and "province-city". Taps on three buttons in each row are
 * passed to a CommonInterface with that button's view id and the row's position; the host does the
 * editing. setViewData fills a new or recycled row from getItem(position).
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.FenceModel;
import com.renlera.track.model.SpeedModel;

import java.util.List;

public class FenceAdapter extends BaseSimpleAdapter<FenceModel> {

    private CommonInterface commonInterface;
    private int type;

    public FenceAdapter(Context mContext, List<FenceModel> mData, CommonInterface commonInterface) {
        super(mData, mContext);
        this.commonInterface = commonInterface;
    }

    public FenceAdapter(Context mContext, List<FenceModel> mData, int type) {
        super(mData, mContext);
        this.type = type;
    }

    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_fence, null);
            // The buttons are kept as plain Views because only their click listeners are used.
            viewHolder.btnEditSpeed = convertView.findViewById(R.id.btnEditSpeed);
            viewHolder.btnAdd = convertView.findViewById(R.id.btnAdd);
            viewHolder.btnDelSpeed = convertView.findViewById(R.id.btnDelSpeed);

            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FenceModel object = getItem(position);

        viewHolder.tvTitle.setText(object.name);
        // For example, province "P" and city "C" show as "P-C".
        viewHolder.tvAddress.setText(object.province + "-" + object.city);


        // The listeners are set again on every bind, so a recycled row reports the position it now
        // shows and not the one it was inflated for.
        viewHolder.btnEditSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The host tells the three buttons apart by the layout id passed as the first
                // argument.
                commonInterface.onClick(R.id.btnEditSpeed, position);
            }
        });
        viewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commonInterface.onClick(R.id.btnAdd, position);
            }
        });

        viewHolder.btnDelSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                commonInterface.onClick(R.id.btnDelSpeed, position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public View btnAdd;

        public TextView tvAddress;
        public TextView tvTitle;

        public View btnEditSpeed;
        public View btnDelSpeed;
    }

    public interface CommonInterface {
        /**
         * tag is one of R.id.btnEditSpeed, R.id.btnAdd or R.id.btnDelSpeed, and pos is the adapter
         * position of the row.
         */
        void onClick(int tag, int pos);

        void onItemClick(SpeedModel model, int pos);
    }


}
