/*
 * Adapts the device popup's control list to a grid. Each cell is built by the static bindControl,
 * which MoreAdapter shares, so both grids show the same item_control cell. The holder stored in
 * the view's tag lets recycled cells skip findViewById.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlera.track.R;
import com.renlera.track.model.CommonModel;

import java.util.List;

/**
 * Control grid of the device popup; an item is the control's name, which the hosts switch on.
 */
public class ControlAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommonModel> mData;

    public ControlAdapter(Context mContext, List<CommonModel> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the control's name, not the model, so clicks can be told apart by name.
        return mData.get(position).name;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mContext comes from the constructor and is used to inflate the cell and to start Glide.
        return bindControl(mContext, convertView, parent, mData.get(position));
    }

    /**
     * The control cell (item_control): the icon when it is an image URL, else the cell's plain
     * icon background; the name below.
     */
    static View bindControl(Context context, View convertView, ViewGroup parent, CommonModel model) {
        final ViewHolder viewHolder;
        // A new cell is inflated with its holder kept in the tag; a recycled cell reuses the
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_control, parent, false);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.control_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.control_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(model.name);
        if (model.icon != null && model.icon.startsWith("http")) {
            Glide.with(context).load(model.icon).into(viewHolder.ivIcon);
        } else {
            // Clearing cancels any load still pending from the cell's previous row, so a late
            // image cannot land on this row. Setting a null drawable drops the old picture.
            Glide.with(context).clear(viewHolder.ivIcon);
            viewHolder.ivIcon.setImageDrawable(null);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
    }
}
