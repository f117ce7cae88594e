/*
 * Wires the three action buttons of SingleSeedFragment to their views by id and clears them again
 * on unbind. The base class binding handles the inherited fields before and after these steps.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.sysara.R;

public class SingleSeedFragment_ViewBinding extends SeedFragment_ViewBinding {
  private SingleSeedFragment target;

  public SingleSeedFragment_ViewBinding(SingleSeedFragment target, View source) {
    // Base fields are bound first. findRequiredViewAsType throws if a view is missing or of the
    // wrong type.
    super(target, source);

    this.target = target;

    target.requestGiftButton = Utils.findRequiredViewAsType(source, R.id.request_gift_button, "field 'requestGiftButton'", TextView.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", TextView.class);
    // The exchange button is bound to the view with id save_button.
    target.requestExchangeButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'requestExchangeButton'", Button.class);
  }

  @Override
  public void unbind() {
    SingleSeedFragment target = this.target;
    // A second unbind call throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestGiftButton = null;
    target.cancelButton = null;
    target.requestExchangeButton = null;

    super.unbind();
  }
}
