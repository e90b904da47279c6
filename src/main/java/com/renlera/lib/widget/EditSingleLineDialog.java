package com.renlera.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;

/**
 * Dialog with a title and one text field. An input type of -1 keeps the plain text field. OK with
 * an empty field raises the notice and keeps the dialog open.
 */
public class EditSingleLineDialog extends Dialog {
    protected EditText et_value;
    private Context mContext;
    private OnOperaClickedListener onOperaClickedListener;

    public EditSingleLineDialog(Context context, String title, String hint, int inputType,
                                OnOperaClickedListener listener) {
        // Opens with no initial text.
        this(context, title, null, hint, inputType, listener);
    }

    public EditSingleLineDialog(Context context, String title, String content, String hint,
                                int inputType, OnOperaClickedListener listener) {
        super(context, R.style.menu_dialog_style);
        mContext = context;
        onOperaClickedListener = listener;
        setContentView(R.layout.dialog_edit);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (AppUtils.getDisplayMetrics(context).widthPixels * 0.8);
        window.setAttributes(p);

        ((TextView) findViewById(R.id.edit_title)).setText(title);
        et_value = (EditText) findViewById(R.id.edit_value);
        // -1 keeps the input type from the layout.
        if (inputType != -1) {
            et_value.setInputType(inputType);
        }
        et_value.setHint(hint);
        et_value.setText(content);
        // Puts the cursor after any initial text. With null content the field is empty and the
        // cursor goes to 0.
        et_value.setSelection(et_value.length());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.edit_ok) {
                    if (onOperaClickedListener != null) {
                        // The empty check runs only when there is a listener. Without one, OK
                        // closes the dialog even on empty input.
                        if (TextUtils.isEmpty(et_value.getText())) {
                            onOperaClickedListener.onNullInputNotice();
                            // Returns before dismiss, so the dialog stays open for typing.
                            return;
                        }
                        onOperaClickedListener.operaClickedListener(et_value.getText().toString(), true);
                    }
                } else if (onOperaClickedListener != null) {
                    // Cancel reports null content and false.
                    onOperaClickedListener.operaClickedListener(null, false);
                }
                // Hides the keyboard before dismiss, while the field still has its window token.
                AppUtils.hideSoftInput(mContext, et_value);
                dismiss();
            }
        };
        findViewById(R.id.edit_ok).setOnClickListener(onClickListener);
        findViewById(R.id.edit_cancel).setOnClickListener(onClickListener);
    }

    public interface OnOperaClickedListener {
        public void operaClickedListener(String content, boolean confirmed);

        public void onNullInputNotice();
    }
}
