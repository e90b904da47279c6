/*
 * Shows a centred confirmation dialog for deleting a device, with the current account and a
 * password field, and reports the outcome to an OnOperaClickedListener. OK with text passes the
 * entered text and true, while OK on an empty field calls onNullInputNotice and leaves the dialog
 * open. Cancel passes null and false. Both closing paths hide the soft keyboard before dismissing.
 */
package com.renlera.track.widget;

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

public class DeleteDeviceDialog extends Dialog {
    private EditText et_pass;
    private TextView tv_account;
    private Context mContext;
    private OnOperaClickedListener onOperaClickedListener;

    /**
     * Overrides whatever title the dialog_wakeup layout defines.
     */
    private String deleteTitle = "您确定要删除此设备吗？";
    private TextView title;

    public DeleteDeviceDialog(Context context, String account, OnOperaClickedListener listener) {
        super(context, R.style.menu_dialog_style);
        mContext = context;
        onOperaClickedListener = listener;
        this.setContentView(R.layout.dialog_wakeup);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();

        // Width is 80% of the display, for example 864 pixels on a 1080-pixel-wide screen; height
        // is left to the layout.
        p.width = (int) (AppUtils.getDisplayMetrics(context).widthPixels * 0.8);
        window.setAttributes(p);

        tv_account = (TextView) findViewById(R.id.wakeup_account);
        et_pass = (EditText) findViewById(R.id.wakeup_value);
        title = (TextView)findViewById(R.id.wakeup_title);
        title.setText(deleteTitle);

        tv_account.setText("当前账号：" + account);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wakeup_ok:
                        if (onOperaClickedListener != null) {
                            // The empty check runs only when a listener is set; without one, OK
                            // closes the dialog even with an empty field.
                            if (TextUtils.isEmpty(et_pass.getText())) {
                                onOperaClickedListener.onNullInputNotice();
                                return;
                            }
                            // The raw text is passed without trimming.
                            onOperaClickedListener.operaClickedListener(et_pass.getText().toString(), true);
                        }
                        AppUtils.hideSoftInput(mContext, et_pass);
                        dismiss();
                        break;
                    // Cancel never looks at the field and hands null as the password.
                    case R.id.wakeup_cancel:
                        AppUtils.hideSoftInput(mContext, et_pass);
                        if (onOperaClickedListener != null) {
                            onOperaClickedListener.operaClickedListener(null, false);
                        }
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        findViewById(R.id.wakeup_ok).setOnClickListener(onClickListener);
        findViewById(R.id.wakeup_cancel).setOnClickListener(onClickListener);
    }

    /**
     * isAuthentication is true with the entered text on OK and false with null on cancel.
     * onNullInputNotice fires when OK is pressed on an empty field.
     */
    public interface OnOperaClickedListener {
        public void operaClickedListener(String pass, boolean isAuthentication);

        public void onNullInputNotice();
    }
}
