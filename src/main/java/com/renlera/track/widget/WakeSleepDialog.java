/*
 * Inflates dialog_wakesleep, centers the window at 80 percent of the screen width and checks the
 * radio button matching wake. Both buttons share one click listener, which reads the group's
 * checked id at tap time.
 */
package com.renlera.track.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;

/**
 * Dialog choosing between sleep and wake (wake is preselected when wake is true). Only the
 * confirm button reports, with operate true for wake; cancel just closes.
 */
public class WakeSleepDialog extends Dialog {
    private OnOperaClickedListener onOperaClickedListener;
    private RadioGroup group;

    public WakeSleepDialog(Context context, boolean wake, OnOperaClickedListener listener) {
        super(context, R.style.menu_dialog_style);
        onOperaClickedListener = listener;
        setContentView(R.layout.dialog_wakesleep);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        // Width in pixels, truncated: a screen 1080 wide gives 864.
        p.width = (int) (AppUtils.getDisplayMetrics(context).widthPixels * 0.8);
        window.setAttributes(p);

        group = (RadioGroup) findViewById(R.id.wakesleep_group);
        // Kept as a field so the click handler reads whichever option the user left checked.
        group.check(wake ? R.id.wakesleep_wake : R.id.wakesleep_sleep);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is closed whatever the listener
                // then does.
                dismiss();
                if (v.getId() == R.id.wakesleep_ok && onOperaClickedListener != null) {
                    // confirmed is passed as true in the only call here, so this class never
                    // reports false.
                    onOperaClickedListener.operaClickedListener(
                            group.getCheckedRadioButtonId() == R.id.wakesleep_wake, true);
                }
            }
        };
        findViewById(R.id.wakesleep_ok).setOnClickListener(onClickListener);
        findViewById(R.id.wakesleep_cancel).setOnClickListener(onClickListener);
    }

    public interface OnOperaClickedListener {
        public void operaClickedListener(boolean operate, boolean confirmed);
    }
}
