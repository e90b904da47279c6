/*
 * A centred dialog that shows the current account's phone, takes a password and requires a
 * disclaimer checkbox before passing the password to its listener. Cancel passes null with false.
 * The agreement link asks the listener to open the agreement without closing the dialog.
 */
package com.renlera.track.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlera.lib.utils.AppUtils;
import com.renlera.track.R;

public class OffOilDialog extends Dialog {

    private OnOperaClickedListener onOperaClickedListener;
    private Context mContext;
    private TextView tv_account;
    private EditText et_pass;
    private CheckBox cb_agree;

    public OffOilDialog(Context context, String phone,
                        OnOperaClickedListener onOperaClickedListener) {
        super(context, R.style.menu_dialog_style);
        mContext = context;
        this.onOperaClickedListener = onOperaClickedListener;
        setContentView(R.layout.dialog_offoil);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = AppUtils.getDisplayMetrics(context);
        // The dialog takes 80% of the display width: a display 1080 px wide gives 864 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        window.setAttributes(lp);

        tv_account = (TextView) findViewById(R.id.edittext_account);
        et_pass = (EditText) findViewById(R.id.edittext_value);
        cb_agree = (CheckBox) findViewById(R.id.offoil_agree);
        tv_account.setText("当前账号：" + phone);
        findViewById(R.id.edittext_ok).setOnClickListener(onClickListener);
        findViewById(R.id.edittext_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.offoil_agreement).setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edittext_ok:
                    if (onOperaClickedListener != null) {
                        // The checks run in order. An empty password raises the listener's notice,
                        // then an unchecked box shows a toast; either one returns early and leaves
                        // the dialog and keyboard open.
                        if (TextUtils.isEmpty(et_pass.getText())) {
                            onOperaClickedListener.onNullInputNotice();
                            return;
                        }
                        if (!cb_agree.isChecked()) {
                            Toast.makeText(mContext, "请同意免责条款", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        onOperaClickedListener.operaClickedListener(et_pass.getText().toString(),
                                true);
                    }
                    // The soft keyboard is hidden before dismissing, so it closes together with
                    // the dialog. With no listener, confirm skips all checks and simply closes.
                    AppUtils.hideSoftInput(mContext, et_pass);
                    dismiss();
                    break;
                case R.id.edittext_cancel:
                    AppUtils.hideSoftInput(mContext, et_pass);
                    if (onOperaClickedListener != null) {
                        onOperaClickedListener.operaClickedListener(null, false);
                    }
                    dismiss();
                    break;
                // Hides the keyboard but leaves the dialog open, so the typed password and the
                // checkbox state stay in place.
                case R.id.offoil_agreement:
                    AppUtils.hideSoftInput(mContext, et_pass);
                    if (onOperaClickedListener != null) {
                        onOperaClickedListener.goToAgreement();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * pass is the typed text, sent with isOpera true on confirm and as null with false on cancel.
     * goToAgreement and onNullInputNotice fire for the agreement link and an empty password.
     */
    public interface OnOperaClickedListener {
        public void operaClickedListener(String pass, boolean isOpera);

        public void goToAgreement();

        public void onNullInputNotice();
    }
}
