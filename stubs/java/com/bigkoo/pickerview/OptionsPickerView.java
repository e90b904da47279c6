// Stand-in for Android-PickerView's OptionsPickerView (3.2.x): two linked wheels (an item and its
// sub-items, e.g. province and city); submit reports both indexes (the third is 0) to
// OnOptionsSelectListener.onOptionsSelect.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final WheelView wheel1, wheel2;
    private List<?> items1 = Collections.emptyList();

    public OptionsPickerView(Builder b) {
        super(b.context);
        listener = b.listener;
        wheel1 = addWheel(0, 0, null);
        wheel2 = addWheel(0, 0, null);
        style(b.submitText, b.submitColor, b.cancelColor, b.textColorCenter, b.contentTextSize);
    }

    public void setPicker(List<?> options1Items, final List<? extends List<?>> options2Items) {
        items1 = options1Items;
        wheel1.setAdapter(adapter(options1Items));
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                wheel2.setAdapter(adapter(newVal < options2Items.size() ? options2Items.get(newVal) : null));
            }
        });
        wheel2.setAdapter(adapter(options2Items.isEmpty() ? null : options2Items.get(wheel1.getValue())));
    }

    private static WheelAdapter<Object> adapter(final List<?> items) {
        final List<?> list = items == null ? Collections.emptyList() : items;
        return new WheelAdapter<Object>() {
            @Override
            public int getItemsCount() {
                return list.size();
            }

            @Override
            public Object getItem(int index) {
                return list.get(index);
            }

            @Override
            public int indexOf(Object o) {
                return list.indexOf(o);
            }
        };
    }

    @Override
    protected void returnData() {
        // The View argument is always null here, where the library passes the clicked view.
        if (listener != null && !items1.isEmpty()) listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, null);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText;
        private int submitColor, cancelColor, textColorCenter, contentTextSize;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) { submitText = text; return this; }

        public Builder setSubmitColor(int color) { submitColor = color; return this; }

        public Builder setCancelColor(int color) { cancelColor = color; return this; }

        // A NumberPicker draws its own selection divider, whose colour can't be set.
        public Builder setDividerColor(int color) { return this; }

        public Builder setTextColorCenter(int color) { textColorCenter = color; return this; }

        public Builder setContentTextSize(int sizeSp) { contentTextSize = sizeSp; return this; }

        public OptionsPickerView build() { return new OptionsPickerView(this); }
    }
}
