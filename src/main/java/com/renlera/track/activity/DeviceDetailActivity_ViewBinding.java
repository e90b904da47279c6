/*
 * Connects DeviceDetailActivity's annotated fields and its click handler to views in the layout.
 * The constructor finds each view by id in the source view, which by default is the window's decor
 * view. It casts each view to its field's type and assigns it, and gives three views a debouncing
 * listener that forwards to onViewClicked. unbind undoes this exactly once: it clears the
 * activity's fields and the three listeners, and a second call throws.
 */
package com.renlera.track.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renlera.lib.widget.TextViewPlus;
import com.renlera.track.R;

public class DeviceDetailActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private DeviceDetailActivity target;

    /**
     * Holds the right-hand toolbar image so that unbind can remove its click listener.
     */
    private View view2131296713;
    /**
     * Holds the toolbar back button, used only for removing its listener in unbind.
     */
    private View view2131296709;
    /**
     * Holds the devicedetail_mobile row, used only for removing its listener in unbind.
     */
    private View view2131296386;

    @UiThread
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity target) {
        // Searches the whole window, so every bound id must be found in the activity's content
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceDetailActivity_ViewBinding(final DeviceDetailActivity target, View source) {
        this.target = target;

        View view;
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        // One lookup serves both the field and the click binding. The description names both uses,
        // so the error for a missing view reports both.
        view = Utils.findRequiredView(source, R.id.toolbar_right_image_btn, "field 'rightImage' and method 'onViewClicked'");
        target.rightImage = Utils.castView(view, R.id.toolbar_right_image_btn, "field 'rightImage'", ImageView.class);
        view2131296713 = view;
        // A debouncing listener ignores further clicks until it re-enables itself, so a double tap
        // does not open the editor twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
        target.deviceType = Utils.findRequiredViewAsType(source, R.id.device_type, "field 'deviceType'", TextView.class);
        target.deviceNo = Utils.findRequiredViewAsType(source, R.id.device_no, "field 'deviceNo'", TextView.class);
        target.deviceEndtime = Utils.findRequiredViewAsType(source, R.id.device_endtime, "field 'deviceEndtime'", TextView.class);
        target.deviceState = Utils.findRequiredViewAsType(source, R.id.device_state, "field 'deviceState'", TextView.class);
        target.deviceCarno = Utils.findRequiredViewAsType(source, R.id.device_carno, "field 'deviceCarno'", TextView.class);
        target.deviceCarframe = Utils.findRequiredViewAsType(source, R.id.device_carframe, "field 'deviceCarframe'", TextView.class);
        target.deviceDriver = Utils.findRequiredViewAsType(source, R.id.device_driver, "field 'deviceDriver'", TextView.class);
        target.deviceMobile = Utils.findRequiredViewAsType(source, R.id.device_mobile, "field 'deviceMobile'", TextViewPlus.class);
        target.deviceIdno = Utils.findRequiredViewAsType(source, R.id.device_idno, "field 'deviceIdno'", TextView.class);
        // The back button and the phone row are bound for clicks only; the activity has no fields
        // for them.
        view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onViewClicked'");
        view2131296709 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.devicedetail_mobile, "method 'onViewClicked'");
        view2131296386 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceDetailActivity target = this.target;
        // Clearing the target before the fields makes any later unbind fail this check instead of
        // touching views again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbarTitle = null;
        target.rightImage = null;
        target.deviceName = null;
        target.deviceType = null;
        target.deviceNo = null;
        target.deviceEndtime = null;
        target.deviceState = null;
        target.deviceCarno = null;
        target.deviceCarframe = null;
        target.deviceDriver = null;
        target.deviceMobile = null;
        target.deviceIdno = null;

        // Removing the listeners drops their captured reference to the activity, which would
        // otherwise stay reachable through the views.
        view2131296713.setOnClickListener(null);
        view2131296713 = null;
        view2131296709.setOnClickListener(null);
        view2131296709 = null;
        view2131296386.setOnClickListener(null);
        view2131296386 = null;
    }
}
