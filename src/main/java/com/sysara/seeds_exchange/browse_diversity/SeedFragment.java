/*
 * Shows one seed listing read-only: a SeedModel passed in the fragment's arguments is read back
 * when the view is created, and its fields are written into views bound by ButterKnife.
 * onCreateView binds the views first, then wires the info icons to explanatory dialogs and fills
 * the text and image rows, hiding rows whose values are null. The storage date is reformatted for
 * display and the difficulty code is mapped to a label. Last, an activity tracking client is built
 * from the stored account's username and password, or from a partner user id when no account
 * exists; trackUserActivity posts records through that client.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SeedFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the seed and onCreateView reads it back.
     */
    protected static final String SEED_MODEL = "seed_model";
    protected static final String LOG_TAG = "com.sysara.seeds_exchange.browse_diversity.SeedFragment";

    @BindView(R.id.edit_common_name)
    TextView editCommonName;
    @BindView(R.id.edit_variety_name)
    TextView editVarietyName;
    @BindView(R.id.edit_days)
    TextView editDays;
    @BindView(R.id.edit_percentage)
    TextView editPercentage;
    @BindView(R.id.edit_date_of_storage)
    TextView editDateOfStorage;
    @BindView(R.id.edit_seed_save_from)
    TextView editSeedSaveFrom;
    @BindView(R.id.edit_notes)
    TextView editNotes;
    @BindView(R.id.seed_image)
    ImageView imageSeed;
    @BindView(R.id.plant_image)
    ImageView imagePlant;
    @BindView(R.id.edible_part_image)
    ImageView imageEdiblePart;
    @BindView(R.id.image_seed_container)
    LinearLayout imageSeedContainer;
    @BindView(R.id.image_plant_container)
    LinearLayout imagePlantContainer;
    @BindView(R.id.image_edible_part_container)
    LinearLayout imageEdiblePartContainer;
    @BindView(R.id.germination_container)
    LinearLayout germinationContainer;
    @BindView(R.id.notes_container)
    LinearLayout notesContainer;
    @BindView(R.id.gift_container)
    LinearLayout giftContainer;
    @BindView(R.id.pick_date_container)
    FrameLayout pickDateContainer;
    @BindView(R.id.edit_difficulty)
    TextView editDifficulty;
    @BindView(R.id.images_container)
    LinearLayout imagesContainer;
    @BindView(R.id.info_common_name)
    FrameLayout infoCommonName;
    @BindView(R.id.info_variety_name)
    FrameLayout infoVarietyName;
    @BindView(R.id.info_germination)
    FrameLayout infoGermination;
    @BindView(R.id.info_difficulty)
    FrameLayout infoDifficulty;

    /**
     * Seed being displayed; set in onCreateView from the arguments and read by initSeedData, so it
     * must be set before that runs.
     */
    protected SeedModel seedModelEdit;

    protected boolean haveOwnSeeds = false;

    /**
     * Difficulty codes compared in setDifficulty; being final and initialised with literals they
     * are constant expressions, which a string switch requires for its case labels.
     */
    public final String DIFFICULTY_EASY = "1";
    public final String DIFFICULTY_MEDIUM = "2";
    public final String DIFFICULTY_DIFFICULT = "3";

    /**
     * Created at the end of onCreateView; trackUserActivity dereferences it, so tracking only
     * works once the view has been created.
     */
    protected ActivityTrackingClient atc;
    AccountManager accountManager;
    SysaraAccountManager sysaraAccountManager = null;

    public static final String TAG = "com.sysara.seeds_exchange.browse_diversity.SeedFragment";


    /**
     * Stores the seed as a Serializable argument so onCreateView can read it back; creating the
     * fragment any other way leaves getArguments() null and onCreateView fails.
     */
    public static SeedFragment newInstance(SeedModel seedModelEdit) {
        SeedFragment fragment = new SeedFragment();

        Bundle args = new Bundle();
        args.putSerializable(SEED_MODEL, seedModelEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_seed, container, false);
        // Binding must come before initView and initSeedData, which use the bound fields.
        ButterKnife.bind(this, view);

        ScreenUtils.setToolbarTitle(getActivity(), true);

        seedModelEdit = (SeedModel) getArguments().getSerializable(SEED_MODEL);

        // With no seed in the arguments, the views keep their layout defaults and no info
        // listeners are attached.
        if(seedModelEdit != null) {
            initView();
            initSeedData();
        }

        //initialise tracking client
        String userCredentials = getUserCredentials();

        // Without a stored account, the client is identified by the partner user id instead of a
        // login.
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Credentials arrive as username:password; split with a limit of 2 cuts at the first
            // colon only, so a password containing colons stays whole, e.g. ann:pa:ss gives ann
            // and pa:ss.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each info icon opens a dialog with a title and explanatory text from string resources; only
     * the difficulty dialog passes the extra true argument.
     */
    public void initView() {
        infoCommonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.plant_names), getString(R.string.common_name_dialog_content));
            }
        });

        infoVarietyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.variety_name), getString(R.string.variety_name_dialog_content));
            }
        });

        infoGermination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.openInfoDialog(getActivity(),getString(R.string.germination), getString(R.string.germination_dialog_content));
            }
        });

        infoDifficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.difficulty), getString(R.string.difficulty_dialog_content), true);
            }
        });
    }

    /**
     * Fills every row from seedModelEdit; the germination, notes and image rows are hidden when
     * their value is null, and gift visibility follows getWillGift.
     */
    public void initSeedData() {
        if(seedModelEdit.getGermination() != null) {
            String daysString = getString(R.string.days_2);

            // A non-null germination value must be an integer string or parseInt throws; counts
            // below 2, such as 0 or 1, take the singular unit, so 1 shows with the day string and
            // 5 with days_2.
            if(Integer.parseInt(seedModelEdit.getGermination()) < 2) {
                daysString = getString(R.string.day);
            }

            editDays.setText(seedModelEdit.getGermination() + " " + daysString);
        } else {
            germinationContainer.setVisibility(View.GONE);
        }

        editCommonName.setText(seedModelEdit.getCommonName());
        editVarietyName.setText(seedModelEdit.getVarietyName());

        String plantsNumber = seedModelEdit.getPlantsNumber() + " " + getString(R.string.plants);
        editSeedSaveFrom.setText(plantsNumber);

        if(seedModelEdit.getPercentage() != null) {
            editPercentage.setText(seedModelEdit.getPercentage() + " %");
        } else {
            // Only the value view is hidden here, not a surrounding row as for germination and
            // notes.
            editPercentage.setVisibility(View.GONE);
        }

        String dateOfStorage = getStorageDate(seedModelEdit.getStorageDate());

        editDateOfStorage.setText(dateOfStorage);

        if(seedModelEdit.getNotes() != null) {
            editNotes.setText(seedModelEdit.getNotes());
        } else {
            notesContainer.setVisibility(View.GONE);
        }

        setDifficulty(seedModelEdit.getDifficulty());

        if(seedModelEdit.getWillGift()) {
            giftContainer.setVisibility(View.VISIBLE);
        } else {
            giftContainer.setVisibility(View.GONE);
        }

        // Without an images object the whole images row is hidden; otherwise each of the three
        // image containers is shown only when its path is non-null.
        if(seedModelEdit.getImages() != null) {
            if(seedModelEdit.getImages().getSeedImage() != null) {
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getSeedImage(), imageSeed, getActivity());

                imageSeedContainer.setVisibility(View.VISIBLE);
            } else {
                imageSeedContainer.setVisibility(View.GONE);
            }

            if(seedModelEdit.getImages().getPlantImage() != null) {
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getPlantImage(), imagePlant, getActivity());

                imagePlantContainer.setVisibility(View.VISIBLE);
            } else {
                imagePlantContainer.setVisibility(View.GONE);
            }

            if(seedModelEdit.getImages().getEdiblePartImage() != null) {
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getEdiblePartImage(), imageEdiblePart, getActivity());

                imageEdiblePartContainer.setVisibility(View.VISIBLE);
            } else {
                imageEdiblePartContainer.setVisibility(View.GONE);
            }
        } else {
            imagesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts either a bare date (yyyy-MM-dd) or a timestamp with milliseconds and a trailing Z,
     * and renders day, full month name and year, e.g. 2021-03-05 becomes "05. March 2021" under an
     * English default locale. Because 'Z' is quoted it is matched as a plain letter, so the
     * timestamp is read in the device's default time zone.
     */
    public String getStorageDate(String pickDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat viewFormat = new SimpleDateFormat("dd. MMMM yyyy");

        String dateValue = "";

        try {
            Date date = null;
            if (pickDate.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
                date = simpleDateFormat.parse(pickDate);
            } else {
                date = dateFormat.parse(pickDate);
            }

            dateValue = viewFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            dateValue = pickDate;
        }

        return dateValue;
    }

    /**
     * Code 1 maps to easy and 2 to medium; anything else, including 3 and unknown codes, shows
     * difficult. A null code throws, because switching on a null string fails.
     */
    public void setDifficulty(String difficulty) {
        switch (difficulty) {
            case DIFFICULTY_EASY:
                editDifficulty.setText(getText(R.string.easy));
                break;
            case DIFFICULTY_MEDIUM:
                editDifficulty.setText(getText(R.string.medium));
                break;
            default:
                editDifficulty.setText(getText(R.string.difficult));
                break;
        }
    }

    /**
     * Wraps the object, action and id in an ActivityRecord and sends it through atc.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
                                   ActivityRecord.ActivityTypes activityType, String objectID) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, activityType, objectID);
        atc.postActivity(activityRecord);
    }

    /**
     * Joins the stored username and password with a colon for onCreateView to split; returns null
     * when no username is stored.
     */
    protected String getUserCredentials() {
        AccountManager manager = AccountManager.get(getActivity());
        SysaraAccountManager accountHelper = new SysaraAccountManager(getActivity(), manager);

        String username = accountHelper.getUsername();

        if (username == null) {
            return null;
        } else {
            return username + ":" + accountHelper.getPassword();
        }
    }
}
