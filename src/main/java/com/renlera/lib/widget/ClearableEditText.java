package com.renlera.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the account and password forms; the screens use it as a plain EditText.
 */
public class ClearableEditText extends EditText {

    /**
     * Only the two-argument constructor exists, so it is built from layout XML.
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
