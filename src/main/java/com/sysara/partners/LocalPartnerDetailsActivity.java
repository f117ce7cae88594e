/*
 * Shows the details of one partner store, read from stored preferences as a Gson JsonObject, and
 * lets the user act on them. onCreate builds the activity-tracking client, binds the views in
 * initViews and then fills them in populateData. populateData starts a background logo download,
 * writes the text fields and turns the openingHours object into one row per weekday. The click
 * handlers for directions, calling, the website and email each log a Firebase event labelled with
 * the partner's name, post an ActivityRecord through the same client and then fire an intent; the
 * two feedback handlers only log the event, and the "no" one also opens an email. Every handler
 * reads mPartner, so it must be loaded in onCreate first.
 */
package com.sysara.partners;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalPartnerDetailsActivity extends AppCompatActivity {

    private static final String LOG_TAG = LocalPartnerDetailsActivity.class.getName();

    private Toolbar toolbar;
    private Long mStoreId;

    private ImageView mStoreLogo;
    private TextView mStoreName;
    private TextView mStoreAddress;
    private Button mStorePhone;
    private Button mStoreMail;
    private Button mStoreWebsite;
    private TextView mStoreCategories;
    private LinearLayout mOpeningHours;
    private TextView mStoreOffer;

    /**
     * Partner record loaded in onCreate. Its keys (name, address, phone, email, website,
     * categories, offer, logo, openingHours, latitude, longitude) are read with get(...), which
     * yields null for a missing key, so the getAs call that follows then throws.
     */
    private JsonObject mPartner;
    /**
     * Client through which trackUserActivity posts records; onCreate builds it either with stored
     * credentials or with the partner user id.
     */
    ActivityTrackingClient atc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "Displaying store activity");
        setContentView(R.layout.activity_store);

        // A non-null value has the form username:password. Splitting with limit 2 keeps any
        // further colons in the password, so "user:pa:ss" gives "user" and "pa:ss".
        String credentials = getUserCredentials();
        // Without a stored username, the tracker identifies the user only by the partner user id.
        if (credentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    credentials.split(":", 2)[0], credentials.split(":", 2)[1]);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mStoreId = new Preferences<Long>(this).getT4SPartnerId();
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        // Runs after setSupportActionBar so that the toolbar, when present, is the bar it
        // configures; the up arrow it enables is handled in onOptionsItemSelected.
        setupActionBar();

        mPartner = new Preferences<JsonObject>(this).getT4SPartner();
        // initViews must run before populateData, which writes into the view fields that initViews
        // assigns.
        initViews();
        populateData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        mStoreLogo = (ImageView) findViewById(R.id.store_logo);
        mStoreName = (TextView) findViewById(R.id.store_name);
        mStoreAddress = (TextView) findViewById(R.id.store_address);
        mStorePhone = (Button) findViewById(R.id.store_phone);
        mStoreMail = (Button) findViewById(R.id.store_mail);
        mStoreWebsite = (Button) findViewById(R.id.store_website);
        mStoreCategories = (TextView) findViewById(R.id.store_categories);
        mOpeningHours = (LinearLayout) findViewById(R.id.store_opening_hours);
        mStoreOffer = (TextView) findViewById(R.id.store_offer);
    }

    private void populateData() {
        // Stays empty if any step below throws, so no opening-hours rows are added. Because
        // openingHours is parsed last, a failure in any earlier field, such as a missing key
        // giving a null element, also suppresses the hours.
        String[][][] openingHoursArray = new String[0][0][0];
        try {
            // The logo is fetched on a background thread and set later in onPostExecute; the
            // remaining text is written immediately.
            new LogoDownloadTask(mStoreLogo).execute(mPartner.get("logo").getAsString());
            mStoreName.setText(mPartner.get("name").getAsString());
            mStoreAddress.setText(mPartner.get("address").getAsString());
            // append keeps the button's existing label and adds the value after a space.
            mStorePhone.append(" " + mPartner.get("phone").getAsString());
            mStoreMail.append(" " + mPartner.get("email").getAsString());
            mStoreWebsite.append(" " + mPartner.get("website").getAsString());
            mStoreCategories.setText(getCategoriesString(mPartner.get("categories").getAsJsonArray()));
            mStoreOffer.setText(mPartner.get("offer").getAsString());

            // Throws, leaving the array empty, when the object has more than 7 days, more than 2
            // slots per day or more than 2 times per slot, since those overrun the fixed array.
            openingHoursArray = getOpeningHoursStringArray(mPartner.get("openingHours").getAsJsonObject());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Populate partner details failed.", e);
        }

        // i is the weekday index passed to getDayFromIdx, so row i is labelled with the i-th day
        // counting from Monday, whichever JSON key produced it.
        int i = 0;

        //go through array to return strings for each day in correct locale
        for (String[][] openingHours : openingHoursArray) {
            // Times are joined as start-end, and a null start ends the slot, so an unset slot adds
            // nothing. Example: [["08:00","12:00"],["13:00","19:00"]] gives "08:00-12:00 /
            // 13:00-19:00", and [["08:00","16:00"],[null,null]] gives "08:00-16:00".
            String openingHoursStr = "";
            int j = 0;
            //for each of the timeslots in a day
            for (String[] timeSlot : openingHours) {
                int k = 0;
                //for each value in the timeSlot array
                for (String val : timeSlot) {
                    if (val != null) {
                        openingHoursStr += val;
                        if (k == 0) openingHoursStr += "-";
                        k++;
                    } else {
                        break;
                    }
                }
                //add separator after the first timeslot only when both timeslots are set
                if (j == 0 && openingHours[0][0] != null && openingHours[1][0] != null) {
                    openingHoursStr += " / ";
                }
                j++;
            }

            //create new layout for each of the days
            LinearLayout openingHoursLayout = new LinearLayout(LocalPartnerDetailsActivity.this);
            //set its orientation to horizontal, so you can add TextViews next to each other
            openingHoursLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Each day gets its own horizontal row: the day label, then the times. A day with no
            // times still gets a row with an empty time text, so a successful parse always yields
            // 7 rows.
            openingHoursLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //create day TextView
            TextView textView = new TextView(LocalPartnerDetailsActivity.this);
            textView.setText(getDayFromIdx(i));
            textView.setTextSize(14);
            textView.setAllCaps(true);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(getResources().getColor(R.color.sysara_menu_items));
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //create TextView in parallel to day to display its opening times
            TextView openingHoursTextView = new TextView(LocalPartnerDetailsActivity.this);
            openingHoursTextView.setText(openingHoursStr);
            openingHoursTextView.setTextSize(14);
            openingHoursTextView.setTextColor(getResources().getColor(R.color.sysara_menu_items));
            //apply padding to left of TextView element
            openingHoursTextView.setPadding(20, 0, 0, 3);
            openingHoursTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //add both TextViews to day layout parent
            openingHoursLayout.addView(textView);
            openingHoursLayout.addView(openingHoursTextView);
            // Rows are appended in index order, so the days appear top to bottom from Monday to
            // Sunday.
            mOpeningHours.addView(openingHoursLayout);

            i++;
        }
    }

    /**
     * Copies the JSON object into a [day][slot][start/end] array of strings. The day index follows
     * the key order of entrySet, which for Gson's JsonObject is insertion order, so the days must
     * be listed Monday first for the labels in populateData to match. Cells that are not filled
     * stay null, which populateData reads as "no slot".
     */
    private String[][][] getOpeningHoursStringArray(JsonObject openningHours) {
        //7 defines the number of days in a week
        //2 defines number timeslot in a day (opening/closing and lunch)
        //2 defines the start and end time of a timeslot
        String[][][] opHours = new String[7][2][2];

        int i = 0;
        //i provides correct day ordering in returned string array
        for (Map.Entry<String, JsonElement> entry : openningHours.entrySet()) {
            JsonArray jsonArr = openningHours.getAsJsonArray(entry.getKey());

            int j = 0;
            //j provides information about the timeslot in a day
            for (JsonElement opHoursEntry : jsonArr) {
                int k = 0;
                //k provides correct positioning in single day array
                for (JsonElement tsEntry : opHoursEntry.getAsJsonArray()) {
                    //set entry to correct position in array
                    opHours[i][j][k] = jsonArr.get(j).getAsJsonArray().get(k).getAsString();
                    k++;
                }
                j++;
            }
            i++;
        }

        return opHours;
    }

    /**
     * Joins the names with ", " and ends with a period: ["Seeds","Tools"] gives "Seeds, Tools.",
     * and an empty array gives "".
     */
    private String getCategoriesString(JsonArray categoriesArray) {
        String categories = "";
        for (Iterator<JsonElement> iterator = categoriesArray.iterator(); iterator.hasNext(); ) {
            categories += iterator.next().getAsString();
            categories = categories + (iterator.hasNext() ? ", " : ".");
        }

        return categories;
    }

    /**
     * Wraps the three values in an ActivityRecord and hands it to the client built in onCreate.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
                                   ActivityRecord.ActivityTypes activityType, String activityValue) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, activityType, activityValue);
        atc.postActivity(activityRecord);
    }

    /**
     * getShortWeekdays returns 8 entries, with an empty slot 0 and Sunday at index 1. Dropping
     * slot 0 leaves Sunday to Saturday. Rotating right by 6 moves Sunday from index 0 to 6 and
     * Monday from 1 to 0, so idx 0 is Monday and idx 6 is Sunday; an idx above 6 throws.
     */
    private String getDayFromIdx(int idx) {
        Locale l = getResources().getConfiguration().locale;
        DateFormatSymbols symbols = new DateFormatSymbols(l);
        String dayNames[] = symbols.getShortWeekdays();

        // Arrays.asList gives a fixed-size view, which rotate can still reorder because it only
        // swaps elements.
        List<String> dayNamesAry = Arrays.asList(Arrays.copyOfRange(dayNames, 1, dayNames.length));
        Collections.rotate(dayNamesAry, 6);

        return dayNamesAry.get(idx);
    }

    /**
     * Opens navigation to the partner's coordinates: first in the Google Maps app by explicit
     * component, then with a generic geo: URI that any map app may handle, and finally with a
     * toast when neither resolves.
     */
    public void directionsToStore(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "location");
        bundle.putString("event_action", "directions");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);

        String activityType = mPartner.get("name").getAsString();
        trackUserActivity(ActivityRecord.ActivityObjects.SHOPS, ActivityRecord.ActivityTypes.NAVIGATE_TO, activityType);

        // Locale.ENGLISH forces a dot as the decimal separator, and %f prints six decimals, so
        // 46.05 becomes 46.050000.
        String uri = String.format(java.util.Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                mPartner.get("latitude").getAsDouble(), mPartner.get("longitude").getAsDouble(), mPartner.get("name").getAsString());
        Intent nav = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        nav.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        try {
            startActivity(nav);
        } catch (ActivityNotFoundException e) {
            try {
                // Concatenating a double does not depend on the locale, so this gives, for
                // example, geo:46.05,14.5.
                Uri gmmIntentUri = Uri.parse("geo:" + mPartner.get("latitude").getAsDouble() + "," + mPartner.get("longitude").getAsDouble());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(mapIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Nobena navigacijska aplikacija ni bila najdena.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void callStore(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "phone");
        bundle.putString("event_action", "dial");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);

        String activityType = mPartner.get("name").getAsString();
        trackUserActivity(ActivityRecord.ActivityObjects.SHOPS, ActivityRecord.ActivityTypes.CALL, activityType);

        // ACTION_DIAL only fills in the number in the dialer, so the call itself is left to the
        // user.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mPartner.get("phone").getAsString()));
        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No dialer app found.", e);
        }
    }

    public void openWebsite(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "website");
        bundle.putString("event_action", "view");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);

        String activityType = mPartner.get("name").getAsString();
        // Website and email events both use the VIEW type, so they are told apart by the web_ and
        // email_ prefixes.
        trackUserActivity(ActivityRecord.ActivityObjects.SHOPS, ActivityRecord.ActivityTypes.VIEW, "web_" + activityType);

        // The scheme is prepended, so the stored website value is used as host and path.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + mPartner.get("website").getAsString()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No browser app found.", e);
        }
    }

    public void sendEmail(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "email");
        bundle.putString("event_action", "send");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);

        String activityType = mPartner.get("name").getAsString();
        trackUserActivity(ActivityRecord.ActivityObjects.SHOPS, ActivityRecord.ActivityTypes.VIEW, "email_" + activityType);

        // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mPartner.get("email").getAsString()))
                .putExtra(Intent.EXTRA_SUBJECT, "Povpraševanje iz GardenApp aplikacije");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No email app found.", e);
        }
    }

    /**
     * The feedback buttons only log Firebase events; they post nothing to the tracking client.
     */
    public void yesClicked(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "enough_information");
        bundle.putString("event_action", "yes");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);
        Toast.makeText(this, getString(R.string.feedback_thank_you), Toast.LENGTH_LONG).show();
    }

    public void noClicked(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "enough_information");
        bundle.putString("event_action", "no");
        bundle.putString("event_label", mPartner.get("name").getAsString());
        FirebaseAnalytics.getInstance(this).logEvent("store_event", bundle);
        // A "no" answer opens an email to the app's contact address, with the partner name in the
        // subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@gardenapp.example"))
                .putExtra(Intent.EXTRA_SUBJECT, "Missing info for garden center - " + mPartner.get("name").getAsString());
        startActivity(intent);
    }

    /**
     * Returns "username:password" only when a username is stored, and null otherwise. onCreate
     * splits the result at the first ':', so a colon inside the username would shift the fields.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            return username + ":" + password;
        }

        return null;
    }

    /**
     * Downloads the logo from a URL off the UI thread and sets it on the view given to the
     * constructor; populateData starts it.
     */
    private class LogoDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView mLogo;

        public LogoDownloadTask(ImageView logo) {
            this.mLogo = logo;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first argument is used.
            String logoURL = urls[0];
            Bitmap logo = null;
            try (InputStream in = new URL(logoURL).openStream()) {
                logo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // On any failure logo stays null, so onPostExecute leaves the view without an
                // image.
                Log.e(LOG_TAG, "Store logo retrieval failed.", e);
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, where views may be changed.
            mLogo.setImageBitmap(result);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
