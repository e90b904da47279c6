/*
 * Lists recharge packages with amount, a struck-through original price, a discount rate and a
 * deadline. Only one package is selected at a time. The choice is stored in each
 * PriceModel.isSelected, and tapping a row calls select and then the host's onItemClick. Both the
 * rate badge and the row background follow that flag on each bind.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.PriceModel;

import java.util.List;

public class PriceAdapter extends BaseSimpleAdapter<PriceModel> {

    private CommonInterface commonInterface;
    private int type;

    public PriceAdapter(Context mContext, List<PriceModel> mData, CommonInterface commonInterface) {
        super(mData, mContext);
        this.commonInterface = commonInterface;
    }


    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_recharge, null);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            // The strike-through is set once when the row is inflated, and a recycled row keeps
            // it.
            viewHolder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            viewHolder.tvRate = (TextView) convertView.findViewById(R.id.tvRate);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.mView = convertView.findViewById(R.id.mView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PriceModel object = getItem(position);

        // For example, amount 100 shows as "100元".
        viewHolder.tvAmount.setText(object.amount + "元");
        viewHolder.tvPrice.setText(object.price + "元");
        // Only the exact string "0" counts as no discount. It hides both the rate and the original
        // price, and INVISIBLE keeps their space. Any other value, such as "8", shows as "8折".
        if ("0".equals(object.rate)) {
            viewHolder.tvRate.setVisibility(View.INVISIBLE);
            viewHolder.tvPrice.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvRate.setVisibility(View.VISIBLE);
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            viewHolder.tvRate.setText(object.rate + "折");
        }
        viewHolder.tvTime.setText(object.deadline);
        viewHolder.mView.setVisibility(View.VISIBLE);


        // Both the rate badge and the row background switch together between the selected and
        // normal drawables.
        if (object.isSelected) {
            viewHolder.tvRate.setBackgroundResource(R.drawable.bg_recharge_half_selected) ;
            viewHolder.mView.setBackgroundResource(R.drawable.bg_recharge_item_selected);
        } else {

            viewHolder.tvRate.setBackgroundResource(R.drawable.bg_recharge_half_normal) ;
            viewHolder.mView.setBackgroundResource(R.drawable.bg_recharge_item_normal);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // select runs first, so the flags are already updated and the list refreshed when
                // the host's onItemClick reads them.
                select(position);
                commonInterface.onItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * Clears every item and then sets only the one at position. A position outside the range
     * leaves nothing selected. It then refreshes so all visible rows redraw.
     */
    public void select(int position) {
        for (int i = 0; i < getCount(); i++) {
            getDatas().get(i).isSelected = false;
            if (i == position) {
                getDatas().get(i).isSelected = true;
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView tvAmount;
        public TextView tvRate;

        public TextView tvPrice;
        public TextView tvTime;
        public View mView;

    }


    public interface CommonInterface {
        void onClick(int tag, int pos);

        /**
         * pos is the adapter position of the tapped package, which select has already marked.
         */
        void onItemClick(int pos);
    }


}
