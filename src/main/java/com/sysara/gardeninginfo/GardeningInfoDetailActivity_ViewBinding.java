/*
 * Connects the activity's WebView field to the view with id gardening_info_details and clears it
 * again on unbind. The one-argument constructor searches the activity window's decor view, and
 * unbind may run only once per binding.
 */
package com.sysara.gardeninginfo;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class GardeningInfoDetailActivity_ViewBinding implements Unbinder {
  private GardeningInfoDetailActivity target;

  public GardeningInfoDetailActivity_ViewBinding(GardeningInfoDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GardeningInfoDetailActivity_ViewBinding(GardeningInfoDetailActivity target, View source) {
    this.target = target;

    target.mViewGardeningInfoDetails = Utils.findRequiredViewAsType(source, R.id.gardening_info_details, "field 'mViewGardeningInfoDetails'", WebView.class);
  }

  @Override
  public void unbind() {
    GardeningInfoDetailActivity target = this.target;
    // A second unbind call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewGardeningInfoDetails = null;
  }
}
