package com.renlera.lib.widget;

import android.content.Context;
import android.text.InputType;

/**
 * EditSingleLineDialog whose field takes several lines; an input type of -1 means multi-line text.
 */
public class EditMultiLineDialog extends EditSingleLineDialog {

    public EditMultiLineDialog(Context context, String title, String content, String hint,
                               int inputType, OnOperaClickedListener listener) {
        // Replaces -1 before the base sees it, so the base sets multi-line text. Any other type
        // passes through unchanged.
        super(context, title, content, hint, inputType != -1 ? inputType
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, listener);
        // et_value is assigned in the base constructor, so it is ready here.
        et_value.setMinLines(3);
    }
}
