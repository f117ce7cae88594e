/*
 * Connects SeedFragment's annotated fields to views in an inflated layout and later releases them.
 * The constructor looks up each id in the given root view and assigns the result, cast to the
 * declared widget type, to the matching field. unbind then nulls every one of those fields so the
 * fragment stops holding the views. The ids and types here must stay in step with the @BindView
 * annotations in SeedFragment, or lookups fail at bind time.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class SeedFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; set to null by unbind, which marks this binding as released.
   */
  private SeedFragment target;

  /**
   * Runs every lookup before returning, so SeedFragment can use any bound field right after
   * binding. Utils.findRequiredViewAsType throws when an id is absent from source or the view has
   * a different type, and the quoted field text names the field in that error.
   */
  public SeedFragment_ViewBinding(SeedFragment target, View source) {
    this.target = target;

    target.editCommonName = Utils.findRequiredViewAsType(source, R.id.edit_common_name, "field 'editCommonName'", TextView.class);
    target.editVarietyName = Utils.findRequiredViewAsType(source, R.id.edit_variety_name, "field 'editVarietyName'", TextView.class);
    target.editDays = Utils.findRequiredViewAsType(source, R.id.edit_days, "field 'editDays'", TextView.class);
    target.editPercentage = Utils.findRequiredViewAsType(source, R.id.edit_percentage, "field 'editPercentage'", TextView.class);
    target.editDateOfStorage = Utils.findRequiredViewAsType(source, R.id.edit_date_of_storage, "field 'editDateOfStorage'", TextView.class);
    target.editSeedSaveFrom = Utils.findRequiredViewAsType(source, R.id.edit_seed_save_from, "field 'editSeedSaveFrom'", TextView.class);
    target.editNotes = Utils.findRequiredViewAsType(source, R.id.edit_notes, "field 'editNotes'", TextView.class);
    target.imageSeed = Utils.findRequiredViewAsType(source, R.id.seed_image, "field 'imageSeed'", ImageView.class);
    target.imagePlant = Utils.findRequiredViewAsType(source, R.id.plant_image, "field 'imagePlant'", ImageView.class);
    target.imageEdiblePart = Utils.findRequiredViewAsType(source, R.id.edible_part_image, "field 'imageEdiblePart'", ImageView.class);
    target.imageSeedContainer = Utils.findRequiredViewAsType(source, R.id.image_seed_container, "field 'imageSeedContainer'", LinearLayout.class);
    target.imagePlantContainer = Utils.findRequiredViewAsType(source, R.id.image_plant_container, "field 'imagePlantContainer'", LinearLayout.class);
    target.imageEdiblePartContainer = Utils.findRequiredViewAsType(source, R.id.image_edible_part_container, "field 'imageEdiblePartContainer'", LinearLayout.class);
    target.germinationContainer = Utils.findRequiredViewAsType(source, R.id.germination_container, "field 'germinationContainer'", LinearLayout.class);
    target.notesContainer = Utils.findRequiredViewAsType(source, R.id.notes_container, "field 'notesContainer'", LinearLayout.class);
    target.giftContainer = Utils.findRequiredViewAsType(source, R.id.gift_container, "field 'giftContainer'", LinearLayout.class);
    target.pickDateContainer = Utils.findRequiredViewAsType(source, R.id.pick_date_container, "field 'pickDateContainer'", FrameLayout.class);
    target.editDifficulty = Utils.findRequiredViewAsType(source, R.id.edit_difficulty, "field 'editDifficulty'", TextView.class);
    target.imagesContainer = Utils.findRequiredViewAsType(source, R.id.images_container, "field 'imagesContainer'", LinearLayout.class);
    target.infoCommonName = Utils.findRequiredViewAsType(source, R.id.info_common_name, "field 'infoCommonName'", FrameLayout.class);
    target.infoVarietyName = Utils.findRequiredViewAsType(source, R.id.info_variety_name, "field 'infoVarietyName'", FrameLayout.class);
    target.infoGermination = Utils.findRequiredViewAsType(source, R.id.info_germination, "field 'infoGermination'", FrameLayout.class);
    target.infoDifficulty = Utils.findRequiredViewAsType(source, R.id.info_difficulty, "field 'infoDifficulty'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local so it can be cleared before the views are released; a second
    // unbind finds it null and throws rather than clearing twice.
    SeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is nulled here; adding a binding means adding it in
    // both places.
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
    target.imageSeedContainer = null;
    target.imagePlantContainer = null;
    target.imageEdiblePartContainer = null;
    target.germinationContainer = null;
    target.notesContainer = null;
    target.giftContainer = null;
    target.pickDateContainer = null;
    target.editDifficulty = null;
    target.imagesContainer = null;
    target.infoCommonName = null;
    target.infoVarietyName = null;
    target.infoGermination = null;
    target.infoDifficulty = null;
  }
}
