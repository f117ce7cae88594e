/*
 * Binds the thirty-four view fields of SingleExchangeFragment to views in its inflated layout and
 * clears them again on unbind. Each field is set to the view with the matching id, cast to the
 * declared class. Binding fails as soon as any single id is missing or has the wrong type, so the
 * layout and this class must change together. unbind nulls the fragment reference first and then
 * every field, and throws if the bindings were already cleared.
 */
package com.sysara.seeds_exchange.exchanges;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class SingleExchangeFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment's fields; set to null on the first unbind.
   */
  private SingleExchangeFragment target;

  /**
   * Runs all lookups in one pass over source, so every view is found under the root that was
   * passed in.
   */
  public SingleExchangeFragment_ViewBinding(SingleExchangeFragment target, View source) {
    this.target = target;

    // Loading and error containers, the retry button and the scroll view are bound first; each
    // must exist in the layout even if the fragment hides it.
    target.loadingContainer = Utils.findRequiredViewAsType(source, R.id.loading_container, "field 'loadingContainer'", LinearLayout.class);
    target.errorContainer = Utils.findRequiredViewAsType(source, R.id.error_container, "field 'errorContainer'", LinearLayout.class);
    target.tryAgainButton = Utils.findRequiredViewAsType(source, R.id.try_again_button, "field 'tryAgainButton'", Button.class);
    target.scrollViewContainer = Utils.findRequiredViewAsType(source, R.id.scroll_view_container, "field 'scrollViewContainer'", ScrollView.class);
    // Receiving and giving containers, their labels and the "exchanging with" label are looked up
    // as separate ids, so each side of the exchange is a distinct view.
    target.receivingContainer = Utils.findRequiredViewAsType(source, R.id.receiving_container, "field 'receivingContainer'", LinearLayout.class);
    target.givingContainer = Utils.findRequiredViewAsType(source, R.id.giving_container, "field 'givingContainer'", LinearLayout.class);
    target.receivingLabel = Utils.findRequiredViewAsType(source, R.id.receiving_label, "field 'receivingLabel'", TextView.class);
    target.givingLabel = Utils.findRequiredViewAsType(source, R.id.giving_label, "field 'givingLabel'", TextView.class);
    target.exchangingWithLabel = Utils.findRequiredViewAsType(source, R.id.exchanging_with_label, "field 'exchangingWithLabel'", TextView.class);
    // Both seed images are ImageViews; a different view class under these ids makes the cast fail.
    target.receivingImage = Utils.findRequiredViewAsType(source, R.id.seed_image_receive, "field 'receivingImage'", ImageView.class);
    target.givingImage = Utils.findRequiredViewAsType(source, R.id.seed_image_giving, "field 'givingImage'", ImageView.class);
    // The profile_image id also appears in the ProfileDetailFragment binding, which is harmless
    // because lookups only search within this fragment's own source view.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.profileContainer = Utils.findRequiredViewAsType(source, R.id.profile_container, "field 'profileContainer'", LinearLayout.class);
    // Last-change label, bound as a TextView.
    target.lastChangeLabel = Utils.findRequiredViewAsType(source, R.id.last_change, "field 'lastChangeLabel'", TextView.class);
    // Sent and incoming request sections are both LinearLayouts with separate ids.
    target.sentRequestSection = Utils.findRequiredViewAsType(source, R.id.sent_request, "field 'sentRequestSection'", LinearLayout.class);
    target.incomingRequestSection = Utils.findRequiredViewAsType(source, R.id.incoming_request, "field 'incomingRequestSection'", LinearLayout.class);
    // The declined section and its two text views, along with the view button, are bound together.
    target.exchangeDeclinedSection = Utils.findRequiredViewAsType(source, R.id.exchange_declined, "field 'exchangeDeclinedSection'", LinearLayout.class);
    target.exchangeDeclinedText1 = Utils.findRequiredViewAsType(source, R.id.exchange_declined_text_1, "field 'exchangeDeclinedText1'", TextView.class);
    target.exchangeDeclinedText2 = Utils.findRequiredViewAsType(source, R.id.exchange_declined_text_2, "field 'exchangeDeclinedText2'", TextView.class);
    target.viewButton = Utils.findRequiredViewAsType(source, R.id.view_button, "field 'viewButton'", Button.class);
    // The finished section and its button.
    target.exchangeFinishedSection = Utils.findRequiredViewAsType(source, R.id.exchange_finished, "field 'exchangeFinishedSection'", LinearLayout.class);
    target.finishedButton = Utils.findRequiredViewAsType(source, R.id.finished_button, "field 'finishedButton'", Button.class);
    // Canceled section and rating section; each id must be present in the layout.
    target.exchangeCanceledSection = Utils.findRequiredViewAsType(source, R.id.exchange_canceled, "field 'exchangeCanceledSection'", LinearLayout.class);
    target.rateExchangeSection = Utils.findRequiredViewAsType(source, R.id.rate_exchange, "field 'rateExchangeSection'", LinearLayout.class);
    // The two RatingBars and the seed-rating container are separate ids, so the seed rating can be
    // shown or hidden apart from the user rating.
    target.ratingUser = Utils.findRequiredViewAsType(source, R.id.rating_user, "field 'ratingUser'", RatingBar.class);
    target.ratingSeed = Utils.findRequiredViewAsType(source, R.id.rating_seed, "field 'ratingSeed'", RatingBar.class);
    target.ratingSeedContainer = Utils.findRequiredViewAsType(source, R.id.rating_seed_container, "field 'ratingSeedContainer'", LinearLayout.class);
    // The view must be an AppCompatCheckBox, or a subclass of it, for this cast to succeed.
    target.noexchangeCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox_noexchange, "field 'noexchangeCheckbox'", AppCompatCheckBox.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", Button.class);
    // Decline/accept section with its two buttons, then the cancel section and its button;
    // R.id.cancel and R.id.cancel_button are different ids.
    target.declineAcceptSection = Utils.findRequiredViewAsType(source, R.id.decline_accept, "field 'declineAcceptSection'", LinearLayout.class);
    target.declineButton = Utils.findRequiredViewAsType(source, R.id.decline_button, "field 'declineButton'", Button.class);
    target.acceptButton = Utils.findRequiredViewAsType(source, R.id.accept_button, "field 'acceptButton'", Button.class);
    target.cancelSection = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancelSection'", LinearLayout.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
  }

  /**
   * Releases all view references so the fragment no longer holds its views once they are
   * destroyed.
   */
  @Override
  public void unbind() {
    SingleExchangeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second call fails at the check above.
    this.target = null;

    // The fields are nulled in the same order the constructor bound them; a new field needs an
    // entry in both places.
    target.loadingContainer = null;
    target.errorContainer = null;
    target.tryAgainButton = null;
    target.scrollViewContainer = null;
    target.receivingContainer = null;
    target.givingContainer = null;
    target.receivingLabel = null;
    target.givingLabel = null;
    target.exchangingWithLabel = null;
    target.receivingImage = null;
    target.givingImage = null;
    target.profileImage = null;
    target.profileContainer = null;
    target.lastChangeLabel = null;
    target.sentRequestSection = null;
    target.incomingRequestSection = null;
    target.exchangeDeclinedSection = null;
    target.exchangeDeclinedText1 = null;
    target.exchangeDeclinedText2 = null;
    target.viewButton = null;
    target.exchangeFinishedSection = null;
    target.finishedButton = null;
    target.exchangeCanceledSection = null;
    target.rateExchangeSection = null;
    target.ratingUser = null;
    target.ratingSeed = null;
    target.ratingSeedContainer = null;
    target.noexchangeCheckbox = null;
    target.closeButton = null;
    target.declineAcceptSection = null;
    target.declineButton = null;
    target.acceptButton = null;
    target.cancelSection = null;
    target.cancelButton = null;
  }
}
