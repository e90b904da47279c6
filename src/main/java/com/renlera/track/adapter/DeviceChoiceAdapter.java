/*
 * Backs an expandable list for picking devices: group rows are checkboxes labelled with the group
 * name and count plus an expand arrow, and child rows are device checkboxes. Checking a group
 * writes the same state into all of its devices. Checking a device recomputes the group flag as
 * whether every device in that group is selected. Both paths keep state in the models' ifSelected
 * fields, refresh with notifyDataSetChanged and report through the optional CommonInterface. In
 * recharge mode, set by the three-argument constructor, child rows also show remaining days, in
 * red below 30.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.DeviceGroup;
import com.renlera.track.model.DeviceModel;

import java.util.List;

public class DeviceChoiceAdapter extends BaseExpandableListAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<DeviceGroup> mData;
    /**
     * Only the three-argument constructor sets this; when true, each child row shows its remaining
     * days.
     */
    private boolean isRecharge = false;

    /**
     * The callback is optional: both check listeners test it for null before calling it.
     */
    public void setmInterface(CommonInterface mInterface) {
        this.mInterface = mInterface;
    }

    private CommonInterface mInterface;

    public DeviceChoiceAdapter(Context context, List<DeviceGroup> mData) {
        this.mData = mData;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public DeviceChoiceAdapter(Context context, List<DeviceGroup> listBeen, boolean isRecharge) {
        this.mData = listBeen;
        this.mContext = context;
        this.isRecharge = isRecharge;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, but isAllGroupSelect calls mData.size() directly and
        // needs a list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose deviceList is null reports 0 children, and changeChildState skips it.
        // isAllChildCbSelected has no such null check; only a child row calls it.
        return mData.get(groupPosition).deviceList == null ? 0 : mData.get(groupPosition).deviceList.size();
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions that move when the data changes, so they are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_devicechoice_group, null);
            vh.btnNav = (ImageView) convertView.findViewById(R.id.btnNav);
            vh.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final DeviceGroup object = getGroup(groupPosition);
        vh.mCheck.setText(object.name + "(" + object.deviceSize + ")");
        // The arrow points up while the group is expanded and down while it is collapsed.
        vh.btnNav.setImageResource(isExpanded ? R.mipmap.arrow_up_blue : R.mipmap.arrow_down_blue);
        // setChecked runs while the previous bind's listener is still attached. The isPressed test
        // below makes such programmatic changes return early, so only a user tap changes the
        // models.
        vh.mCheck.setChecked(object.ifSelected);
        vh.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                object.ifSelected = isChecked;
                // Copies the new state into every device of the group and refreshes, so the child
                // rows redraw with it.
                changeChildState(groupPosition, isChecked);
                if (mInterface != null) {
                    mInterface.setCheck(isChecked);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_devicechoice_child, null);
            vh.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final DeviceModel object = getChild(groupPosition, childPosition);
        vh.mCheck.setText(object.name);
        vh.mCheck.setChecked(object.ifSelected);
        if (isRecharge) {
            vh.tvTime.setVisibility(View.VISIBLE);
            // Example: leftDay 12 is formatted into tv_time_remaining as "12" and drawn in
            // color_FF0000; leftDay 30 or more uses color_stroke.
            vh.tvTime.setText(String.format(mContext.getResources().getString(R.string.tv_time_remaining), String.valueOf(object.leftDay)));
            if (object.leftDay < 30) {
                vh.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_FF0000));
            } else {
                vh.tvTime.setTextColor(mContext.getResources().getColor(R.color.color_stroke));
            }
        } else {
            vh.tvTime.setVisibility(View.GONE);
        }
        vh.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                object.ifSelected = isChecked;
                // The group flag is rebuilt from its children. For example, with three devices of
                // which two are selected, checking the third makes it true, and unchecking any of
                // them makes it false.
                getGroup(groupPosition).ifSelected = isAllChildCbSelected(groupPosition);
                // The refresh redraws the group row so its checkbox matches the recomputed flag.
                notifyDataSetChanged();
                if (mInterface != null) {
                    // Reports the group's resulting state, not the state of the child that was
                    // tapped.
                    mInterface.setCheck(getGroup(groupPosition).ifSelected);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not list-selectable; taps reach the child's checkbox and its own listener.
        return false;
    }

    /**
     * 用于展开全选的check状态
     */
    private void changeChildState(int groupPosition, boolean flag) {
        List<DeviceModel> listBeen = getGroup(groupPosition).deviceList;
        for (int j = 0; listBeen != null && j < listBeen.size(); j++) {
            DeviceModel deviceModel = listBeen.get(j);
            deviceModel.ifSelected = flag;
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public CheckBox mCheck;
        public ImageView btnNav;
        public TextView tvTime;
    }

    public interface CommonInterface {
        void setCheck(boolean flag);
    }

    /**
     * Returns true for an empty list, and false at the first group whose flag is unset.
     */
    public boolean isAllGroupSelect() {
        for (int i = 0; i < mData.size(); i++) {
            DeviceGroup dataBean = getGroup(i);
            if (dataBean.ifSelected == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for an empty deviceList and stops at the first unselected device; the list
     * itself must not be null.
     */
    private boolean isAllChildCbSelected(int groupPosition) {
        boolean isAllSelected = true;
        List<DeviceModel> listBeen = getGroup(groupPosition).deviceList;
        for (int j = 0; j < listBeen.size(); j++) {
            DeviceModel deviceModel = listBeen.get(j);
            if (deviceModel.ifSelected == false) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }
}
