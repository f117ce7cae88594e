/*
 * Assigns the share and rate views of SupportUsFragment from a root view and clears them again on
 * unbind.
 */
package com.sysara;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SupportUsFragment_ViewBinding implements Unbinder {
    private SupportUsFragment target;

    public SupportUsFragment_ViewBinding(SupportUsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
        // another type, so the field is never left null.
        target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_placeholder, "field 'shareButton'", RelativeLayout.class);
        target.rateButton = Utils.findRequiredViewAsType(source, R.id.rate_placeholder, "field 'rateButton'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SupportUsFragment target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.shareButton = null;
        target.rateButton = null;
    }
}
