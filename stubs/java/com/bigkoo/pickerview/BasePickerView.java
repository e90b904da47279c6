// Stand-in for Android-PickerView's BasePickerView (3.2.x): a dialog built in code holding a row
// of wheels (WheelView) under a bar with a cancel button ("取消") and a submit button ("确定"
// unless set otherwise); submit reports the wheels' values and closes the dialog.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.lib.WheelView;

public abstract class BasePickerView {
    protected final Context context;
    protected final Button submit, cancel;
    private final LinearLayout wheels;
    private final Dialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context), bar = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        cancel = new Button(context);
        cancel.setText("取消");
        submit = new Button(context);
        submit.setText("确定");
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        wheels = new LinearLayout(context);
        root.addView(bar);
        root.addView(wheels);
        // The picker is always a Dialog here, while the library by default attaches it to the
        // activity's decor view and uses a dialog only when asked to.
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
    }

    protected WheelView addWheel(int min, int max, final String label) {
        WheelView w = new WheelView(context);
        w.setMinValue(min);
        w.setMaxValue(max);
        if (label != null) {
            w.setFormatter(new android.widget.NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
        }
        wheels.addView(w, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return w;
    }

    /** Applies the builder's looks; 0 leaves a value as it is. */
    protected void style(String submitText, int submitColor, int cancelColor, int textColor, int textSizeSp) {
        if (submitText != null) submit.setText(submitText);
        if (submitColor != 0) submit.setTextColor(submitColor);
        if (cancelColor != 0) cancel.setTextColor(cancelColor);
        // NumberPicker has setTextColor and setTextSize only from API 29, so below that the
        // builder's text colour and size are ignored here, unlike the library's own WheelView,
        // which applies them on any version.
        for (int i = 0; i < wheels.getChildCount() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; i++) {
            WheelView w = (WheelView) wheels.getChildAt(i);
            if (textColor != 0) w.setTextColor(textColor);
            if (textSizeSp != 0) w.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
    }

    protected abstract void returnData();

    public void show() { dialog.show(); }

    public void dismiss() { dialog.dismiss(); }

    public boolean isShowing() { return dialog.isShowing(); }
}
