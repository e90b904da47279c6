/*
 * Binds TrajectoryActivity to its layout. The constructor fills nineteen activity fields from
 * required views found under a root view. It then gives seven clickable views, none of which has
 * an activity field, debouncing listeners that each call the activity's onViewClicked. Those seven
 * views are referenced only here, so unbind is the one place that detaches their listeners. unbind
 * clears the activity's fields, the listeners and the stored views, in that order, and throws if
 * it runs a second time.
 */
package com.renlera.track.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.renlera.lib.widget.TextViewPlus;
import com.renlera.track.R;
import com.renlera.track.widget.SuperProgressBar;

public class TrajectoryActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null value is the only record that unbinding has
   * happened.
   */
  private TrajectoryActivity target;

  /**
   * These seven fields mirror the seven setOnClickListener calls in the constructor. Each one
   * exists only so unbind can reach that view again; adding a clickable view means adding a field
   * here and a matching clear in unbind.
   */
  private View view2131296709;

  private View view2131296743;

  private View view2131296731;

  private View view2131296751;

  private View view2131296739;

  private View view2131296745;

  private View view2131296733;

  /**
   * Binds against the activity's decor view, so ids anywhere in the window are found. Call it
   * after the content view is inflated.
   */
  @UiThread public TrajectoryActivity_ViewBinding(TrajectoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The parameter is final because the anonymous listeners below capture it. They call
   * onViewClicked on this activity even after this.target has been nulled, until unbind removes
   * them.
   */
  @UiThread public TrajectoryActivity_ViewBinding(final TrajectoryActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, quoting the field name, when the id is
    // missing or the view has a different class. A partly inflated layout stops binding at the
    // first absent view.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The activity field is filled from the trajectory_mapview id, so the field name and the view
    // id need not agree.
    target.homeMapView = Utils.findRequiredViewAsType(source, R.id.trajectory_mapview, "field 'homeMapView'", MapView.class);
    target.trajectoryStart = Utils.findRequiredViewAsType(source, R.id.trajectory_start, "field 'trajectoryStart'", TextViewPlus.class);
    target.trajectoryEnd = Utils.findRequiredViewAsType(source, R.id.trajectory_end, "field 'trajectoryEnd'", TextViewPlus.class);
    target.trajectoryName = Utils.findRequiredViewAsType(source, R.id.trajectory_name, "field 'trajectoryName'", TextViewPlus.class);
    target.trajectorySearch = Utils.findRequiredViewAsType(source, R.id.trajectory_search, "field 'trajectorySearch'", LinearLayout.class);
    target.trajectoryCar = Utils.findRequiredViewAsType(source, R.id.trajectory_car, "field 'trajectoryCar'", TextView.class);
    target.trajectorySpeed = Utils.findRequiredViewAsType(source, R.id.trajectory_speed, "field 'trajectorySpeed'", TextView.class);
    target.trajectoryDate = Utils.findRequiredViewAsType(source, R.id.trajectory_date, "field 'trajectoryDate'", TextView.class);
    target.trajectoryResult = Utils.findRequiredViewAsType(source, R.id.trajectory_result, "field 'trajectoryResult'", RelativeLayout.class);
    target.trajectoryDrag = Utils.findRequiredViewAsType(source, R.id.trajectory_drag, "field 'trajectoryDrag'", CheckBox.class);
    target.trajectoryPlay = Utils.findRequiredViewAsType(source, R.id.trajectory_play, "field 'trajectoryPlay'", CheckBox.class);
    target.trajectoryControl = Utils.findRequiredViewAsType(source, R.id.trajectory_control, "field 'trajectoryControl'", CheckBox.class);
    target.trajectoryStartTime = Utils.findRequiredViewAsType(source, R.id.trajectory_start_time, "field 'trajectoryStartTime'", TextView.class);
    target.trajectoryStartAddress = Utils.findRequiredViewAsType(source, R.id.trajectory_start_address, "field 'trajectoryStartAddress'", TextView.class);
    target.trajectoryEndTime = Utils.findRequiredViewAsType(source, R.id.trajectory_end_time, "field 'trajectoryEndTime'", TextView.class);
    target.trajectoryEndAddress = Utils.findRequiredViewAsType(source, R.id.trajectory_end_address, "field 'trajectoryEndAddress'", TextView.class);
    target.trajectoryAddressInfo = Utils.findRequiredViewAsType(source, R.id.trajectory_address_info, "field 'trajectoryAddressInfo'", LinearLayout.class);
    // The class check also covers the app's own SuperProgressBar. A layout that declares this id
    // with a plain ProgressBar would fail here.
    target.trajectorySuperpb = Utils.findRequiredViewAsType(source, R.id.trajectory_super_pb, "field 'trajectorySuperpb'", SuperProgressBar.class);
    // From here on the views are bound only for clicks, so they are looked up without a type or
    // cast. They are never written to the activity.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onViewClicked'");
    view2131296709 = view;
    // The debouncing listener ignores clicks that come before its re-enable post has run, so
    // double taps do not call onViewClicked twice. Every listener passes the clicked view, and the
    // activity must tell the seven apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_ok, "method 'onViewClicked'");
    view2131296743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_cancel, "method 'onViewClicked'");
    view2131296731 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_start_choice, "method 'onViewClicked'");
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_end_choice, "method 'onViewClicked'");
    view2131296739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_reset, "method 'onViewClicked'");
    view2131296745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.trajectory_choice, "method 'onViewClicked'");
    view2131296733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    TrajectoryActivity target = this.target;
    // A second call throws instead of clearing again, since the stored views below would already
    // be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled so it no longer holds views after unbinding. Any access to
    // them afterwards sees null.
    target.toolbarTitle = null;
    target.homeMapView = null;
    target.trajectoryStart = null;
    target.trajectoryEnd = null;
    target.trajectoryName = null;
    target.trajectorySearch = null;
    target.trajectoryCar = null;
    target.trajectorySpeed = null;
    target.trajectoryDate = null;
    target.trajectoryResult = null;
    target.trajectoryDrag = null;
    target.trajectoryPlay = null;
    target.trajectoryControl = null;
    target.trajectoryStartTime = null;
    target.trajectoryStartAddress = null;
    target.trajectoryEndTime = null;
    target.trajectoryEndAddress = null;
    target.trajectoryAddressInfo = null;
    target.trajectorySuperpb = null;

    // Each listener is detached before its reference is dropped, so the view no longer keeps the
    // activity reachable through the anonymous listener.
    view2131296709.setOnClickListener(null);
    view2131296709 = null;
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296739.setOnClickListener(null);
    view2131296739 = null;
    view2131296745.setOnClickListener(null);
    view2131296745 = null;
    view2131296733.setOnClickListener(null);
    view2131296733 = null;
  }
}
