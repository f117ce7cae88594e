/*
 * Looks up the code_applied view in the given source view and assigns it to SubscribeActivity's
 * codeAppliedText field; unbind clears that field again.
 */
package com.sysara;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubscribeActivity_ViewBinding implements Unbinder {
  private SubscribeActivity target;

  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubscribeActivity_ViewBinding(SubscribeActivity target, View source) {
    this.target = target;

    target.codeAppliedText = Utils.findRequiredViewAsType(source, R.id.code_applied, "field 'codeAppliedText'", TextView.class);
  }

  @Override
  public void unbind() {
    SubscribeActivity target = this.target;
    // target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeAppliedText = null;
  }
}
