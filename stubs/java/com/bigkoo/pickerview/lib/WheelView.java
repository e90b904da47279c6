// Stand-in for Android-PickerView's WheelView (3.2.x): a NumberPicker showing the adapter's items
// (getPickerViewText() for IPickerViewData items, else toString()). Turning it, by hand or with
// setValue(index) from code or a test, reports the new index to the OnItemSelectedListener.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.model.IPickerViewData;

public class WheelView extends NumberPicker {
    private OnValueChangeListener changeListener;

    public WheelView(Context context) { this(context, null); }

    public WheelView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(WheelAdapter adapter) {
        int n = adapter.getItemsCount();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object o = adapter.getItem(i);
            texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(newVal);
            }
        });
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        changeListener = listener;
        super.setOnValueChangedListener(listener);
    }

    @Override
    public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        // Unlike NumberPicker, whose setValue does not notify its listener, this stub also reports
        // a change made from code.
        if (changeListener != null && getValue() != old) changeListener.onValueChange(this, old, getValue());
    }
}
