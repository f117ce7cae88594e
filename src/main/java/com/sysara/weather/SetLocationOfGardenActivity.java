/*
 * Lets the user pick a garden's location on a Google map and saves it to the server and to local
 * preferences. onCreate builds the activity-tracking client and requests the map. onMapReady then
 * loads the account credentials and starts GardenInfoDownloadTask, whose result is stored and then
 * shown by displayGeoLocation. Each map tap moves the single marker through setGeoLocation and
 * reveals the confirm button. clickConfirmLocation hands the marker's position to
 * GardenInfoUpdateTask, which creates or updates the garden record and finishes the activity on
 * success. mGardenInfo, mGardensRetrieved and the credential fields are shared between the UI
 * thread and both tasks.
 */
package com.sysara.weather;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.GardenJson;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class SetLocationOfGardenActivity extends AppCompatActivity implements
        OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private final static String LOG_TAG = SetLocationOfGardenActivity.class.getName();
    /**
     * Request code passed to requestPermissions in onMapReady and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ACCESS_FINE_LOCATION = 106;

    /**
     * Bound by ButterKnife.bind in onCreate; setGeoLocation makes it visible once a marker has
     * been placed.
     */
    @BindView(R.id.button_confirm_location)
    protected FrameLayout mButtonConfirmLocation;

    /**
     * Holds the only garden marker; setGeoLocation removes it before adding a new one, and
     * clickConfirmLocation reads its position.
     */
    private Marker mGardenLocationMarker;
    /**
     * Null until onMapReady runs, so code reached before the map callback must not touch it.
     */
    private GoogleMap mMap;

    /**
     * Filled by initUserCredentials in onMapReady and passed to both server tasks.
     */
    private String mUsername;
    private String mPassword;
    private Long mUserId;

    /**
     * Null until the download task returns a garden; the update task builds a new one when it is
     * still null.
     */
    private GardenJson mGardenInfo;
    private Toolbar toolbar;
    private Preferences mPreferences;
    /**
     * Set by the download task and checked by clickConfirmLocation, so saving only starts after a
     * successful download.
     */
    private boolean mGardensRetrieved = false;

    /**
     * Sends ActivityRecord entries through trackUserActivity; created in onCreate before any
     * tracking can happen.
     */
    ActivityTrackingClient atc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_location_of_garden);
        ButterKnife.bind(this);

        // Holds "username:password" from the account, or null when the account has no username.
        String user_credentials =
                getUserCredentials();
        if (user_credentials == null) {
            // Without an account the client is built from the partner user id instead of
            // credentials.
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            // Splitting with a limit of 2 keeps colons inside the password: "ann:a:b" gives "ann"
            // and "a:b".
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    user_credentials.split(":", 2)[0], user_credentials.split(":", 2)[1]);
        }

        mPreferences = new Preferences(this);

        // getMapAsync calls onMapReady later, and the rest of the setup continues there.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_location_of_garden);
        mapFragment.getMapAsync(this);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        setupActionBar();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setOnMapClickListener(this);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Set the location layer if the user has granted the required permissions.
        int fineLocationPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The request is made only when neither fine nor coarse location is granted; coarse alone
        // is enough to reach the else branch and enable the my-location layer.
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ACCESS_FINE_LOCATION);
        }
        else {
            // Enabling the location layer needs one of these permissions, which is why it sits
            // only in the else branch.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Credentials must be loaded here because the download task below and the later update
        // task read mUsername and mPassword.
        initUserCredentials();
        // The camera and any stored marker are set only when this task finishes, in its
        // onPostExecute.
        new GardenInfoDownloadTask().execute(mUsername, mPassword);


        // Returning true consumes the click and opens the location settings when the GPS provider
        // is off; returning false keeps the map's default move to the user's location.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                // Check if Location Service is enabled
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps_enabled) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is checked again instead of reading grantResults, and mMap is checked because
        // the map may not be ready yet.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION && mMap != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Reads username, password and user id from the account each time it is called.
     */
    private void initUserCredentials() {

        AccountManager am = AccountManager.get(this);
        SysaraAccountManager tam = new SysaraAccountManager(this, am);

        this.mUsername = tam.getUsername();
        this.mPassword = tam.getPassword();
        this.mUserId = tam.getUserId();
    }

    /**
     * Requires mGardenInfo to be non-null; stores the server's user id both in the account and in
     * mUserId.
     */
    private void setUserId() {

        AccountManager am = AccountManager.get(this);
        SysaraAccountManager tam = new SysaraAccountManager(this, am);

        tam.setUserId(mGardenInfo.getUserId());
        mUserId = mGardenInfo.getUserId();
    }

    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects activity_object,
                                   ActivityRecord.ActivityTypes activity_type,
                                   String more_info) {

        // Each call builds one record from the object, type and detail string and posts it through
        // atc.
        ActivityRecord ar = new ActivityRecord(activity_object, activity_type, more_info);
        atc.postActivity(ar);
    }

    private void setGeoLocation(LatLng geoPoint) {

        // The confirm button appears as soon as any marker exists, including one placed from
        // stored preferences.
        mButtonConfirmLocation.setVisibility(View.VISIBLE);
        // An existing marker means the user is moving it, so analytics and tracking record
        // "update"; otherwise they record "set".
        if (mGardenLocationMarker != null) {

            mGardenLocationMarker.remove();
            Bundle bundle = new Bundle();
            bundle.putString("event_category", "map");
            bundle.putString("event_action", "location");
            bundle.putString("event_label", "update");
            FirebaseAnalytics.getInstance(this)
                    .logEvent("set_garden_location_event", bundle);

            trackUserActivity(ActivityRecord.ActivityObjects.GARDEN_PLAN,
                    ActivityRecord.ActivityTypes.EDIT, "update_location");
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString("event_category", "map");
            bundle.putString("event_action", "location");
            bundle.putString("event_label", "set");
            FirebaseAnalytics.getInstance(this)
                    .logEvent("set_garden_location_event", bundle);

            trackUserActivity(ActivityRecord.ActivityObjects.GARDEN_PLAN,
                    ActivityRecord.ActivityTypes.EDIT, "set_location");
        }

        // The new marker is added only after the old one was removed, so at most one marker is on
        // the map.
        mGardenLocationMarker = mMap.addMarker(new MarkerOptions()
                .title(getString(R.string.garden_location))
                .position(geoPoint));
    }

    private void displayGeoLocation() {

        GeoLocation location = mPreferences.getLocationOfGarden();
        // Without a stored location the camera centres on fixed coordinates at zoom 8 and no
        // marker is placed.
        if (location == null) {
            LatLng slovenia = new LatLng(46.119944, 14.815333);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    slovenia, 8));
        }
        else {
            LatLng geoLocation = new LatLng(location.getLatitude(), location.getLongitude());

            // setGeoLocation also logs a "set" event and shows the confirm button for this stored
            // location.
            setGeoLocation(geoLocation);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    geoLocation, 8));
        }
    }

    public void clickConfirmLocation (View view) {

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "location");
        bundle.putString("event_label", "save");
        FirebaseAnalytics.getInstance(this)
                .logEvent("set_garden_location_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.GARDEN_PLAN,
                ActivityRecord.ActivityTypes.EDIT, "save_location");


        // Reads the position of the marker placed either by a tap or by displayGeoLocation.
        LatLng geoLocation = mGardenLocationMarker.getPosition();
        // Saving only starts after the garden download succeeded; otherwise the click only logs
        // its events.
        if (mGardensRetrieved) {

            new GardenInfoUpdateTask().execute(geoLocation);
        }

    }

    @Override
    public void onMapClick(LatLng geoPoint) {
        setGeoLocation(geoPoint);
    }


    private String getUserCredentials() {

        AccountManager am = AccountManager.get(this);
        SysaraAccountManager tam = new SysaraAccountManager(this, am);

        // Returns null only when there is no username; otherwise the password is appended as
        // returned.
        String username = tam.getUsername();
        if (username != null) {

            String password = tam.getPassword();
            return username + ":" + password;
        }

        return null;
    }

    /**
     * Runs the garden download off the UI thread and applies the result back on it.
     */
    private class GardenInfoDownloadTask extends AsyncTask<String, Void, GardenJson> {

        private String m_email;
        private String m_password;

        @Override
        protected GardenJson doInBackground(String... strings) {

            Log.i(LOG_TAG, "Retrieving the data about the garden from the server.");

            // Expects the username as the first argument and the password as the second, matching
            // the call in onMapReady.
            m_email = strings[0];
            m_password = strings[1];

            GardenJson gardenInfo = null;
            try {
                GardenClient gc = new GardenClient(getString(R.string.api_end_point), m_email, m_password);
                gardenInfo = gc.getForUser();
            }
            catch (Exception e) {

                Log.e(LOG_TAG, "Garden info data retrieval failed.", e);
                // Any exception from the client leaves mGardensRetrieved false, so
                // clickConfirmLocation will not start a save.
                mGardensRetrieved = false;
                return null;
            }
            mGardensRetrieved = true;
            return gardenInfo;
        }

        @Override
        protected void onPostExecute(GardenJson gardenInfo) {

            // Null comes from a failed request or from getForUser returning no garden.
            if (gardenInfo != null) {

                mGardenInfo = gardenInfo;

                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setLatitude(gardenInfo.getLatitude());
                geoLocation.setLongitude(gardenInfo.getLongitude());

                // The server's location overwrites the stored one before displayGeoLocation reads
                // it below.
                mPreferences.setLocationOfGarden(geoLocation);

                // A user id of -1 counts as unknown and is replaced only when the server reports a
                // real one.
                if (mUserId == -1 &&
                        mGardenInfo.getUserId() != -1) {

                    // userId is null, so set it for the future purposes
                    Log.d(LOG_TAG, "userId is null, updating it.");
                    setUserId();
                }
            }

            // Call display geo location in both cases because if the user have no set up garden
            // location start camera points at Slovenia
            displayGeoLocation();
        }
    }

    /*
        Sends the garden's location chosen by the user to the server and stores it in preferences.
        When this succeeds, the activity is finished.
     */
    private class GardenInfoUpdateTask extends AsyncTask<LatLng, Void, GardenJson> {

        @Override
        protected GardenJson doInBackground(LatLng... geoLocations) {

            // Only the first location passed to execute is used.
            LatLng geoLocation = geoLocations[0];
            // There are three cases. With no garden yet, one is built from mUserId and the new
            // point. A changed point is written into mGardenInfo. An unchanged point returns at
            // once with no network call, and onPostExecute then finishes without a toast because
            // preferences already match.
            if (mGardenInfo == null) {

                mGardenInfo = new GardenJson(mUserId, geoLocation.latitude,
                        geoLocation.longitude, "", null);
            }
            else if ((mGardenInfo.getLatitude() != geoLocation.latitude) ||
                    (mGardenInfo.getLongitude() != geoLocation.longitude)) {

                mGardenInfo.setLatitude(geoLocation.latitude);
                mGardenInfo.setLongitude(geoLocation.longitude);
            }
            else {

                // Location has not changed
                return mGardenInfo;
            }

            // Uses the credentials loaded in onMapReady.
            GardenClient gc = new GardenClient(getString(R.string.api_end_point), mUsername, mPassword);
            // A garden that already has a server id is updated; one without an id is created and
            // then receives its id.
            if (mGardenInfo.getId() != null) {

                try {
                    String status = gc.update(mGardenInfo);
                    if (status != null) {

                        // Only this exact status text counts as success; any other text is logged
                        // and the save is treated as failed.
                        if (status.compareTo("Updating succeeded.") == 0) {
                            Log.i(LOG_TAG, status);
                            return mGardenInfo;
                        }
                        else {

                            Log.e(LOG_TAG, status);
                            return null;
                        }
                    }
                    else {

                        Log.e(LOG_TAG, "There was error when updating garden info.");
                        return null;
                    }

                } catch (Exception e) {
                    Log.e(LOG_TAG, "Garden info updating failed.", e);
                    return null;
                }
            }
            else {

                try {
                    // A null id from create falls through to the final return null, so the user
                    // sees the error toast.
                    Long garden_id = gc.create(mGardenInfo);
                    if (garden_id != null) {

                        mGardenInfo.setId(garden_id);
                        return mGardenInfo;
                    }
                } catch (Exception e) {

                    Log.e(LOG_TAG, "Garden info creating failed.", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(GardenJson gardenInfo) {

            if (gardenInfo != null) {

                String gardenInfoUpdatingPassedMsg =
                        getString(R.string.garden_info_updating_passed);

                // Preferences are written, the toast shown and the user-location flag set only
                // when no location is stored or the saved point differs from it.
                GeoLocation geoLocation = mPreferences.getLocationOfGarden();
                if ((geoLocation == null) ||
                        (gardenInfo.getLatitude().doubleValue() != geoLocation.getLatitude().doubleValue()) ||
                                (gardenInfo.getLongitude().doubleValue() != geoLocation.getLongitude().doubleValue())) {
                    if (geoLocation == null) {
                        geoLocation = new GeoLocation();
                    }

                    geoLocation.setLatitude(gardenInfo.getLatitude());
                    geoLocation.setLongitude(gardenInfo.getLongitude());

                    mPreferences.setLocationOfGarden(geoLocation);
                    Toast.makeText(SetLocationOfGardenActivity.this,
                            gardenInfoUpdatingPassedMsg,
                            Toast.LENGTH_LONG).show();

                    mPreferences.setUserLocationSet(true);
                }

                // Any non-null result closes the activity, even when nothing changed.
                finish();
            }
            else {

                // On failure the activity stays open, so the user can tap confirm again.
                String error = getString(R.string.unknown_error);
                Toast.makeText(
                        SetLocationOfGardenActivity.this, error, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Wraps the base context through LocaleHelper so this activity's resources follow its locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
