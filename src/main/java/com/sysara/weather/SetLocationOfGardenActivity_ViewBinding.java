/*
 * ButterKnife binding that finds the confirm-location view by id, in the activity's decor view or
 * a given source view, and stores it in mButtonConfirmLocation; unbind clears that field and the
 * target reference.
 */
package com.sysara.weather;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class SetLocationOfGardenActivity_ViewBinding implements Unbinder {
  private SetLocationOfGardenActivity target;

  @UiThread
  public SetLocationOfGardenActivity_ViewBinding(SetLocationOfGardenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetLocationOfGardenActivity_ViewBinding(SetLocationOfGardenActivity target, View source) {
    this.target = target;

    target.mButtonConfirmLocation = Utils.findRequiredViewAsType(source, R.id.button_confirm_location, "field 'mButtonConfirmLocation'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetLocationOfGardenActivity target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonConfirmLocation = null;
  }
}
