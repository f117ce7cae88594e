/*
 * Binds SeedsExchangeHomeFragment's navigation field to the R.id.navigation view of the inflated
 * layout and clears it again on unbind; the lookup throws if the view is missing or is not a
 * BottomNavigationView.
 */
package com.sysara.seeds_exchange;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sysara.R;

public class SeedsExchangeHomeFragment_ViewBinding implements Unbinder {
  private SeedsExchangeHomeFragment target;

  public SeedsExchangeHomeFragment_ViewBinding(SeedsExchangeHomeFragment target, View source) {
    this.target = target;

    target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation, "field 'navigation'", BottomNavigationView.class);
  }

  @Override
  public void unbind() {
    SeedsExchangeHomeFragment target = this.target;
    // Only one unbind is allowed, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigation = null;
  }
}
