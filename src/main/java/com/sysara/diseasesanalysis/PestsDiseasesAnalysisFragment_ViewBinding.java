/*
 * Links the fragment's view pager and tab strip fields to the views with matching ids under a
 * given root view, and sets those fields back to null on unbind. A second unbind throws instead of
 * running again.
 */
package com.sysara.diseasesanalysis;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;

public class PestsDiseasesAnalysisFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. The first unbind sets it to null, which is how a
   * repeated call is detected.
   */
  private PestsDiseasesAnalysisFragment target;

  @UiThread
  public PestsDiseasesAnalysisFragment_ViewBinding(PestsDiseasesAnalysisFragment target,
      View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PestsDiseasesAnalysisFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabs = null;
  }
}
