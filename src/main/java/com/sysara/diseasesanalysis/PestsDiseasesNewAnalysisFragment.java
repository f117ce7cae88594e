/*
 * Guides the user through a multi-step form for reporting a plant problem. The user chooses a
 * listed plant or types a custom name, marks the affected parts, and attaches photos in slots
 * tagged image1 to image3 for each part plus whole plant, surroundings and other. The user then
 * picks weather and a garden and describes the problem. goToStep shows one layout per step and
 * wires a step's listeners only when moving forward, so choices survive going back. Camera or
 * gallery photos are downscaled, rotated by EXIF and rewritten as JPEG, with their paths kept in
 * mSelectedImages by part id and slot tag. Two AsyncTasks load the user's gardens at start and
 * post the form as a multipart request; on success the form is reset and the success layout shown.
 */
package com.sysara.diseasesanalysis;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.util.IOUtils;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.MultipartUtility;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.GardenJson;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;
import com.sysara.vegetableinfo.ListItems;
import com.sysara.vegetableinfo.ListItems.ListItem;
import com.sysara.vegetableinfo.VegetableListAlphabeticViewBinder;
import com.sysara.vegetableinfo.VegetableListAlphabeticalAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the system recreates it through the no-argument constructor, it must sit inside a
 * PestsDiseasesAnalysisFragment, because onAttach casts getParentFragment to that type and every
 * screen decision reads that parent's fields.
 */
public class PestsDiseasesNewAnalysisFragment extends Fragment {
    public static final String TAG = PestsDiseasesNewAnalysisFragment.class.getCanonicalName();
    private static final String LOG_TAG = PestsDiseasesNewAnalysisFragment.class.getCanonicalName();

    /**
     * Ids for the three photo categories that are not plant organs. setPhotosSelectionActions
     * always appends them after the chosen parts, and OTHER_ID is the one category allowed to stay
     * without a photo when enableImagesContinue decides on Continue.
     */
    private static final Long WHOLE_PLANT_ID = 7l;
    private static final Long SURROUNDINGS_ID = 8l;
    private static final Long OTHER_ID = 9l;

    /**
     * Request codes for ActivityCompat.requestPermissions. onRequestPermissionsResult switches on
     * them to decide whether to open the gallery or the camera once the user has answered.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_MEDIA_IMAGES = 3;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Requested below API 33 before the picker opens. The result handler looks CAMERA up by name
     * in the returned array, so the order of entries here does not matter.
     */
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Result codes for the capture and pick intents; onActivityResult only handles a result whose
     * code matches one of these and whose result is RESULT_OK.
     */
    static final int REQUEST_IMAGE_CAPTURE = 99;
    static final int REQUEST_PICK_IMAGE = 98;
    Preferences preferences;
    /**
     * Plants shown in the alphabetical list. Its size also marks where the custom plant entry
     * starts, because a click at a position equal to or beyond the size is taken as the custom
     * choice.
     */
    private List<ListItem> mVegetables;
    /**
     * Filled by GardensInfoDownloadTask and null until that task finishes; handleSwitchGardenClick
     * builds its radio buttons from it.
     */
    private List<GardenJson> mGardens;
    private String mUsername;
    private String mPassword;
    private VegetableListAlphabeticalAdapter mAdapterVegetableListAlphabetical;
    ActivityTrackingClient atc;

    /**
     * Texts on the limit screen. setLimitVisibility shows this offer group for non-pro users and
     * the limit group further down for pro users, never both.
     */
    @BindView(R.id.discover_text) protected TextView mDiscoverText;
    @BindView(R.id.welcome_text) protected TextView mWelcomeText;
    @BindView(R.id.option1_text) protected TextView mOption1Text;
    @BindView(R.id.option2_text) protected TextView mOption2Text;
    @BindView(R.id.choose_text) protected TextView mChooseText;
    @BindView(R.id.remember_healthy_text) protected TextView mRememberHealthyText;

    // Shared
    @BindView(R.id.new_question_button) protected Button mNewQuestionButton;
    @BindView(R.id.history_button) protected Button mHistoryButton;

    // Vegetable selection step
    @BindView(R.id.vegetable_select_layout) protected LinearLayout mVegetableSelectLayout;
    @BindView(R.id.vegetable_list_alphabetical) protected ListView mVegetableListAlphabetical;

    // Custom plant type step
    @BindView(R.id.custom_plant_layout) protected LinearLayout mCustomPlantLayout;
    @BindView(R.id.custom_plant_name) protected EditText mCustomPlantName;
    @BindView(R.id.custom_plant_back) protected Button mCustomPlantBack;
    @BindView(R.id.custom_plant_continue) protected Button mCustomPlantContinue;

    // Affected parts selection step
    @BindView(R.id.parts_select_layout) protected ScrollView mPartsSelectLayout;
    @BindView(R.id.parts_roots) protected RelativeLayout mPartsRoots;
    @BindView(R.id.parts_leaves_bottom) protected RelativeLayout mPartsLeavesBottom;
    @BindView(R.id.parts_leaves_top) protected RelativeLayout mPartsLeavesTop;
    @BindView(R.id.parts_stems) protected RelativeLayout mPartsStems;
    @BindView(R.id.parts_flowers) protected RelativeLayout mPartsFlowers;
    @BindView(R.id.parts_fruit) protected RelativeLayout mPartsFruits;
    @BindView(R.id.parts_select_back) protected Button mPartsBack;
    @BindView(R.id.parts_select_continue) protected Button mPartsContinue;

    // Photo selection step
    @BindView(R.id.images_select_layout) protected ScrollView mImagesSelectLayout;
    @BindView(R.id.images_select_table) protected TableLayout mImagesTable;
    @BindView(R.id.images_select_back) protected Button mImagesBack;
    @BindView(R.id.images_select_continue) protected Button mImagesContinue;

    // Weather and garden selection step
    @BindView(R.id.garden_details_layout) protected ScrollView mGardenDetailsLayout;
    @BindView(R.id.selected_garden) protected TextView mSelectedGarden;
    @BindView(R.id.switch_garden) protected Button mSwitchGardenButton;
    @BindView(R.id.weather_hot) protected RelativeLayout mWeatherHot;
    @BindView(R.id.weather_cold) protected RelativeLayout mWeatherCold;
    @BindView(R.id.weather_dry) protected RelativeLayout mWeatherDry;
    @BindView(R.id.weather_rainy) protected RelativeLayout mWeatherRainy;
    @BindView(R.id.weather_windy) protected RelativeLayout mWeatherWindy;
    @BindView(R.id.weather_changing) protected RelativeLayout mWeatherChanging;
    @BindView(R.id.garden_details_back) protected Button mGardenBack;
    @BindView(R.id.garden_details_continue) protected Button mGardenContinue;

    // Problem description step
    @BindView(R.id.problem_details_layout) protected ScrollView mProblemDetailsLayout;
    @BindView(R.id.problem_description) protected EditText mProblemDescription;
    @BindView(R.id.problem_actions) protected EditText mProblemActions;
    @BindView(R.id.problem_details_back) protected Button mProblemDetailsBack;
    @BindView(R.id.problem_details_send) protected Button mProblemSend;

    // Successful submission of the request
    @BindView(R.id.success_layout) protected ScrollView mSuccessLayout;

    // Limit
    @BindView(R.id.limit_layout) protected ScrollView mLimitLayout;
    @BindView(R.id.limit_text) protected TextView mLimitText;
    @BindView(R.id.congrats_text) protected TextView mCongratsText;
    @BindView(R.id.introducing_text) protected TextView mIntroducingText;
    @BindView(R.id.level_up_text) protected TextView mLevelUpText;
    @BindView(R.id.buy_button) protected Button mBuyButton;
    @BindView(R.id.gopro_button) protected Button mGoProButton;

