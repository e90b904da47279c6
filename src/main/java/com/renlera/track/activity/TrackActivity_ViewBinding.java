/*
 * Binds TrackActivity's views and click handlers through ButterKnife. The constructor looks up
 * each required view under a root view and stores it in the activity's fields. Four of those views
 * also get a debouncing click listener, and every listener forwards to the activity's single
 * onViewClicked. Those four views are kept here as well, so that unbind can detach their
 * listeners. Bind only after the layout is set, and call unbind once per instance.
 */
package com.renlera.track.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.MapView;
import com.renlera.track.R;

public class TrackActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set to null by unbind, which is how a repeated unbind is detected.
   */
  private TrackActivity target;

  /**
   * The views that get click listeners are stored so unbind can clear them. The last one, the
   * toolbar back button, has no matching field on the activity, so this class holds its only
   * reference.
   */
  private View view2131296721;

  private View view2131296722;

  private View view2131296726;

  private View view2131296709;

  /**
   * The window's decor view is the search root, so lookups cover the whole window. This must run
   * after setContentView, or the required lookups fail.
   */
  @UiThread public TrackActivity_ViewBinding(TrackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public TrackActivity_ViewBinding(final TrackActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, quoting the field description, if the id is absent
    // under source or the view is not of the given class. A layout that drops one of these ids
    // therefore fails here, at bind time.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.homeMapView = Utils.findRequiredViewAsType(source, R.id.track_mapview, "field 'homeMapView'", MapView.class);
    target.trackName = Utils.findRequiredViewAsType(source, R.id.track_name, "field 'trackName'", TextView.class);
    target.trackSpeed = Utils.findRequiredViewAsType(source, R.id.track_speed, "field 'trackSpeed'", TextView.class);
    target.trackState = Utils.findRequiredViewAsType(source, R.id.track_state, "field 'trackState'", TextView.class);
    target.panorama = Utils.findRequiredViewAsType(source, R.id.panorama, "field 'panorama'", PanoramaView.class);
    target.panoramaZoom = Utils.findRequiredViewAsType(source, R.id.panorama_zoom, "field 'panoramaZoom'", CheckBox.class);
    target.panoramaView = Utils.findRequiredViewAsType(source, R.id.panorama_view, "field 'panoramaView'", RelativeLayout.class);
    target.homeStreet = Utils.findRequiredViewAsType(source, R.id.home_street, "field 'homeStreet'", CheckBox.class);
    target.homeMaptype = Utils.findRequiredViewAsType(source, R.id.home_maptype, "field 'homeMaptype'", CheckBox.class);
    target.homeTraffic = Utils.findRequiredViewAsType(source, R.id.home_traffic, "field 'homeTraffic'", CheckBox.class);
    target.trackAcc = Utils.findRequiredViewAsType(source, R.id.track_acc, "field 'trackAcc'", TextView.class);
    target.trackTime = Utils.findRequiredViewAsType(source, R.id.track_time, "field 'trackTime'", TextView.class);
    target.trackAddress = Utils.findRequiredViewAsType(source, R.id.track_address, "field 'trackAddress'", TextView.class);
    target.detailView = Utils.findRequiredViewAsType(source, R.id.detail_view, "field 'detailView'", LinearLayout.class);
    // A view that is both a field and a click target is found untyped and then cast. This gives
    // one reference that is stored for unbind and also receives a listener.
    view = Utils.findRequiredView(source, R.id.track_detail, "field 'trackDetail' and method 'onViewClicked'");
    target.trackDetail = Utils.castView(view, R.id.track_detail, "field 'trackDetail'", Button.class);
    view2131296721 = view;
    // Clicks that arrive before the listener re-enables itself are dropped, so a fast double tap
    // calls onViewClicked once. All four listeners call the same method, so it must branch on the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_left, "field 'trackLeft' and method 'onViewClicked'");
    target.trackLeft = Utils.castView(view, R.id.track_left, "field 'trackLeft'", ImageView.class);
    view2131296722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.track_right, "field 'trackRight' and method 'onViewClicked'");
    target.trackRight = Utils.castView(view, R.id.track_right, "field 'trackRight'", ImageView.class);
    view2131296726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.trackLoading = Utils.findRequiredViewAsType(source, R.id.track_loading, "field 'trackLoading'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onViewClicked'");
    view2131296709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    TrackActivity target = this.target;
    // Calling unbind again finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are, and the rest of this method works through the local
    // copy.
    this.target = null;

    target.toolbarTitle = null;
    target.homeMapView = null;
    target.trackName = null;
    target.trackSpeed = null;
    target.trackState = null;
    target.panorama = null;
    target.panoramaZoom = null;
    target.panoramaView = null;
    target.homeStreet = null;
    target.homeMaptype = null;
    target.homeTraffic = null;
    target.trackAcc = null;
    target.trackTime = null;
    target.trackAddress = null;
    target.detailView = null;
    target.trackDetail = null;
    target.trackLeft = null;
    target.trackRight = null;
    target.trackLoading = null;

    // Removing each listener lets the view drop its anonymous listener, which holds the activity.
    // The view reference itself is then released.
    view2131296721.setOnClickListener(null);
    view2131296721 = null;
    view2131296722.setOnClickListener(null);
    view2131296722 = null;
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
    view2131296709.setOnClickListener(null);
    view2131296709 = null;
  }
}
