/*
 * Connects MyProfileContainerFragment's pager and tab fields to views in its inflated layout and
 * clears them in unbind, which throws if called again.
 */
package com.sysara.seeds_exchange.my_profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;

public class MyProfileContainerFragment_ViewBinding implements Unbinder {
  private MyProfileContainerFragment target;

  public MyProfileContainerFragment_ViewBinding(MyProfileContainerFragment target, View source) {
    this.target = target;

    // Throws if either id is missing from source or the view found is of another class.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabs_profile = Utils.findRequiredViewAsType(source, R.id.tabs_profile, "field 'tabs_profile'", TabLayout.class);
  }

  @Override
  public void unbind() {
    MyProfileContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling both fields releases the views once the fragment's view is destroyed.
    target.viewPager = null;
    target.tabs_profile = null;
  }
}
