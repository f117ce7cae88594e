/*
 * Binds two views of a GardenPlanFragment from the given source view: the garden RelativeLayout to
 * mViewGarden and the next-garden FrameLayout to floatingNextGardenButton. unbind nulls both
 * fields and drops the target; a second call throws IllegalStateException.
 */
package com.sysara.gardenplan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class GardenPlanFragment_ViewBinding implements Unbinder {
  private GardenPlanFragment target;

  public GardenPlanFragment_ViewBinding(GardenPlanFragment target, View source) {
    this.target = target;

    // The quoted field names are only used in the error message when a view is missing or has the
    // wrong type.
    target.mViewGarden = Utils.findRequiredViewAsType(source, R.id.garden, "field 'mViewGarden'", RelativeLayout.class);
    target.floatingNextGardenButton = Utils.findRequiredViewAsType(source, R.id.next_garden_placeholder, "field 'floatingNextGardenButton'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GardenPlanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewGarden = null;
    target.floatingNextGardenButton = null;
  }
}
