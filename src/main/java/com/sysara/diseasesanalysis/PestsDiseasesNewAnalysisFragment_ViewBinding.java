/*
 * Binds a fragment's view fields to the views of an inflated layout, then releases them again. The
 * constructor looks up each id under the given root view, checks it against the expected widget
 * class and stores it in the matching field of the target fragment, so that after construction
 * every listed field is non-null. The fragment must not read these fields before the constructor
 * has run. unbind may be called only once; it drops the stored target and sets every field the
 * constructor filled back to null.
 */
package com.sysara.diseasesanalysis;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class PestsDiseasesNewAnalysisFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled; the constructor sets it, and unbind sets it to null, which
     * also marks the binding as used up.
     */
    private PestsDiseasesNewAnalysisFragment target;

    /**
     * Each lookup goes through Utils.findRequiredViewAsType, which throws an exception naming the
     * quoted field if the id is absent under view or the view found is not of the given class, so
     * a layout missing any one of these ids stops binding at that line and leaves later fields
     * unassigned.
     */
    public PestsDiseasesNewAnalysisFragment_ViewBinding(PestsDiseasesNewAnalysisFragment target, View view) {
        // Kept so that unbind can reach the same fragment later.
        this.target = target;

        // The order of lookups only decides which missing or mistyped id is reported first, since
        // the first failure ends the constructor.
        target.mIntroLayout = Utils.findRequiredViewAsType(view, R.id.intro_layout, "field 'mIntroLayout'", ScrollView.class);
        target.mStartButton = Utils.findRequiredViewAsType(view, R.id.start_button, "field 'mStartButton'", Button.class);
        target.mLimitLayout = Utils.findRequiredViewAsType(view, R.id.limit_layout, "field 'mLimitLayout'", ScrollView.class);
        // Ten plain TextViews; a view with one of these ids that is not a TextView or a subclass
        // of it fails the cast check.
        target.mDiscoverText = Utils.findRequiredViewAsType(view, R.id.discover_text, "field 'mDiscoverText'", TextView.class);
        target.mWelcomeText = Utils.findRequiredViewAsType(view, R.id.welcome_text, "field 'mWelcomeText'", TextView.class);
        target.mOption1Text = Utils.findRequiredViewAsType(view, R.id.option1_text, "field 'mOption1Text'", TextView.class);
        target.mOption2Text = Utils.findRequiredViewAsType(view, R.id.option2_text, "field 'mOption2Text'", TextView.class);
        target.mChooseText = Utils.findRequiredViewAsType(view, R.id.choose_text, "field 'mChooseText'", TextView.class);
        target.mRememberHealthyText = Utils.findRequiredViewAsType(view, R.id.remember_healthy_text, "field 'mRememberHealthyText'", TextView.class);
        target.mLimitText = Utils.findRequiredViewAsType(view, R.id.limit_text, "field 'mLimitText'", TextView.class);
        target.mCongratsText = Utils.findRequiredViewAsType(view, R.id.congrats_text, "field 'mCongratsText'", TextView.class);
        target.mIntroducingText = Utils.findRequiredViewAsType(view, R.id.introducing_text, "field 'mIntroducingText'", TextView.class);
        target.mLevelUpText = Utils.findRequiredViewAsType(view, R.id.level_up_text, "field 'mLevelUpText'", TextView.class);
        // Purchase-related buttons, bound with the same required check as every other field.
        target.mBuyButton = Utils.findRequiredViewAsType(view, R.id.buy_button, "field 'mBuyButton'", Button.class);
        target.mGoProButton = Utils.findRequiredViewAsType(view, R.id.gopro_button, "field 'mGoProButton'", Button.class);
        // Bound as ListView, so the layout must use that class or a subclass for
        // vegetable_list_alphabetical.
        target.mVegetableListAlphabetical = Utils.findRequiredViewAsType(view, R.id.vegetable_list_alphabetical, "field 'mVegetableListAlphabetical'", ListView.class);
        // The vegetable and custom-plant steps are LinearLayouts, while the parts, images, garden,
        // problem and success steps are ScrollViews, so changing a step's root class in the layout
        // means changing both the class given here and the field's type.
        target.mVegetableSelectLayout = Utils.findRequiredViewAsType(view, R.id.vegetable_select_layout, "field 'mVegetableSelectLayout'", LinearLayout.class);
        target.mCustomPlantLayout = Utils.findRequiredViewAsType(view, R.id.custom_plant_layout, "field 'mCustomPlantLayout'", LinearLayout.class);
        target.mPartsSelectLayout = Utils.findRequiredViewAsType(view, R.id.parts_select_layout, "field 'mPartsSelectLayout'", ScrollView.class);
        target.mImagesSelectLayout = Utils.findRequiredViewAsType(view, R.id.images_select_layout, "field 'mImagesSelectLayout'", ScrollView.class);
        target.mGardenDetailsLayout = Utils.findRequiredViewAsType(view, R.id.garden_details_layout, "field 'mGardenDetailsLayout'", ScrollView.class);
        target.mProblemDetailsLayout = Utils.findRequiredViewAsType(view, R.id.problem_details_layout, "field 'mProblemDetailsLayout'", ScrollView.class);
        target.mSuccessLayout = Utils.findRequiredViewAsType(view, R.id.success_layout, "field 'mSuccessLayout'", ScrollView.class);
        // Six plant-part tiles are RelativeLayouts, not buttons; the fruits field reads the id
        // parts_fruit in the singular, so renaming either side must keep the two paired.
        target.mPartsRoots = Utils.findRequiredViewAsType(view, R.id.parts_roots, "field 'mPartsRoots'", RelativeLayout.class);
        target.mPartsLeavesTop = Utils.findRequiredViewAsType(view, R.id.parts_leaves_top, "field 'mPartsLeavesTop'", RelativeLayout.class);
        target.mPartsLeavesBottom = Utils.findRequiredViewAsType(view, R.id.parts_leaves_bottom, "field 'mPartsLeavesBottom'", RelativeLayout.class);
        target.mPartsStems = Utils.findRequiredViewAsType(view, R.id.parts_stems, "field 'mPartsStems'", RelativeLayout.class);
        target.mPartsFlowers = Utils.findRequiredViewAsType(view, R.id.parts_flowers, "field 'mPartsFlowers'", RelativeLayout.class);
        target.mPartsFruits = Utils.findRequiredViewAsType(view, R.id.parts_fruit, "field 'mPartsFruits'", RelativeLayout.class);
        // Each step gets a back button plus a continue or send button, all bound as Button.
        target.mPartsBack = Utils.findRequiredViewAsType(view, R.id.parts_select_back, "field 'mPartsBack'", Button.class);
        target.mPartsContinue = Utils.findRequiredViewAsType(view, R.id.parts_select_continue, "field 'mPartsContinue'", Button.class);
        // The images step binds only its table container, not the individual cells inside it.
        target.mImagesTable = Utils.findRequiredViewAsType(view, R.id.images_select_table, "field 'mImagesTable'", TableLayout.class);
        target.mImagesBack = Utils.findRequiredViewAsType(view, R.id.images_select_back, "field 'mImagesBack'", Button.class);
        target.mImagesContinue = Utils.findRequiredViewAsType(view, R.id.images_select_continue, "field 'mImagesContinue'", Button.class);
        target.mGardenBack = Utils.findRequiredViewAsType(view, R.id.garden_details_back, "field 'mGardenBack'", Button.class);
        target.mGardenContinue = Utils.findRequiredViewAsType(view, R.id.garden_details_continue, "field 'mGardenContinue'", Button.class);
        target.mProblemDetailsBack = Utils.findRequiredViewAsType(view, R.id.problem_details_back, "field 'mProblemDetailsBack'", Button.class);
        target.mProblemSend = Utils.findRequiredViewAsType(view, R.id.problem_details_send, "field 'mProblemSend'", Button.class);
        // The garden name text and its switch button share the garden step's layout ids.
        target.mSelectedGarden = Utils.findRequiredViewAsType(view, R.id.selected_garden, "field 'mSelectedGarden'", TextView.class);
        target.mSwitchGardenButton = Utils.findRequiredViewAsType(view, R.id.switch_garden, "field 'mSwitchGardenButton'", Button.class);
        // Six weather tiles, one for each constant name in Weathers, are bound as RelativeLayouts
        // like the part tiles.
        target.mWeatherHot = Utils.findRequiredViewAsType(view, R.id.weather_hot, "field 'mWeatherHot'", RelativeLayout.class);
        target.mWeatherCold = Utils.findRequiredViewAsType(view, R.id.weather_cold, "field 'mWeatherCold'", RelativeLayout.class);
        target.mWeatherDry = Utils.findRequiredViewAsType(view, R.id.weather_dry, "field 'mWeatherDry'", RelativeLayout.class);
        target.mWeatherRainy = Utils.findRequiredViewAsType(view, R.id.weather_rainy, "field 'mWeatherRainy'", RelativeLayout.class);
        target.mWeatherWindy = Utils.findRequiredViewAsType(view, R.id.weather_windy, "field 'mWeatherWindy'", RelativeLayout.class);
        target.mWeatherChanging = Utils.findRequiredViewAsType(view, R.id.weather_changing, "field 'mWeatherChanging'", RelativeLayout.class);
        // Free-text inputs are EditTexts: two belong to the problem step and one to the custom
        // plant name.
        target.mProblemDescription = Utils.findRequiredViewAsType(view, R.id.problem_description, "field 'mProblemDescription'", EditText.class);
        target.mProblemActions = Utils.findRequiredViewAsType(view, R.id.problem_actions, "field 'mProblemActions'", EditText.class);
        target.mCustomPlantName = Utils.findRequiredViewAsType(view, R.id.custom_plant_name, "field 'mCustomPlantName'", EditText.class);
        target.mCustomPlantBack = Utils.findRequiredViewAsType(view, R.id.custom_plant_back, "field 'mCustomPlantBack'", Button.class);
        target.mCustomPlantContinue = Utils.findRequiredViewAsType(view, R.id.custom_plant_continue, "field 'mCustomPlantContinue'", Button.class);
        // The last two buttons are looked up from the same root view as all the others.
        target.mNewQuestionButton = Utils.findRequiredViewAsType(view, R.id.new_question_button, "field 'mNewQuestionButton'", Button.class);
        target.mHistoryButton = Utils.findRequiredViewAsType(view, R.id.history_button, "field 'mHistoryButton'", Button.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local first, so the field can be cleared before the views are,
        // and a second call finds it null.
        PestsDiseasesNewAnalysisFragment target = this.target;
        // A repeated call throws IllegalStateException instead of doing nothing, so each binding
        // is released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that this object no longer holds the fragment, while the
        // local variable still reaches it below.
        this.target = null;

        // Every field assigned in the constructor is reset here; a binding added above without a
        // matching null here would keep that view referenced after unbind.
        target.mIntroLayout = null;
        target.mStartButton = null;
        target.mLimitLayout = null;
        target.mDiscoverText = null;
        target.mWelcomeText = null;
        target.mOption1Text = null;
        target.mOption2Text = null;
        target.mChooseText = null;
        target.mRememberHealthyText = null;
        target.mLimitText = null;
        target.mCongratsText = null;
        target.mIntroducingText = null;
        target.mLevelUpText = null;
        target.mBuyButton = null;
        target.mGoProButton = null;
        target.mVegetableListAlphabetical = null;
        target.mVegetableSelectLayout = null;
        target.mCustomPlantLayout = null;
        target.mPartsSelectLayout = null;
        target.mImagesSelectLayout = null;
        target.mGardenDetailsLayout = null;
        target.mProblemDetailsLayout = null;
        target.mSuccessLayout = null;
        target.mPartsRoots = null;
        target.mPartsLeavesTop = null;
        target.mPartsLeavesBottom = null;
        target.mPartsStems = null;
        target.mPartsFlowers = null;
        target.mPartsFruits = null;
        target.mPartsBack = null;
        target.mPartsContinue = null;
        target.mImagesTable = null;
        target.mImagesBack = null;
        target.mImagesContinue = null;
        target.mGardenBack = null;
        target.mGardenContinue = null;
        target.mProblemDetailsBack = null;
        target.mProblemSend = null;
        target.mSelectedGarden = null;
        target.mSwitchGardenButton = null;
        target.mWeatherHot = null;
        target.mWeatherCold = null;
        target.mWeatherDry = null;
        target.mWeatherRainy = null;
        target.mWeatherWindy = null;
        target.mWeatherChanging = null;
        target.mProblemDescription = null;
        target.mProblemActions = null;
        target.mCustomPlantName = null;
        target.mCustomPlantBack = null;
        target.mCustomPlantContinue = null;
        target.mNewQuestionButton = null;
        target.mHistoryButton = null;
    }
}
