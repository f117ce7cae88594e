/*
 * Assigns each bound view field of RegisterActivity by looking up its id in a source view, which
 * defaults to the activity's decor view; Utils.findRequiredViewAsType fails if a view is missing
 * or has another type. unbind clears every field and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.sysara.auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.sysara.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // The quoted field name is what appears in the error raised when the view is absent or of the
    // wrong type.
    target.mViewEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mViewEmail'", EditText.class);
    target.mViewPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mViewPassword'", EditText.class);
    target.mViewPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.passwordConfirm, "field 'mViewPasswordConfirm'", EditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginButton'", LoginButton.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submitButton'", Button.class);
    target.agreementCheckbox = Utils.findRequiredViewAsType(source, R.id.agreementCheckbox, "field 'agreementCheckbox'", CheckBox.class);
    target.agreementText = Utils.findRequiredViewAsType(source, R.id.agreementText, "field 'agreementText'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewEmail = null;
    target.mViewPassword = null;
    target.mViewPasswordConfirm = null;
    target.loginButton = null;
    target.submitButton = null;
    target.agreementCheckbox = null;
    target.agreementText = null;
  }
}
