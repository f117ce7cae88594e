/*
 * Binds the fragment's annotated view fields to views in the inflated layout and clears them
 * again. The constructor looks up each id in source and assigns the view to the matching field of
 * target, and ButterKnife fails when a view is missing or has another type. unbind nulls every
 * field and the stored target, so a second call to unbind throws.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class BrowseSeedsFragment_ViewBinding implements Unbinder {
  private BrowseSeedsFragment target;

  public BrowseSeedsFragment_ViewBinding(BrowseSeedsFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error message when the lookup fails.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'errorContainer'", LinearLayout.class);
    target.emptyContainer = Utils.findRequiredViewAsType(source, R.id.empty_container, "field 'emptyContainer'", LinearLayout.class);
    target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    target.recyclerContainer = Utils.findRequiredViewAsType(source, R.id.recycler_container, "field 'recyclerContainer'", LinearLayout.class);
    target.sortingContainer = Utils.findRequiredViewAsType(source, R.id.sorting_container, "field 'sortingContainer'", LinearLayout.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.controls, "field 'controls'", LinearLayout.class);
    target.giftButton = Utils.findRequiredViewAsType(source, R.id.gift_button, "field 'giftButton'", Button.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", Button.class);
  }

  @Override
  public void unbind() {
    BrowseSeedsFragment target = this.target;
    // The null check makes unbind a one-time call; target is cleared before the fields, so any
    // later call throws at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the fragment from holding the old view hierarchy after its
    // view is gone.
    target.recyclerView = null;
    target.loadingContainer = null;
    target.errorContainer = null;
    target.emptyContainer = null;
    target.tryAgainButton = null;
    target.recyclerContainer = null;
    target.sortingContainer = null;
    target.controls = null;
    target.giftButton = null;
    target.backButton = null;
  }
}
