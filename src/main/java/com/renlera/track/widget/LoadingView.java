/*
 * A centered white panel holding a spinner and a message line, hidden until setLoadingState is
 * called. Each call sets the panel's and the spinner's visibility from the state code and picks
 * the text; the one-argument form passes a null message, so the default texts apply.
 */
package com.renlera.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlera.track.R;

/**
 * Overlay over a list showing its state: 1 loading, 2 empty, 3 hidden (content shown), 4 error.
 * It takes no touches, so a pull on the list below still refreshes.
 */
public class LoadingView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView tvMsg;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.color_white);
        progressBar = new ProgressBar(context);
        tvMsg = new TextView(context);
        tvMsg.setTextColor(getResources().getColor(R.color.text_sub));
        addView(progressBar);
        addView(tvMsg);
        setVisibility(GONE);
    }

    public void setLoadingState(int state) {
        setLoadingState(state, null);
    }

    public void setLoadingState(int state, String msg) {
        // Any code but 3 shows the panel, so an unknown code shows it with the previous text left
        // in place.
        setVisibility(state == 3 ? GONE : VISIBLE);
        progressBar.setVisibility(state == 1 ? VISIBLE : GONE);
        if (state == 1) {
            tvMsg.setText("加载中…");
        } else if (state == 2) {
            tvMsg.setText(msg != null ? msg : "暂无数据");
        } else if (state == 4) {
            tvMsg.setText(msg != null ? msg : "加载失败");
        }
    }
}
