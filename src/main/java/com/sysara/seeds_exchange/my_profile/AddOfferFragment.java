/*
 * Drives a form that creates a new seed offer or edits an existing one, chosen by the arguments
 * set in newInstance. onCreateView binds the views, builds an activity tracking client from stored
 * account credentials, wires every listener through initView and, in edit mode, fills the fields
 * from the passed SeedModel. Saving first runs isDataValid, then addSeedRequest posts the fields
 * as JSON. If the reply carries a seed id and any of the three image paths is set,
 * UploadProfileImageTask sends those files in a second multipart request; otherwise the screen
 * returns to MyProfileContainerFragment. The image paths, isCameraIntent, difficultyValue and the
 * static pickedDate carry state between the pick, result and save steps.
 */
package com.sysara.seeds_exchange.my_profile;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.MultipartUtility;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.ImageFilePath;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.FileUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOfferFragment extends Fragment implements DatePickerDialog.OnDateSetListener   {

    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides use these same
     * constants, so renaming one without the other loses the mode and the model.
     */
    private static final String CREATE_SEED_STATE = "create_seed";
    private static final String LOG_TAG = "com.sysara.seeds_exchange.my_profile.AddOfferFragment";
    private static final String SEED_MODEL = "seed_model";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * image view and which of the three path fields receive the picked picture.
     */
    public static final int REQUEST_PICK_IMG_SEED = 124;
    public static final int REQUEST_PICK_IMG_PLANT = 128;
    public static final int REQUEST_PICK_IMG_EDIBLE = 132;
    public static final String TAG = "ADD_OFFER_FRAG";

    @BindView(R.id.edit_common_name)
    EditText editCommonName;
    @BindView(R.id.edit_variety_name)
    EditText editVarietyName;
    @BindView(R.id.edit_days)
    EditText editDays;
    @BindView(R.id.edit_notes)
    EditText editNotes;
    @BindView(R.id.edit_percentage)
    EditText editPercentage;
    @BindView(R.id.info_common_name)
    FrameLayout infoCommonName;
    @BindView(R.id.info_variety_name)
    FrameLayout infoVarietyName;
    @BindView(R.id.info_germination)
    FrameLayout infoGermination;
    @BindView(R.id.save_button)
    Button saveButton;
    @BindView(R.id.cancel_button)
    TextView cancelButton;
    @BindView(R.id.edit_seed_save_from)
    EditText editSeedSaveFrom;
    @BindView(R.id.plants_suffix)
    TextView plantsSuffix;
    @BindView(R.id.days_suffix)
    TextView daysSuffix;
    @BindView(R.id.edit_date_of_storage)
    TextView editDateOfStorage;
    @BindView(R.id.pick_date_container)
    FrameLayout pickDateContainer;
    @BindView(R.id.checkbox_gift)
    CheckBox checkboxGift;
    @BindView(R.id.difficulty_container)
    LinearLayout difficultyContainer;

    private View mView;
    //Seed image uploader
    @BindView(R.id.seed_image)
    ImageView imageSeed;
    //Plant image uploader
    @BindView(R.id.plant_image)
    ImageView imagePlant;
    //Edible part image uploader
    @BindView(R.id.edible_part_image)
    ImageView imageEdiblePart;
    @BindView(R.id.info_difficulty)
    FrameLayout infoDifficulty;
    @BindView(R.id.checkbox_easy)
    CheckBox checkboxEasy;
    @BindView(R.id.checkbox_medium)
    CheckBox checkboxMedium;
    @BindView(R.id.checkbox_difficult)
    CheckBox checkboxDifficult;

    /**
     * Difficulty codes stored in difficultyValue and sent as the "difficulty" JSON field;
     * setDifficulty compares server values against the easy and difficult codes.
     */
    public final String DIFFICULTY_EASY = "1";
    public final String DIFFICULTY_DIFFICULT = "3";
    public final String DIFFICULTY_HAND_POLLINATE = "2";
    /**
     * Date in yyyy-MM-dd form that is sent as "storage_date"; it is set by onDateSet and by
     * getStorageDate. Being static, it is shared by every instance and keeps its value when the
     * fragment is replaced; isDataValid requires both it and the visible date text to be
     * non-empty.
     */
    public static String pickedDate = "";
    //local image files
    private String pictureFilePath;
    /**
     * Absolute paths of the scaled copies returned by getPickedImageData; an empty string means no
     * new picture for that slot. addSeedRequest starts the upload only when at least one is
     * non-empty, and a successful upload resets all three to "".
     */
    private String seedImagePath = "";
    private String plantImagePath = "";
    private String edibleImagePath = "";

    /**
     * Only set in edit mode and stays null when creating, so code that reads the seed id
     * (deleteSeed, the edit URL) must only run when createSeed is false.
     */
    private SeedModel seedModelEdit;
    /**
     * Holds the code of the checked difficulty box, or "" when none is checked; addSeedRequest
     * leaves the field out when it is "".
     */
    public String difficultyValue = "";
    /**
     * True for a new offer; it chooses the progress text, the create or edit endpoint, the success
     * message and whether the delete menu item shows.
     */
    boolean createSeed = false;
    /**
     * Set by the choice in the picker dialog; it tells onActivityResult to read the camera file
     * instead of the result Uri, and tells getPickedImageData to hand the original file to
     * FileUtils.saveImage.
     */
    boolean isCameraIntent = false;

    private View view;
    /**
     * Used by trackUserActivity; it is built in onCreateView, so it is null before the view has
     * been created.
     */
    ActivityTrackingClient atc;

    /**
     * Create mode never reads the model, so null may be passed there. onCreateView reads these
     * arguments through getArguments() with no null check, so the fragment has to be built here
     * for that call to succeed.
     */
    public static AddOfferFragment newInstance(boolean isCreate, SeedModel seedModel) {
        AddOfferFragment fragment = new AddOfferFragment();
        Bundle args = new Bundle();
        args.putBoolean(CREATE_SEED_STATE, isCreate);
        args.putSerializable(SEED_MODEL, seedModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_offer, container, false);
        ButterKnife.bind(this, view);

        // Credentials come back as "username:password". split with limit 2 cuts only at the first
        // colon, so a password containing colons stays whole: "user:a:b" gives "user" and "a:b".
        // Without stored credentials the client is built from the partner user id instead.
        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    credentials.split(":", 2)[0],
                    credentials.split(":", 2)[1]);
        }

        ScreenUtils.setToolbarTitle(getActivity(), true);
        initView(view);
        //check which function we need: CREATE or EDIT
        createSeed = getArguments().getBoolean(CREATE_SEED_STATE);
        if (!createSeed) {
            //EDIT
            seedModelEdit = (SeedModel) getArguments().getSerializable(SEED_MODEL);
            initSeedData();
        }

        // Kept as the anchor view for the delete confirmation popup in onOptionsItemSelected.
        mView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment receives no onCreateOptionsMenu or onPrepareOptionsMenu
        // callbacks, so the delete item would never be offered.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu inflated from main_seed_exchange is shared with other screens; here search and
        // remove are always hidden, and delete shows only in edit mode, where seedModelEdit holds
        // the id that deleteSeed needs.
        MenuItem item = menu.findItem(R.id.delete);
        item.setVisible(!createSeed);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.remove).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_seed_exchange, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.delete:
                // Builds a confirmation popup for deletion; confirm dismisses the popup before
                // calling deleteSeed, so the popup is gone when the progress dialog appears, and
                // cancel only dismisses it.
                LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.activity_remove_seed_popup, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                Button confirm = popupView.findViewById(R.id.remove_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        popupWindow.dismiss();
                        deleteSeed();
                    }
                });
                Button cancel = popupView.findViewById(R.id.remove_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the fragment leaves the screen, using the view stored in
        // onCreateView.
        ScreenUtils.hideKeyboardFrom(getActivity(), view);
        super.onPause();
    }

    /**
     * Must run after ButterKnife.bind, because every listener here is attached to a bound field.
     */
    public void initView(View view) {
        imageSeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPickImageDialog(REQUEST_PICK_IMG_SEED, imageSeed);
            }
        });
        imagePlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPickImageDialog(REQUEST_PICK_IMG_PLANT, imagePlant);
            }
        });
        imageEdiblePart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPickImageDialog(REQUEST_PICK_IMG_EDIBLE, imageEdiblePart);
            }
        });
        infoCommonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.plant_names), getString(R.string.common_name_dialog_content));
            }
        });
        infoVarietyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.variety_name), getString(R.string.variety_name_dialog_content));
            }
        });
        infoGermination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.germination), getString(R.string.germination_dialog_content));
            }
        });
        infoDifficulty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenUtils.openInfoDialog(getActivity(), getString(R.string.difficulty), getString(R.string.difficulty_dialog_content),true);
            }
        });

        pickDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from today. If the text view already shows a date in the "dd. MMMM yyyy"
                // form written by onDateSet or getStorageDate, it is parsed back so the dialog
                // opens on that date; the length check skips empty text, and a parse failure is
                // printed and leaves today in place.
                Calendar cal = Calendar.getInstance();
                String date = editDateOfStorage.getText().toString();
                if (date.length() > 2) {
                    //parse date from text view to calendar view
                    SimpleDateFormat sdfHR = new SimpleDateFormat("dd. MMMM yyyy");
                    try {
                        Date d = sdfHR.parse(date);
                        cal.setTime(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The fragment itself is the callback, so the chosen date arrives in onDateSet
                // further down.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AddOfferFragment.this, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                ScreenUtils.hideKeyboardFrom(getActivity(),view);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless isDataValid passes; that method marks and focuses the
                // first bad field itself.
                if (isDataValid()) {
                    addSeedRequest();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving by replacing this fragment with the profile container;
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // has been saved.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
            }
        });
        editPercentage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps values above 100: typing "150" replaces the text with "100", which runs
                // this watcher again, but 100 is not above 100, so it stops there.
                if (s.length() > 0 && Integer.valueOf(s.toString()) > 100) {
                    editPercentage.setText("100");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //keep editDays at least 1 and pick the matching suffix
        editDays.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Example: "0" is rewritten to "1", and both the nested watcher call for "1"
                    // and this call pick the singular label; "5" picks the plural label.
                    int count1 = Integer.parseInt(s.toString());
                    if (count1 < 1) {
                        editDays.setText("1");
                    }
                    if (count1 < 2) {
                        daysSuffix.setText(getString(R.string.day));
                    } else {
                        daysSuffix.setText(getString(R.string.days_2));
                    }
                    daysSuffix.setVisibility(View.VISIBLE);
                } else {
                    daysSuffix.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editSeedSaveFrom.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The plants label shows only while a number is entered; GONE, unlike the
                // INVISIBLE used for the days label, also frees its layout space.
                if (s.length() > 0) {
                    plantsSuffix.setVisibility(View.VISIBLE);
                } else {
                    plantsSuffix.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        handleCheckboxes();
    }

    /**
     * Fills the form from seedModelEdit in edit mode; each setText and setDifficulty call fires
     * the listeners added in initView, which set the suffix labels and difficultyValue.
     */
    public void initSeedData() {

        editCommonName.setText(seedModelEdit.getCommonName());
        editVarietyName.setText(seedModelEdit.getVarietyName());
        if (seedModelEdit.getGermination() != null) {
            editDays.setText(seedModelEdit.getGermination());
        }
        editSeedSaveFrom.setText(seedModelEdit.getPlantsNumber());

        if (seedModelEdit.getPercentage() != null) {
            editPercentage.setText(seedModelEdit.getPercentage() + "");
        }
        // getStorageDate also stores the server date in pickedDate, so an edit saved without
        // picking a new date still passes isDataValid and resends the existing date.
        editDateOfStorage.setText(getStorageDate(seedModelEdit.getStorageDate()));
        //if notes exist
        if (seedModelEdit.getNotes() != null) {
            editNotes.setText(seedModelEdit.getNotes());
        }
        //difficulty
        if (seedModelEdit.getDifficulty() != null) {
            setDifficulty(seedModelEdit.getDifficulty());
        }
        //load images to image views
        if(seedModelEdit.getImages() != null){
            // Images already on the server are only displayed here; the path fields stay "", so
            // saving without new pictures skips the upload task.
            if(seedModelEdit.getImages().getSeedImage() != null){
                //SEED
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getSeedImage(),imageSeed,getActivity());
            }
            if(seedModelEdit.getImages().getPlantImage()!= null){
                //PLANT
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getPlantImage(),imagePlant,getActivity());
            }
            if(seedModelEdit.getImages().getEdiblePartImage() != null){
                //EDIBLE
                LocaleHelper.loadSeedImage(seedModelEdit.getImages().getEdiblePartImage(),imageEdiblePart,getActivity());
            }
        }
        checkboxGift.setChecked(seedModelEdit.getWillGift());
    }

    /**
     * Makes the three difficulty boxes act like a radio group that may also be left empty; each
     * check also resets the container background to white.
     */
    public void handleCheckboxes(){
        checkboxEasy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    // Order matters: the other boxes are unchecked first, and only a box that was
                    // actually checked fires its listener, which sets difficultyValue to "". Only
                    // after that is the easy code assigned; in reverse order the unchecking
                    // listener would wipe the new value. Unchecking the checked box directly
                    // leaves "".
                    checkboxDifficult.setChecked(false);
                    checkboxMedium.setChecked(false);
                    difficultyValue = DIFFICULTY_EASY;
                    difficultyContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }else{
                    difficultyValue = "";
                }

            }
        });
        checkboxMedium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    checkboxEasy.setChecked(false);
                    checkboxDifficult.setChecked(false);
                    // The middle checkbox sends DIFFICULTY_HAND_POLLINATE ("2"), the medium code
                    // SeedFragment shows. setDifficulty maps everything except "1" and "3" back to
                    // this box.
                    difficultyValue = DIFFICULTY_HAND_POLLINATE;
                    difficultyContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }else{
                    difficultyValue = "";
                }
            }
        });
        checkboxDifficult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    checkboxEasy.setChecked(false);
                    checkboxMedium.setChecked(false);
                    difficultyValue = DIFFICULTY_DIFFICULT;
                    difficultyContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                }else{
                    difficultyValue = "";
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the path fields and image views as they were.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // With the camera, the photo was written to pictureFilePath through EXTRA_OUTPUT,
                // so the result intent is not read; the exists check skips the slot update when no
                // file is there.
                if(isCameraIntent){
                    File f = new File(pictureFilePath);
                    if(f.exists()){
                        if (requestCode == REQUEST_PICK_IMG_SEED) {
                            seedImagePath = getPickedImageData(data, imageSeed,f);
                        } else if (requestCode == REQUEST_PICK_IMG_PLANT) {
                            plantImagePath = getPickedImageData(data, imagePlant,f);
                        } else if (requestCode == REQUEST_PICK_IMG_EDIBLE) {
                            edibleImagePath = getPickedImageData(data, imageEdiblePart,f);
                        }
                    }
                }else{
                    // From the gallery, the content Uri in the result is turned into a file path
                    // by ImageFilePath.getPath. Any exception here, such as a null result intent,
                    // is logged below and the pick is ignored.
                    Uri fileUri = data.getData();
                    String filePath = ImageFilePath.getPath(getActivity(), fileUri);
                    if (requestCode == REQUEST_PICK_IMG_SEED) {
                        seedImagePath = getPickedImageData(data, imageSeed,new File(filePath));
                    } else if (requestCode == REQUEST_PICK_IMG_PLANT) {
                        plantImagePath = getPickedImageData(data, imagePlant,new File(filePath));
                    } else if (requestCode == REQUEST_PICK_IMG_EDIBLE) {
                        edibleImagePath = getPickedImageData(data, imageEdiblePart,new File(filePath));
                    }
                }
            } catch (Exception ex) {
                Log.e("FileSelectorActivity", "File select error", ex);
            }
        }
    }

    /**
     * Scales the picked file toward 450 by 450 through FileUtils.getScaledBitmap, then saves it
     * with FileUtils.saveImage, passing the camera file itself or null for a gallery pick. It then
     * decodes the saved file to show it in imgView and returns that file's absolute path for the
     * upload.
     */
    public String getPickedImageData(Intent data, ImageView imgView,File f) {
        String profileImagePath = "";
        int targetW = 450;
        int targetH = 450;
        Bitmap bitmap = FileUtils.getScaledBitmap(f.getAbsolutePath(), targetW, targetH);
        if(isCameraIntent){
            profileImagePath = FileUtils.saveImage(getActivity(), bitmap, f);
        }else{
            profileImagePath = FileUtils.saveImage(getActivity(), bitmap, null);
        }
        File file1 = new File(profileImagePath);
        Bitmap bitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
        String path = file1.getAbsolutePath();
        imgView.setImageBitmap(bitmap1);
        return path;
    }
    /**
     * Creates an empty JPEG file in the app's external Pictures directory, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp plus a random part added by File.createTempFile, so two photos in
     * the same second still get distinct names. It stores the path in pictureFilePath, which
     * onActivityResult reads when the camera returns.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        pictureFilePath = image.getAbsolutePath();
        return image;
    }
    //take picture with camera
    private void sendTakePictureIntent(int requestCode, ImageView imgView) {
        // The permission helper is called with request code 5452; when it returns false, no intent
        // starts.
        if (FileUtils.checkPermissionsCamera(getActivity(), 5452)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles image capture, and then nothing
            // happens.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                // If creating the file threw, the IOException was swallowed above and no camera
                // starts.
                if (photoFile != null) {
                    // FileProvider gives the camera app a content Uri it may write to; the
                    // authority string has to match a provider declared for this app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "si.posadi.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, requestCode);
                }
            }

        }
    }

    //pick image from gallery
    public void pickImageFromGallery(int requestCode) {
        // A gallery pick goes through the same permission check and request code as the camera.
        if (FileUtils.checkPermissionsCamera(getActivity(), 5452)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        }
    }

    //Check that all input is valid
    public boolean isDataValid() {
        // Checks run in order and stop at the first failure, which gets an error mark and focus: a
        // common name of at least 2 characters, then a storage date (display text of at least 2
        // characters and a non-empty pickedDate), then a plants count of at least 1 character.
        // Variety, days, percentage, notes and difficulty are optional.
        if (editCommonName.getText().length() < 2) {
            editCommonName.setError(getString(R.string.input_is_invalid));
            editCommonName.requestFocus();
            return false;
        } else if (editDateOfStorage.getText().length() < 2 || pickedDate.equals("")) {
            editDateOfStorage.setError(getString(R.string.input_is_invalid));
            Toast.makeText(getActivity(), getString(R.string.no_date_picked), Toast.LENGTH_LONG).show();
            editDateOfStorage.requestFocus();
            return false;
        } else if (editSeedSaveFrom.getText().length() < 1) {
            editSeedSaveFrom.setError(getString(R.string.input_is_invalid));
            editSeedSaveFrom.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Reached only from the delete menu item, which shows only in edit mode, so seedModelEdit is
     * set. The request URL joins the API base, the delete path and the seed id with no separator.
     */
    public void deleteSeed() {
        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.deleting), false);
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                ScreenUtils.hideProgressDialog();
                try {
                    Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                ScreenUtils.hideProgressDialog();
                // A 403 reply gets the exchanges error message; a missing response (such as no
                // connection) or any other status gets the generic message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                    Toast.makeText(getActivity(), getString(R.string.exchanges_error), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAuthFail() {

            }
        });
        try {
            //make api call
            restNetworkDAO.delete(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_seed_delete) + seedModelEdit.getSeedId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the JSON body and sends it to the create or edit endpoint; the listener defined first
     * handles the reply. Optional fields are left out when empty, while common_name, variety_name,
     * storage_date, plants and willGift are always sent.
     */
    public void addSeedRequest() {
        if (createSeed) {
            ScreenUtils.showProgressDialog(getActivity(), getString(R.string.adding_seed), false);
        } else {
            ScreenUtils.showProgressDialog(getActivity(), getString(R.string.editing_seed), false);
        }
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                ScreenUtils.hideProgressDialog();
                try {

                    // isNull is true both for a missing key and for a JSON null, so a reply
                    // without a seed object hides the dialog and stays on the form with no
                    // message.
                    if (!response.isNull("seed")) {
                        JSONObject object = response.getJSONObject("seed");
                        // The id from the reply is what ties the uploaded images to the seed; in
                        // create mode this reply is the only source of the new seed's id.
                        String seedId = object.getString("id");
                        //check if images are selected and are ready for upload
                        if (seedImagePath.equals("") && plantImagePath.equals("") && edibleImagePath.equals("")) {
                            // With no new pictures the flow ends here and returns to the profile
                            // container in both modes, after a create or edit message.
                            if (createSeed) {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
                                Toast.makeText(getActivity(), getString(R.string.seed_create_success), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.seed_edit_success), Toast.LENGTH_LONG).show();
                            }
                            ScreenUtils.hideKeyboardFrom(getActivity(),view);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
                        }else{
                            //make separate api call for uploading images
                            (new UploadProfileImageTask(seedId)).execute();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });
        // Exceptions while building the body or starting the request are only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            if (editPercentage.getText().length() > 0) {
                jsonObject.put("percentage", editPercentage.getText().toString().trim());
            }
            jsonObject.put("common_name", editCommonName.getText().toString().trim());
            jsonObject.put("variety_name", editVarietyName.getText().toString().trim());
            if (editDays.getText().length() > 0) {
                jsonObject.put("germination", editDays.getText().toString().trim());
            }
            //put picked date to JSON
            jsonObject.put("storage_date", pickedDate);
            // Sent as the trimmed raw text; isDataValid has ensured it is not empty.
            jsonObject.put("plants", editSeedSaveFrom.getText().toString().trim());
            if (difficultyValue != "") {
                jsonObject.put("difficulty", difficultyValue);
            }
            if (editNotes.getText().length() > 0) {
                jsonObject.put("notes", editNotes.getText().toString().trim());
            }
            // Sent as a JSON boolean, not as a string.
            jsonObject.put("willGift", checkboxGift.isChecked());
            Log.e("POST_JSON", jsonObject.toString());
            //make api call
            if(createSeed){
                // Create posts to the create path; edit joins the edit path, the seed id and
                // "/edit".
                restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_seed_create), jsonObject);
            }else{
                restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_seed_edit) + seedModelEdit.getSeedId() + "/edit", jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, view.getYear());
            calendar.set(Calendar.MONTH, view.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
            //wanted format
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            SimpleDateFormat sdfHR = new SimpleDateFormat("dd. MMMM yyyy");
            //set string to JSON object, and set date string to Text view
            pickedDate = sdf.format(calendar.getTime());
            editDateOfStorage.setText(sdfHR.format(calendar.getTime()));
        }
    };

    /**
     * Reads the date from the picker view rather than from the parameters; both give the same
     * values, with the month zero-based. The Calendar keeps the current time of day, which neither
     * format prints. Example: day 5 of month index 2 gives a pickedDate ending in "-03-05" and
     * display text starting with "05." followed by the month name in the default locale.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, view.getYear());
        calendar.set(Calendar.MONTH, view.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
        //wanted format
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        SimpleDateFormat sdfHR = new SimpleDateFormat("dd. MMMM yyyy");

        //set string to JSON object, and set date string to Text view
        pickedDate = sdf.format(calendar.getTime());
        editDateOfStorage.setText(sdfHR.format(calendar.getTime()));
        // Clears the error mark that isDataValid set once a date has been chosen.
        editDateOfStorage.setError(null);
    }

    //get correctly formatted date
    public String getStorageDate(String date) {
        // Converts a server date in yyyy-MM-dd form into the "dd. MMMM yyyy" display form and
        // stores the normalized yyyy-MM-dd value in pickedDate. SimpleDateFormat.parse reads only
        // the leading part, so a value with a time part after the date still converts. On null or
        // unparsable input the exception is printed, pickedDate keeps its previous value, and the
        // input is returned unchanged.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("dd. MMMM yyyy");
        SimpleDateFormat iso8601Format2 = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTime = null;
        try {
            dateTime = iso8601Format2.parse(date);
            pickedDate = iso8601Format2.format(dateTime);
            String formattedDate = iso8601Format.format(dateTime);
            return formattedDate;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return date;
    }

    //set checkbox
    public void setDifficulty(String value){
        // Only "1" and "3" have their own box; any other string, including "", checks the medium
        // box. A null value throws NullPointerException, because a switch on a String dereferences
        // it. Calling setChecked(true) fires the listener, which sets difficultyValue and the
        // container background.
        switch (value){
            case DIFFICULTY_EASY:
                checkboxEasy.setChecked(true);
                break;
            case DIFFICULTY_DIFFICULT:
                checkboxDifficult.setChecked(true);
                break;
            default:
                checkboxMedium.setChecked(true);
                break;
        }
    }

    /**
     * Uploads the chosen images after the seed has been saved: onPreExecute shows a progress
     * dialog on the UI thread, doInBackground runs uploadImage off that thread, and onPostExecute
     * handles the reply back on the UI thread. It reads the fragment's path fields and createSeed
     * directly.
     */
    private class UploadProfileImageTask extends AsyncTask<Void, Integer, JSONObject> {

        String seedId;
        @Override
        protected void onPreExecute() {
            //uploading images block
            ScreenUtils.showProgressDialog(getActivity(), getString(R.string.uploading_images), true);
            super.onPreExecute();
        }

        public UploadProfileImageTask(String seedId) {
            this.seedId = seedId;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return uploadImage();
        }

        /**
         * The result starts as an empty object and is returned as-is when anything fails;
         * onPostExecute treats it as a failure because it has no "success" key.
         */
        public JSONObject uploadImage() {
            JSONObject result = new JSONObject();
            UserClient userClient = new UserClient(getString(R.string.api_end_point));
            String endpoint = userClient.prepareEndpoint(getString(R.string.api_end_point));
            try {
                // The upload URL is the endpoint from UserClient.prepareEndpoint plus the seed
                // images path.
                MultipartUtility multipart = new MultipartUtility(endpoint + getString(R.string.api_upload_seed_images), getActivity());

                // The seed_id field comes first, then one file part for each non-empty path whose
                // file still exists; paths whose file is missing are skipped silently.
                multipart.addFormField("seed_id", seedId);
                if (!plantImagePath.equals("")) {
                    File plantImage = new File(plantImagePath);
                    if (plantImage.exists()) {
                        multipart.addFilePart("plant_img", plantImage);
                    }
                }
                if (!seedImagePath.equals("")) {
                    File seedImage = new File(seedImagePath);
                    if (seedImage.exists()) {
                        multipart.addFilePart("seed_img", seedImage);
                    }
                }
                if (!edibleImagePath.equals("")) {
                    File edibleImage = new File(edibleImagePath);
                    if (edibleImage.exists()) {
                        multipart.addFilePart("edible_part_img", edibleImage);
                    }
                }
                // The string returned by finish is parsed as a JSON object; if it is not one, the
                // exception is logged and the empty result is returned.
                String response = multipart.finish();
                result = new JSONObject(response);

            } catch (Exception e) {
                Log.d("EXCEPTION: ", "" + e.toString());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.e("TAG", "Response from server: " + result);
            ScreenUtils.hideProgressDialog();
            try {
                if (result.has("success") ) {
                    // Only a reply with "success" true counts. The paths are then reset so the
                    // same files are not sent again, and the screen returns to the profile
                    // container. A false or missing flag, or an error while reading it, shows the
                    // sync error and leaves the form and paths as they are.
                    if (result.getBoolean("success")) {
                        if (createSeed) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
                            Toast.makeText(getActivity(), getString(R.string.seed_create_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.image_upload_success), Toast.LENGTH_LONG).show();
                        }
                        //set  local image files to ""
                        seedImagePath = "";
                        plantImagePath = "";
                        edibleImagePath = "";

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Offers the gallery (positive button) or the camera (negative button) for one image slot;
     * requestNumber carries the slot through to onActivityResult. isCameraIntent is set right
     * after the pick starts, which is still before the result can arrive.
     */
    private void openPickImageDialog(final int requestNumber, final ImageView imgView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_image));
        builder.setMessage(getString(R.string.choose_picture_from));
        builder.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickImageFromGallery(requestNumber);
                isCameraIntent = false;
            }
        })
                .setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTakePictureIntent(requestNumber,imgView);
                        isCameraIntent = true;
                    }
                });
        builder.show();
    }

    /**
     * Wraps an activity record and posts it through atc, so it depends on onCreateView having
     * built atc.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects objectType, ActivityRecord.ActivityTypes actionType,
                                   String posadiusId){
        ActivityRecord activityRecord = new ActivityRecord(objectType, actionType, posadiusId);
        atc.postActivity(activityRecord);
    }

    /**
     * Returns "username:password" from the stored account, or null when no username is stored;
     * onCreateView splits the result at its first colon.
     */
    private String getUserCredentials(){
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager tomAccount = new SysaraAccountManager(getActivity(),accountManager);
        String username = tomAccount.getUsername();
        if(username!=null) {
            String password = tomAccount.getPassword();
            return username + ":" + password;
        }
        return null;
    }
}
