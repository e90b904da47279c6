package com.renlera.lib.slipload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Container around one list. Pulling the list down from its top refreshes; reaching its last item
 * (or pulling up there) loads the next page, once a page has enabled loading more and until the
 * last page says there is no more data. Each request runs until onLoadingComplete.
 */
public class SlipLoadLayout extends FrameLayout {
    /**
     * Set by setOnRefreshListener; while it is null, neither refresh nor load-more starts.
     */
    private OnRefreshListener onRefreshListener;
    /**
     * Set by the page that turns paging on. While it is false, loadMore does nothing.
     */
    private boolean loadingMore;
    private boolean noMoreData;
    /**
     * True from the start of a refresh or load-more until onLoadingComplete. While it is set,
     * neither can start again.
     */
    private boolean busy;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures the release
     * from it too.
     */
    private float downY;
    private int touchSlop;
    private View target;
    private TextView tvState;

    public SlipLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is taken as the list. The state bar added below becomes a later
        // child.
        target = getChildAt(0);
        if (target instanceof AbsListView) {
            ((AbsListView) target).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // Fires on every scroll callback while the last item is on screen. The busy,
                    // loadingMore and noMoreData checks stop repeats, and an empty list never
                    // triggers it.
                    if (total > 0 && first + visible >= total) {
                        loadMore();
                    }
                }
            });
        }
        tvState = new TextView(getContext());
        tvState.setPadding(0, 24, 0, 24);
        tvState.setGravity(Gravity.CENTER);
        tvState.setBackgroundColor(0xFFEEEEEE);
        tvState.setVisibility(GONE);
        addView(tvState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && target != null) {
            float dy = ev.getY() - downY;
            // Takes over the gesture only past the touch slop, and only when the list cannot
            // scroll further that way: pulling down at its top, or up at its bottom.
            return dy > touchSlop && !target.canScrollVertically(-1)
                    || dy < -touchSlop && !target.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            // Needs three times the slop. With a slop of 8 px, a release more than 24 px below the
            // down point refreshes.
            if (dy > touchSlop * 3) {
                refresh();
            } else if (dy < -touchSlop * 3) {
                loadMore();
            }
        }
        return true;
    }

    private void refresh() {
        if (busy || onRefreshListener == null) return;
        busy = true;
        showState("正在刷新…", Gravity.TOP);
        onRefreshListener.onRefreshing();
    }

    private void loadMore() {
        if (busy || !loadingMore || noMoreData || onRefreshListener == null) return;
        busy = true;
        showState("正在加载…", Gravity.BOTTOM);
        onRefreshListener.onLoadingMore();
    }

    private void showState(String text, int gravity) {
        ((LayoutParams) tvState.getLayoutParams()).gravity = gravity;
        tvState.setText(text);
        tvState.setVisibility(VISIBLE);
        tvState.requestLayout();
    }

    /**
     * Ends the running refresh or load-more.
     */
    public void onLoadingComplete(boolean success) {
        // Clears busy whatever success is, so the next pull can start.
        busy = false;
        tvState.setVisibility(GONE);
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }
}
