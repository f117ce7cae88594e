/*
 * Wires the fragment's pager and button fields to views looked up by id in the given root view,
 * each required to exist with the stated type. unbind clears both fields and the stored target; a
 * second call throws IllegalStateException because the target is already null.
 */
package com.sysara.seeds_exchange;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class IntroContainerFragment_ViewBinding implements Unbinder {
  private IntroContainerFragment target;

  public IntroContainerFragment_ViewBinding(IntroContainerFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.introButton = Utils.findRequiredViewAsType(source, R.id.intro_button, "field 'introButton'", Button.class);
  }

  @Override
  public void unbind() {
    IntroContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.introButton = null;
  }
}
