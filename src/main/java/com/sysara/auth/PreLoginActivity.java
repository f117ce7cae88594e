/*
 * Entry screen that either forwards a returning user to MainActivity or shows an onboarding slider
 * with login and registration choices. onCreate builds an activity-tracking client from stored
 * account credentials, or from a partner user id when none exist. The slider's page is saved to
 * Preferences on each change so onboarding resumes where it stopped, and a self-reposting handler
 * relaunches the activity when the language changes. Button handlers log an analytics event and a
 * tracking record; login and registration run as sub-activities whose results onActivityResult
 * chains: registration into login, login into MainActivity.
 */
package com.sysara.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.onboarding.SliderAdapter;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class PreLoginActivity extends Activity {

    private static final String LOG_TAG = PreLoginActivity.class.getCanonicalName();
    /**
     * Request codes let onActivityResult tell which sub-activity returned.
     */
    public static final int USER_LOGIN_REQUEST = 10;
    public static final int USER_REGISTER_REQUEST = 20;
    private ViewPager mSliderPane;
    private LinearLayout mDotLayout;

    private FrameLayout[] mDots;
    private SliderAdapter mSliderAdapter;
    private Button mNext;
    private int mCurrentPage = 0;
    LinearLayout.LayoutParams layoutParams;
    ActivityTrackingClient atc;
    /**
     * Language at creation time; the polling runnable compares against it and updates it before
     * restarting.
     */
    String language = null;

    Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = LocaleHelper.getLanguage(this);
        prefs = new Preferences(this);
        String userCredentials = getUserCredentials();
        if(userCredentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            // Credentials arrive as "username:password"; the limit of 2 splits only at the first
            // colon, e.g. "ann:a:b" gives "ann" and "a:b".
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        // A remembered skip counts like a signed-in account; finish removes this screen so Back
        // does not return to it.
        if (isUserAuthenticated() || prefs.getSkippedLogin()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_pre_login_onboarding);
            setOnboarding();
        }
    }

    private void setOnboarding() {
        // Resume the slider at the last saved step.
        mCurrentPage = prefs.getOnboardingStep();
        // Converts 12 dp and 3 dp to pixels; at density 2.0 a dot is 24 px with 6 px side margins.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        layoutParams = new LinearLayout.LayoutParams(size, size, 1);
        layoutParams.setMargins(margin, 0, margin, 0);


        mSliderPane = (ViewPager) findViewById(R.id.slidingPane);
        mDotLayout = (LinearLayout) findViewById(R.id.dotsDisplay);

        mSliderAdapter = new SliderAdapter(this);
        mSliderPane.setAdapter(mSliderAdapter);
        // The page is restored before the listener is attached, so onPageSelected does not fire
        // for it; the dots are drawn by the explicit addDots call instead.
        mSliderPane.setCurrentItem(mCurrentPage);

        addDots(mCurrentPage);

        mSliderPane.addOnPageChangeListener(changeListener);

        mNext = (Button) findViewById(R.id.nextButton);
        // Page 9 is treated as the last page; Next is hidden there, matching onPageSelected.
        if (mCurrentPage == 9) {
            mNext.setVisibility(View.INVISIBLE);
        }
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager fires onPageSelected, which updates mCurrentPage, the dots and
                // the stored step.
                mSliderPane.setCurrentItem(mCurrentPage + 1);
            }
        });
        // Checks every 500 ms whether the locale changed. The runnable reposts itself until the
        // activity is destroyed.
        final Handler h = new Handler();
        final int delay = 500;

        // Polls for a language change and restarts the activity when it happens
        h.postDelayed(new Runnable() {
            private long time = 0;

            @Override
            public void run() {
                // Stops the reposting chain once the activity is destroyed; otherwise it would
                // keep running for a dead activity.
                if (isDestroyed()) return;
                String language = LocaleHelper.getLanguage(PreLoginActivity.this);
                if(!language.equals(PreLoginActivity.this.language)) {
                    PreLoginActivity.this.language = language;
                    // The field is updated first, so the comparison is not repeated against the
                    // old language.
                    reset();
                }

            h.postDelayed(this, delay);
            }
        }, delay);
    }

    private void reset() {
        Intent intent = getIntent();
        // NEW_TASK with CLEAR_TASK drops the current task, so the relaunched activity is created
        // fresh and attachBaseContext applies the new locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void addDots(int page) {
        // Four fresh dots are built on every call after the old ones are removed, so only one dot
        // is ever highlighted.
        mDots = new FrameLayout[4];
        mDotLayout.removeAllViews();
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = new FrameLayout(this);
            mDots[i].setBackgroundResource(R.drawable.oval_white);
            mDots[i].setLayoutParams(layoutParams);
            mDotLayout.addView(mDots[i]);
        }
        // Pages 0 and 1 light their own dot, pages 2 to 8 share the third dot, and page 9 or later
        // lights the fourth; e.g. page 5 lights the third dot.
        if (page < 2) {
            mDots[page].setBackgroundResource(R.drawable.oval_secondary);
        } else if (page < 9) {
            mDots[2].setBackgroundResource(R.drawable.oval_secondary);
        } else mDots[3].setBackgroundResource(R.drawable.oval_secondary);
    }

    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            addDots(position);
            mCurrentPage = position;
            prefs.setOnboardingStep(mCurrentPage);
            if (position == 9) {
                // Reaching the last page marks the first-time onboarding as done.
                prefs.setFirstTimeOnboarding(false);
                mNext.setVisibility(View.INVISIBLE);
            } else {
                mNext.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Uses the client built in onCreate, so it is only usable after onCreate has run.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes action, String objectId){
        ActivityRecord activityRecord = new ActivityRecord(object, action, objectId);
        atc.postActivity(activityRecord);
    }

    //region Login methods

    public void loginSkip(View view) {
        // Obtain the FirebaseAnalytics instance.
        Bundle bundle = new Bundle();
        // Every button handler sends this same event shape; only event_label differs.
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "skip");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("pre_login_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "main");
        Log.i(LOG_TAG, "Skipping login.");
        // Saved so the next launch skips straight to MainActivity through the check in onCreate.
        prefs.setSkippedLogin(true);
        startActivity(MainActivity.createIntent(this));
        finish();
    }

    public void loginWithFacebook(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "facebook");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("pre_login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "login_facebook");
        // The Facebook and Google handlers only record the click; neither starts an activity.
        Log.i(LOG_TAG, "Loggin in with Facebook.");
    }

    public void loginWithGoogle(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "google");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("pre_login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "login_google");
        Log.i(LOG_TAG, "Loggin in with Google.");
    }

    public void register(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "new");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("pre_login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "register");
        Log.i(LOG_TAG, "Registering.");
        // Its result returns to onActivityResult under USER_REGISTER_REQUEST.
        startActivityForResult(RegisterActivity.createIntent(this), USER_REGISTER_REQUEST);
    }

    public void login(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "existing");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("pre_login_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "login");
        Log.i(LOG_TAG, "Logging in with Sysara account.");
        startActivityForResult(LoginActivity.newInstance(this), USER_LOGIN_REQUEST);
    }
    //endregion

    //region activity callbacks

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful registration passes the returned account name and password as extras to the
        // login screen, whose own result then arrives under USER_LOGIN_REQUEST.
        if (requestCode == USER_REGISTER_REQUEST && resultCode == RESULT_OK) {
            Log.i(LOG_TAG, "User registered successfully. Moving to login.");
            Intent loginActivity = LoginActivity.newInstance(this);
            loginActivity.putExtra("email", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            loginActivity.putExtra("password", data.getStringExtra(AccountManager.KEY_PASSWORD));
            startActivityForResult(loginActivity, USER_LOGIN_REQUEST);
        }
        // Only a successful login leaves this screen; cancelled or failed results keep the user
        // here.
        if (requestCode == USER_LOGIN_REQUEST && resultCode == RESULT_OK) {
            Log.i(LOG_TAG, "User registered successfully. No login needed.");
            startActivity(MainActivity.createIntent(this));
            finish();
        }
    }
    //endregion

    //region Language

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources use the stored language; this is what lets
        // reset pick up a new locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    //endregion

    //region user states

    private String getUserCredentials(){
        // Returns "username:password" built from the account wrapper, or null when no username is
        // stored.
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        String username = sysaraAccountManager.getUsername();
        if(username != null) {
            String credentials = username + ":" + sysaraAccountManager.getPassword();
            return credentials;
        }
        return null;
    }

    private boolean isUserAuthenticated() {
        Log.i(LOG_TAG, "Checking if the user is authenticated.");
        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);

        // True as soon as any account of this type exists on the device; no credentials are
        // checked here.
        Account[] sysaraAccounts = accountManager.getAccountsByType("si.posadi");
        return sysaraAccounts.length > 0;
    }
    //endregion
}
