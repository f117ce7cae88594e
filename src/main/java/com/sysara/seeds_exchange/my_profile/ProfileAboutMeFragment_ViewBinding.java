/*
 * Connects each view field of ProfileAboutMeFragment to the matching view in the inflated layout
 * by id, and clears those fields again on unbind. The constructor looks up every view and checks
 * its type, and unbind sets the same fields to null and can run only once.
 */
package com.sysara.seeds_exchange.my_profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class ProfileAboutMeFragment_ViewBinding implements Unbinder {
  private ProfileAboutMeFragment target;

  /**
   * Each lookup fails with an exception naming the quoted field if the id is missing from the
   * layout or the view has another type.
   */
  public ProfileAboutMeFragment_ViewBinding(ProfileAboutMeFragment target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editSurname = Utils.findRequiredViewAsType(source, R.id.edit_surname, "field 'editSurname'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
    target.editPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'editPhoneNumber'", EditText.class);
    target.editStreet = Utils.findRequiredViewAsType(source, R.id.edit_street, "field 'editStreet'", EditText.class);
    target.editCity = Utils.findRequiredViewAsType(source, R.id.edit_city, "field 'editCity'", EditText.class);
    target.editZipcode = Utils.findRequiredViewAsType(source, R.id.edit_zip_code, "field 'editZipcode'", EditText.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'spinnerCountry'", Spinner.class);
    target.seedSaverSinceLabel = Utils.findRequiredViewAsType(source, R.id.seed_saver_since, "field 'seedSaverSinceLabel'", TextView.class);
    target.buttonSaveChanges = Utils.findRequiredViewAsType(source, R.id.save_changes_button, "field 'buttonSaveChanges'", Button.class);
  }

  @Override
  public void unbind() {
    ProfileAboutMeFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so any later unbind call reaches the check above.
    this.target = null;

    target.profileImage = null;
    target.editName = null;
    target.editSurname = null;
    target.editEmail = null;
    target.editPhoneNumber = null;
    target.editStreet = null;
    target.editCity = null;
    target.editZipcode = null;
    target.spinnerCountry = null;
    target.seedSaverSinceLabel = null;
    target.buttonSaveChanges = null;
  }
}
