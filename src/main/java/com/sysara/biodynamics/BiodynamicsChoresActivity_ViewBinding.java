/*
 * Connects BiodynamicsChoresActivity's toolbar field to the view with id toolbar, and clears it on
 * unbind. The lookup fails with an error naming the field if the view is missing or is not a
 * Toolbar, and a second unbind throws.
 */
package com.sysara.biodynamics;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class BiodynamicsChoresActivity_ViewBinding implements Unbinder {
    private BiodynamicsChoresActivity target;

    /**
     * Searches the whole window, so it only works after the activity's content view is set.
     */
    public BiodynamicsChoresActivity_ViewBinding(BiodynamicsChoresActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BiodynamicsChoresActivity_ViewBinding(BiodynamicsChoresActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        BiodynamicsChoresActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
