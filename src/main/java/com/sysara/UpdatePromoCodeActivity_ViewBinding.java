/*
 * Assigns enterBtn and promoCodeEditText of UpdatePromoCodeActivity from a view tree and clears
 * them on unbind. The one-argument constructor uses the window's decor view as that tree.
 */
package com.sysara;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpdatePromoCodeActivity_ViewBinding implements Unbinder {
    private UpdatePromoCodeActivity target;

    public UpdatePromoCodeActivity_ViewBinding(UpdatePromoCodeActivity target) {
        // The decor view is the root of the whole window, so views anywhere in the activity's
        // content are found.
        this(target, target.getWindow().getDecorView());
    }

    public UpdatePromoCodeActivity_ViewBinding(UpdatePromoCodeActivity target, View source) {
        this.target = target;

        // A missing id or a view of another type throws at bind time, with a message naming the
        // field.
        target.enterBtn = Utils.findRequiredViewAsType(source, R.id.enterBtn, "field 'enterBtn'", Button.class);
        target.promoCodeEditText = Utils.findRequiredViewAsType(source, R.id.promoCodeEditText, "field 'promoCodeEditText'", EditText.class);
    }

    @Override
    public void unbind() {
        UpdatePromoCodeActivity target = this.target;
        // Throws on a second unbind, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.enterBtn = null;
        target.promoCodeEditText = null;
    }
}
