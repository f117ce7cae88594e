/*
 * Connects AddOfferFragment's view fields to the views of an inflated layout and later disconnects
 * them. The constructor looks up each view by id under the source view and stores it, cast to its
 * declared class, in the matching fragment field. unbind sets every one of those fields back to
 * null and can run only once per binding. A field added to the fragment needs both a lookup in the
 * constructor and a matching clear in unbind.
 */
package com.sysara.seeds_exchange.my_profile;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class AddOfferFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; it becomes null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  private AddOfferFragment target;

  /**
   * source must be the root of the fragment's inflated layout, since every id below is searched
   * for under it.
   */
  public AddOfferFragment_ViewBinding(AddOfferFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name is used only in that error message.
    target.editCommonName = Utils.findRequiredViewAsType(source, R.id.edit_common_name, "field 'editCommonName'", EditText.class);
    target.editVarietyName = Utils.findRequiredViewAsType(source, R.id.edit_variety_name, "field 'editVarietyName'", EditText.class);
    target.editDays = Utils.findRequiredViewAsType(source, R.id.edit_days, "field 'editDays'", EditText.class);
    target.editPercentage = Utils.findRequiredViewAsType(source, R.id.edit_percentage, "field 'editPercentage'", EditText.class);
    // The storage date is held in a TextView, not an EditText, so the class passed here must match
    // the field's declared type.
    target.editDateOfStorage = Utils.findRequiredViewAsType(source, R.id.edit_date_of_storage, "field 'editDateOfStorage'", TextView.class);
    target.editSeedSaveFrom = Utils.findRequiredViewAsType(source, R.id.edit_seed_save_from, "field 'editSeedSaveFrom'", EditText.class);
    target.editNotes = Utils.findRequiredViewAsType(source, R.id.edit_notes, "field 'editNotes'", EditText.class);
    target.imageSeed = Utils.findRequiredViewAsType(source, R.id.seed_image, "field 'imageSeed'", ImageView.class);
    target.imagePlant = Utils.findRequiredViewAsType(source, R.id.plant_image, "field 'imagePlant'", ImageView.class);
    target.imageEdiblePart = Utils.findRequiredViewAsType(source, R.id.edible_part_image, "field 'imageEdiblePart'", ImageView.class);
    target.infoCommonName = Utils.findRequiredViewAsType(source, R.id.info_common_name, "field 'infoCommonName'", FrameLayout.class);
    target.infoVarietyName = Utils.findRequiredViewAsType(source, R.id.info_variety_name, "field 'infoVarietyName'", FrameLayout.class);
    target.infoGermination = Utils.findRequiredViewAsType(source, R.id.info_germination, "field 'infoGermination'", FrameLayout.class);
    target.infoDifficulty = Utils.findRequiredViewAsType(source, R.id.info_difficulty, "field 'infoDifficulty'", FrameLayout.class);
    target.pickDateContainer = Utils.findRequiredViewAsType(source, R.id.pick_date_container, "field 'pickDateContainer'", FrameLayout.class);
    target.difficultyContainer = Utils.findRequiredViewAsType(source, R.id.difficulty_container, "field 'difficultyContainer'", LinearLayout.class);
    target.checkboxEasy = Utils.findRequiredViewAsType(source, R.id.checkbox_easy, "field 'checkboxEasy'", CheckBox.class);
    target.checkboxMedium = Utils.findRequiredViewAsType(source, R.id.checkbox_medium, "field 'checkboxMedium'", CheckBox.class);
    target.checkboxDifficult = Utils.findRequiredViewAsType(source, R.id.checkbox_difficult, "field 'checkboxDifficult'", CheckBox.class);
    // Cancel is a TextView while save is a Button, and each class argument follows its own field's
    // type.
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", TextView.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'saveButton'", Button.class);
    target.daysSuffix = Utils.findRequiredViewAsType(source, R.id.days_suffix, "field 'daysSuffix'", TextView.class);
    target.plantsSuffix = Utils.findRequiredViewAsType(source, R.id.plants_suffix, "field 'plantsSuffix'", TextView.class);
    target.checkboxGift = Utils.findRequiredViewAsType(source, R.id.checkbox_gift, "field 'checkboxGift'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // Read into a local first so the fields can still be cleared after this.target is set to null.
    AddOfferFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the destroyed view hierarchy be collected while the
    // fragment instance lives on.
    target.editCommonName = null;
    target.editVarietyName = null;
    target.editDays = null;
    target.editPercentage = null;
    target.editDateOfStorage = null;
    target.editSeedSaveFrom = null;
    target.editNotes = null;
    target.imageSeed = null;
    target.imagePlant = null;
    target.imageEdiblePart = null;
    target.infoCommonName = null;
    target.infoVarietyName = null;
    target.infoGermination = null;
    target.infoDifficulty = null;
    target.pickDateContainer = null;
    target.difficultyContainer = null;
    target.checkboxEasy = null;
    target.checkboxMedium = null;
    target.checkboxDifficult = null;
    target.cancelButton = null;
    target.saveButton = null;
    target.daysSuffix = null;
    target.plantsSuffix = null;
    target.checkboxGift = null;
  }
}
