/*
 * Lists fences as item_devicefence rows showing the name, a province-city address and two
 * checkboxes for warning on entry and on exit. The checkbox states come from the fence's
 * deviceFence when one is present, and a marker image shows when either warning is on. A user tap
 * on either box reports the fence and both current box states to OperaFenceInterface. The adapter
 * itself never writes these states back to the model.
 */
package com.renlera.track.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlera.track.R;
import com.renlera.track.model.FenceModel2;

import java.util.List;

public class DeviceFenceAdapter extends BaseSimpleAdapter<FenceModel2> {


    /**
     * Optional: while it is null, taps on the checkboxes are ignored.
     */
    private OperaFenceInterface commonInterface;

    public void setCommonInterface(OperaFenceInterface commonInterface) {
        this.commonInterface = commonInterface;
    }

    public DeviceFenceAdapter(Context mContext, List<FenceModel2> mData) {
        super(mData, mContext);
    }

    @Override
    protected View setViewData(final int position, View convertView, ViewGroup parent) {
        // Declared final because the listener below reads both checkboxes through it.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_devicefence, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.fence_name);
            viewHolder.address = (TextView) convertView.findViewById(R.id.fence_address);
            viewHolder.checked = (ImageView) convertView.findViewById(R.id.fence_checked);
            viewHolder.in = (CheckBox) convertView.findViewById(R.id.fence_in);
            viewHolder.out = (CheckBox) convertView.findViewById(R.id.fence_out);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final FenceModel2 object = getItem(position);
        viewHolder.name.setText(object.name);
        viewHolder.address.setText(object.province + "-" + object.city);
        // Both boxes are cleared first so a recycled row does not keep the previous fence's
        // states; with no deviceFence they stay unchecked.
        viewHolder.in.setChecked(false);
        viewHolder.out.setChecked(false);
        if (object.deviceFence != null) {
            viewHolder.in.setChecked(object.deviceFence.ifInWarn);
            viewHolder.out.setChecked(object.deviceFence.ifOutWarn);
            // The marker shows when either warning is on, for example in off and out on.
            viewHolder.checked.setVisibility((object.deviceFence.ifInWarn || object.deviceFence.ifOutWarn) ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.checked.setVisibility(View.GONE);
        }

        // One listener serves both boxes and always sends both states; for example, ticking out
        // while in is already checked sends isIn true and isOut true. The isPressed test skips the
        // setChecked calls above, which fire while the previous bind's listener is still attached.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed() || commonInterface == null) {
                    return;
                }
                commonInterface.onCheckedChange(object, viewHolder.in.isChecked(), viewHolder.out.isChecked());
            }
        };
        viewHolder.in.setOnCheckedChangeListener(onCheckedChangeListener);
        viewHolder.out.setOnCheckedChangeListener(onCheckedChangeListener);
        return convertView;
    }

    class ViewHolder {
        public TextView name, address;
        public ImageView checked;
        public CheckBox in, out;
    }

    public interface OperaFenceInterface {
        void onCheckedChange(FenceModel2 object, boolean isIn, boolean isOut);
    }
}
