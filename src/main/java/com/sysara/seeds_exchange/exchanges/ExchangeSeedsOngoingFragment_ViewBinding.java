/*
 * Connects the fragment's annotated fields to views in the inflated layout and later releases
 * them. The constructor looks up each id in the source view, checks that it is of the expected
 * widget class and assigns it to the matching field. ButterKnife's findRequiredViewAsType throws,
 * quoting the field name, when a view is missing or of another type. unbind sets the same sixteen
 * fields to null and forgets the target, so it can run only once per binding.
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

public class ExchangeSeedsOngoingFragment_ViewBinding implements Unbinder {
    /**
     * Held from construction until unbind and null afterwards, which is how a second unbind is
     * detected.
     */
    private ExchangeSeedsOngoingFragment target;

    public ExchangeSeedsOngoingFragment_ViewBinding(ExchangeSeedsOngoingFragment target, View source) {
        this.target = target;

        // Each description string only appears in the exception message, raised when the id is
        // absent from the layout or the view has another type.
        target.inRequestedLabel = Utils.findRequiredViewAsType(source, R.id.section_label_in_requested, "field 'inRequestedLabel'", TextView.class);
        target.outRequestedLabel = Utils.findRequiredViewAsType(source, R.id.section_label_out_requested, "field 'outRequestedLabel'", TextView.class);
        target.acceptedLabel = Utils.findRequiredViewAsType(source, R.id.section_label_accepted, "field 'acceptedLabel'", TextView.class);
        target.declinedLabel = Utils.findRequiredViewAsType(source, R.id.section_label_declined, "field 'declinedLabel'", TextView.class);
        target.recycleInRequested = Utils.findRequiredViewAsType(source, R.id.recycle_list_in_requested, "field 'recycleInRequested'", RecyclerView.class);
        target.recycleOutRequested = Utils.findRequiredViewAsType(source, R.id.recycle_list_out_requested, "field 'recycleOutRequested'", RecyclerView.class);
        target.recycleAccepted = Utils.findRequiredViewAsType(source, R.id.recycle_list_accepted, "field 'recycleAccepted'", RecyclerView.class);
        target.recycleDeclined = Utils.findRequiredViewAsType(source, R.id.recycle_list_declined, "field 'recycleDeclined'", RecyclerView.class);
        target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
        target.errorContainer = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'errorContainer'", LinearLayout.class);
        target.inRequestedRecyclerContainer = Utils.findRequiredViewAsType(source, R.id.in_requested_seeds_container, "field 'inRequestedRecyclerContainer'", LinearLayout.class);
        target.outRequestedRecyclerContainer = Utils.findRequiredViewAsType(source, R.id.out_requested_seeds_container, "field 'outRequestedRecyclerContainer'", LinearLayout.class);
        target.acceptedRecyclerContainer = Utils.findRequiredViewAsType(source, R.id.accepted_seeds_container, "field 'acceptedRecyclerContainer'", LinearLayout.class);
        target.declinedRecyclerContainer = Utils.findRequiredViewAsType(source, R.id.declined_seeds_container, "field 'declinedRecyclerContainer'", LinearLayout.class);
        target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
        target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scroll_view_container, "field 'scrollViewContainer'", ScrollView.class);
    }

    @Override
    public void unbind() {
        ExchangeSeedsOngoingFragment target = this.target;
        // A second call throws rather than nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so the fragment keeps no references
        // to views of the released layout.
        target.inRequestedLabel = null;
        target.outRequestedLabel = null;
        target.acceptedLabel = null;
        target.declinedLabel = null;
        target.recycleInRequested = null;
        target.recycleOutRequested = null;
        target.recycleAccepted = null;
        target.recycleDeclined = null;
        target.loadingContainer = null;
        target.errorContainer = null;
        target.inRequestedRecyclerContainer = null;
        target.outRequestedRecyclerContainer = null;
        target.acceptedRecyclerContainer = null;
        target.declinedRecyclerContainer = null;
        target.tryAgainButton = null;
        target.scrollViewContainer = null;
    }
}