    // Introduction
    @BindView(R.id.intro_layout) protected ScrollView mIntroLayout;
    @BindView(R.id.start_button) protected Button mStartButton;


    /**
     * Weak so this page does not keep the parent alive. Every read goes through get(), and
     * onAttach refills it when the fragment was recreated without the parent being passed in.
     */
    private WeakReference<PestsDiseasesAnalysisFragment> pestsDiseasesAnalysisFragmentWeakReference;

    /**
     * Kept in fields so onDetach can cancel whichever task is still running.
     */
    protected GardensInfoDownloadTask mDownloadTask;
    protected SubmitProblemTask mSubmitTask;

    // User's Choices
    ListItem mSelectedVegetable;
    /**
     * Organ ids in the order they were ticked; toggling removes and re-adds, so an id appears at
     * most once.
     */
    List<Long> mSelectedParts = new ArrayList<Long>();
    List<Long> mSelectedWeather = new ArrayList<Long>();
    private Long mSelectedGardenId;
    /**
     * Categories shown on the photo step: the chosen parts followed by the whole plant,
     * surroundings and other ids.
     */
    ArrayList<Long> partsToAddPhoto = new ArrayList<Long>();
    /**
     * Outer key is a category id as a string, taken from the tag of that category's part layout;
     * inner key is a slot tag from image1 to image3; the value is the file path to upload.
     */
    HashMap<String, HashMap<String, String>> mSelectedImages = new HashMap<>();
    private String mCustomVegetableName;

    /**
     * File the camera writes into, or the file behind a gallery pick. It can be null after the
     * activity is recreated, in which case onActivityResult rebuilds it from the name stored in
     * preferences.
     */
    File photoFile;

    // Step enum
    private PestsDiseasesNewAnalysisFragment.steps mStep = PestsDiseasesNewAnalysisFragment.steps.CHOOSE_PLANT;
    /**
     * Declaration order matters: goToStep compares ordinals to tell a forward move from a backward
     * one, so inserting a step changes which moves rerun setup.
     */
    enum steps {
        CHOOSE_PLANT,
        CUSTOM_PLANT,
        CHOOSE_PLANT_PART,
        UPLOAD_IMAGE,
        GARDEN_DETAILS,
        PROBLEM_DETAILS,
        SUBMIT,
        SUCCESS,
        LIMIT,
        INTRO
    }

    // Image selection data
    FrameLayout selectedPart;

    boolean isCameraIntent = false;

    /**
     * Used by newInstance; keeps only a weak reference to the parent so the page can be dropped
     * independently.
     */
    public PestsDiseasesNewAnalysisFragment(@NonNull PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment) {
        pestsDiseasesAnalysisFragmentWeakReference = new WeakReference<>(pestsDiseasesAnalysisFragment);
    }

    /**
     * The system recreates the fragment through this constructor. onAttach then takes the parent,
     * the fragment whose pager holds this page.
     */
    public PestsDiseasesNewAnalysisFragment() {
    }

    /**
     * Creates the page with its parent already known, so onAttach does not need to look the parent
     * up.
     */
    public static PestsDiseasesNewAnalysisFragment newInstance(@NonNull PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment) {
        return new PestsDiseasesNewAnalysisFragment(pestsDiseasesAnalysisFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The parent is read here, before onActivityCreated runs, so it must already be set by the
        // constructor or by onAttach, which the system calls first.
        final PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment = pestsDiseasesAnalysisFragmentWeakReference.get();

        View rootView = inflater.inflate(R.layout.fragment_pests_diseases_analysis, container, false);
        // Bind Views
        ButterKnife.bind(this, rootView);

        // Chooses the first screen from the parent's counters. When currentYear is below
        // allowance, a pro parent with total 0 gets INTRO and everyone else the plant list;
        // otherwise the LIMIT screen is shown. This runs after binding because goToStep touches
        // bound views.
        if ((pestsDiseasesAnalysisFragment.currentYear < pestsDiseasesAnalysisFragment.allowance)) {
            if (pestsDiseasesAnalysisFragment.isPro && pestsDiseasesAnalysisFragment.total == 0) {
                goToStep(steps.INTRO);

            } else {
                goToStep(steps.CHOOSE_PLANT);
            }
        } else {
            goToStep(steps.LIMIT);
        }

        return rootView;
    }

    // Lifecycles
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The reference is null only when the no-argument constructor was used, which is the
        // recreation path.
        if (pestsDiseasesAnalysisFragmentWeakReference == null) {
            pestsDiseasesAnalysisFragmentWeakReference = new WeakReference<>((PestsDiseasesAnalysisFragment) getParentFragment());
        }
    }

