package com.renlera.track.widget;

import android.content.Context;
import android.widget.TextView;

import com.renlera.track.R;

/**
 * DeleteDeviceDialog asking for the login password before the sleep/wake command.
 */
public class WakeUpDialog extends DeleteDeviceDialog {

    /**
     * Keeps the parent's password entry and listener; only the title text changes.
     */
    public WakeUpDialog(Context context, boolean flag, String account,
                        OnOperaClickedListener listener) {
        super(context, account, listener);
        ((TextView) findViewById(R.id.wakeup_title)).setText("请输入密码以睡眠/唤醒设备");
    }
}
