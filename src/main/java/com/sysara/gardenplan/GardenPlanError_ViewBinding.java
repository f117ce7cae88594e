/*
 * Binds one view for GardenPlanError: the constructor finds garden_plan_error in the source view
 * and assigns it to mWebView. The one-argument form uses the window's decor view as the source.
 * unbind clears the field and the target, so a second unbind throws IllegalStateException.
 */
package com.sysara.gardenplan;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class GardenPlanError_ViewBinding implements Unbinder {
  private GardenPlanError target;

  public GardenPlanError_ViewBinding(GardenPlanError target) {
    this(target, target.getWindow().getDecorView());
  }

  public GardenPlanError_ViewBinding(GardenPlanError target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.garden_plan_error, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    GardenPlanError target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
