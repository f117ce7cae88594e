/*
 * Generated ButterKnife binder that assigns each of RegistrationFragment's eleven annotated view
 * fields by id from the inflated layout. On unbind, it detaches from the fragment and sets those
 * fields back to null. ButterKnife.bind(this, view) in the fragment's onCreateView is what
 * constructs it.
 */
package com.sysara.seeds_exchange;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class RegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which uses it both as the owner of the fields and as the marker that
   * binding is still active.
   */
  private RegistrationFragment target;

  /**
   * findRequiredViewAsType fails when an id is missing from the layout or the view has a different
   * type, and its message names the field.
   */
  public RegistrationFragment_ViewBinding(RegistrationFragment target, View source) {
    this.target = target;

    target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editSurname = Utils.findRequiredViewAsType(source, R.id.edit_surname, "field 'editSurname'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'editEmail'", EditText.class);
    target.editPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'editPhoneNumber'", EditText.class);
    target.editStreet = Utils.findRequiredViewAsType(source, R.id.edit_street, "field 'editStreet'", EditText.class);
    target.editCity = Utils.findRequiredViewAsType(source, R.id.edit_city, "field 'editCity'", EditText.class);
    target.editZipcode = Utils.findRequiredViewAsType(source, R.id.edit_zip_code, "field 'editZipcode'", EditText.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'spinnerCountry'", Spinner.class);
    target.checkbox_terms_accept = Utils.findRequiredViewAsType(source, R.id.register_checkbox, "field 'checkbox_terms_accept'", CheckBox.class);
    target.laterButton = Utils.findRequiredViewAsType(source, R.id.later_button, "field 'laterButton'", TextView.class);
    target.buttonConfirm = Utils.findRequiredViewAsType(source, R.id.confirm_register_button, "field 'buttonConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    RegistrationFragment target = this.target;
    // A second unbind finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editName = null;
    target.editSurname = null;
    target.editEmail = null;
    target.editPhoneNumber = null;
    target.editStreet = null;
    target.editCity = null;
    target.editZipcode = null;
    target.spinnerCountry = null;
    target.checkbox_terms_accept = null;
    target.laterButton = null;
    target.buttonConfirm = null;
  }
}
