/*
 * Links the purchase fragment's buy button field to the view with the button_buy id, and sets it
 * back to null on unbind; a second unbind throws.
 */
package com.sysara.diseasesanalysis;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class PestsDiseasesAnalysisPurchaseFragment_ViewBinding implements Unbinder {
  private PestsDiseasesAnalysisPurchaseFragment target;

  @UiThread
  public PestsDiseasesAnalysisPurchaseFragment_ViewBinding(
      PestsDiseasesAnalysisPurchaseFragment target, View source) {
    this.target = target;

    // Throws if no view with this id exists or if the view is not a Button.
    target.btnBuy = Utils.findRequiredViewAsType(source, R.id.button_buy, "field 'btnBuy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PestsDiseasesAnalysisPurchaseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBuy = null;
  }
}
