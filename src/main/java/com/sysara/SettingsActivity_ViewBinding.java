/*
 * Connects SettingsActivity's view fields to the views in its layout by resource id, checking each
 * against its expected widget type. The constructor fills every field from a root view; unbind
 * sets them all back to null and forgets the activity, so the binding can be cleared only once.
 */
package com.sysara;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Uses the activity's decor view as the search root, so the content view must already be set, as
   * onCreate does before binding.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type; a missing view fails, naming the quoted
    // field in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mLanguageSelector = Utils.findRequiredViewAsType(source, R.id.language_selector, "field 'mLanguageSelector'", LinearLayout.class);
    target.mSelectedLanguage = Utils.findRequiredViewAsType(source, R.id.selected_language, "field 'mSelectedLanguage'", TextView.class);
    target.mLanguageOptionList = Utils.findRequiredViewAsType(source, R.id.language_options, "field 'mLanguageOptionList'", ListView.class);
    target.emailGeneralSwitch = Utils.findRequiredViewAsType(source, R.id.emailGeneralSwitch, "field 'emailGeneralSwitch'", Switch.class);
    target.emailSeedexchangeSwitch = Utils.findRequiredViewAsType(source, R.id.emailSeedexchangeSwitch, "field 'emailSeedexchangeSwitch'", Switch.class);
    target.pushGeneralSwitch = Utils.findRequiredViewAsType(source, R.id.pushGeneralSwitch, "field 'pushGeneralSwitch'", Switch.class);
    target.pushSeedexchangeSwitch = Utils.findRequiredViewAsType(source, R.id.pushSeedexchangeSwitch, "field 'pushSeedexchangeSwitch'", Switch.class);
    target.pushNewsSwitch = Utils.findRequiredViewAsType(source, R.id.pushNewsSwitch, "field 'pushNewsSwitch'", Switch.class);
    target.pushGardenplanSwitch = Utils.findRequiredViewAsType(source, R.id.pushGardenplanSwitch, "field 'pushGardenplanSwitch'", Switch.class);
    target.pushCalendarSwitch = Utils.findRequiredViewAsType(source, R.id.pushCalendarSwitch, "field 'pushCalendarSwitch'", Switch.class);
    target.pushPromotionsSwitch = Utils.findRequiredViewAsType(source, R.id.pushPromotionsSwitch, "field 'pushPromotionsSwitch'", Switch.class);
    target.notificationConstraint = Utils.findRequiredViewAsType(source, R.id.notificationConstraintLayout, "field 'notificationConstraint'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.toolbar = null;
    target.mLanguageSelector = null;
    target.mSelectedLanguage = null;
    target.mLanguageOptionList = null;
    target.emailGeneralSwitch = null;
    target.emailSeedexchangeSwitch = null;
    target.pushGeneralSwitch = null;
    target.pushSeedexchangeSwitch = null;
    target.pushNewsSwitch = null;
    target.pushGardenplanSwitch = null;
    target.pushCalendarSwitch = null;
    target.pushPromotionsSwitch = null;
    target.notificationConstraint = null;
  }
}
