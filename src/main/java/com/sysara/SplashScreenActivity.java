/*
 * Shows the splash layout for a fixed delay, then opens the features screen, the main screen or
 * the pre-login screen. During that delay it settles a partner id: a stored referral partner id is
 * used first; otherwise, for a signed-in user, PartnerIdDownloadTask asks the shops service for a
 * partner near the garden location, and on success LogoDownloadTask fetches and shows that
 * partner's logo. Separately, the install referrer is read on backgroundExecutor, and a partner-qr
 * referrer stores a referral partner id and registers a partner user through
 * PartnerUserRegisterTask. loadUserAuth has to run before the partner lookup and the delayed
 * navigation, because both read mUsername.
 */
package com.sysara;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.google.gson.JsonObject;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.partners.PromotivityStatsReporter;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.PartnerUserJson;
import com.sysara.utils.LocaleHelper;
import com.sysara.weather.GeoLocation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashScreenActivity extends Activity {

    private static final String LOG_TAG = SplashScreenActivity.class.getName();

    /**
     * Key in the default shared preferences under which getPartnerFromReferrer stores the partner
     * user id returned by registration.
     */
    public static final String PARTNER_USER_ID = "PartnerUserId";
    /**
     * Key in the default shared preferences under which getPartnerFromReferrer stores the partner
     * id parsed from the install referrer.
     */
    public static final String REFERRAL_PARTNER_ID = "Referral.PartnerId";
    /**
     * When the stored features version is lower, onCreate raises it and clears the don't-show
     * flag, so the features screen appears once more; for example, a stored 3 becomes 4 and
     * splashScreen then opens FeaturesNotificationActivity.
     */
    private static final int FEATURES_VERSION = 4;

    /**
     * Partner id in use for this launch, from the referral id, the stored shops partner id or a
     * successful PartnerIdDownloadTask.
     */
    private Long mPartnerId;
    private GeoLocation mLocation;
    private String mUsername;
    private String mPassword;
    private Long mUserId;
    private LinearLayout mT4SContainer;
    private ImageView mT4SLogo;
    private PromotivityStatsReporter reporter;
    private Preferences mPreferences;

    /**
     * Delay in milliseconds before the runnable posted by splashScreen leaves this activity.
     */
    private static int SPLASH_TIME_OUT = 2500;

    /**
     * A single thread, so install referrer reads queued by checkInstallReferrer run one at a time;
     * onDestroy shuts it down.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set only when partner registration throws an ExecutionException, and checked after
     * getPartnerFromReferrer returns, so the checked-referrer flag stays unset and the next launch
     * reads the referrer again.
     */
    private volatile boolean mPartnerRegistrationFailed;
    /**
     * Boolean key in this activity's own preferences file, returned by getPreferences.
     */
    private final String prefKey = "checkedInstallReferrer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mT4SContainer = findViewById(R.id.t4sPartnerContainer);
        mT4SLogo = findViewById(R.id.t4sPartnerLogo);
        // The SDK is fully initialized before activateApp logs the app activation event.
        FacebookSdk.fullyInitialize();
        AppEventsLogger.activateApp(getApplication());
        // Must come before the partner lookup below and before splashScreen, which both branch on
        // mUsername.
        loadUserAuth();

        // Set the version for feature upgrades
        mPreferences = new Preferences(getApplicationContext());
        if (mPreferences.getFeaturesVersion() < FEATURES_VERSION) {
            mPreferences.setFeaturesVersion(FEATURES_VERSION);
            mPreferences.setDontShowFeaturesAgain(false);
        }

        // Log the selected language (for debugging)
        Log.d(LOG_TAG, LocaleHelper.getLanguage(this));

        // Retrieve the partner id from the preferences
        Long partnerId = mPreferences.getReferralPartnerId();
        // If install referrer hasn't been checked and result recorded
        checkInstallReferrer();
        // partnerId was read before checkInstallReferrer started its background read, so a
        // referral partner found during this launch only takes effect on a later launch.
        if (partnerId > 0) {
            // If the partner id is set in preferences from checking Install Referrer, use that
            mPartnerId = partnerId;
            // Copies the referral partner into the shops partner id so code reading that value
            // sees the same partner.
            mPreferences.setT4SPartnerId(partnerId);
        } else {
            // If there's no referral partner try to retrieve the partner
            // by doing a request to Sysara4shops
            mPartnerId = mPreferences.getT4SPartnerId();

            // Get the user location and partnership information
            if (mUsername != null) {
                // The location is only loaded for a signed-in user; PartnerIdDownloadTask reads
                // mLocation on its background thread and parses the third parameter back into a
                // long.
                mLocation = mPreferences.getLocationOfGarden();

                // No partners for this user yet, retrieve one based on the proximity
                new PartnerIdDownloadTask(this).execute(mUsername, mPassword, mUserId.toString());
            }
        }
        // Navigation is scheduled straight away and does not wait for the partner lookup or the
        // referrer check to finish.
        splashScreen(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown only stops new work from being accepted; a referrer read that is already queued
        // or running still completes.
        backgroundExecutor.shutdown();
    }

    /**
     * The flag lives in this activity's private preferences. It is only set after a successful
     * read and partner registration, so unsupported or unavailable responses and a failed
     * registration make the next launch try again.
     */
    void checkInstallReferrer() {
        // getPreferences uses a file private to this activity, separate from the default shared
        // preferences written in getPartnerFromReferrer.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (!prefs.getBoolean(prefKey, false)) {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
            // The client is built here, but its connection is started from the executor thread.
            backgroundExecutor.execute(() -> getInstallReferrerFromClient(client));
        }
    }

    /**
     * Runs on backgroundExecutor. The blocking registration inside getPartnerFromReferrer is
     * handed to a pool thread, so it does not run on the thread that delivers the callback.
     */
    void getInstallReferrerFromClient(InstallReferrerClient referrerClient) {

        // startConnection returns at once; the listener below receives the result later.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        ReferrerDetails response = null;
                        try {
                            // On a RemoteException the connection is closed and nothing is
                            // recorded, so the next launch tries again.
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }

                        // A referrer looks like
                        // "utm_source=shop;42&utm_medium=partner-qr&utm_campaign=spring";
                        // getPartnerFromReferrer parses it.
                        final String referrerUrl = response.getInstallReferrer();
                        // End connection to the Play Store
                        referrerClient.endConnection();
                        // Registration runs first, then the tag manager forwarding, and the
                        // referrer is marked as checked only when registration did not fail.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            getPartnerFromReferrer(referrerUrl);
                            // The referrer is forwarded to tag manager even when registration
                            // failed.
                            trackInstallReferrerforGTM(referrerUrl);
                            if (mPartnerRegistrationFailed) {
                                return;
                            }

                            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                            // commit writes synchronously, which is acceptable here because this
                            // runs on a pool thread.
                            editor.putBoolean(prefKey, true).commit();
                        });
                        break;
                    // Unsupported and unavailable responses only close the connection and leave
                    // the flag unset, so the referrer is read again on the next launch.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Posts to the main looper, builds the intent that an install broadcast would carry, with the
     * referrer as its "referrer" extra, and passes it directly to the tag manager receiver.
     */
    private void trackInstallReferrerforGTM(final String referrerUrl) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InstallReferrerReceiver receiver = new InstallReferrerReceiver();
                Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                intent.putExtra("referrer", referrerUrl);
                receiver.onReceive(getApplicationContext(), intent);
            }
        });
    }

    /**
     * Splits the referrer on "&", then splits each pair at its first "=" and URL-decodes both
     * parts, so an encoded "&" inside a value does not split it. For the example
     * "utm_source=shop;42&utm_medium=partner-qr&utm_campaign=spring", utm_source decodes to
     * "shop;42", the partner id is 42 and the campaign is "spring".
     */
    private void getPartnerFromReferrer(String referrer) {
        try {
            String[] query_pairs = referrer.split("&");
            Map<String, String> query_map = new LinkedHashMap<>();

            for (String pair : query_pairs) {
                // A pair with no "=" is skipped, while "a=" is kept with an empty value.
                int idx = pair.indexOf("=");
                if (idx < 0) {
                    continue;
                }
                // If a key appears twice, the later value replaces the earlier one.
                query_map.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }

            // Any other medium, or a missing one, leaves preferences untouched and lets the
            // referrer still be marked as checked.
            if (query_map.get("utm_medium") != null && query_map.get("utm_medium").equals("partner-qr")) {

                String utmSource = query_map.get("utm_source");

                String utmCampaign = query_map.get("utm_campaign");

                if (utmSource != null && utmSource.contains(";")) {
                    String[] utmSplit = utmSource.split(";");

                    // split drops trailing empty strings, so "shop;" gives one part and "a;b;c"
                    // gives three, and both are ignored.
                    if (utmSplit.length == 2) {
                        // utm_source should be [source];[partnerId]
                        Long partnerId = Long.parseLong(utmSplit[1]);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putLong(REFERRAL_PARTNER_ID, partnerId);
                        // The referral partner id is saved before registration, so it is kept even
                        // if registration fails.
                        editor.apply();

                        // Do the registration of the partner and put the PartnerUserId to shared preferences
                        AccountManager accountManager = AccountManager.get(getBaseContext());
                        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getBaseContext(), accountManager);

                        Long sysaraUserId = null;
                        // Empty string means no Sysara user. PartnerUserRegisterTask then sends a
                        // null user id.
                        String tomUserIdStr = "";
                        // The user id is only read when an account username exists.
                        if (sysaraAccountManager.getUsername() != null) {
                            sysaraUserId = sysaraAccountManager.getUserId();
                        }
                        if (sysaraUserId != null) {
                            tomUserIdStr = sysaraUserId.toString();
                        }

                        // get() blocks this pool thread until registration finishes, and an
                        // exception thrown in doInBackground reaches this point as an
                        // ExecutionException.
                        Long result = new PartnerUserRegisterTask().execute(partnerId.toString(), utmCampaign, tomUserIdStr).get();
                        // Reuses the same editor to add the partner user id, and apply writes it
                        // as well.
                        editor.putLong(PARTNER_USER_ID, result);
                        editor.apply();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
            mPartnerRegistrationFailed = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created on the main thread in onCreate, so the runnable runs there. An
     * unfinished features walkthrough takes priority over login state, then a signed-in user goes
     * to the main screen and anyone else to pre-login.
     */
    private void splashScreen(final Intent intent) {
        // Open the next activity after the splash timeout
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i;
                if (!mPreferences.getDontShowFeaturesAgain()) {
                    i = new Intent(SplashScreenActivity.this, FeaturesNotificationActivity.class);
                } else if (mUsername != null) {
                    i = new Intent(SplashScreenActivity.this, MainActivity.class);
                } else {
                    i = new Intent(SplashScreenActivity.this, PreLoginActivity.class);
                }
                // Copies the launching intent's extras onto the next activity's intent, so data it
                // was started with is passed on.
                i.putExtras(intent);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Password and user id are only read when a username exists and otherwise stay null; onCreate
     * therefore passes mUserId to PartnerIdDownloadTask only inside the mUsername check.
     */
    private void loadUserAuth() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        mUsername = sysaraAccountManager.getUsername();
        if (mUsername != null) {
            mPassword = sysaraAccountManager.getPassword();
            mUserId = sysaraAccountManager.getUserId();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so this activity's resources follow the
        // language it selects.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Parameters are email, password and the user id as a string; it returns a partner id, or null
     * when the request fails.
     */
    private class PartnerIdDownloadTask extends AsyncTask<String, Void, Long> {

        private String mEmail, mPassword;
        private long mUserId;
        private Activity mActivity;
        /**
         * Set in doInBackground and used in onPostExecute; it hides the activity field of the same
         * name.
         */
        private PromotivityStatsReporter reporter;

        public PartnerIdDownloadTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected Long doInBackground(String... params) {

            Log.i(LOG_TAG, "Retrieving the partnerId from the server.");

            mEmail = params[0];
            mPassword = params[1];
            mUserId = Long.parseLong(params[2]);

            Long partnerId;

            try {

                Sysara4ShopsClient client = new Sysara4ShopsClient(
                        getString(R.string.t4s_api_end_point), mEmail, mPassword);
                reporter = new PromotivityStatsReporter(mUsername, mPassword, mUserId, mActivity);

                // Any exception in this block, including one from the client or the location,
                // turns into a null partner id.
                partnerId = client.getPartnerId(mLocation.getLatitude(), mLocation.getLongitude());

            } catch (Exception e) {
                Log.e(LOG_TAG, "Partner ID data retrieval failed.", e);
                partnerId = null;
            }

            return partnerId;
        }

        @Override
        protected void onPostExecute(Long partnerId) {

            // Stored even when it is null or -1, which replaces any earlier shops partner id.
            mPreferences.setT4SPartnerId(partnerId);

            // If we have a partner id that means we have a partner
            if (partnerId != null && partnerId != -1) {
                mPartnerId = partnerId;

                //Download the logo of the partner
                new LogoDownloadTask().execute(getString(R.string.t4s_api_end_point) + "/api/partner/"
                        + partnerId + "/logo");

                // Report the splash view for this partner
                JsonObject partner = new JsonObject();
                partner.addProperty("id", partnerId);
                // reporter is set here, because a non-null id means the try block completed after
                // the reporter was created.
                reporter.reportSplashView(partner);
            }
        }
    }

    /**
     * Params are partner id, campaign and Sysara user id, where an empty string means no user.
     * Returns the partner user id from the server.
     */
    private class PartnerUserRegisterTask extends AsyncTask<String, Void, Long> {
        /**
         * An exception thrown here, for example from parsing the partner id, reaches
         * getPartnerFromReferrer's get() as an ExecutionException.
         */
        @Override
        protected Long doInBackground(String... params) {

            Long partnerId = Long.parseLong(params[0]);
            String campaign = params[1];
            String userString = params[2];

            Long sysaraUserId = null;
            if (userString != null && userString != "") {
                sysaraUserId = Long.parseLong(userString);
            }

            // Registration goes to the main API endpoint, not to the shops endpoint that the other
            // tasks use.
            UserClient client = new UserClient(getString(R.string.api_end_point));

            Long partnerUserId = client.registerPartnerUser(
                    new PartnerUserJson(partnerId, campaign, sysaraUserId));

            return partnerUserId;
        }
    }

    private class LogoDownloadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Returns 1 for widths up to 800. Otherwise it doubles while half the width divided by the
         * factor is still at least 800. For width 3200, half is 1600, the factor grows to 2 and
         * then to 4, and it stops at 400, so the decoded width is 800. For width 1600 the result
         * is 2, and for width 1000 it is 1.
         */
        private int calculateSampleSize(BitmapFactory.Options options) {

            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (width > 800) {

                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps
                // half the width at least 800.
                while ((halfWidth / inSampleSize) >= 800) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        /**
         * Reads the whole response into memory and decodes it twice: first for the bounds only,
         * then with the sample size. A read error is logged and decoding continues with the bytes
         * received so far. If no bytes arrived, the decode returns null.
         */
        private Bitmap decodeSmallImg(URL url) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                in = new BufferedInputStream(url.openStream());
                byte[] buf = new byte[1024000];

                // The loop stops when read returns 0 or -1.
                for (int n; 0 < (n = in.read(buf)); ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                System.err.printf("Failed while reading bytes from %s: %s",
                        url.toExternalForm(), e.getMessage());
                e.printStackTrace();
            } finally {
                // Perform any required close/cleanup here
                if (in != null) {
                    in.close();
                }
            }

            // Read the bounds first, then decode with the computed sample size
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode, the decode fills outWidth and outHeight without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            int imageLength = out.size();
            byte[] image  = out.toByteArray();
            BitmapFactory.decodeByteArray(image, 0, imageLength, options);
            options.inSampleSize = calculateSampleSize(options);
            // The flag must be turned off again, otherwise the second decode would also return no
            // bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(image, 0, imageLength, options);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Sysara4ShopsClient client = new Sysara4ShopsClient(
                    getString(R.string.t4s_api_end_point));
            String urlS = client.prepareEndpoint(params[0]);
            Bitmap image = null;

            try {
                URL url = new URL(urlS);
                // Any failure in building the URL or decoding is logged and gives a null image.
                image = decodeSmallImg(url);

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            return image;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // When there is no image, the container's visibility is left as it was.
            if (image != null) {
                try {
                    mT4SLogo.setImageBitmap(image);
                    mT4SContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
