package com.renlera.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the detail and info-window rows; the screens use it as a plain TextView.
 */
public class TextViewPlus extends TextView {

    /**
     * Only the two-argument constructor exists, so it is built from layout XML.
     */
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
