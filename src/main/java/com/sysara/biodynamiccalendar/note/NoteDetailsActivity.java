/*
 * Shows one note for a calendar day (its date, its alarm if one is still due, its text and an
 * optional photo) and lets the user edit, share, delete, set an alarm or attach a photo. onCreate
 * takes the note and day from the intent or saved state. When both are present, it stores the note
 * id in activity preferences and serializes the day to a file in the app files directory. When
 * either is missing, it reloads both from those stores. Photo paths are kept per note id in a
 * second serialized map file, which every read or change reloads first. Camera, gallery, edit and
 * permission flows all return through onActivityResult or onRequestPermissionsResult.
 */
package com.sysara.biodynamiccalendar.note;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.biodynamiccalendar.alarm.AlarmEnabler;
import com.sysara.biodynamiccalendar.alarm.AlarmNotFoundException;
import com.sysara.biodynamiccalendar.alarm.DateTimeFragment;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;
import com.sysara.db.services.NoteService;
import com.sysara.utils.LocaleHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class NoteDetailsActivity extends AppCompatActivity implements DateTimeFragment.OnDateTimeSelectedListener {

    /**
     * Both keys serve the launching intent and the saved-state bundle; ARG_NOTE also carries the
     * edited note back in the result handled under REQUEST_CAMERA.
     */
    public static final String ARG_NOTE = "note";
    public static final String ARG_CALENDAR_DAY = "calendar_day";
    private static final String LOG_TAG = NoteDetailsActivity.class.getName();
    /**
     * REQUEST_CAMERA is used both for the camera permission request and for the edit screen in
     * onEditClicked; the two uses arrive through different callbacks.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_MEDIA_IMAGES = 3;
    /**
     * choosePhoto requests these below API 33; takePhoto requests PERMISSIONS_CAMERA below API 33.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * NOTE_ID_KEY is a key in the activity's own preferences; NOTE_DAY and NOTE_PHOTOS are file
     * names under FILES_DIR.
     */
    static final String NOTE_ID_KEY = "noteID";
    static final String NOTE_DAY = "noteDay.ser";
    public static final String NOTE_PHOTOS = "notePhotos.ser";
    /**
     * REQUEST_PICK_IMAGE_NEW results are resolved by splitting the document id on ':'.
     * REQUEST_PICK_IMAGE results are resolved through getRealPathFromURI.
     */
    static final int REQUEST_PICK_IMAGE_NEW = 97;
    static final int REQUEST_PICK_IMAGE = 98;
    static final int REQUEST_IMAGE_CAPTURE = 99;
    /**
     * Path of the photo currently shown. updatePhoto sets it, initViewPhoto clears it when no photo
     * is shown, and onShareClicked attaches it when it is not null.
     */
    String PHOTO_FILE_PATH;

    @BindView(R.id.date)
    protected TextView mViewDate;
    @BindView(R.id.alarm)
    protected TextView mViewAlarm;
    /**
     * Captured in initViewAlarm so the height can switch between WRAP_CONTENT and 0. INVISIBLE
     * alone would still reserve the view's space.
     */
    private ViewGroup.LayoutParams mViewAlarmParams;
    @BindView(R.id.content)
    protected TextView mViewContent;
    @BindView(R.id.note_photo)
    protected ImageView mViewNotePhoto;
    @BindView(R.id.remove_photo_button_placeholder)
    protected FrameLayout mRemovePhotoButton;
    /**
     * Every init method after onCreate's load step dereferences mNote, so it must be non-null by
     * then.
     */
    private Note mNote;
    private CalendarDay mCalendarDay;
    /**
     * In-memory copy of the NOTE_PHOTOS file mapping note id to image path; each access reloads it
     * from disk.
     */
    private Map<Long, String> mNotePhotos;
    /**
     * preferences holds the last camera file name; prefs is the activity-private store that
     * getPreferences(0) returns.
     */
    Preferences preferences;
    private Toolbar toolbar;
    SharedPreferences prefs;
    /**
     * Set in onCreate before any file is read or written; every load and save helper builds its
     * path from it.
     */
    String FILES_DIR;

    /**
     * Both extras go in as Parcelables and are read back with getParcelableExtra in onCreate.
     */
    public static Intent newInstance(Context context, CalendarDay calendarDay, Note note) {
        Log.i(LOG_TAG, "Displaying note details activity.");

        Intent intent = new Intent(context, NoteDetailsActivity.class);
        intent.putExtra(ARG_CALENDAR_DAY, calendarDay);
        intent.putExtra(ARG_NOTE, note);

        return intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_CALENDAR_DAY, mCalendarDay);
        outState.putParcelable(ARG_NOTE, mNote);
        // Keeps the camera target path across recreation so a capture result arriving later can
        // still find the file.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_details);

        ButterKnife.bind(this);

        // A fresh start reads the intent extras. A recreation reads the bundle that
        // onSaveInstanceState filled.
        if (savedInstanceState == null) {
            mNote = getIntent().getParcelableExtra(ARG_NOTE);
            mCalendarDay = getIntent().getParcelableExtra(ARG_CALENDAR_DAY);
        } else {
            mNote = savedInstanceState.getParcelable(ARG_NOTE);
            mCalendarDay = savedInstanceState.getParcelable(ARG_CALENDAR_DAY);
            String savedPhotoPath = savedInstanceState.getString("photo_file");
            if (savedPhotoPath != null) {
                photoFile = new File(savedPhotoPath);
            }
        }

        FILES_DIR = getFilesDir().toString();
        preferences = new Preferences(this);
        prefs  = getPreferences(0);

        //save last used CalendarDay and Note objects to disk
        if (mNote != null && mCalendarDay != null) {

            Log.d(LOG_TAG, "Saving note and calendar day");
            // Only the id is stored; the fallback branch reloads the full note from NoteService.
            prefs.edit().putLong(NOTE_ID_KEY, mNote.getId()).apply();

            saveCalendarDay(mCalendarDay);

        } else { //read last used CalendarDay and Note objects from disk if necessary
            Log.d(LOG_TAG, "Loading note and calendar day");
            // A missing or unreadable file yields a blank CalendarDay rather than null. A missing
            // id defaults to 0 for findById.
            mCalendarDay = loadCalendarDay();

            long noteId = prefs.getLong(NOTE_ID_KEY, 0);
            mNote = NoteService.findById(getContentResolver(), noteId);
        }

        mNotePhotos = new HashMap<>();
        // initViewDate tolerates a null day, but initViewAlarm, initContent and initViewPhoto all
        // read mNote.
        initViewDate();
        initViewAlarm();
        initContent();
        initViewPhoto();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar; setupActionBar calls getSupportActionBar without a null
        // check, so an action bar must exist by then.
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reloads the map and checks the stored path by decoding it at a 1x1 target, which forces a
     * large sample size. For example, a 4000x3000 image gives min(3000, 4000) = 3000, so the check
     * is cheap. A null bitmap means the file is unreadable, and the entry is then dropped through
     * removeNotePhoto, which calls back into this method.
     */
    private void initViewPhoto() {
        mNotePhotos = loadNotePhotosMap();
        if (mNotePhotos.get(mNote.getId()) != null) {
            if (getScaledBitmap(mNotePhotos.get(mNote.getId()), 1, 1) != null) {
                updatePhoto(mNotePhotos.get(mNote.getId()));
            } else {
                removeNotePhoto(mNote.getId());
            }
        } else {
            // Clearing the path keeps onShareClicked from attaching a photo that is no longer
            // shown.
            PHOTO_FILE_PATH = null;
            mViewNotePhoto.setImageResource(0);
            mRemovePhotoButton.setVisibility(View.INVISIBLE);
            mViewNotePhoto.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped when no day is known. The day name is capitalised ("monday" becomes "Monday"), then
     * joined with the day of month, month name and year in the "%s, %d %s %d" pattern, using the
     * app's chosen language for number formatting.
     */
    private void initViewDate() {
        if(mCalendarDay != null) {
            String daysOfWeek = mCalendarDay.getDay().dayOfWeek().getAsText();
            String dayOfWeek = daysOfWeek.substring(0, 1).toUpperCase() + daysOfWeek.substring(1);
            String monthOfYear = mCalendarDay.getDay().monthOfYear().getAsText();

            String formattedDate = String.format(
                    new Locale(LocaleHelper.getLanguage(this)),
                    "%s, %d %s %d",
                    dayOfWeek, mCalendarDay.getDay().getDayOfMonth(), monthOfYear, mCalendarDay.getDay().getYear());
            mViewDate.setText(formattedDate);
        }
    }

    /**
     * The alarm line is shown only for a set alarm that is still in the future; a past alarm is
     * hidden as if absent.
     */
    private void initViewAlarm() {
        mViewAlarmParams = mViewAlarm.getLayoutParams();
        if (mNote.getAlarm() != null && mNote.getAlarm().isAfter(LocalDateTime.now())) {
            LocalDateTime alarm = mNote.getAlarm();
            String daysOfWeek = alarm.dayOfWeek().getAsText();
            String dayOfWeek = daysOfWeek.substring(0, 1).toUpperCase() + daysOfWeek.substring(1);
            String monthOfYear = alarm.monthOfYear().getAsText();

            // Minutes are zero-padded and hours are not, so nine hours and five minutes render as
            // "9:05" after the localized alarm title, date and "at" text.
            String alarmText = String.format(
                    new Locale(LocaleHelper.getLanguage(this)),
                    "%s: %s, %d %s %d %s %d:%02d",
                    getString(R.string.alarm_title),
                    dayOfWeek,
                    alarm.getDayOfMonth(),
                    monthOfYear,
                    alarm.getYear(),
                    getString(R.string.at),
                    alarm.getHourOfDay(),
                    alarm.getMinuteOfHour());

            Log.d(LOG_TAG, "Updating alarm from note");
            mViewAlarm.setText(alarmText);
            mViewAlarm.setVisibility(View.VISIBLE);
            mViewAlarmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mViewAlarm.setLayoutParams(mViewAlarmParams);
        } else {
            Log.d(LOG_TAG, "Hiding alarm layout");
            mViewAlarm.setText("");
            mViewAlarm.setVisibility(View.INVISIBLE);
            // Height 0 together with INVISIBLE collapses the row so the content moves up.
            mViewAlarmParams.height = 0;
            mViewAlarm.setLayoutParams(mViewAlarmParams);
        }
    }

    private void initContent() {
        mViewContent.setText(mNote.getContent());
    }

    /**
     * Persists through NoteService, replaces mNote, and refreshes only the content and alarm
     * views; the date and photo are left as they are.
     */
    private void updateNote(Note note) {
        Log.i(LOG_TAG, "Updating note: " + note);

        // Mark the updated note as not synchronized
        note.setIsSynchronized(false);
        NoteService.update(getContentResolver(), note);

        mNote = note;

        mViewContent.setText(note.getContent());

        initViewAlarm();
    }

    /**
     * Decodes down to the view's max size, then rotates by the EXIF orientation. When the view
     * sets no max size, getMaxWidth and getMaxHeight return Integer.MAX_VALUE and the image is
     * decoded at full size. Any failure, including a null decode or unreadable EXIF, falls back to
     * showing the unrotated bitmap.
     */
    private void updatePhoto(String pathToPhoto) {
        Log.i(LOG_TAG, "Updating photo");
        PHOTO_FILE_PATH = pathToPhoto;
        Bitmap originalBitmap = getScaledBitmap(pathToPhoto, mViewNotePhoto.getMaxWidth(), mViewNotePhoto.getMaxHeight());
        try {
            ExifInterface exif = new ExifInterface(pathToPhoto);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = exifRotation(orientation);
            //rotate with Matrix
            Matrix matrix = new Matrix();
            if (rotationAngle != 0) {
                matrix.preRotate(rotationAngle);
            }
            // With a zero angle the matrix stays identity, so the copy keeps the original
            // orientation.
            Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
            mViewNotePhoto.setImageBitmap(rotatedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            mViewNotePhoto.setImageBitmap(originalBitmap);
        }

        mRemovePhotoButton.setVisibility(View.VISIBLE);
        mViewNotePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Maps EXIF orientation to clockwise degrees. Mirrored, transposed and undefined orientations
     * fall to 0 and are shown unrotated.
     */
    private static int exifRotation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK branches act; a cancelled result for any code ends in the final log line.
        Log.d(LOG_TAG, "reqc: " + requestCode + ", resc: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        String pathToImage = null;
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // photoFile is restored from the saved state after recreation. If it is still
            // missing, it is rebuilt from the name startCamera stored in preferences.
            if (photoFile == null) {
                photoFile = new File(Environment.getExternalStorageDirectory(), preferences.getLastPhotoFilepath());
            }
            // The camera app may return OK without writing the file, so existence is checked
            // before the path is stored.
            if (!photoFile.exists()) {
                Log.d(LOG_TAG, "File does not exist");
                Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG).show();
            } else {
                Log.d(LOG_TAG, "File exists on path: " + photoFile.getAbsolutePath());
                // The path is saved to the map before display so that a later initViewPhoto or
                // viewPhoto finds the same photo. The media scan only makes the file visible to
                // other apps, and its callback just logs.
                addNotePhoto(mNote.getId(), photoFile.getAbsolutePath());
                updatePhoto(photoFile.getAbsolutePath());
                MediaScannerConnection.scanFile(
                        this,
                        new String[]{photoFile.toString()},
                        null, (path, uri) -> {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                );
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A null path, when the provider has no data column or no row, leaves the current
            // photo unchanged.
            pathToImage = getRealPathFromURI(data.getData()); //handles old file picker requests
            if (pathToImage != null) {
                addNotePhoto(mNote.getId(), pathToImage);
                updatePhoto(pathToImage);
            }
        } else if (requestCode == REQUEST_PICK_IMAGE_NEW && resultCode == Activity.RESULT_OK) { //handles document URIs of the form "type:id"
            try {
                Uri selectedImageUri = data.getData();
                // A last segment such as "image:42" gives "42", used as the _ID in the images
                // table chosen by getUri. A segment without ':', a null cursor or a failed query
                // throws, and the catch shows the error toast.
                final String docId = selectedImageUri.getLastPathSegment().split(":")[1];
                final String[] imageColumns = {MediaStore.Images.Media.DATA};
                final String imageOrderBy = null;
                Uri uri = getUri();
                Cursor imageCursor = getContentResolver().query(uri, imageColumns,
                        MediaStore.Images.Media._ID + "=" + docId, null, imageOrderBy);
                if (imageCursor.moveToFirst()) {
                    pathToImage = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                imageCursor.close();
            } catch (Exception e) {
                Toast.makeText(this, R.string.image_set_error, Toast.LENGTH_LONG).show();
            }
            if (pathToImage != null) {
                addNotePhoto(mNote.getId(), pathToImage);
                updatePhoto(pathToImage);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The edit screen returns the changed note; updateNote saves it again and refreshes
            // the text and alarm views.
            Note note = data.getParcelableExtra(ARG_NOTE);
            updateNote(note);
        } else {
            Log.d(LOG_TAG, "Undefined request code: " + requestCode);
        }
    }

    public void onEditClicked(View view) {
        // The result comes back under REQUEST_CAMERA and is handled by the last OK branch of
        // onActivityResult.
        Intent intent = InsertNoteDataActivity.newInstance(this, mCalendarDay, mNote);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onSetAlarmClicked(View view) {
        // DateTimeFragment is a framework DialogFragment, so it is shown through
        // getFragmentManager. Its choice comes back through onDateTimeSelected because this
        // activity implements the listener.
        DialogFragment dateTimeFragment;

        if (mNote.getAlarm() != null) {
            dateTimeFragment = DateTimeFragment.newInstance(mNote.getAlarm().toDate());
        } else {
            dateTimeFragment = DateTimeFragment.newInstance();
        }

        dateTimeFragment.show(getFragmentManager(), "alarmPicker");
    }

    public void onShareClicked(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("*/*");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.alarm_notification) + " " + getString(R.string.for_day) + " " + mViewDate.getText());
        sendIntent.putExtra(Intent.EXTRA_TEXT, mViewContent.getText());
        if (PHOTO_FILE_PATH != null) {
            // The photo is shared as a content URI from FileProvider instead of a raw file path.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "si.posadi.provider", new File(PHOTO_FILE_PATH)));
        }

        startActivity(sendIntent);
    }

    public void onDeleteClicked(View view) {
        // The alarm is removed before the note is deleted, while mNote still holds the alarm time;
        // then the screen closes.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.message_confirm_delete_note))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteAlarm();
                        deleteNote();
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Below API 33 the camera flow needs camera plus legacy storage access; from API 33 it needs
     * READ_MEDIA_IMAGES plus camera. When any is missing, it requests them and returns, and
     * startCamera runs later from onRequestPermissionsResult.
     */
    public void takePhoto(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_CAMERA,
                        REQUEST_CAMERA);
                return;
            }
        } else { //request separately
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, REQUEST_MEDIA_IMAGES);
                return;
            }
        }
        startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The camera is started only when its own permission is granted; the storage ones are
        // not needed for the app's own picture folder.
        int camera = Arrays.asList(permissions).indexOf(Manifest.permission.CAMERA);
        // camera is -1 when CAMERA was not part of the request. Under REQUEST_MEDIA_IMAGES this
        // tells a takePhoto request apart from a choosePhoto request.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // One toast per denied permission; the gallery still opens afterwards.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.ext_storage_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                startGallery();
                break;
            case REQUEST_CAMERA:
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                if (camera >= 0 && grantResults[camera] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }
                break;
            case REQUEST_MEDIA_IMAGES:
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.media_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                // Take photo asks for the camera too, choose photo only for the images.
                if (camera >= 0) {
                    if (grantResults[camera] == PackageManager.PERMISSION_GRANTED) {
                        startCamera();
                    }
                } else if (permissions.length > 0) {
                    startGallery();
                }
                // falls through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startCamera() {
        // Builds a yyyyMMdd_HHmmss stamp; Calendar.MONTH counts from 0, hence the +1.
        Calendar c = Calendar.getInstance();
        String dateTimeStamp = String.format("%d%02d%02d_%02d%02d%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
        String mImageFileName = dateTimeStamp + ".jpg";
        // Only this name is stored for the fallback in onActivityResult. createTempFile inserts
        // generated characters between prefix and suffix, so photoFile holds the exact path.
        preferences.setPrefLastPhotoFilepath(mImageFileName);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            // If the file cannot be created, no camera intent is sent.
            photoFile = File.createTempFile(dateTimeStamp, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size image into photoFile through this content URI; no
        // thumbnail is read from the result data.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "si.posadi.provider", photoFile));
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    public void choosePhoto(View view) {
        // Below API 33 only WRITE_EXTERNAL_STORAGE is checked, though both storage permissions are
        // requested. From API 33 only READ_MEDIA_IMAGES is requested, so the callback opens the
        // gallery rather than the camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
                return;
            }
        } else { //request separately
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_MEDIA_IMAGES);
                return;
            }
        }
        startGallery();
    }

    private void startGallery() {
        // Launched with REQUEST_PICK_IMAGE, so the result goes through getRealPathFromURI.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void removePhoto(View view) {
        // Only the mapping is removed; the image file stays on disk.
        removeNotePhoto(mNote.getId());
    }

    /**
     * Opens the stored photo in an external viewer with read and write URI grants. It does nothing
     * when no path is stored or the file no longer decodes.
     */
    public void viewPhoto(View view) {
        mNotePhotos = loadNotePhotosMap();
        if (mNotePhotos.get(mNote.getId()) != null) {
            if (getScaledBitmap(mNotePhotos.get(mNote.getId()), 1, 1) != null) {
                String pathToImage = mNotePhotos.get(mNote.getId());
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(pathToImage);
                Uri fileUri = FileProvider.getUriForFile(this, "si.posadi.provider", file);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                i.setDataAndType(fileUri, "image/*");
                startActivity(i);
            }
        }
    }

    private void deleteNote() {
        NoteService.delete(getContentResolver(), mNote.getId());
    }

    private void deleteNoteAlarm() {
        // An alarm that is already past leads updateAlarm to make no call at all.
        if (mNote.getAlarm() != null) {
            updateAlarm(mNote.getId(), mNote.getAlarm(), null);
        }
    }

    /**
     * Called when selecting a new alarm date and time.
     *
     * @param date date and time to set as new alarm
     */
    @Override
    public void onDateTimeSelected(Date date) {
        // A null date clears the alarm. The previous value is captured before setAlarm so
        // updateAlarm can compare old and new.
        LocalDateTime newAlarmDateTime = date != null ? LocalDateTime.fromDateFields(date) : null;
        LocalDateTime previousAlarmDateTime = mNote.getAlarm();

        mNote.setAlarm(newAlarmDateTime);
        updateNote(mNote);
        updateAlarm(mNote.getId(), previousAlarmDateTime, mNote.getAlarm());
    }

    /**
     * Changes alarm to a new date, enables a new alarm or disables the existing one.
     * <p>
     * An existing alarm that lies in the past is treated as no alarm.
     *
     * @param noteId           id of the related note
     * @param addDateTime      of the alarm existing before change
     * @param newAlarmDateTime of the new alarm
     */
    private void updateAlarm(Long noteId, LocalDateTime addDateTime, LocalDateTime newAlarmDateTime) {
        // Past old alarms count as absent, then one of three calls is made; both values null does
        // nothing. For example, an old alarm from yesterday and a new one for tomorrow give
        // enableAlarm, not changeAlarm. A failed alarm call is only logged, after the note has
        // already been saved.
        try {
            AlarmEnabler alarmEnabler = AlarmEnabler.getInstance();

            // If the existing alarm is in the past, treat it as absent
            if (addDateTime != null && LocalDateTime.now().isAfter(addDateTime)) {
                addDateTime = null;
            }

            if (addDateTime == null && newAlarmDateTime != null) {
                // Alarms are always registered under index 0 for the note id.
                alarmEnabler.enableAlarm(this, noteId, 0, newAlarmDateTime);
            } else if (addDateTime != null && newAlarmDateTime == null) {
                alarmEnabler.disableAlarm(this, noteId, 0);
            } else if (addDateTime != null && newAlarmDateTime != null) {
                alarmEnabler.changeAlarm(this, noteId, 0, newAlarmDateTime);
            }
        } catch (AlarmNotFoundException e) {
            Log.e(LOG_TAG, "Setting alarm failed.", e);
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Queries all columns and reads the data path if that column exists. It returns null for a
        // null cursor, no rows or a missing column; the finally block closes the cursor on every
        // path.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        try {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && idx >= 0) {
                path = cursor.getString(idx);
            }
            Log.d(LOG_TAG, String.valueOf(path));
        } finally {
            cursor.close();
        }
        return path;
    }

    private Uri getUri() {
        // Falls back to the internal images table when external storage is not mounted.
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Two-pass decode: the first pass only fills outWidth and outHeight. For an unreadable file
     * these are -1, the sample size stays 1, and the second pass returns null, which callers use
     * as their validity test.
     */
    private Bitmap getScaledBitmap(String photoPath, int targetW, int targetH) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoPath, bmOptions);

        int scaleFactor = calculateInSampleSize(bmOptions, targetW, targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    /**
     * Computes the rounded ratio per side and keeps the smaller one. For example, 4000x3000 into
     * 1000x1000 gives min(4, 3) = 3, which BitmapFactory rounds down to 2, decoding at 2000x1500.
     * Images already within the target keep 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }

    /**
     * Returns an empty map when the file is missing, cannot be read or holds another type, so
     * callers never get null.
     */
    private Map<Long, String> loadNotePhotosMap() {
        Log.d(LOG_TAG, "Reading Note Photos Map from file.");
        Map<Long, String> photos = new HashMap<>();
        try (FileInputStream fileInput = new FileInputStream(FILES_DIR + "/" + NOTE_PHOTOS);
             ObjectInputStream objectInput = new ObjectInputStream(fileInput))
        {
            photos = (Map<Long, String>) objectInput.readObject();
        }
        catch(Exception e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
        return photos;
    }

    /**
     * Rewrites the whole file with the given map. On failure the change is only logged and exists
     * in memory alone.
     */
    private void saveNotePhotosMap(Map<Long, String> noteMap) {
        Log.d(LOG_TAG, "Saving Note Photos Map to file.");
        FileOutputStream fileOutput;
        ObjectOutputStream objectOutput;
        try {
            fileOutput = new FileOutputStream(FILES_DIR + "/" + NOTE_PHOTOS);
            objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeObject(noteMap);
            objectOutput.close();
            fileOutput.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reads fields in exactly the order saveCalendarDay writes them: long id, LocalDate day, int
     * sunrise, int sunset, String moon phase. Changing one side breaks the other. A failure midway
     * returns the object with only the fields read so far.
     */
    private CalendarDay loadCalendarDay() {
        Log.d(LOG_TAG, "Reading CalendarDay from file.");
        FileInputStream fileInput;
        ObjectInputStream objectInput;
        CalendarDay calendarDay = new CalendarDay();
        try
        {
            fileInput = new FileInputStream(FILES_DIR + "/" + NOTE_DAY);
            objectInput = new ObjectInputStream(fileInput);
            calendarDay.setId(objectInput.readLong());
            calendarDay.setDay((LocalDate) objectInput.readObject());
            calendarDay.setSunrise(objectInput.readInt());
            calendarDay.setSunset(objectInput.readInt());
            calendarDay.setMoonPhase( (String) objectInput.readObject());
            objectInput.close();
            fileInput.close();
        }
        catch(Exception e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
        return calendarDay;
    }

    /**
     * The LocalDate and String are written as serialized objects, the rest as primitives, matching
     * loadCalendarDay.
     */
    private void saveCalendarDay(CalendarDay calendarDay) {
        Log.d(LOG_TAG, "Saving CalendarDay to file.");
        FileOutputStream fileOutput;
        ObjectOutputStream objectOutput;
        try {
            fileOutput = new FileOutputStream(FILES_DIR + "/" + NOTE_DAY);
            objectOutput = new ObjectOutputStream(fileOutput);
            objectOutput.writeLong(calendarDay.getId());
            objectOutput.writeObject(calendarDay.getDay());
            objectOutput.writeInt(calendarDay.getSunrise());
            objectOutput.writeInt(calendarDay.getSunset());
            objectOutput.writeObject(calendarDay.getMoonPhase());
            objectOutput.close();
            fileOutput.close();
        } catch(Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private void removeNotePhoto(Long noteId) {
        // Reload, modify and save keep the file authoritative. initViewPhoto then refreshes the
        // view from the saved map.
        mNotePhotos = loadNotePhotosMap();
        Log.d(LOG_TAG, "Removing path to photo for note id=" + mNote.getId());
        mNotePhotos.remove(noteId);
        saveNotePhotosMap(mNotePhotos);
        initViewPhoto();
    }

    /**
     * Replaces any earlier path for the note. It does not refresh the view; callers follow it with
     * updatePhoto.
     */
    private void addNotePhoto(Long noteId, String path) {
        mNotePhotos = loadNotePhotosMap();
        Log.d(LOG_TAG, "Saving path" + path +" for note id=" + mNote.getId());
        mNotePhotos.put(noteId, path);
        saveNotePhotosMap(mNotePhotos);
    }

    /**
     * Target file of the current camera capture. startCamera sets it, onCreate restores it from
     * saved state, and onSaveInstanceState saves it.
     */
    File photoFile;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with LocaleHelper so getString and the resources used in the
        // formatted texts follow the app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
