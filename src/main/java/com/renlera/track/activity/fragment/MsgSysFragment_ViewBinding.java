package com.renlera.track.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renlera.lib.slipload.widget.SlipLoadLayout;
import com.renlera.track.R;
import com.renlera.track.widget.LoadingView;

/**
 * Binds MsgSysFragment's list, loader and search-bar views; each lookup throws if its view id is
 * missing from the layout.
 */
public class MsgSysFragment_ViewBinding implements Unbinder {
  private MsgSysFragment target;

  @UiThread
  public MsgSysFragment_ViewBinding(MsgSysFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.slipLoad = Utils.findRequiredViewAsType(source, R.id.slip_load, "field 'slipLoad'", SlipLoadLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", LoadingView.class);
    target.etSearchParent = Utils.findRequiredViewAsType(source, R.id.etSearchParent, "field 'etSearchParent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgSysFragment target = this.target;
    // A second unbind is rejected, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.slipLoad = null;
    target.loadingView = null;
    target.etSearchParent = null;
  }
}
