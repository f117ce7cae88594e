/*
 * Finds the pager and tab views in the inflated layout and assigns them to the fragment's fields;
 * unbind sets those fields back to null.
 */
package com.sysara.aiquery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;

public class AiQueryHomeFragment_ViewBinding implements Unbinder {
  private AiQueryHomeFragment target;

  public AiQueryHomeFragment_ViewBinding(AiQueryHomeFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    AiQueryHomeFragment target = this.target;
    // target is set to null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
  }
}
