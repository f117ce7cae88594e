/*
 * Shows one vegetable's details as an HTML page from the app's assets inside a WebView. Callers
 * build the launching Intent with newInstance, which carries the parcelable list item. onCreate
 * takes the item back from that Intent, or after recreation from the bundle that
 * onSaveInstanceState fills under the same key. It then binds the WebView, loads the page for the
 * current language and sets up the toolbar. Links open inside the same WebView, and Back steps
 * through that WebView's history before it leaves the activity.
 */
package com.sysara.vegetableinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.utils.FileUtils;
import com.sysara.utils.LocaleHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class VegetableDetailActivity extends AppCompatActivity {

    /**
     * A vegetable info item which contains the details shown on this page.
     */
    public static final String ARG_LIST_ITEM = "list_item";

    /**
     * ButterKnife.bind in onCreate fills this field and unbinding clears it. It is not private, so
     * the binding class in this package can assign it.
     */
    @BindView(R.id.vegetable_info_details)
    protected WebView mViewVegetableInfoDetails = null;

    private Toolbar toolbar;

    // Private members
    private ListItems.ListItem mVegetableInfo;

    private static final String LOG_TAG = VegetableDetailActivity.class.getName();

    /**
     * Static methods
     */
    public static Intent newInstance(Context context, ListItems.ListItem item) {
        Log.i(LOG_TAG, "Displaying vegetable info activity: item=" + item);

        // The item travels as a parcelable extra under ARG_LIST_ITEM, the same key that onCreate
        // and the saved state read.
        Intent intent = new Intent(context, VegetableDetailActivity.class);
        intent.putExtra(ARG_LIST_ITEM, item);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, so the item comes from the launching Intent;
        // otherwise it comes from the copy stored by onSaveInstanceState.
        if (savedInstanceState == null) {
            mVegetableInfo = getIntent().getParcelableExtra(ARG_LIST_ITEM);
        } else {
            mVegetableInfo = savedInstanceState.getParcelable(ARG_LIST_ITEM);
        }

        setContentView(R.layout.activity_vegetable_detail);

        // Binding must follow setContentView and come before loadVegetableInfoDetails, because the
        // WebView field stays null until ButterKnife finds it in the inflated layout.
        ButterKnife.bind(this);

        loadVegetableInfoDetails();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Only on the support library's toolbar can the title be changed
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        // setupActionBar calls getSupportActionBar(), so it runs after setSupportActionBar has had
        // its chance to install the toolbar.
        setupActionBar();
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button; close this activity.
                finish();
                // After finish() the call still falls through to the superclass, whose result is
                // returned for every item.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadVegetableInfoDetails() {

        // The path is a format template whose placeholder takes a language code; for example a
        // template "x/%s/y.html" with German as the default language gives "x/de/y.html".
        String fileNameTemplate = mVegetableInfo.getHtmlFilePath();
        String fileName = String.format(fileNameTemplate, Locale.getDefault().getLanguage());

        // If translation is missing in the current locale, use English
        try {
            // Opening the asset and closing it at once only tests that it exists; an IOException
            // switches the name to the English variant.
            getAssets().open(fileName).close();
        } catch (IOException ignore) {
            fileName = String.format(fileNameTemplate, "en");
        }

        try {
            InputStream fileStream = getAssets().open(fileName);
            String description = FileUtils.readFileAsString(fileStream);
            String fileDirectory = new File(fileName).getParent();

            mViewVegetableInfoDetails.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every URL loads in this same WebView and true is returned, so navigation
                    // stays in the activity and builds the history that onBackPressed walks.
                    view.loadUrl(url);

                    return true;
                }
            });

            mViewVegetableInfoDetails.getSettings().setJavaScriptEnabled(true);

            mViewVegetableInfoDetails.loadDataWithBaseURL("file:///android_asset/" + fileDirectory + "/", description, "text/html",
                    "utf-8", null);

        } catch (Exception e) {
            // Any failure here, including a missing English page, is logged and shown as a toast,
            // and the WebView stays empty.
            String message = "Loading vegetable info details failed: " + e.getMessage();

            Log.e(LOG_TAG, message, e);
            Toast.makeText(VegetableDetailActivity.this, message, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The item is stored under ARG_LIST_ITEM so onCreate can read it from the bundle when the
        // activity is recreated.
        super.onSaveInstanceState(outState);

        // Save activity's state
        outState.putParcelable(ARG_LIST_ITEM, mVegetableInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore activity's state
        mVegetableInfo = savedInstanceState.getParcelable(ARG_LIST_ITEM);

    }

    /**
     * The context returned by LocaleHelper.onAttach becomes the base context, so this activity's
     * strings and resources are resolved through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Attach the base context and override locale
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        // Allow back navigation inside of WebView
        if (mViewVegetableInfoDetails != null && mViewVegetableInfoDetails.canGoBack()) {
            // Back first steps through pages opened inside the WebView; the activity closes only
            // when that history is empty.
            mViewVegetableInfoDetails.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
