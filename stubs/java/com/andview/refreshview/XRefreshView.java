// Stand-in for XRefreshView (3.6.x API): a vertical container around its content. A pull down
// with the content at its top (or startRefresh()) shows the custom header and calls onRefresh; a
// pull up at the content's end calls onLoadMore while pull-load is enabled; stopRefresh() keeps
// the header for the pinned time, then hides it.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends LinearLayout {
    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private XRefreshViewListener listener;
    private View header;
    private boolean pullLoadEnable, moveForHorizontal, refreshing, loading;
    private int pinnedTime;
    private float downX, downY;

    public XRefreshView(Context context) { this(context, null); }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCustomHeaderView(View view) {
        if (!(view instanceof IHeaderCallBack)) throw new RuntimeException("headerView must implement IHeaderCallBack!");
        if (header != null) removeView(header);
        header = view;
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) { this.listener = listener; }

    public void setPullLoadEnable(boolean enable) { pullLoadEnable = enable; }

    /** How long (ms) the header stays after stopRefresh(). */
    public void setPinnedTime(int time) { pinnedTime = time; }

    /** When true a mostly horizontal move is left to the content. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) { moveForHorizontal = isForHorizontalMove; }

    public void startRefresh() { refresh(false); }

    private void refresh(boolean isPullDown) {
        if (refreshing) return;
        refreshing = true;
        if (header != null) {
            header.setVisibility(VISIBLE);
            ((IHeaderCallBack) header).onStateRefreshing();
        }
        if (listener != null) listener.onRefresh(isPullDown);
    }

    public void stopRefresh() {
        if (!refreshing) return;
        refreshing = false;
        if (header == null) return;
        ((IHeaderCallBack) header).onStateFinish(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) header.setVisibility(GONE);
            }
        }, pinnedTime);
    }

    public void stopLoadMore() { loading = false; }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            // Unlike XRefreshView, whose header follows the finger during each move, this stub
            // does nothing until the finger lifts, then compares the whole vertical travel since
            // the press with a fixed 80 dp.
            float dy = e.getY() - downY, pull = 80 * getResources().getDisplayMetrics().density;
            View content = null;
            for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != header) content = getChildAt(i);
            boolean horizontal = moveForHorizontal && Math.abs(e.getX() - downX) > Math.abs(dy);
            if (!horizontal && dy > pull && (content == null || !content.canScrollVertically(-1))) {
                refresh(true);
            } else if (!horizontal && -dy > pull && pullLoadEnable && !loading && !refreshing
                    && content != null && !content.canScrollVertically(1) && listener != null) {
                loading = true;
                listener.onLoadMore(false);
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
