/*
 * Binds the purchase fragment's buy button to its R.id.button_buy view when ButterKnife.bind runs,
 * and clears it on unbind; a second unbind throws.
 */
package com.sysara.aiquery;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class AiQueryPurchaseFragment_ViewBinding implements Unbinder {
    private AiQueryPurchaseFragment target;

    @UiThread
    public AiQueryPurchaseFragment_ViewBinding(AiQueryPurchaseFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id or if that view is not a Button.
        target.btnBuy = Utils.findRequiredViewAsType(source, R.id.button_buy, "field 'btnBuy'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AiQueryPurchaseFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBuy = null;
    }
}
