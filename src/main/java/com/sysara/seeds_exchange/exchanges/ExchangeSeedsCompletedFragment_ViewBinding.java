/*
 * Connects the fragment's annotated view fields to the inflated layout and later releases them.
 * The constructor looks up each view by its id in the given root view and assigns it to the
 * fragment's package-visible fields, failing with a message that names the field if a view is
 * missing or has the wrong type. unbind nulls the same fields so the fragment no longer holds the
 * views.
 */
package com.sysara.seeds_exchange.exchanges;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class ExchangeSeedsCompletedFragment_ViewBinding implements Unbinder {
  private ExchangeSeedsCompletedFragment target;

  public ExchangeSeedsCompletedFragment_ViewBinding(ExchangeSeedsCompletedFragment target,
      View source) {
    // The target is kept so unbind knows which fragment's fields to clear.
    this.target = target;

    target.completedLabel = Utils.findRequiredViewAsType(source, R.id.section_label_completed, "field 'completedLabel'", TextView.class);
    target.canceledLabel = Utils.findRequiredViewAsType(source, R.id.section_label_canceled, "field 'canceledLabel'", TextView.class);
    target.recycleCompleted = Utils.findRequiredViewAsType(source, R.id.recycle_list_completed, "field 'recycleCompleted'", RecyclerView.class);
    target.recycleCanceled = Utils.findRequiredViewAsType(source, R.id.recycle_list_canceled, "field 'recycleCanceled'", RecyclerView.class);
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'errorContainer'", LinearLayout.class);
    target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scroll_view_container, "field 'scrollViewContainer'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ExchangeSeedsCompletedFragment target = this.target;
    // Nulling the target on the first call makes a second unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.completedLabel = null;
    target.canceledLabel = null;
    target.recycleCompleted = null;
    target.recycleCanceled = null;
    target.loadingContainer = null;
    target.errorContainer = null;
    target.tryAgainButton = null;
    target.scrollViewContainer = null;
  }
}
