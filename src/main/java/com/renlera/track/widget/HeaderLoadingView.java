package com.renlera.track.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-down header for XRefreshView: one line telling whether the list is refreshing or how the
 * refresh ended.
 */
public class HeaderLoadingView extends LinearLayout implements IHeaderCallBack {
    private TextView tvState;

    public HeaderLoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The text stays empty until the first refresh.
        tvState = new TextView(context);
        // The padding is in raw pixels, not dp.
        tvState.setPadding(0, 24, 0, 24);
        addView(tvState);
    }

    @Override
    public void onStateRefreshing() {
        tvState.setText("正在刷新…");
    }

    @Override
    public void onStateFinish(boolean success) {
        tvState.setText(success ? "刷新成功" : "刷新失败");
    }
}
