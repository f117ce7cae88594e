/*
 * Binds ChangePasswordActivity's two EditText fields to the password and confirm views by id, and
 * can clear them again once.
 */
package com.sysara.auth;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    // Throws if a view with this id is missing or is not an EditText; the string names the field
    // in the error.
    target.mViewPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mViewPassword'", EditText.class);
    target.mViewPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.passwordConfirm, "field 'mViewPasswordConfirm'", EditText.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second call to unbind throws, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPassword = null;
    target.mViewPasswordConfirm = null;
  }
}
