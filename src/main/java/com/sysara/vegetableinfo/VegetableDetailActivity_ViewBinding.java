/*
 * Connects VegetableDetailActivity to its WebView by finding vegetable_info_details in a view tree
 * and assigning it to mViewVegetableInfoDetails; unbind clears that field and may run only once.
 */
package com.sysara.vegetableinfo;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class VegetableDetailActivity_ViewBinding implements Unbinder {
  private VegetableDetailActivity target;

  public VegetableDetailActivity_ViewBinding(VegetableDetailActivity target) {
    // With no root view given, the search covers the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VegetableDetailActivity_ViewBinding(VegetableDetailActivity target, View source) {
    this.target = target;

    // The view is required: the lookup fails if the id is missing or the view is not a WebView.
    target.mViewVegetableInfoDetails = Utils.findRequiredViewAsType(source, R.id.vegetable_info_details, "field 'mViewVegetableInfoDetails'", WebView.class);
  }

  @Override
  public void unbind() {
    VegetableDetailActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewVegetableInfoDetails = null;
  }
}
