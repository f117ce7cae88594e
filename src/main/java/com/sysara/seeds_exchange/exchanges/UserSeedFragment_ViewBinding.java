/*
 * Binds UserSeedFragment's two buttons on top of the views bound by SeedFragment_ViewBinding. The
 * superclass constructor runs first. unbind clears this class's two fields, then hands over to
 * super.unbind, and throws if it is called a second time.
 */
package com.sysara.seeds_exchange.exchanges;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.sysara.R;
import com.sysara.seeds_exchange.browse_diversity.SeedFragment_ViewBinding;

public class UserSeedFragment_ViewBinding extends SeedFragment_ViewBinding {
  private UserSeedFragment target;

  public UserSeedFragment_ViewBinding(UserSeedFragment target, View source) {
    // The superclass binds the inherited fields from the same source before the fields below are
    // set.
    super(target, source);

    this.target = target;

    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", TextView.class);
    target.selectButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'selectButton'", Button.class);
  }

  @Override
  public void unbind() {
    UserSeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButton = null;
    target.selectButton = null;

    // Called last, so the inherited views are released only after this class has cleared its own.
    super.unbind();
  }
}
