/*
 * Binds the login screen's email field, password field and Facebook login button to LoginActivity
 * fields by view id, looking them up in a source view that defaults to the activity window's decor
 * view. unbind nulls those fields again.
 */
package com.sysara.auth;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.sysara.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.mViewEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mViewEmail'", EditText.class);
    target.mViewPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mViewPassword'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // target is nulled below, so a second unbind call throws: a binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewEmail = null;
    target.mViewPassword = null;
    target.loginButton = null;
  }
}
