/*
 * Looks up each view the fragment needs in the inflated layout by id, stores it in the fragment's
 * matching field, and nulls those fields again when unbound.
 */
package com.sysara.seeds_exchange.my_profile;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sysara.R;

public class ProfileMyOfferFragment_ViewBinding implements Unbinder {
    private ProfileMyOfferFragment target;

    public ProfileMyOfferFragment_ViewBinding(ProfileMyOfferFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is not in the layout or the view is not of the
        // requested class, naming the field in the message.
        target.addSeedButton = Utils.findRequiredViewAsType(source, R.id.add_seed_button, "field 'addSeedButton'", FloatingActionButton.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);

        target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
        target.errorContainer = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'errorContainer'", LinearLayout.class);
        target.emptyContainer = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'emptyContainer'", LinearLayout.class);
        target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    }

    @Override
    public void unbind() {
        ProfileMyOfferFragment target = this.target;
        // A second unbind call fails here because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference before nulling the fields makes any later unbind call fail fast.
        this.target = null;

        target.addSeedButton = null;
        target.recyclerView = null;

        target.loadingContainer = null;
        target.errorContainer = null;
        target.emptyContainer = null;
        target.tryAgainButton = null;
    }
}
