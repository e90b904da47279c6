/*
 * Shows device groups and their devices in a two-level expandable list, where a tick can be set on
 * a whole group or on single devices. The tick state lives in the model objects:
 * DeviceGroup.ifSelected and each DeviceModel.ifSelected, plus DeviceGroup.isUnFold for the arrow.
 * Ticking a group copies its state to all of its devices. Ticking a device sets the group to
 * "every device ticked". After each tick the adapter refreshes and calls CommonInterface.setCheck,
 * so the host can re-read totals such as isAllGroupSelect. A tap on a group row flips isUnFold and
 * hands the position to the host through onGroupClick.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;

import java.util.List;

public class DeviceGroupAdapter extends BaseExpandableListAdapter {


    /**
     * The list reference is kept as given, so the adapter reads the caller's group and device
     * objects and also writes to them.
     */
    private List<DeviceGroup> mData;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private CommonInterface mInterface;
    /**
     * Only the value 1 is checked in getChildView; any other value behaves like 0.
     */
    private int type = 0;//默认0，1时显示剩余时间

    public DeviceGroupAdapter(Context mContext, List<DeviceGroup> mData, CommonInterface commonInterface) {
        this.mData = mData;
        this.mContext = mContext;
        this.mInterface = commonInterface;
        mInflater = LayoutInflater.from(mContext);
    }

    public DeviceGroupAdapter(Context mContext, List<DeviceGroup> mData, CommonInterface commonInterface, int type) {
        this.type = type;
        this.mData = mData;
        this.mContext = mContext;
        this.mInterface = commonInterface;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 获取分组的个数
     */
    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, but isAllGroupSelect calls mData.size() directly and
        // so expects a non-null list.
        return mData == null ? 0 : mData.size();
    }

    /**
     * 获取指定分组中的子item的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose deviceList is null counts as having no devices, so it shows as a header
        // with no child rows.
        return mData.get(groupPosition).deviceList == null ? 0 : mData.get(groupPosition).deviceList.size();
    }

    /**
     * 获取指定组位置处的组数据
     */
    @Override
    public DeviceGroup getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    /**
     * 获取指定分组中指定子item的数据
     */
    @Override
    public DeviceModel getChild(int groupPosition, int childPosition) {
        DeviceGroup group = getGroup(groupPosition);
        // Reached only for positions below getChildrenCount, so deviceList is non-null and the
        // index is in range here.
        DeviceModel child = group.deviceList.get(childPosition);
        return child;
    }

    /**
     * 获取指定组的id，该组id必须是唯一的
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 条目是否可选
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Taps on device rows are handled by the click listener that getChildView sets on the row
        // itself.
        return false;
    }

    /**
     * 获取指定子item的id，改id必须是唯一的
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 分组和子item是否持有稳定的id, 即底层数据的改变会不会影响到它们
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取显示指定组的视图对象
     *
     * @param groupPosition 组位置
     * @param isExpanded    该组是展开状态还是伸缩状态
     * @param convertView   重用已有的视图对象
     * @param parent        返回的视图对象始终依附于的视图组
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device, null);
            viewHolder.btnNav = (ImageView) convertView.findViewById(R.id.btnNav);
            viewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            // The holder is kept as the view's tag so a recycled row skips the findViewById calls.
            // tvTime stays null in group holders because it is not looked up here.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DeviceGroup object = getGroup(groupPosition);
        // The count comes from the group's deviceSize field, not from deviceList. For example,
        // name "Fleet" with deviceSize 5 shows "Fleet(5)".
        viewHolder.tvName.setText(object.name + "(" + object.deviceSize + ")");

        final CheckBox mCheck = viewHolder.mCheck;
        final ImageView btnNav = viewHolder.btnNav;
        setCheckView(mCheck, object.ifSelected);

        // The arrow points up while the group is marked unfolded and down otherwise, and it is
        // redrawn on every bind.
        if (object.isUnFold) {
            btnNav.setImageResource(R.mipmap.arrow_up_blue);
        } else {
            btnNav.setImageResource(R.mipmap.arrow_down_blue);
        }

        viewHolder.btnNav.setVisibility(View.VISIBLE);

        // Tapping the arrow only flips isUnFold and does not call onGroupClick, so the host is not
        // asked to expand or collapse the group.
        viewHolder.btnNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (object.isUnFold) {
                    btnNav.setImageResource(R.mipmap.arrow_up_blue);
                } else {
                    btnNav.setImageResource(R.mipmap.arrow_down_blue);
                }
                object.isUnFold = !object.isUnFold;
            }
        });
        viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                object.ifSelected = !object.ifSelected;
                // Redraws this tick and sets every device in the group to the group's new state.
                setParentCheckView(mCheck, object.ifSelected, groupPosition);
                // The refresh makes the visible device rows rebind, so they show the state copied
                // down to them.
                notifyDataSetChanged();
                mInterface.setCheck();
            }
        });
        // Tapping anywhere else on the group row flips isUnFold and passes the position to the
        // host, which decides whether to expand or collapse the group.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (object.isUnFold) {
                    btnNav.setImageResource(R.mipmap.arrow_up_blue);
                } else {
                    btnNav.setImageResource(R.mipmap.arrow_down_blue);
                }
                object.isUnFold = !object.isUnFold;
                mInterface.onGroupClick(groupPosition);
            }
        });


        return convertView;
    }

    /**
     * 获取一个视图对象，显示指定组中的指定子item数据。
     *
     * @param groupPosition 组位置
     * @param childPosition 子item的位置
     * @param isLastChild   子item是否处于组中的最后一个
     * @param convertView   重用已有的视图(View)对象
     * @param parent        返回的视图(View)对象始终依附于的视图组
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_device_child_select, null);
            viewHolder.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.btnNav = (ImageView) convertView.findViewById(R.id.btnNav);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // INVISIBLE hides the arrow but keeps its space, so device names line up under the group
        // names.
        viewHolder.btnNav.setVisibility(View.INVISIBLE);

        // The time label is reset to GONE first, so a recycled row that last showed a time does
        // not keep showing it when type is not 1.
        viewHolder.tvTime.setVisibility(View.GONE);
        final DeviceModel object = getChild(groupPosition, childPosition);
        if (type == 1) {

            viewHolder.tvTime.setVisibility(View.VISIBLE);
            // leftDay goes into the tv_time_remaining string as its text argument.
            viewHolder.tvTime.setText(String.format(mContext.getResources().getString(R.string.tv_time_remaining), String.valueOf(object.leftDay)));
            // Fewer than 30 days left shows in red. For example, 29 is red and 30 uses the normal
            // stroke color.
            if (object.leftDay < 30) {
                viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_FF0000));
            } else {
                viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_stroke));
            }
        }


        final CheckBox mCheck = viewHolder.mCheck;

        viewHolder.tvName.setText(object.name);
        setCheckView(mCheck, object.ifSelected);

        viewHolder.mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.ifSelected = !object.ifSelected;
                setCheckView(mCheck, object.ifSelected);
                // The group becomes ticked only when every device is ticked. With 3 devices and 2
                // ticked, ticking the third ticks the group, and unticking any device unticks it.
                getGroup(groupPosition).ifSelected = isAllChildCbSelected(groupPosition);
                notifyDataSetChanged();
                mInterface.setCheck();
            }
        });
        // A tap anywhere on the device row does the same as tapping its tick box.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                object.ifSelected = !object.ifSelected;
                setCheckView(mCheck, object.ifSelected);
                getGroup(groupPosition).ifSelected = isAllChildCbSelected(groupPosition);
                notifyDataSetChanged();
                mInterface.setCheck();
            }
        });


        return convertView;
    }

    /**
     * Selection is shown only by swapping the background drawable; the CheckBox's own checked flag
     * is not set here.
     */
    public void setCheckView(CheckBox checkBox, boolean isCheck) {
        if (!isCheck) {
            checkBox.setBackgroundResource(R.drawable.ch_bg_normal);
        } else {
            checkBox.setBackgroundResource(R.drawable.ch_bg_selected);
        }
    }

    public void setParentCheckView(CheckBox checkBox, boolean isCheck, int position) {
        if (!isCheck) {
            checkBox.setBackgroundResource(R.drawable.ch_bg_normal);
        } else {
            checkBox.setBackgroundResource(R.drawable.ch_bg_selected);
        }
        // The device flags are changed after the group's tick is drawn. The caller's
        // notifyDataSetChanged then redraws the device rows.
        changeChildState(position, isCheck);
    }

    private void changeChildState(int groupPosition, boolean flag) {
        List<DeviceModel> listBeen = getGroup(groupPosition).deviceList;
        if (listBeen == null) {
            // A group with no device list has nothing to copy down to.
            return;
        }
        for (int j = 0; j < listBeen.size(); j++) {
            listBeen.get(j).ifSelected = flag;
        }
    }

    /**
     * Returns true only when every group is ticked, and also for an empty list; it reads only the
     * group flags, not the devices.
     */
    public boolean isAllGroupSelect() {
        for (int i = 0; i < mData.size(); i++) {
            DeviceGroup dataBean = getGroup(i);
            if (!dataBean.ifSelected) {
                return false;
            }
        }
        return true;
    }

    //判断组下面的所有子元素是否已经被选中
    private boolean isAllChildCbSelected(int groupPosition) {
        // Stops at the first unticked device. It is called only from a device row, so deviceList
        // exists and is not empty there.
        boolean isAllChildSelected = true;
        List<DeviceModel> listBeen = getGroup(groupPosition).deviceList;
        for (int i = 0; i < listBeen.size(); i++) {
            DeviceModel model = listBeen.get(i);
            if (!model.ifSelected) {
                isAllChildSelected = false;
                break;
            }
        }
        return isAllChildSelected;
    }

    /**
     * onGroupClick receives the position of a tapped group row; setCheck is called after any tick
     * change, once the models and the list are updated.
     */
    public interface CommonInterface {

        void onGroupClick(int groupPosition);

        void setCheck();

    }

    /**
     * One holder type serves both row layouts; the fields a layout does not look up stay null.
     */
    class ViewHolder {
        public CheckBox mCheck;
        public ImageView btnNav;
        public TextView tvName;
        public TextView tvTime;
    }
}
