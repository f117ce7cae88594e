/*
 * Connects ProfileDetailFragment's thirteen annotated view fields to views in its inflated layout,
 * and later releases them. The constructor looks up each view by id and checks its type. unbind
 * clears the same fields and drops its reference to the fragment, so the fragment no longer points
 * at a destroyed view tree.
 */
package com.sysara.seeds_exchange.exchanges;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class ProfileDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which is how a second unbind is detected.
   */
  private ProfileDetailFragment target;

  /**
   * Reached through ButterKnife.bind(this, view) in onCreateView, with source as the root view
   * that was just inflated.
   */
  public ProfileDetailFragment_ViewBinding(ProfileDetailFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is missing from the layout or the view is not
    // of the given class; the quoted field name appears in that error.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editSurname = Utils.findRequiredViewAsType(source, R.id.edit_surname, "field 'editSurname'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
    target.editPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'editPhoneNumber'", EditText.class);
    target.editStreet = Utils.findRequiredViewAsType(source, R.id.edit_street, "field 'editStreet'", EditText.class);
    target.editCity = Utils.findRequiredViewAsType(source, R.id.edit_city, "field 'editCity'", EditText.class);
    target.editZipcode = Utils.findRequiredViewAsType(source, R.id.edit_zip_code, "field 'editZipcode'", EditText.class);
    target.editCountry = Utils.findRequiredViewAsType(source, R.id.edit_country, "field 'editCountry'", EditText.class);
    target.seedSaverSinceLabel = Utils.findRequiredViewAsType(source, R.id.seed_saver_since, "field 'seedSaverSinceLabel'", TextView.class);
    target.callUserButton = Utils.findRequiredViewAsType(source, R.id.seed_exchange_call_user, "field 'callUserButton'", Button.class);
    target.textUserButton = Utils.findRequiredViewAsType(source, R.id.seed_exchange_sms_user, "field 'textUserButton'", Button.class);
    target.emailUserButton = Utils.findRequiredViewAsType(source, R.id.seed_exchange_email_user, "field 'emailUserButton'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileDetailFragment target = this.target;
    // A second unbind throws rather than failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is nulled here; a new binding must clear its field in
    // the same way.
    target.profileImage = null;
    target.editName = null;
    target.editSurname = null;
    target.editEmail = null;
    target.editPhoneNumber = null;
    target.editStreet = null;
    target.editCity = null;
    target.editZipcode = null;
    target.editCountry = null;
    target.seedSaverSinceLabel = null;
    target.callUserButton = null;
    target.textUserButton = null;
    target.emailUserButton = null;
  }
}
