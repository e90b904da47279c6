package com.renlera.track.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.renlera.track.R;

/**
 * A modal spinner shown while a request is under way.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.menu_dialog_style);
        setContentView(new ProgressBar(context));
        // Back won't close it, so whoever shows it must dismiss it.
        setCancelable(false);
    }
}
