/*
 * Connects AiQueryIntroContainerFragment's four @BindView fields to views of its inflated layout,
 * and later disconnects them.
 */
package com.sysara.aiquery;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class AiQueryIntroContainerFragment_ViewBinding implements Unbinder {
  private AiQueryIntroContainerFragment target;

  public AiQueryIntroContainerFragment_ViewBinding(AiQueryIntroContainerFragment target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view is of
    // another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.ob_skip_button, "field 'skipButton'", Button.class);
    target.introButton = Utils.findRequiredViewAsType(source, R.id.intro_button, "field 'introButton'", Button.class);
    target.skipCheckBox = Utils.findRequiredViewAsType(source, R.id.dontShowAgain, "field 'skipCheckBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AiQueryIntroContainerFragment target = this.target;
    // A second unbind throws because target is cleared on the first. The fields are then nulled so
    // the fragment holds no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.skipButton = null;
    target.introButton = null;
    target.skipCheckBox = null;
  }
}
