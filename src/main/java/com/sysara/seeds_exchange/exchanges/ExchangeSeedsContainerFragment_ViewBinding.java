/*
 * Assigns the container fragment's ViewPager and TabLayout fields from the inflated layout by id
 * and clears them again on unbind. A second unbind throws because the target has already been
 * cleared.
 */
package com.sysara.seeds_exchange.exchanges;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;

public class ExchangeSeedsContainerFragment_ViewBinding implements Unbinder {
  private ExchangeSeedsContainerFragment target;

  public ExchangeSeedsContainerFragment_ViewBinding(ExchangeSeedsContainerFragment target,
      View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ExchangeSeedsContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
  }
}
