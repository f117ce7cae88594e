/*
 * Shows one article in a full-screen WebView with an up button and a share action. The URL arrives
 * as an intent extra built by newInstance and is kept in the saved-state bundle, so a recreated
 * activity reloads the same page. onCreate loads the page, sets up the toolbar and builds the
 * activity tracking client, either from the stored account's username and password or from a
 * partner user id; clickShare relies on that client, logging a Firebase event and posting a share
 * record before launching the system share chooser.
 */
package com.sysara.news;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.sysara.rest.model.ActivityRecord.ActivityObjects;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class NewsDetailActivity extends AppCompatActivity {

    private static final String LOG_TAG = NewsDetailActivity.class.getName();
    /**
     * Key used both for the intent extra and for the saved-state bundle, so either path yields the
     * same URL.
     */
    public static final String ARG_URL = "url";

    @BindView(R.id.news_details) protected WebView mViewNewsDetails;

    private String mUrl;
    private String mUsername, mPassword;
    ActivityTrackingClient atc;

    public static Intent newInstance(Context context, String articleUrl) {
        Log.i(LOG_TAG, "Displaying news: url=" + articleUrl);

        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(ARG_URL, articleUrl);
        return intent;
    }

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh launch reads the URL from the intent; after recreation the bundle written by
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            mUrl = getIntent().getStringExtra(ARG_URL);
        } else {
            mUrl = savedInstanceState.getString(ARG_URL);
        }

        setContentView(R.layout.activity_news_detail);
        // Binding must follow setContentView, because the view binder looks up R.id.news_details
        // in the window's decor view.
        ButterKnife.bind(this);

        mViewNewsDetails.getSettings().setJavaScriptEnabled(true);
        mViewNewsDetails.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplication(), description, Toast.LENGTH_SHORT).show();
            }
        });
        mViewNewsDetails.loadUrl(mUrl);
        // Overview mode with a wide viewport lets desktop-width pages start zoomed out to fit the
        // screen width.
        mViewNewsDetails.getSettings().setLoadWithOverviewMode(true);
        mViewNewsDetails.getSettings().setUseWideViewPort(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        setupActionBar();

        initUserCredentials();

        // The username/password client needs both values; when either is missing the client is
        // built from the partner user id instead.
        if (mUsername != null && mPassword != null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    mUsername, mPassword);
        } else {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getApplicationContext()));
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.just_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes this activity, returning to whichever screen started
                // it.
                finish();
                return true;
            case R.id.share:
                clickShare();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_URL, mUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUrl = savedInstanceState.getString(ARG_URL);
    }

    private void trackUserActivity(ActivityObjects activityObject, ActivityRecord.ActivityTypes activityType, String target) {
        ActivityRecord ac = new ActivityRecord(activityObject, activityType, target);
        atc.postActivity(ac);
    }

    private void clickShare() {

        // The share is recorded twice: as a Firebase event labelled with the article URL and as an
        // activity record sent through the client created in onCreate.
        Bundle params = new Bundle();
        params.putString("event_category", "menu");
        params.putString("event_action", "share");
        params.putString("event_label", mUrl);
        FirebaseAnalytics.getInstance(this).logEvent("forum_event", params);

        trackUserActivity(ActivityObjects.FORUM, ActivityRecord.ActivityTypes.SHARE, mUrl);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("*/*");
        // Subject and text come from the WebView's current title and URL, which can differ from
        // mUrl once the user has followed links inside the page.
        share.putExtra(Intent.EXTRA_SUBJECT, mViewNewsDetails.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, mViewNewsDetails.getUrl());
        startActivity(share);

    }

    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager =
                new SysaraAccountManager(this, accountManager);
        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before anything else uses it, so resources
        // such as the toolbar title resolve in the locale it applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