    @Override
    public void onDetach() {
        // Cancelled AsyncTasks skip onPostExecute, so neither task touches views or the parent
        // fragment after detach, and the sending dialog is closed here.
        super.onDetach();
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
        if (mSubmitTask != null) {
            mSubmitTask.cancel(true);
            ScreenUtils.hideProgressDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Credentials must be loaded before the download starts, since they are passed as the
        // task's two parameters.
        initUserCredentials();

        // Download gardens
        mDownloadTask = new GardensInfoDownloadTask();
        mDownloadTask.execute(mUsername, mPassword);



        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(Html.fromHtml(getString(R.string.pest_diseases_title_actionbar)));
                ab.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.sysara_alternative_color)));
            }
            preferences = new Preferences(getContext());
            String current_lang = LocaleHelper.getLanguage(getContext());
            // A language code of sl selects the alternative plant list; any other language uses
            // the default list.
            mVegetables = (current_lang.equals("sl") ? ListItems.getListItemsSi() : ListItems.getListItems());

            initUserCredentials();
            // Without a stored account, activity is tracked under the partner user id instead of a
            // username and password.
            if (mUsername == null) {
                atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
            } else {
                atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
            }

            // Show agreement dialog
            if (!preferences.getPestAnalysisAgreement())
                showAgreementDialog();


            // A click past the end of mVegetables is treated as the custom plant entry. Picking
            // custom clears an earlier mSelectedVegetable.
            mVegetableListAlphabetical.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                // Positions at or beyond the list size fall through to the custom plant step. With
                // 40 plants, positions 0 to 39 pick a plant and position 40 opens the custom
                // entry.
                if (mVegetables.size() > position) {
                    mSelectedVegetable = mVegetables.get(position);

                    Log.d(LOG_TAG, "Clicked item: " + getString(mSelectedVegetable.getNameResourceId()));
                    goToStep(steps.CHOOSE_PLANT_PART);
                } else {
                    mSelectedVegetable = null;
                    goToStep(steps.CUSTOM_PLANT);
                }
            });
            mVegetableListAlphabetical.setDividerHeight(2);
            mVegetableListAlphabetical.setClickable(true);
            // The adapter is built from the same list that the click listener indexes, so the two
            // must stay in step.
            mAdapterVegetableListAlphabetical = VegetableListAlphabeticalAdapter.newInstance(getActivity(), mVegetables, true);
            mAdapterVegetableListAlphabetical.setViewBinder(new VegetableListAlphabeticViewBinder());
            mVegetableListAlphabetical.setAdapter(mAdapterVegetableListAlphabetical);
        }
    }

    /**
     * Shows the agreement text in a custom dialog. Exit leaves the screen through
     * MainActivity.selectItem(1, 0), so the host activity must be MainActivity or the cast throws.
     * Agree stores the choice so the dialog is skipped next time.
     */
    private void showAgreementDialog() {

        Activity activity = getActivity();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        View modal = activity.getLayoutInflater().inflate(R.layout.dialog, null);

        alert.setView(modal);

        final TextView agreement_text_view = (TextView) modal.findViewById(R.id.dialog_content);

        alert.setTitle("");
        agreement_text_view.setText(getString(R.string.agreement_text));

        alert.setNegativeButton(activity.getString(R.string.exit), (dialog, which) -> {
            alert.create().dismiss();
            ((MainActivity) getActivity()).selectItem(1, 0);
        });
        alert.setPositiveButton(activity.getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PestsDiseasesNewAnalysisFragment.this.preferences.setPestAnalysisAgreement(true);
                alert.create().dismiss();
            }
        });
        alert.show();
    }


    // Activity tracking
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type,
                                   String content) {
        // Posts one activity record through atc, which onActivityCreated sets up only when the
        // activity is available.
        ActivityRecord record = new ActivityRecord(object, type, content);
        atc.postActivity(record);
    }

    // Gardens
    private void setGardenText(GardenJson garden) {
        // Formats both coordinates to two decimals, so a latitude of 12.3456 shows as 12.35,
        // followed by the garden name in parentheses.
        DecimalFormat df = new DecimalFormat("0.00");
        String latitude = df.format(garden.getLatitude());
        String longitude = df.format(garden.getLongitude());
        mSelectedGarden.setText(getText(R.string.garden_location_text) + " " + latitude + ", " + longitude + " (" + garden.getName() + ")");
    }

    /**
     * Wires each organ tile to handlePartClick and the navigation buttons. goToStep calls this
     * only when arriving from an earlier step, so Continue starts enabled only if parts are
     * already selected; after resetForm it starts disabled.
     */
    private void setPartsSelectionActions() {
        mPartsRoots.setOnClickListener(this::handlePartClick);
        mPartsLeavesTop.setOnClickListener(this::handlePartClick);
        mPartsLeavesBottom.setOnClickListener(this::handlePartClick);
        mPartsStems.setOnClickListener(this::handlePartClick);
        mPartsFlowers.setOnClickListener(this::handlePartClick);
        mPartsFruits.setOnClickListener(this::handlePartClick);

        mPartsBack.setOnClickListener((view) -> {
            goToStep(steps.CHOOSE_PLANT);
        });

        mPartsContinue.setEnabled(!mSelectedParts.isEmpty());
        mPartsContinue.setOnClickListener((view) -> {
            goToStep(steps.UPLOAD_IMAGE);
        });
    }

    /**
     * Hides the child tagged check inside a tile. The weather tiles use the same tag, so
     * uncheckAllWeather reuses this. Only the view changes, not the selection lists.
     */
    private void uncheckPart(View partView) {
        partView.findViewWithTag("check").setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves mSelectedParts untouched, so a caller must replace or clear that list itself, as
     * resetForm does.
     */
    private void uncheckAllParts() {
        uncheckPart(mPartsRoots);
        uncheckPart(mPartsLeavesTop);
        uncheckPart(mPartsLeavesBottom);
        uncheckPart(mPartsStems);
        uncheckPart(mPartsFlowers);
        uncheckPart(mPartsFruits);

        mPartsContinue.setEnabled(false);
    }

    // Take pictures
    private void updateView(LinearLayout container, Long type_id) {
        // Chooses the label by comparing the id against each organ id and the three extra ids. An
        // id that matches none leaves the label empty.
        String organ_name = "";
        if (Organs.ROOT.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_roots);
        } else if (Organs.LEAVES_LOWER.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_leaf_bottom);
        } else if (Organs.LEAVES_UPPER.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_leaf_top);
        } else if (Organs.STEM.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_stem);
        } else if (Organs.FLOWER.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_flowers);
        } else if (Organs.FRUIT.getId() == type_id) {
            organ_name = getActivity().getString(R.string.part_fruit);
        } else if (PestsDiseasesNewAnalysisFragment.WHOLE_PLANT_ID == type_id) {
            organ_name = getActivity().getString(R.string.part_whole_plant);
        } else if (PestsDiseasesNewAnalysisFragment.SURROUNDINGS_ID == type_id) {
            organ_name = getActivity().getString(R.string.part_surroundings);
        } else if (PestsDiseasesNewAnalysisFragment.OTHER_ID == type_id) {
            organ_name = getActivity().getString(R.string.other_part);
        }

        // The container is the TableRow the layout was just inflated into, because inflate with a
        // root attaches the layout and returns that root. The layout just added is therefore the
        // row's last child.
        LinearLayout added_layout = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
        // Child 1 of the inflated layout is expected to be the label TextView.
        TextView tv = (TextView) added_layout.getChildAt(1);
        tv.setText(organ_name);

        // The view tagged part has its tag replaced by the category id. mSelectedImages,
        // updatePhoto and the delete dialog read that tag as the map key, and
        // findViewWithTag("part") no longer finds it after this call.
        RelativeLayout part_layout = (RelativeLayout) added_layout.findViewWithTag("part");
        part_layout.setTag(type_id);
        // Every child of the part layout is treated as a photo slot frame: a tap opens the picker
        // and a long press offers deletion.
        for (int i = 0; i < part_layout.getChildCount(); i++) {
            part_layout.getChildAt(i).setOnClickListener(this::handleImageSelect);
            part_layout.getChildAt(i).setOnLongClickListener(this::handleImageDeleteSelect);
        }
    }

    private void setPhotosSelectionActions() {
        mSelectedImages.clear(); // reset in case it was used before

        // Removes every row except the last child, which stays as the anchor for new rows. With
        // four children, child 0 is removed three times.
        int childCount = mImagesTable.getChildCount();
        for (int i = childCount; i > 1; i--) {
            mImagesTable.removeView(mImagesTable.getChildAt(0));
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Rebuilt on each forward entry, so a changed part selection always shows up. With roots
        // and stems chosen the list holds five ids: the two parts followed by whole plant,
        // surroundings and other.
        partsToAddPhoto = new ArrayList<>();

        for (Long selectedItem : mSelectedParts) {
            partsToAddPhoto.add(selectedItem);
        }

        partsToAddPhoto.add(PestsDiseasesNewAnalysisFragment.WHOLE_PLANT_ID);
        partsToAddPhoto.add(PestsDiseasesNewAnalysisFragment.SURROUNDINGS_ID);
        partsToAddPhoto.add(PestsDiseasesNewAnalysisFragment.OTHER_ID);

        Log.d(LOG_TAG, partsToAddPhoto.toString());

        int indexOfItem = 0;

        // Lays out two categories per row. Five ids give rows (1,2), (3,4) and (5, filler), where
        // the filler is an empty weighted layout that keeps the last tile at half width.
        while (indexOfItem < partsToAddPhoto.size()) {
            Long currentItem = partsToAddPhoto.get(indexOfItem);
            TableRow tr = new TableRow(getActivity());
            TableRow.LayoutParams trParaBttn = new TableRow.LayoutParams(   //second layout param for new row
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            trParaBttn.weight = 1;
            trParaBttn.bottomMargin = ScreenUtils.dpsToPixels(getActivity(), 30);
            tr.setLayoutParams(trParaBttn);

            LinearLayout added_layout_1 = (LinearLayout) inflater.inflate(R.layout.image_add_layout, tr);

            updateView(added_layout_1, currentItem);

            if (indexOfItem + 1 < partsToAddPhoto.size()) {
                Long secondItem = partsToAddPhoto.get(indexOfItem + 1);
                LinearLayout added_layout_2 = (LinearLayout) inflater.inflate(R.layout.image_add_layout, tr);
                updateView(added_layout_2, secondItem);
            } else {
                LinearLayout added_layout_2 = new LinearLayout(getActivity());

                LinearLayout.LayoutParams lpTemp = new TableRow.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                lpTemp.weight = 1;
                added_layout_2.setLayoutParams(lpTemp);
                tr.addView(added_layout_2);
            }

            indexOfItem = indexOfItem + 2;

            // Each row goes in just before the anchor row, so rows keep the category order.
            mImagesTable.addView(tr, mImagesTable.getChildCount() - 1);
        }

        mImagesBack.setOnClickListener((view) -> {
            goToStep(steps.CHOOSE_PLANT_PART);
        });

        // The photos were cleared above, so Continue starts disabled: at least whole plant and
        // surroundings still need a photo.
        enableImagesContinue();
        mImagesContinue.setOnClickListener((view) -> {
            goToStep(steps.GARDEN_DETAILS);
        });
    }

    /**
     * Enables Continue when the count of categories with an entry in mSelectedImages, OTHER
     * excluded, equals the category count minus one, which means every category but OTHER has an
     * entry. With five categories, four entries are needed. Both branches count the same way; the
     * loop serves devices below API 24, where streams are unavailable.
     */
    private void enableImagesContinue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImagesContinue.setEnabled(
                    mSelectedImages.entrySet().stream()
                            .filter(x -> !x.getKey().equals(PestsDiseasesNewAnalysisFragment.OTHER_ID.toString()))
                            .toArray().length == partsToAddPhoto.size() - 1
            );
        } else {
            int count = 0;
            for (Map.Entry<String, HashMap<String, String>> entry : mSelectedImages.entrySet()) {
                if (!entry.getKey().equals(PestsDiseasesNewAnalysisFragment.OTHER_ID.toString())) {
                    count++;
                }
            }
            mImagesContinue.setEnabled(
                count == partsToAddPhoto.size() - 1
            );
        }
    }

    /**
     * Wires the weather tiles, the garden switch and navigation. Continue needs at least one
     * weather choice, so on a first visit it starts disabled.
     */
    private void setGardenDetailsActions() {


        mSwitchGardenButton.setOnClickListener(this::handleSwitchGardenClick);

        mWeatherHot.setOnClickListener(this::handleWeatherClick);
        mWeatherCold.setOnClickListener(this::handleWeatherClick);
        mWeatherDry.setOnClickListener(this::handleWeatherClick);
        mWeatherRainy.setOnClickListener(this::handleWeatherClick);
        mWeatherWindy.setOnClickListener(this::handleWeatherClick);
        mWeatherChanging.setOnClickListener(this::handleWeatherClick);

        mGardenBack.setOnClickListener((view) -> {
            goToStep(steps.UPLOAD_IMAGE);
        });

        mGardenContinue.setEnabled(mSelectedWeather.size() > 0);
        mGardenContinue.setOnClickListener((view) -> {
            goToStep(steps.PROBLEM_DETAILS);
        });
    }

    /**
     * Builds the limit screen from the parent's isPro flag. Non-pro users see the offer texts and
     * two purchase buttons with two-line HTML labels. Pro users see the limit texts and only the
     * buy button with a plain label.
     */
    private void setLimitVisibility() {
        final PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment = pestsDiseasesAnalysisFragmentWeakReference.get();

        if (!pestsDiseasesAnalysisFragment.isPro) {
            mDiscoverText.setVisibility(View.VISIBLE);
            mWelcomeText.setVisibility(View.VISIBLE);
            mOption1Text.setVisibility(View.VISIBLE);
            mOption2Text.setVisibility(View.VISIBLE);
            mChooseText.setVisibility(View.VISIBLE);
            mRememberHealthyText.setVisibility(View.VISIBLE);

            mLimitText.setVisibility(View.GONE);
            mCongratsText.setVisibility(View.GONE);
            mIntroducingText.setVisibility(View.GONE);
            mLevelUpText.setVisibility(View.GONE);

            String buy = getActivity().getString(R.string.pests_diseases_get_pack) +
                    "<br><small><i>" + getActivity().getString(R.string.pests_diseases_one_time) + "</i></small>";
            String gopro = getActivity().getString(R.string.pests_diseases_go_pro) +
                    "<br><small><i>" + getActivity().getString(R.string.pests_diseases_yearly_subscription) + "</i></small>";

            mBuyButton.setText(Html.fromHtml(buy));
            mGoProButton.setText(Html.fromHtml(gopro));
            mGoProButton.setVisibility(View.VISIBLE);
        } else {
            mDiscoverText.setVisibility(View.GONE);
            mWelcomeText.setVisibility(View.GONE);
            mOption1Text.setVisibility(View.GONE);
            mOption2Text.setVisibility(View.GONE);
            mChooseText.setVisibility(View.GONE);
            mRememberHealthyText.setVisibility(View.GONE);

            mLimitText.setVisibility(View.VISIBLE);
            mCongratsText.setVisibility(View.VISIBLE);
            mIntroducingText.setVisibility(View.VISIBLE);
            mLevelUpText.setVisibility(View.VISIBLE);

            mBuyButton.setText(getString(R.string.pests_diseases_buy));
            mGoProButton.setVisibility(View.GONE);
        }
    }

    /**
     * Send is enabled only while the description is non-empty. A description made only of spaces
     * still counts as filled, and the actions field is optional.
     */
    private void setProblemDetailsActions() {

        mProblemDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mProblemSend.setEnabled(!mProblemDescription.getText().toString().equals(""));
            }
        });

        mProblemDetailsBack.setOnClickListener((view) -> {
            goToStep(steps.GARDEN_DETAILS);
        });

        mProblemSend.setEnabled(!mProblemDescription.getText().toString().equals(""));
        mProblemSend.setOnClickListener((view) -> {
            goToStep(steps.SUBMIT);
        });
    }

    //
    // Handle functions
    private void handleCustomPlantBack(View view) {
        // Returns to the plant list without clearing the typed name.
        this.goToStep(steps.CHOOSE_PLANT);
    }

    /**
     * Stores the name exactly as typed, empty included. SubmitProblemTask sends it as plantName
     * whenever no listed plant is selected.
     */
    private void handleCustomPlantInput(View view) {
        this.mCustomVegetableName = mCustomPlantName.getText().toString();
        this.goToStep(steps.CHOOSE_PLANT_PART);
    }

    /**
     * Maps the tile's view id to an organ id and toggles it. Because part_id is a boxed Long,
     * remove matches by value rather than by index, and its boolean result tells whether the part
     * was already selected. A view id outside the switch keeps -1 and only re-evaluates Continue.
     */
    private void handlePartClick(View view) {
        View check = view.findViewWithTag("check");
        Long part_id = (long) -1;

        switch (view.getId()) {
            case R.id.parts_roots:
                part_id = Organs.ROOT.getId();
                break;
            case R.id.parts_leaves_top:
                part_id = Organs.LEAVES_UPPER.getId();
                break;
            case R.id.parts_leaves_bottom:
                part_id = Organs.LEAVES_LOWER.getId();
                break;
            case R.id.parts_stems:
                part_id = Organs.STEM.getId();
                break;
            case R.id.parts_flowers:
                part_id = Organs.FLOWER.getId();
                break;
            case R.id.parts_fruit:
                part_id = Organs.FRUIT.getId();
                break;
        }

        if (part_id != -1) {
            if (mSelectedParts.remove(part_id)) {
                check.setVisibility(View.INVISIBLE);
            } else {
                mSelectedParts.add(part_id);
                check.setVisibility(View.VISIBLE);
            }
        }

        mPartsContinue.setEnabled(mSelectedParts.size() > 0);

        Log.d(LOG_TAG, mSelectedParts.toString());
    }

    /**
     * Records the tapped frame before the picker opens; the later camera or gallery result is
     * written into this frame.
     */
    private void handleImageSelect(View view) {
        selectedPart = (FrameLayout) view;

        // Open dialog, to choose image
        takePhoto();
    }

    /**
     * Long-press handler that always returns true, which consumes the press. A category with no
     * stored photo shows no dialog.
     */
    private boolean handleImageDeleteSelect(View view) {
        selectedPart = (FrameLayout) view;
        RelativeLayout parent = (RelativeLayout) selectedPart.getParent();
        HashMap<String, String> parent_images = mSelectedImages.get(parent.getTag().toString());
        if (parent_images == null) {
            return true;
        }
        String selected_image_tag = selectedPart.getTag().toString();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View modal = getActivity().getLayoutInflater().inflate(R.layout.dialog_image_delete, null);

        alert.setView(modal);
        final Button back = (Button) modal.findViewById(R.id.back_button);
        final Button delete = (Button) modal.findViewById(R.id.delete_button);
        final CircleImageView image = (CircleImageView) modal.findViewById(R.id.picture);
        // The preview decodes the stored file at full size into the circular image.
        image.setImageBitmap(getBitmap(parent_images.get(selected_image_tag)));
        AlertDialog dialog = alert.create();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Deleting shifts later photos down so filled slots stay contiguous. With photos in
        // image1, image2 and image3, deleting image1 moves image2 to image1 and image3 to image2,
        // then drops image3. The slot tag is read again from selectedPart at click time.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selected_image_tag = selectedPart.getTag().toString();

                if (!selected_image_tag.equals("")) {
                    RelativeLayout parent = (RelativeLayout) selectedPart.getParent();
                    HashMap<String, String> parent_images = mSelectedImages.get(parent.getTag().toString());

                    if (selected_image_tag.equals("image3")) {
                        parent_images.remove("image3");
                    } else if (selected_image_tag.equals("image2")) {
                        if (parent_images.containsKey("image3")) {
                            parent_images.put("image2", parent_images.get("image3"));
                            parent_images.remove("image3");
                        } else {
                            parent_images.remove("image2");
                        }
                    } else if (selected_image_tag.equals("image1")) {
                        if (parent_images.containsKey("image2")) {
                            parent_images.put("image1", parent_images.get("image2"));
                            if (parent_images.containsKey("image3")) {
                                parent_images.put("image2", parent_images.get("image3"));
                                parent_images.remove("image3");
                            } else {
                                parent_images.remove("image2");
                            }
                        } else {
                            parent_images.remove("image1");
                        }
                    }
                }
                // Redraws all three slots of the category from the map and rechecks whether
                // Continue may be enabled.
                updatePartPhotos();
                enableImagesContinue();
                dialog.dismiss();
            }
        });
        dialog.show();

        return true;
    }

    /**
     * Lists the loaded gardens as radio buttons with the current one checked. A change selects
     * that garden, updates the location text and closes the dialog.
     */
    private void handleSwitchGardenClick(View view) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View gardenList = inflater.inflate(R.layout.dialog_change_garden, null);
        final LinearLayout gardens = gardenList.findViewById(R.id.garden_list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(gardenList);

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        for (GardenJson garden : mGardens) {
            RadioButton rb = new RadioButton(gardenList.getContext());
            rb.setText(garden.getName());
            rb.setChecked(garden.getId().equals(mSelectedGardenId));
            // The current garden is checked before this listener is set, so building the list
            // fires nothing. Tapping an already checked radio button does not toggle it, so only
            // picking another garden selects it and closes the dialog.
            rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSelectedGardenId = garden.getId();
                    setGardenText(garden);
                    alertDialog.dismiss();
                }
            });

            gardens.addView(rb);
        }
        alertDialog.show();
    }

    /**
     * Same toggle scheme as handlePartClick, using weather ids. The boxed Long makes remove match
     * by value, and Continue needs at least one weather choice.
     */
    private void handleWeatherClick(View view) {
        View check = view.findViewWithTag("check");
        Long weather_id = (long) -1;

        switch (view.getId()) {
            case R.id.weather_hot:
                weather_id = Weathers.HOT.getId();
                break;
            case R.id.weather_cold:
                weather_id = Weathers.COLD.getId();
                break;
            case R.id.weather_dry:
                weather_id = Weathers.DRY.getId();
                break;
            case R.id.weather_rainy:
                weather_id = Weathers.RAINY.getId();
                break;
            case R.id.weather_windy:
                weather_id = Weathers.WINDY.getId();
                break;
            case R.id.weather_changing:
                weather_id = Weathers.CHANGING.getId();
                break;
        }
        if (weather_id != -1) {
            if (mSelectedWeather.remove(weather_id)) {
                check.setVisibility(View.INVISIBLE);
            } else {
                mSelectedWeather.add(weather_id);
                check.setVisibility(View.VISIBLE);
            }
        }
        mGardenContinue.setEnabled(mSelectedWeather.size() > 0);

        Log.d(LOG_TAG, mSelectedWeather.toString());
    }

    /**
     * Resets only the checkmarks and the Continue button; resetForm replaces mSelectedWeather
     * separately.
     */
    private void uncheckAllWeather() {
        uncheckPart(mWeatherHot);
        uncheckPart(mWeatherCold);
        uncheckPart(mWeatherDry);
        uncheckPart(mWeatherRainy);
        uncheckPart(mWeatherWindy);
        uncheckPart(mWeatherChanging);

        mGardenContinue.setEnabled(false);
    }

    //
    // Step handling
    private void goToStep(PestsDiseasesNewAnalysisFragment.steps step) {

        // Hides the soft keyboard before switching, but only once the fragment has a view, since
        // goToStep also runs from onCreateView before the view is returned.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // Most cases hide every layout but one. Setup methods run only on forward moves, so going
        // back, for example from GARDEN_DETAILS to UPLOAD_IMAGE, keeps the photos and checkmarks
        // already made.
        switch (step) {
            case CUSTOM_PLANT:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.VISIBLE);
                mLimitLayout.setVisibility(View.GONE);

                mCustomPlantBack.setOnClickListener(this::handleCustomPlantBack);
                mCustomPlantContinue.setOnClickListener(this::handleCustomPlantInput);
                break;
            case CHOOSE_PLANT_PART:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.VISIBLE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.GONE);

                if (this.mStep.ordinal() < step.ordinal()) {
                    setPartsSelectionActions();
                }
                break;
            case UPLOAD_IMAGE:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.VISIBLE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.GONE);
                if (this.mStep.ordinal() < step.ordinal()) {
                    setPhotosSelectionActions();
                }
                break;
            case GARDEN_DETAILS:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.VISIBLE);
                mLimitLayout.setVisibility(View.GONE);

                if (this.mStep.ordinal() < step.ordinal()) {
                    setGardenDetailsActions();
                }
                break;
            case PROBLEM_DETAILS:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.VISIBLE);
                mLimitLayout.setVisibility(View.GONE);

                if (this.mStep.ordinal() < step.ordinal()) {
                    setProblemDetailsActions();
                }
                break;
            // SUBMIT changes no layout. It records the activity with the plant id or custom name
            // and starts the upload, leaving the problem details screen under the progress dialog.
            // mStep still becomes SUBMIT, so after a failed send the back buttons return to
            // earlier steps without rerunning their setup.
            case SUBMIT:
                String vegetableToTrack = mSelectedVegetable != null
                        ? String.valueOf(mSelectedVegetable.getId())
                        : mCustomVegetableName;
                trackUserActivity(ActivityRecord.ActivityObjects.PEST_DISEASE_ANALYSIS, ActivityRecord.ActivityTypes.ADD, vegetableToTrack);

                mSubmitTask = new SubmitProblemTask();
                mSubmitTask.execute();
                break;
            case LIMIT: {
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.VISIBLE);

                setLimitVisibility();

                // The purchase fragment is added on top in R.id.container. commitAllowingStateLoss
                // lets the commit go through even after the activity has saved its state.
                mBuyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, new PestsDiseasesAnalysisPurchaseFragment(), PestsDiseasesAnalysisPurchaseFragment.TAG)
                                .commitAllowingStateLoss();
                    }
                });

                mGoProButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        startActivity(new Intent(getContext(), SubscribeActivity.class));
                    }
                });

                break;
            }
            case INTRO: {
                mSuccessLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.GONE);
                mIntroLayout.setVisibility(View.VISIBLE);

                mStartButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        goToStep(steps.CHOOSE_PLANT);
                    }
                });
                break;
            }
            // Reached after resetForm. New question checks the parent's counters again, at click
            // time, to choose between the plant list and the limit screen.
            case SUCCESS:
                mVegetableSelectLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.GONE);
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.VISIBLE);

                mNewQuestionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PestsDiseasesAnalysisFragment parent = pestsDiseasesAnalysisFragmentWeakReference.get();
                        goToStep(parent.currentYear < parent.allowance ? steps.CHOOSE_PLANT : steps.LIMIT);
                    }
                });

                mHistoryButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment = pestsDiseasesAnalysisFragmentWeakReference.get();
                        pestsDiseasesAnalysisFragment.viewHistory();
                    }
                });
                break;
            // The plant list needs no setup here because its click listener and adapter are set
            // once in onActivityCreated.
            case CHOOSE_PLANT:
            default:
                mIntroLayout.setVisibility(View.GONE);
                mSuccessLayout.setVisibility(View.GONE);
                mPartsSelectLayout.setVisibility(View.GONE);
                mImagesSelectLayout.setVisibility(View.GONE);
                mGardenDetailsLayout.setVisibility(View.GONE);
                mProblemDetailsLayout.setVisibility(View.GONE);
                mCustomPlantLayout.setVisibility(View.GONE);
                mLimitLayout.setVisibility(View.GONE);
                mVegetableSelectLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Assigned last so the ordinal checks above compare against the previous step.
        this.mStep = step;
    }

    /**
     * Reads the stored account name and password into the fields used by the garden download and
     * the tracking client. A null username selects partner-id tracking in onActivityCreated.
     */
    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    // Image related functions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Denied permissions produce a toast. The gallery is still started afterwards, the camera
        // only when its own permission is granted. A media-images result goes straight to the
        // gallery rather than back to the chooser dialog.
        switch (requestCode) {
            case REQUEST_MEDIA_IMAGES:
                // If request is cancelled, the result arrays are empty.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), R.string.media_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                /** send results to onActivityResult to handle gallery data */
                startGallery();
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            case REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), R.string.camera_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                /** send results to onActivityResult to handle camera data */
                int camera = Arrays.asList(permissions).indexOf(Manifest.permission.CAMERA);
                if (camera >= 0 && grantResults[camera] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;

            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), R.string.ext_storage_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                /** send results to onActivityResult to handle gallery data */
                startGallery();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Restores the action bar title whenever the page resumes. This assumes the host is an
     * AppCompatActivity with a support action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        ab.setTitle(Html.fromHtml(getString(R.string.pest_diseases_title_actionbar)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "reqc: " + requestCode + ", resc: " + resultCode);
        // The title is set again because returning from the camera or gallery activity brings this
        // screen back.
        super.onActivityResult(requestCode, resultCode, data);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        ab.setTitle(Html.fromHtml(getString(R.string.pest_diseases_title_actionbar)));

        // After process recreation photoFile can be null. The path is then rebuilt from the name
        // saved in preferences, resolved under the app's external Pictures directory.
        if (requestCode == PestsDiseasesNewAnalysisFragment.REQUEST_IMAGE_CAPTURE
                && resultCode == Activity.RESULT_OK) {

            if (photoFile == null) {
                photoFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), preferences.getLastPhotoFilepath());
            }
            if (!this.photoFile.exists()) {
                Log.d(LOG_TAG, "File does not exist");
                Toast.makeText(getActivity(), R.string.image_not_found, Toast.LENGTH_LONG).show();
            } else {
                Log.d(LOG_TAG, "File exists on path: " + photoFile.getAbsolutePath());
                // updatePhoto rewrites the file in place; the media scanner is then told about the
                // final file.
                updatePhoto(photoFile.getAbsolutePath());
                enableImagesContinue();
                MediaScannerConnection.scanFile(getActivity(), new String[]{photoFile.toString()}, null, (path2, uri) -> {
                    Log.i("ExternalStorage", "Scanned " + path2 + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                });
            }
        } else if (requestCode == PestsDiseasesNewAnalysisFragment.REQUEST_PICK_IMAGE
                && resultCode == Activity.RESULT_OK) {
            // The DATA column path, when present, is used only to check that the file exists and
            // to take its name. The bytes are read through the content resolver.
            Uri photoUri = data.getData();
            String realPath = getRealPathFromURI(photoUri);

            // A null path skips the existence check and leads to the copy below, which names the
            // cache file from the current time in milliseconds.
            photoFile = realPath != null ? new File(realPath) : null;
            if (photoFile != null && !this.photoFile.exists()) {
                Log.d(LOG_TAG, "File does not exist");
                Toast.makeText(getActivity(), R.string.image_not_found, Toast.LENGTH_LONG).show();
            } else {
                Log.d(LOG_TAG, "File exists on path: " + realPath);
                Context mContext = getContext();

                // Copy the picked image into the cache directory so it can be rescaled and rewritten
                final File file = new File(mContext.getCacheDir(), photoFile != null
                        ? photoFile.getName() : "picked_" + System.currentTimeMillis());
                String pathToSave = file.getAbsolutePath();

                ParcelFileDescriptor parcelFileDescriptor = null;
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;

                // If opening fails, the output stream was never created, so only the input side is
                // closed before returning.
                try {
                    parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(photoUri, "r", null);
                    inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    closeQuietly(inputStream);
                    closeQuietly(parcelFileDescriptor);
                    Toast.makeText(getActivity(), R.string.image_not_found, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    IOUtils.copyStream(inputStream, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), this.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    return;
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    closeQuietly(parcelFileDescriptor);
                }

                // The cache copy, not the picked original, is rescaled and stored, so the gallery
                // file itself is never rewritten.
                updatePhoto(pathToSave);
                enableImagesContinue();
            }
        } else {
            // Cancelled camera or gallery results also end here, since both branches above require
            // RESULT_OK.
            Log.d(LOG_TAG, "Undefined request code: " + requestCode);
        }
    }

    /**
     * Checks permissions before offering camera or gallery. Below API 33, CAMERA and both storage
     * permissions must all be granted. From API 33 only READ_MEDIA_IMAGES is checked, though
     * CAMERA is requested with it. When a request is made the method returns, and
     * onRequestPermissionsResult continues from there.
     */
    public void takePhoto() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            // To receive a full sized photo from the Camera app,
            // the third party application needs to have an access to external storage.
            int permissionCamera = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int permissionFlash = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionStorage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED
                    || permissionFlash != PackageManager.PERMISSION_GRANTED
                    || permissionStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        PERMISSIONS_CAMERA,
                        REQUEST_CAMERA
                );
                return;
            }
        } else {
            // Use new permissions
            int permissionStorage = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.CAMERA
                        },
                        REQUEST_MEDIA_IMAGES
                );
                return;
            }
        }

        openPickImageDialog();
    }

    /**
     * Positive button opens the gallery and negative opens the camera. Either result comes back
     * through onActivityResult.
     */
    private void openPickImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_image));
        builder.setMessage(getString(R.string.choose_picture_from));
        builder.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGallery();
            }
        })
        .setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCamera();
            }
        });

        builder.show();
    }

    /**
     * Names the file from the current time as year, month, day, an underscore, then hour, minute,
     * second, each padded to two digits. Calendar months are zero-based, hence the plus one.
     */
    private void startCamera() {
        String photoFileName;
        Calendar calendar = Calendar.getInstance();
        // Timestamp-based file name
        photoFileName = String.format("%d%02d%02d_%02d%02d%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),    // YMD
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));     // HMS
        File photoDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        try {
            // createTempFile adds generated characters between the prefix and ".jpg", so the full
            // generated name is stored in preferences once the file exists.
            photoFile = File.createTempFile(
                    photoFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    photoDir        /* directory */
            );
            preferences.setPrefLastPhotoFilepath(photoFile.getName());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a content URI from FileProvider. The authority string must match
        // a provider the app declares, or getUriForFile throws IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "si.posadi.provider", photoFile));
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    private void startGallery() {
        // ACTION_PICK returns the chosen image as a content URI in the result intent, which
        // onActivityResult reads with getData.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PestsDiseasesNewAnalysisFragment.REQUEST_PICK_IMAGE);
    }

    /**
     * Takes the first row's MediaStore DATA column as the file path for the picked content.
     * Returns null when no such path is available.
     */
    private String getRealPathFromURI(Uri contentUri) {
        // A null cursor, an empty result or a missing DATA column all lead to null, and the cursor
        // is closed on every path past the null check.
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }

        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String ret = null;
        if (cursor.moveToFirst() && idx != -1) {
            ret = cursor.getString(idx);
        }
        Log.d(LOG_TAG, String.valueOf(ret));
        cursor.close();
        return ret;
    }

    /**
     * Chooses the internal images collection when external storage is not mounted, and the
     * external collection otherwise.
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight;
     * the second decodes pixels with the sample size from calculateInSampleSize.
     */
    private Bitmap getScaledBitmap(String picturePath, int width, int height) {
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        sizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, sizeOptions);

        int inSampleSize = calculateInSampleSize(sizeOptions, width, height);

        sizeOptions.inJustDecodeBounds = false;
        sizeOptions.inSampleSize = inSampleSize;

        return BitmapFactory.decodeFile(picturePath, sizeOptions);
    }

    /**
     * Full-size decode with no sampling. BitmapFactory returns null when the file cannot be
     * decoded.
     */
    private Bitmap getBitmap(String picturePath) {
        return BitmapFactory.decodeFile(picturePath);
    }

    /**
     * Ignores null, so callers can pass handles that were never opened, and logs a failed close
     * instead of throwing.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the image already fits, otherwise the smaller of the two rounded ratios, so
     * the decoded image stays at least about the requested size on one side. A 4000 by 3000 image
     * with a 1920 by 1440 target gives ratios of 2 and 2, so 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Redraws one slot of the category that holds selectedPart. part_id must already be a key of
     * mSelectedImages, as it is when the delete dialog calls this.
     */
    private void updatePartPhoto(String part_id, String part_tag) {
        HashMap<String, String> parent_images = mSelectedImages.get(part_id);
        RelativeLayout parent = (RelativeLayout) selectedPart.getParent();
        View part2 = parent.findViewWithTag(part_tag);
        FrameLayout frame2 = (FrameLayout) part2;

        if (parent_images.containsKey(part_tag)) {
            ViewGroup background2 = (ViewGroup) frame2.getChildAt(0);
            ImageView circle2 = (ImageView) background2.getChildAt(0);
            circle2.setImageBitmap(getBitmap(parent_images.get(part_tag)));
            part2.setVisibility(View.VISIBLE);

        } else {
            ViewGroup background2 = (ViewGroup) frame2.getChildAt(0);
            ImageView circle2 = (ImageView) background2.getChildAt(0);
            circle2.setImageDrawable(getResources().getDrawable(R.drawable.plus_icon_circle));

            // An empty slot is only shown when the slot before it holds an image
            String previous_tag = part_tag.equals("image3") ? "image2" : "image1";
            // With only image1 stored, image2 shows the plus icon and image3 is hidden. image1
            // always stays visible.
            if (!part_tag.equals("image1") && !parent_images.containsKey(previous_tag)) {
                part2.setVisibility(View.GONE);
            } else {
                part2.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * The category key is read from the tag that updateView set on the slots' parent layout.
     */
    private void updatePartPhotos() {
        RelativeLayout parent = (RelativeLayout) selectedPart.getParent();
        String parent_id = parent.getTag().toString();

        updatePartPhoto(parent_id, "image1");
        updatePartPhoto(parent_id, "image2");
        updatePartPhoto(parent_id, "image3");
    }

    /**
     * Loads a picked or captured file into the selectedPart slot, writes the downscaled and
     * rotated result back as JPEG, and records that path.
     */
    private void updatePhoto(String filepath) {
        Log.i(LOG_TAG, "Updating photo");
        String selected_image_tag = selectedPart.getTag().toString();

        // Filling image1 or image2 reveals the following slot so another photo can be added;
        // image3 is the last slot.
        if (!selected_image_tag.equals("image3")) {
            View part_to_show;
            if (selected_image_tag.equals("image1")) {
                part_to_show = ((RelativeLayout) selectedPart.getParent()).findViewWithTag("image2");
            } else {
                part_to_show = ((RelativeLayout) selectedPart.getParent()).findViewWithTag("image3");
            }
            part_to_show.setVisibility(View.VISIBLE);
        }

        ViewGroup background = (ViewGroup) selectedPart.getChildAt(0);
        ImageView circle = (ImageView) background.getChildAt(0);
        Log.d(LOG_TAG, circle.toString());

        // Reads only the dimensions, then caps the target at 1920 wide or, when the width already
        // fits, 1080 high. Only one bound is applied: a 4000 by 3000 image gets a 1920 by 1440
        // target.
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        sizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, sizeOptions);
        int customWidth = sizeOptions.outWidth;
        int customHeight = sizeOptions.outHeight;
        int MAX_WIDTH = 1920;
        int MAX_HEIGHT = 1080;

        if (customWidth > MAX_WIDTH) {
            customHeight = customHeight * MAX_WIDTH / customWidth;
            customWidth = MAX_WIDTH;
        } else if (customHeight > MAX_HEIGHT) {
            customWidth = customWidth * MAX_HEIGHT / customHeight;
            customHeight = MAX_HEIGHT;
        }

        // For that example the sample size is 2, so the bitmap decodes at 2000 by 1500.
        Bitmap bitmap = getScaledBitmap(filepath, customWidth, customHeight);

        try {
            // Rotates according to the EXIF orientation tag. Flipped orientations map to 0 and
            // leave the pixels as decoded, and any failure here keeps the unrotated bitmap.
            ExifInterface ei = new ExifInterface(filepath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotateDegrees = exifRotation(orientation);
            Matrix matrix = new Matrix();
            if (rotateDegrees != 0) {
                matrix.preRotate(rotateDegrees);
            }

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A path without a JPEG extension gets .jpg appended. The output then goes to a new file
        // beside the source, and that new path is the one stored.
        if (!filepath.endsWith(".jpeg") && !filepath.endsWith(".jpg")) {
            filepath = filepath + ".jpg";
        }

        File imageFile = new File(filepath);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Writes JPEG at quality 90, which also makes the rotation permanent. The uploaded file is
        // this rewritten one.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        circle.setImageBitmap(bitmap);



        // Stores the final path under the category id and the slot tag, creating the inner map on
        // first use.
        RelativeLayout parent = (RelativeLayout) selectedPart.getParent();

        HashMap<String, String> parent_images = mSelectedImages.get(parent.getTag().toString());
        if (parent_images == null) {
            parent_images = new HashMap<>();
        }
        parent_images.put(selected_image_tag, filepath);
        mSelectedImages.put(parent.getTag().toString(), parent_images);
    }



    //
    // Utilities
    private String arrayToString(Object[] items) {
        // Joins with commas and no spaces, so [3, 5] becomes "3,5"; an empty array gives an empty
        // string.
        String tmpVal = "";
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                tmpVal += ",";
            }
            tmpVal += items[i].toString();
        }
        return tmpVal;
    }

    /**
     * Clears every choice after a successful submission. Lists and maps are replaced rather than
     * cleared, and the setup methods read the fields afresh each time. The selected garden id is
     * kept, and checkmarks and Continue buttons are reset through the uncheck helpers.
     */
    private void resetForm() {
        // Reset plant choice
        mSelectedVegetable = null;

        // Reset selected parts
        mSelectedParts = new ArrayList<Long>();
        uncheckAllParts();

        // Reset selected weather
        mSelectedWeather = new ArrayList<Long>();
        uncheckAllWeather();

        // Reset photos
        partsToAddPhoto = new ArrayList<Long>();
        mSelectedImages = new HashMap<String, HashMap<String, String>>();

        // Reset custom plant name and problem details
        mCustomVegetableName = "";

        mProblemDescription.setText("");
        mProblemActions.setText("");
    }

    /**
     * Maps the three rotation tags to degrees. Every other value, including the flipped
     * orientations, maps to 0.
     */
    private static int exifRotation(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
    //
    // Tasks for different asynchronous requests
    private class GardensInfoDownloadTask extends AsyncTask<String, Void, List<GardenJson>> {

        private String mEmail;
        private String mPassword;

        @Override
        protected List<GardenJson> doInBackground(String... tasks) {
            Log.i(LOG_TAG, "Retrieving the data about the garden from the server.");
            // Parameters arrive as username then password, in the order onActivityCreated passes
            // them.
            mEmail = (String) tasks[0];
            mPassword = (String) tasks[1];

            List<GardenJson> gardensInfo;

            try {
                // A failed name lookup throws and falls into the catch below, like any error from
                // the garden request.
                InetAddress addr = InetAddress.getByName("api.garden-service.example");
                if (!addr.equals("")) {
                    GardenClient client = new GardenClient(getString(R.string.api_end_point), mEmail, mPassword);
                    gardensInfo = client.getGardensForUser();
                } else {
                    gardensInfo = new ArrayList<GardenJson>();
                    gardensInfo.add(new GardenJson(Long.valueOf(-1), Double.valueOf(-1.0), Double.valueOf(-1.0), "", ""));
                }

                return gardensInfo;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Garden info data retrieval failed.", e);
                // Any failure yields a one-element list holding a placeholder garden with id -1,
                // coordinates -1.0 and empty strings. onPostExecute then still selects something,
                // and the form sends garden_id -1.
                gardensInfo = new ArrayList<GardenJson>();
                gardensInfo.add(new GardenJson(Long.valueOf(-1), Double.valueOf(-1.0), Double.valueOf(-1.0), "", ""));
                return gardensInfo;
            }
        }

        @Override
        protected void onPostExecute(List<GardenJson> results) {
            // Selects the first garden by default. The switch button is made visible only when
            // there is more than one garden.
            mGardens = results;
            GardenJson selected_garden = null;
            if (mGardens != null && mGardens.size() > 0) {
                selected_garden = mGardens.get(0);
                mSelectedGardenId = selected_garden.getId();

                setGardenText(selected_garden);

                if (mGardens.size() > 1) {
                    mSwitchGardenButton.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    private class SubmitProblemTask extends AsyncTask<Void, Integer, JSONObject> {

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute or onDetach hides it.
            ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_problem), true);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The endpoint is the prepared API base with /problem appended below.
            UserClient baseClient = new UserClient(getString(R.string.api_end_point));
            String endpoint = baseClient.prepareEndpoint(getString(R.string.api_end_point));
            JSONObject result = new JSONObject();
            try {
                MultipartUtility multipart = new MultipartUtility(endpoint + "/problem", getActivity());
                // A listed plant is sent by id, otherwise the custom name goes under plantName.
                // Parts and weather go as comma-joined id lists in selection order.
                if (mSelectedVegetable != null) {
                    multipart.addFormField("plantId", String.valueOf(mSelectedVegetable.getId()));
                } else {
                    multipart.addFormField("plantName", mCustomVegetableName);
                }
                multipart.addFormField("plantParts", arrayToString(mSelectedParts.toArray()));
                multipart.addFormField("weather", arrayToString(mSelectedWeather.toArray()));
                multipart.addFormField("description", mProblemDescription.getText().toString());
                multipart.addFormField("actions", mProblemActions.getText().toString());
                multipart.addFormField("garden_id", String.valueOf(mSelectedGardenId));

                // Each category's files become parts named plantpartfile-<category id>-<n>, where
                // n counts only existing files in the inner map's iteration order. Category 3 with
                // two photos gives plantpartfile-3-0 and plantpartfile-3-1, whatever their slot
                // tags.
                for (HashMap.Entry<String, HashMap<String, String>> entry : mSelectedImages.entrySet()) {
                    String prefixName = ("plantpartfile-")
                            .concat(String.valueOf(entry.getKey()))
                            .concat("-");

                    int indexOfImage = 0;

                    for (HashMap.Entry<String, String> pathEntry : entry.getValue().entrySet()) {
                        String imagePath = pathEntry.getValue();
                        File file = new File(imagePath);
                        if (file.isFile()) {
                            multipart.addFilePart(prefixName.concat(String.valueOf(indexOfImage)), file);
                            indexOfImage++;
                        }
                    }
                }

                // The server reply is parsed as JSON; a reply that is not JSON throws and becomes
                // the error object below.
                result = new JSONObject(multipart.finish());


            } catch (Exception e) {
                Log.d("EXCEPTION: ", "" + e.toString());
                try {
                    // org.json accepts the unquoted key, giving an object whose error field is
                    // true.
                    result = new JSONObject("{error: true}");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            Log.e("TAG", "Response from server: " + response);

            ScreenUtils.hideProgressDialog();

            // Any object with an error key, from the server or from the catch above, counts as
            // failure. The form is left intact so the user can send again.
            if (response.has("error")) {
                // server error
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            } else {
                // On success the form is reset before SUCCESS is shown, then the parent's
                // refreshEligibility is called.
                resetForm();
                goToStep(steps.SUCCESS);

                final PestsDiseasesAnalysisFragment pestsDiseasesAnalysisFragment = pestsDiseasesAnalysisFragmentWeakReference.get();
                pestsDiseasesAnalysisFragment.refreshEligibility();
            }



            super.onPostExecute(response);
        }
    }
}
