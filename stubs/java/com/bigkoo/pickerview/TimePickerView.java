// Stand-in for Android-PickerView's TimePickerView (3.2.x): wheels for year, month, day, hour and
// minute; submit reports the picked time (seconds 0) to OnTimeSelectListener.onTimeSelect.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final WheelView year, month, day, hour, minute;

    public TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        year = addWheel(1900, 2100, "年");
        month = addWheel(1, 12, "月");
        day = addWheel(1, 31, "日");
        hour = addWheel(0, 23, "时");
        minute = addWheel(0, 59, "分");
        NumberPicker.OnValueChangeListener days = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day.setMaxValue(calendar(1).getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        setDate(Calendar.getInstance());
    }

    private Calendar calendar(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, dayOfMonth, hour.getValue(), minute.getValue(), 0);
        return c;
    }

    public void setDate(Calendar date) {
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
        hour.setValue(date.get(Calendar.HOUR_OF_DAY));
        minute.setValue(date.get(Calendar.MINUTE));
    }

    @Override
    protected void returnData() {
        // Always passes null as the View, where the library passes the clicked view.
        if (listener != null) listener.onTimeSelect(calendar(day.getValue()).getTime(), null);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public TimePickerView build() { return new TimePickerView(this); }
    }
}
