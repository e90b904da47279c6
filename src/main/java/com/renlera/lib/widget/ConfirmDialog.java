package com.renlera.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;

/**
 * Dialog with a title, a message and two buttons; the listener hears true for the confirm button
 * and false for cancel.
 */
public class ConfirmDialog extends Dialog {
    private OnConfrimClickedListener onConfrimClickedListener;

    public ConfirmDialog(Context context, String title, String message,
                         OnConfrimClickedListener listener) {
        // Uses the default confirm and cancel button texts.
        this(context, title, message, "确定", "取消", listener);
    }

    public ConfirmDialog(Context context, String title, String message, String confirmText,
                         String cancelText, OnConfrimClickedListener listener) {
        super(context, R.style.menu_dialog_style);
        onConfrimClickedListener = listener;
        setContentView(R.layout.dialog_confirm);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        // 80% of the screen width, truncated: 864 px on a 1080 px screen. The height comes from
        // the layout.
        p.width = (int) (AppUtils.getDisplayMetrics(context).widthPixels * 0.8);
        window.setAttributes(p);

        ((TextView) findViewById(R.id.confirm_title)).setText(title);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        TextView ok = (TextView) findViewById(R.id.confirm_ok);
        TextView cancel = (TextView) findViewById(R.id.confirm_cancel);
        ok.setText(confirmText);
        cancel.setText(cancelText);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener can open another dialog. With a null
                // listener, the button only closes it.
                dismiss();
                if (onConfrimClickedListener != null) {
                    // The button id decides the answer: only confirm_ok gives true.
                    onConfrimClickedListener.onConfirm(v.getId() == R.id.confirm_ok);
                }
            }
        };
        ok.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    public interface OnConfrimClickedListener {
        public void onConfirm(boolean confirmed);
    }
}
