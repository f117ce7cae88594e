/*
 * Shows the signed-in user's stored profile in editable fields, lets the user pick a new profile
 * picture from the camera or the gallery, and sends the form and the picture to the server.
 * onCreateView binds the views, builds the activity-tracking client from the stored account or a
 * partner id, and fills the form from the profile and country objects kept in preferences. A
 * picture goes through openPickImageDialog and then onActivityResult, which scales and saves the
 * image and keeps its path in imgPath until UploadProfileImageTask sends it. Saving posts the form
 * as JSON, rebuilds and stores the profile from the reply, refreshes the form and then uploads any
 * pending picture. profileData, imgPath and isCameraIntent carry state between these steps.
 */
package com.sysara.seeds_exchange.my_profile;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.sysara.ApplicationController;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.MultipartUtility;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.CountriesModel;
import com.sysara.seeds_exchange.CountryAdapter;
import com.sysara.seeds_exchange.CountryModel;
import com.sysara.seeds_exchange.ImageFilePath;
import com.sysara.seeds_exchange.ProfileModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.FileUtils;
import com.sysara.utils.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ProfileAboutMeFragment extends Fragment {
    private static final String LOG_TAG = ProfileAboutMeFragment.class.getName();
    /**
     * Used as the request code for both the camera and the gallery intents and for the camera
     * permission check, so onActivityResult cannot tell the two sources apart by code and relies
     * on isCameraIntent instead.
     */
    public static final int REQUEST_TAKE_PHOTO = 5452;

    @BindView(R.id.profile_image)
    ImageView profileImage;
    @BindView(R.id.edit_name)
    protected EditText editName;
    @BindView(R.id.edit_surname)
    protected EditText editSurname;
    @BindView(R.id.edit_email)
    protected EditText editEmail;
    @BindView(R.id.edit_phone_number)
    protected EditText editPhoneNumber;
    @BindView(R.id.edit_street)
    protected EditText editStreet;
    @BindView(R.id.edit_city)
    protected EditText editCity;
    @BindView(R.id.edit_zip_code)
    protected EditText editZipcode;
    @BindView(R.id.spinner_country)
    protected Spinner spinnerCountry;
    @BindView(R.id.seed_saver_since)
    TextView seedSaverSinceLabel;

    @BindView(R.id.save_changes_button)
    Button buttonSaveChanges;

    /**
     * Kept so onPause can hide the keyboard from the same root view that was inflated.
     */
    View view;

    /**
     * Replaced by setUserData with the object stored in preferences, so it can become null if
     * nothing is stored there.
     */
    ProfileModel profileData = new ProfileModel();
    CountriesModel countriesData = new CountriesModel();

    ProgressDialog progressDialog;
    /**
     * Path of the scaled image waiting to be uploaded; an empty string means no picture is
     * pending. Set in onActivityResult and cleared only after an upload reply with success true
     * and a path.
     */
    String imgPath = "";
    /**
     * Written by createImageFile before the camera starts, and read back in onActivityResult
     * because the camera saves to this file rather than returning the image.
     */
    private String pictureFilePath;

    ActivityTrackingClient atc;

    /**
     * Set by the dialog buttons and read when the result arrives, to choose between the camera
     * file and the gallery Uri.
     */
    boolean isCameraIntent = false;
    /**
     * The quoted Z is matched as a literal character, so the parsed text is read in the device's
     * default time zone.
     */
    SimpleDateFormat simpleDateFormatDefault = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
    SimpleDateFormat simpleDateFormatTarget = new SimpleDateFormat( "dd.MM.yyyy" );

    public ProfileAboutMeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate( R.layout.fragment_about_me, container, false );
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind( this, view );

        // Credentials come back as "username:password", or null when no account name is stored.
        String credentials = getUserCredentials();
        if(credentials == null){
            // Without a stored account, activity is tracked under the partner user id instead of a
            // login.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        }else{
            // The split limit of 2 cuts only at the first colon, so "u:p:q" gives user "u" and
            // password "p:q".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    credentials.split(":", 2)[0], credentials.split(":", 2)[1]);
        }

        initView();
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ScreenUtils.hideKeyboardFrom( getActivity(), view );
    }

    public void initView() {
        setUserData();
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog opens only when the camera permission check passes.
                if (FileUtils.checkPermissionsCamera(getActivity(), REQUEST_TAKE_PHOTO)) {
                    openPickImageDialog(REQUEST_TAKE_PHOTO, profileImage);
                }
            }
        });
        buttonSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isProfileDataChanged returns true when nothing differs, so false means at least
                // one field was edited and the whole form is posted; the picture upload then
                // follows from the reply handler. With an unchanged form, only a pending picture
                // is uploaded.
                if(!isProfileDataChanged()){
                    updateUProfileData();
                }else if(!imgPath.equals("")){
                    new UploadProfileImageTask().execute();
                }else{
                    Toast.makeText(getActivity(), getString(R.string.no_data_updated), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public String getNames(CountryModel model) {
        return model.getName();
    }

    public void setUserData() {
        // Reads the cached profile; if none is stored, the text fields keep whatever they already
        // show.
        profileData = (ProfileModel) ApplicationController.getInstance().
                getTommapoPreferencesManager()
                .getStoredObject(Preferences.PREF_PROFILE_MODEL);
        if( profileData != null ) {
            editName.setText( profileData.getFirstName() );
            editSurname.setText( profileData.getLastName() );
            editPhoneNumber.setText( profileData.getPhone() );
            editCity.setText( profileData.getCity() );
            editEmail.setText( profileData.getEmail() );
            editZipcode.setText( profileData.getZip() );
            editStreet.setText( profileData.getStreet() );
            // An unparseable or missing creation date leaves the label with only the prefix and a
            // trailing space.
            seedSaverSinceLabel.setText(getString(R.string.seed_saver_since) + " " + getParsedDate(profileData.getCreatedAt()));

            loadProfilePicture();
        }

        countriesData = (CountriesModel) ApplicationController.getInstance().
                getTommapoPreferencesManager()
                .getStoredObject(Preferences.PREF_COUNTRIES_MODEL);
        if(countriesData != null){
            List<CountryModel> countryList = countriesData.getCountries();
            // The adapter takes an array, so the stored list is copied into one of the same size.
            CountryModel[] countryArray = countryList.toArray(new CountryModel[countryList.size()]);
            CountryAdapter adapter = new CountryAdapter(getContext(),countryArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);

            // Selects the first country whose id matches the profile's; with no match, or no
            // profile, the spinner keeps its default selection.
            for(int i = 0; i < countryArray.length; i++){
                if(profileData != null && countryArray[i].getId() == profileData.getCountryId()){
                    spinnerCountry.setSelection(i);
                    break;
                }
            }
        }

    }

    /**
     * Converts the server timestamp to day.month.year text; any failure, including a null
     * argument, is printed and returns an empty string.
     */
    public String getParsedDate(String dateToParse){
        try
        {
            Date date = simpleDateFormatDefault.parse(dateToParse);
            return simpleDateFormatTarget.format(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

    }

    public void loadProfilePicture() {
        // The placeholder is shown while loading and also when loading fails.
        Picasso.get()
                .load(profileData.getImageUrl())
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(profileImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        // Results with any other code, or a cancelled pick, leave imgPath unchanged.
        if( resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO ) {
            try {
                if (isCameraIntent) {
                    // The camera reply carries no image, so the file created before launch is
                    // checked; if the camera wrote nothing, imgPath stays as it was.
                    File f = new File(pictureFilePath);
                    if (f.exists()) {
                        imgPath = getPickedImageData(data, profileImage,f);
                    }
                } else {
                    // gallery
                    data.getData();
                    // The gallery returns a content Uri, which ImageFilePath turns into a file
                    // path before scaling. Any exception here is only logged and the pending image
                    // is kept.
                    String inputfilpath = ImageFilePath
                            .getPath(getActivity(), data.getData());
                    File file = new File(inputfilpath);
                    imgPath = getPickedImageData(data, profileImage,file);

                }
            } catch(Exception e) {
                Log.e( "FileSelectorActivity", "File select error", e);
            }
        }
    }

    public String getPickedImageData(Intent data, ImageView imageView, File file) {
        // Loads the picked file as a bitmap scaled with 450 by 450 as the bounds, which limits the
        // size of what is uploaded.
        Bitmap bm = com.sysara.utils.FileUtils.getScaledBitmap( file.getAbsolutePath(),450,450 );
        File f = null;
        if ( isCameraIntent ) {
            // For a camera photo the original file is passed to saveImage; for a gallery image
            // null is passed.
            f = new File( com.sysara.utils.FileUtils.saveImage( getActivity(), bm, file ) );
        }else f = new File( com.sysara.utils.FileUtils.saveImage( getActivity(), bm,null ) );
        //save it and get filename to f
        bm =  BitmapFactory.decodeFile( f.getAbsolutePath() );
        String filepath = f.getAbsolutePath();

        imageView.setImageBitmap( bm );
        return filepath;
    }

    private void openPickImageDialog(final int requestCode, final ImageView imageToInsert) {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        // The positive button opens the gallery and the negative button opens the camera.
        builder.setTitle( getString(R.string.select_image )).setMessage(getString(R.string.choose_picture_from)).setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pickImageFromGallery();
                // Setting the flag after the intent starts is enough, because the result is
                // delivered later through onActivityResult.
                isCameraIntent = false;
            }
        }).setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTakePictureIntent(requestCode, imageToInsert);
                isCameraIntent = true;
            }
        });

        builder.show();
    }

    private void sendTakePictureIntent(int requestCode, ImageView imageToInsert) {
        // The permission is checked again here; if no camera app resolves the intent, nothing
        // happens and no message is shown.
        if (FileUtils.checkPermissionsCamera(getActivity(), REQUEST_TAKE_PHOTO)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // If the file cannot be created, the user sees an error toast and the camera
                    // is not started.
                    Log.e(LOG_TAG, "Could not create image file", ex);
                    Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                }
                if (photoFile != null) {
                    // The file is passed through a FileProvider content Uri as EXTRA_OUTPUT, so
                    // the camera app can write the full-size photo into this app's file.
                    Uri photoURI = FileProvider.getUriForFile(getActivity(),
                            "si.posadi.provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, requestCode);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // Uses the app-specific external pictures directory.
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the camera result can be read back
        pictureFilePath = image.getAbsolutePath();
        return image;
    }

    public void pickImageFromGallery() {
        // Any image type is accepted; the result comes back under the same request code as the
        // camera.
        Intent imgIntent = new Intent( Intent.ACTION_PICK );
        imgIntent.setType( "image/*" );
        startActivityForResult( imgIntent, REQUEST_TAKE_PHOTO );
    }

    /**
     * Returns true only when every compared field equals the stored value after trimming. A null
     * stored field throws here.
     */
    public boolean isProfileDataChanged(){
        // Country is compared by id from the spinner's selected item, so the spinner must hold an
        // adapter; with no stored countries getSelectedItem is null and this line throws.
        return  profileData.getFirstName().equals(editName.getText().toString().trim()) &&
                profileData.getLastName().equals(editSurname.getText().toString().trim()) &&
                profileData.getPhone().equals(editPhoneNumber.getText().toString().trim()) &&
                profileData.getStreet().equals(editStreet.getText().toString().trim()) &&
                profileData.getCity().equals(editCity.getText().toString().trim()) &&
                profileData.getCountryId() == ((CountryModel) spinnerCountry.getSelectedItem()).getId() &&
                profileData.getZip().equals(editZipcode.getText().toString().trim()) &&
                profileData.getEmail().equals(editEmail.getText().toString().trim());
    }


    public void updateUProfileData() {
        // The dialog stays up until the success or error callback hides it.
        showProgressDialog();
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(
                new RestNetworkDaoObjectListener() {
                    @Override
                    public void onNetworkDAOSuccess(JSONObject response) {
                        // The dialog is hidden before the reply is parsed, so a parse failure
                        // below does not leave it on screen.
                        hideProgressDialog();
                            try {
                                // A reply without an "info" object shows nothing and changes no
                                // stored data.
                                if (!response.isNull("info")) {
                                    Log.e( "USER_REGISTER_SUCCESS", response.toString() );
                                    Toast.makeText(getActivity(), getString(R.string.profile_is_updated), Toast.LENGTH_LONG).show();
                                    JSONObject data = response.getJSONObject("info");
                                    // A fresh model is built from only the keys present in "info";
                                    // any field the server omits is left at ProfileModel's
                                    // default, not copied from the old profile.
                                    ProfileModel model = new ProfileModel();

                                    if( data.has( "firstName" ) ) {
                                        model.setFirstName( data.getString( "firstName" ) );
                                    }

                                    if( data.has( "lastName" ) ) {
                                        model.setLastName( data.getString( "lastName" ) );
                                    }

                                    if( data.has( "phone" ) ) {
                                        model.setPhone( data.getString( "phone" ) );
                                    }

                                    if( data.has( "email" ) ) {
                                        model.setEmail( data.getString( "email" ) );
                                    }

                                    if( data.has( "city" ) ) {
                                        model.setCity( data.getString( "city" ) );
                                    }

                                    if( data.has( "street" ) ) {
                                        model.setStreet( data.getString( "street" ) );
                                    }

                                    if( data.has( "country" ) ) {
                                        model.setCountry( data.getString( "country" ) );
                                    }

                                    if( data.has( "zip" ) ) {
                                        model.setZip( data.getString( "zip" ) );
                                    }

                                    if( data.has( "createdAt" ) ) {
                                        model.setCreatedAt( data.getString( "createdAt" ) );
                                    }

                                    if( data.has( "countryId" ) ) {
                                        model.setCountryId( data.getInt( "countryId" ) );
                                    }

                                    if(data.has("imageUrl")) {
                                        model.setImageUrl(data.getString( "imageUrl" ));
                                    }
                                    else {
                                        // If the reply has no imageUrl, the previous picture URL
                                        // is carried over so the avatar is not lost.
                                        if(profileData.getImageUrl() != null)
                                            model.setImageUrl(profileData.getImageUrl());
                                    }

                                    // The new model replaces both the in-memory and the stored
                                    // profile, and setUserData then reloads the form from storage.
                                    profileData = model;
                                    ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(model, Preferences.PREF_PROFILE_MODEL);

                                    setUserData();

                                    // A picture picked before saving is uploaded only after the
                                    // profile update succeeds, so one tap saves both.
                                    if( !imgPath.equals( "" ) ) {
                                        new UploadProfileImageTask().execute();
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    public void onNetworkDAOError(VolleyError error) throws JSONException {
                        hideProgressDialog();
                        // Any network error gives the same generic message; the form keeps the
                        // user's edits.
                        Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onAuthFail() {

                    }
                }
        );


        try {
            // Request keys use snake_case for names, while the reply is read with camelCase keys
            // such as "firstName".
            JSONObject postDATA = new JSONObject();

            postDATA.put("email", editEmail.getText().toString().trim());
            postDATA.put("first_name", editName.getText().toString().trim());
            postDATA.put("last_name", editSurname.getText().toString().trim());
            postDATA.put("phone", editPhoneNumber.getText().toString().trim());
            postDATA.put("street", editStreet.getText().toString().trim());
            postDATA.put("city", editCity.getText().toString().trim());
            // Country is sent as the id of the selected CountryModel, not its name.
            postDATA.put("countryId", ((CountryModel)spinnerCountry.getSelectedItem()).getId());
            postDATA.put("zip", editZipcode.getText().toString().trim());


            Log.e("POST_JSON", postDATA.toString());
            // The URL is the API base plus the about-me path; the reply arrives in the listener
            // above.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) +  getString(R.string.api_about_me), postDATA);


        } catch (Exception e) {
            // Exceptions while building or sending are only printed, and the progress dialog
            // opened above stays shown.
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and overwrites the reference to any earlier one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.updating_data));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The null check and reset let this be called more than once without failing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }


    /**
     * Sends the file at imgPath as a multipart request off the main thread and applies the
     * returned path to the profile.
     */
    private class UploadProfileImageTask extends AsyncTask<Void, Integer, JSONObject> {


        public UploadProfileImageTask() {
        }@Override
        protected void onPreExecute() {
            // This dialog is held by ScreenUtils, separate from the progressDialog field.
            ScreenUtils.showProgressDialog(getActivity(), getString(R.string.uploading_image), true);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // imgPath is read when the task runs, not when it was created.
            return uploadImage(imgPath);
        }

        public JSONObject uploadImage(String imgPath) {
            // Any exception below returns this empty object, which onPostExecute treats as a
            // failure because it has no "success" key.
            JSONObject result = new JSONObject();
            UserClient baseNetworkClient = new UserClient(getString(R.string.api_end_point));
            String endpoint = baseNetworkClient.prepareEndpoint(getString(R.string.api_end_point));
            try {
                MultipartUtility multipart = new MultipartUtility(endpoint + getString(R.string.api_upload_profile_picture), getActivity());

                // If the path is empty or the file no longer exists, the request is still finished
                // without an image part.
                if(!imgPath.equals("")){
                    File image = new File(imgPath);
                    if (image.exists()) {
                        multipart.addFilePart("image", image);
                    }
                }

                String response = multipart.finish();
                // A reply that is not valid JSON throws here and leaves result empty.
                result = new JSONObject(response);
            } catch (Exception e) {
                Log.d("EXCEPTION: ", "" + e.toString());
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {}



        @Override
        protected void onPostExecute(JSONObject result) {
            Log.e("TAG", "Response from server: " + result);
            ScreenUtils.hideProgressDialog();
            try {
                // Example: {"success":true,"path":...} stores the new URL, clears imgPath and
                // reloads the picture; a reply with success false or without "success" shows the
                // sync error.
                if( result.has("success") ) {
                    if( result.getBoolean("success") ) {
                        // With success true but a null path, no message is shown and imgPath stays
                        // set, so the next save tries the upload again.
                        if( !result.isNull( "path" ) ) {
                            profileData.setImageUrl(result.getString("path"));
                            Toast.makeText(getActivity(), getString(R.string.image_upload_success), Toast.LENGTH_LONG).show();
                            ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(profileData, Preferences.PREF_PROFILE_MODEL);
                            imgPath = "";
                            loadProfilePicture();
                        }

                    } else{
                        Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                    }
                } else{
                    Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();

                }
            } catch(Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

    }

    //Activity Tracking
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String data){

        // Wraps the object, type and data in a record and posts it through the client built in
        // onCreateView.
        ActivityRecord ar = new ActivityRecord(object, type, data);
        atc.postActivity(ar);


    }

    /**
     * Returns "username:password" for the stored account, or null when no username exists; a null
     * password is concatenated as the text "null".
     */
    private String getUserCredentials() {

        AccountManager am = AccountManager.get(getActivity());
        SysaraAccountManager accountManager = new SysaraAccountManager(getActivity(), am);
        String username = accountManager.getUsername();
        if(username != null){
            return username +":"+ accountManager.getPassword();
        }
        else{
            return null;
        }

    }
}
