/*
 * Shows one forum question page in a WebView with JavaScript on, and offers Up and share actions
 * in the toolbar. The page URL comes from the intent extra that newInstance puts in, is kept in
 * mUrl, and is carried through saved instance state so a recreated activity loads the same page.
 * onCreate builds an ActivityTrackingClient from the stored account credentials, or from the
 * partner user id when there is no account. Sharing logs a Firebase event and posts a tracking
 * record through that client before sending the page title and current URL to another app.
 */
package com.sysara.forum;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class QuestionDetailActivity extends AppCompatActivity{

    private static final String LOG_TAG = QuestionDetailActivity.class.getName();

    /**
     * Set in onCreate from the intent on a fresh start, or from the saved bundle after recreation,
     * and written back in onSaveInstanceState.
     */
    private String mUrl;

    /**
     * One key serves both the intent extra and the saved-state entry, so newInstance, onCreate and
     * the state methods must all use it.
     */
    public static final String ARG_URL = "url";

    private Toolbar toolbar;

    @BindView(R.id.question_details)
    protected WebView mViewQuestionDetails;

    /**
     * Built in onCreate; clickShare relies on it existing before any menu action runs.
     */
    ActivityTrackingClient atc;

    /**
     * Returns the launch intent with the URL attached; callers pass it to startActivity.
     */
    public static Intent newInstance(Context context, String url) {
        Log.i(LOG_TAG, "Displaying question detail activity: url=" + url);
        Intent detailIntent = new Intent(context, QuestionDetailActivity.class);
        detailIntent.putExtra(ARG_URL, url);
        return detailIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, so the URL is read from the intent; after recreation
        // the saved value keeps the same page.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mUrl = intent.getStringExtra(ARG_URL);
        } else {
            mUrl = savedInstanceState.getString(ARG_URL);
        }

        setContentView(R.layout.activity_question_detail);
        // Must follow setContentView because it looks up question_details in the inflated layout;
        // before this call mViewQuestionDetails is null.
        ButterKnife.bind(this);
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            // With no stored account, the client is identified by the partner user id instead.
            atc = new ActivityTrackingClient(this.getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(this.getApplicationContext()));
        } else {
            // limit the split so that a password containing ':' stays whole
            atc = new ActivityTrackingClient(this.getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        // JavaScript and the error handler are set before loadUrl, so the first load already uses
        // them.
        mViewQuestionDetails.getSettings().setJavaScriptEnabled(true);
        mViewQuestionDetails.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error text as a short toast, using the application context
                // rather than the activity.
                Toast.makeText(QuestionDetailActivity.this.getApplication(), description, Toast.LENGTH_SHORT).show();
            }
        });
        mViewQuestionDetails.loadUrl(mUrl);

        // Together these make the page zoom out so that its full width fits the screen.
        mViewQuestionDetails.getSettings().setLoadWithOverviewMode(true);
        mViewQuestionDetails.getSettings().setUseWideViewPort(true);

        // Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.toolbar);

        // Setting toolbar as the ActionBar with setSupportActionBar() call
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        setupActionBar();

    }

    private void setupActionBar() {
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.just_share, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes this activity instead of navigating to a parent screen, share runs clickShare,
        // and any other item goes to super.
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.share:
                clickShare();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_URL, mUrl);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart and reads the same key that onCreate already restored, so mUrl
        // ends up holding the saved value either way.
        mUrl = savedInstanceState.getString(ARG_URL);
    }


    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String value){
        ActivityRecord ar = new ActivityRecord(object, type, value);
        atc.postActivity(ar);
    }

    /**
     * The subject is the page title, and the text is the WebView's current URL, which can differ
     * from mUrl after the user follows links inside the page.
     */
    private void clickShare() {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "menu");
        bundle.putString("event_action", "share");
        bundle.putString("event_label", mUrl);
        FirebaseAnalytics.getInstance(this).logEvent("forum_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.FORUM, ActivityRecord.ActivityTypes.SHARE, mUrl);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mViewQuestionDetails.getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, mViewQuestionDetails.getUrl());
        startActivity(shareIntent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // resolve with the helper's locale.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        String email = sysaraAccountManager.getUsername();
        if (email != null) {
            return email + ":" + sysaraAccountManager.getPassword();
        }
        return null;
    }
}
