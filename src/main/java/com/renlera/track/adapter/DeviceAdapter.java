/*
 * Binds a list of device groups in which each row shows the group name with its stored count, a
 * checkbox drawn through its background, and an arrow that shows or hides a nested ListView of
 * that group's devices. Selection lives in the models' ifSelected flags. Toggling a group row
 * writes its flag into every device of the group, while toggling a device row changes only that
 * device. Both paths then call CommonInterface.setCheck so the owner can react. The nested
 * DevicesAdapter is an inner class, so it draws through the outer setCheckView and notifies the
 * outer mInterface.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;

import java.util.List;

public class DeviceAdapter extends BaseSimpleAdapter<DeviceGroup> {

    /**
     * Receives setCheck after every group or device toggle; the call carries no arguments, so the
     * receiver has to read the new state from the models.
     */
    private CommonInterface mInterface;

    /**
     * commonInterface is called on every check toggle without a null test, so it must not be null.
     */
    public DeviceAdapter(Context mContext, List<DeviceGroup> mData, CommonInterface commonInterface) {
        super(mData, mContext);
        this.mInterface = commonInterface;
    }

    /**
     * 实现设置视图的数据源
     */
    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only when no recycled row is given; a recycled
        // row gets its cached holder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device, null);
            viewHolder.btnNav = (ImageView) convertView.findViewById(R.id.btnNav);
            viewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
            viewHolder.mListView = (ListView) convertView.findViewById(R.id.mListView);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DeviceGroup object = getItem(position);
        // The nested list shows this group's devices.
        DevicesAdapter adapter = new DevicesAdapter(object.deviceList);
        // A fresh DevicesAdapter is built on each bind, so a recycled row's nested list always
        // shows the current group's deviceList rather than the previous one.
        viewHolder.mListView.setAdapter(adapter);

        // Example: a group named A with deviceSize 3 shows A(3); the count comes from deviceSize,
        // not from the length of deviceList.
        viewHolder.tvName.setText(object.name + "(" + object.deviceSize + ")");
        final CheckBox mCheck = viewHolder.mCheck;
        setCheckView(mCheck, object.ifSelected);
        final ImageView btnNav = viewHolder.btnNav;
        final ListView mListView = viewHolder.mListView;
        // The arrow and list visibility follow the group on bind as the click below leaves them,
        // so a recycled row does not keep the expanded look of another group.
        btnNav.setImageResource(object.isUnFold ? R.mipmap.arrow_down_blue : R.mipmap.arrow_up_blue);
        mListView.setVisibility(object.isUnFold ? View.GONE : View.VISIBLE);
        // The listeners are set again on every bind so a click acts on the group bound now, not
        // the one the recycled row first held. The branch repeats the bind mapping and then flips
        // the flag, so a tap with isUnFold true shows the list and leaves isUnFold false.
        viewHolder.btnNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (object.isUnFold) {
                    btnNav.setImageResource(R.mipmap.arrow_up_blue);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    btnNav.setImageResource(R.mipmap.arrow_down_blue);
                    mListView.setVisibility(View.GONE);
                }
                object.isUnFold = !object.isUnFold;
            }
        });
        // The checkbox and the whole row run the same toggle: flip the group flag, redraw the
        // checkbox, copy the flag into every device of the group, then notify the owner.
        viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.ifSelected = !object.ifSelected;
                setParentCheckView(mCheck, object.ifSelected, position);
                mInterface.setCheck();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.ifSelected = !object.ifSelected;
                setParentCheckView(mCheck, object.ifSelected, position);
                mInterface.setCheck();
            }
        });
        return convertView;
    }

    class ViewHolder {
        public CheckBox mCheck;
        public ImageView btnNav;
        public ListView mListView;
        public TextView tvName;
    }

    /**
     * 回调接口实现刷新
     */
    public interface CommonInterface {
        void setCheck();
    }

    /**
     * The selected background means selected and the normal background unselected, as in
     * DeviceGroupAdapter. The mapping is shared with setParentCheckView.
     */
    public void setCheckView(CheckBox mCheck, boolean flag) {
        if (!flag) {
            mCheck.setBackgroundResource(R.drawable.ch_bg_normal);
        } else {
            mCheck.setBackgroundResource(R.drawable.ch_bg_selected);
        }
    }

    /**
     * Draws the checkbox the same way setCheckView does, then writes flag into each device of the
     * group at position in getDatas(). A null or empty deviceList leaves only the checkbox
     * changed.
     */
    public void setParentCheckView(CheckBox mCheck, boolean flag, int position) {
        if (!flag) {
            mCheck.setBackgroundResource(R.drawable.ch_bg_normal);
        } else {
            mCheck.setBackgroundResource(R.drawable.ch_bg_selected);
        }
        List<DeviceModel> devices = getDatas().get(position).deviceList;
        if (devices != null && devices.size() > 0) {
            for (DeviceModel device : devices) {
                device.ifSelected = flag;
            }
        }
    }

    /**
     * Binds one group's devices inside the nested ListView using the same item_device layout. It
     * fills only the checkbox and the name, so btnNav and mListView stay null in its holders.
     */
    class DevicesAdapter extends BaseSimpleAdapter<DeviceModel> {

        public DevicesAdapter(List<DeviceModel> mData) {
            super(mData);
        }

        @Override
        protected View setViewData(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_device, null);
                viewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DeviceModel object = getItem(position);
            final CheckBox mCheck = viewHolder.mCheck;
            setCheckView(mCheck, object.ifSelected);
            // Device rows are labelled with the device's no field rather than its name.
            viewHolder.tvName.setText(object.no);
            // A device toggle changes only that device's flag; the owning group's ifSelected is
            // not recomputed here.
            viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    object.ifSelected = !object.ifSelected;
                    setCheckView(mCheck, object.ifSelected);
                    mInterface.setCheck();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    object.ifSelected = !object.ifSelected;
                    setCheckView(mCheck, object.ifSelected);
                    mInterface.setCheck();
                }
            });
            return convertView;
        }
    }

}
