/*
 * Binds BiodynamicsFragment's chores panel to the view with id biodynamics_list_of_chores under
 * the given root, and clears it on unbind. A missing or mistyped view raises an error naming the
 * field, and a second unbind throws.
 */
package com.sysara.biodynamics;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class BiodynamicsFragment_ViewBinding implements Unbinder {
    private BiodynamicsFragment target;

    /**
     * The root is the fragment's inflated view, handed over from ButterKnife.bind in onCreateView.
     */
    public BiodynamicsFragment_ViewBinding(BiodynamicsFragment target, View source) {
        this.target = target;

        target.choresList = Utils.findRequiredViewAsType(source, R.id.biodynamics_list_of_chores, "field 'choresList'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        BiodynamicsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.choresList = null;
    }
}
