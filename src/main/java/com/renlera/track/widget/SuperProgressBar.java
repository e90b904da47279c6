/*
 * The progress field, an int on a 0..10000 scale, is shared by three paths: setProgress converts
 * current/max into it, onDraw maps it onto a track inset by half the height at each end, and
 * onTouchEvent maps a touch x back onto the scale and tells the listener.
 */
package com.renlera.track.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renlera.track.R;

/**
 * Playback bar of the trajectory: draws the progress and, when the user drags it, reports the
 * new position on a 0..10000 scale.
 */
public class SuperProgressBar extends View {
    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener onProgressChangeListener;

    public SuperProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int current, int max) {
        // The long product keeps large values from overflowing int (current 3000000 times 10000
        // would); current 25 of max 200 gives 1250, and a max of 0 or less gives 0.
        progress = max > 0 ? (int) (10000L * current / max) : 0;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        onProgressChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        // The track runs from r to width minus r so the knob circle fits at both ends: width 220,
        // height 20 gives r 10, and progress 5000 gives x = 10 + 200 * 0.5 = 110.
        float x = r + (getWidth() - 2 * r) * progress / 10000f;
        paint.setColor(getResources().getColor(R.color.color_stroke));
        canvas.drawRect(r, r - 3, getWidth() - r, r + 3, paint);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawRect(r, r - 3, x, r + 3, paint);
        canvas.drawCircle(x, r, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP) {
            float r = getHeight() / 2f;
            // The inverse of the onDraw mapping; max(1f, ...) keeps the divisor positive when the
            // view is no wider than its height. With width 220, height 20, a touch at x 60 gives
            // 50 / 200 = 0.25, stored as 2500.
            float ratio = (event.getX() - r) / Math.max(1f, getWidth() - 2 * r);
            // Clamping to 0..1 makes a touch past either end give 0 or 10000.
            progress = (int) (Math.max(0f, Math.min(1f, ratio)) * 10000);
            invalidate();
            if (onProgressChangeListener != null) {
                // Called on down, every move and up, so a listener hears the whole drag, not just
                // its end.
                onProgressChangeListener.onProgressChange(progress);
            }
        }
        // Returning true for every event keeps the gesture's MOVE and UP events coming to this
        // view.
        return true;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int progress);
    }
}
