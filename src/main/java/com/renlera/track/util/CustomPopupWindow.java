/*
 * Wraps an Android PopupWindow around either an inflated layout or a supplied view, and routes
 * clicks to callbacks. Three constructors set it up: one wires the listed button ids to a
 * ClickCallback, one shows a given view at full width, and one pairs the listed buttons with an
 * EditText and reports its trimmed text through an EditCallback. A click on the root view
 * dismisses the window. The overridden dismiss reports 0 to any ClickCallback, so that callback
 * hears about every close, including the one that follows a button click.
 */
package com.renlera.track.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlera.track.R;
import com.qiniu.android.utils.StringUtils;

public class CustomPopupWindow extends PopupWindow {
    /**
     * Stays null when the edit constructor is used; the shared button listener and dismiss both
     * check for null before calling it.
     */
    private ClickCallback clickCallback;
    /**
     * Button view ids to wire up. Each must exist in the layout, because the findViewById results
     * are used without a null check.
     */
    private int[] ids;
    private View inflateView;

    /**
     * A fullScreen of 0 gives a wrap-content window on a white background; any other value fills
     * the parent with a transparent background.
     */
    public CustomPopupWindow(Context context, int layoutId, int[] ids,
                             ClickCallback clickCallback, int fullScreen) {
        super(context);
        this.clickCallback = clickCallback;
        this.ids = ids;
        inflateView = LayoutInflater.from(context).inflate(layoutId,
                null);
        setContentView(inflateView);
        Drawable drawable = context.getResources().getDrawable(R.color.color_white);
        if (fullScreen == 0) {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            drawable = context.getResources().getDrawable(R.color.transparent);
        }
        setFocusable(true);
        setBackgroundDrawable(drawable);

        // Every listed id gets the same shared listener, which reports the id of the clicked view.
        for (int i = 0; i < ids.length; i++) {
            inflateView.findViewById(ids[i]).setOnClickListener(onClickListener);
        }
        // A tap on the root view that no child consumes closes the window.
        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Always full width and content height on a transparent background. No button ids are wired,
     * so only the root click and dismiss reach the callback.
     */
    public CustomPopupWindow(Context context, View view, ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
        this.ids = ids;
        inflateView = view;
        setContentView(inflateView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Detaches the content view from its parent before reporting, then closes. A button click
     * therefore reaches ClickCallback twice: first with the view id, then with 0 from dismiss.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((ViewGroup) inflateView.getParent()).removeView(inflateView);

            if (clickCallback != null) {
                clickCallback.onClick(view.getId());
            }
            dismiss();
        }
    };

    /**
     * Runs the normal dismissal first, then reports 0 as the close signal, which stays distinct
     * from any button id.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (clickCallback != null) {
            clickCallback.onClick(0);
        }
    }

    /**
     * Receives the clicked view id, or 0 when the window closes.
     */
    public interface ClickCallback {
        public void onClick(int viewId);
    }

    /**
     * The layout must contain every listed id, but R.id.title and editId are optional since both
     * are null-checked. clickCallback stays null, so dismiss reports nothing for this window.
     */
    public CustomPopupWindow(Context context, String title,
                             int layoutId, int editId, int[] ids, final EditCallback editCallback) {
        super(context);
        this.ids = ids;
        inflateView = LayoutInflater.from(context).inflate(layoutId,
                null);
        TextView tvTitle = ((TextView) inflateView.findViewById(R.id.title));
        final EditText editText = (EditText) inflateView.findViewById(editId);

        // The layout's own title text stays unless a non-blank title is passed.
        if (tvTitle != null && !StringUtils.isBlank(title)) {
            tvTitle.setText(title);
        }
        setContentView(inflateView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);


        for (int i = 0; i < ids.length; i++) {
            // Copies the loop index into a final local so that each listener reports its own
            // button's id.
            final int j = i;
            inflateView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editCallback != null) {
                        if (editText != null) {
                            // Sends the trimmed input, so "  abc " arrives as "abc". Without an
                            // edit field an empty string is sent instead.
                            editCallback.callBack(ids[j], editText.getText().toString().trim());
                        } else {
                            editCallback.callBack(ids[j], "");
                        }
                    }
                    dismiss();
                }
            });
        }
        inflateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Gets the clicked button id together with the trimmed edit text, or an empty string when the
     * layout has no edit field.
     */
    public interface EditCallback {
        public void callBack(int viewId, String text);
    }
}
