package com.sysara.gardeninginfo;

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

/**
 * Shows one gardening info item as HTML from the app assets in a WebView. It uses the device
 * language and falls back to English when no asset exists for that language.
 */
public class GardeningInfoDetailActivity extends AppCompatActivity {

    public static final String ARG_LIST_ITEM = "list_item";

    private static final String LOG_TAG = GardeningInfoDetailActivity.class.getName();

    /** A webview element for displaying the gardening info information */
    @BindView(R.id.gardening_info_details)
    protected WebView mViewGardeningInfoDetails = null;

    /** The gardening info that was clicked by the user */
    private ListItems.ListItem mGardeningInfo;

    private Toolbar toolbar;

    /**
     * Builds the intent that opens this screen. The item travels as a Parcelable extra under
     * ARG_LIST_ITEM, and onCreate reads it back from there.
     */
    public static Intent newInstance(Context context, ListItems.ListItem gardeningInfo) {
        Log.i(LOG_TAG, "Displaying gardening info activity: item=" + gardeningInfo);

        Intent intent = new Intent(context, GardeningInfoDetailActivity.class);
        intent.putExtra(ARG_LIST_ITEM, gardeningInfo);
        return intent;
    }

    /**
     * Initializes the detail activity.
     *
     * @param savedInstanceState The instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the item is taken from the state written in onSaveInstanceState instead of
        // from the intent.
        if (savedInstanceState == null) {
            mGardeningInfo = getIntent().getParcelableExtra(ARG_LIST_ITEM);
        } else {
            mGardeningInfo = savedInstanceState.getParcelable(ARG_LIST_ITEM);
        }

        setContentView(R.layout.activity_gardening_info_detail);
        ButterKnife.bind(this);

        // Must run after ButterKnife.bind because it uses the bound WebView. It also needs
        // mGardeningInfo to be set above.
        loadGardeningInfoDetails();

        // toolbar
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null){
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        // getSupportActionBar is dereferenced without a check, so this relies on an action bar
        // being present, such as the toolbar set above.
        setupActionBar();
    }

    /**
     * Display the back arrow in the action bar.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Respond to menu events.
     *
     * @param item the menu item that was selected
     * @return the result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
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

    /**
     * Loads the gardening info details from a HTML asset file.
     */
    private void loadGardeningInfoDetails() {
        String details = "";

        // The path holds one %s for the language. For example,
        // "gardening_info/general_info/%s/tools.html" with "de" becomes
        // "gardening_info/general_info/de/tools.html".
        String assetFile = mGardeningInfo.getHtmlFilePath();
        String language = Locale.getDefault().getLanguage();
        assetFile = String.format(assetFile, language);
        Log.d(LOG_TAG, assetFile);

        // We first have to check, if there is a gardening info detail asset for the current language
        // and if not use English by default.
        try {
            // The stream is opened only to probe that the asset exists. Any IOException switches
            // to the English path.
            InputStream is = getAssets().open(assetFile);
            is.close();
        } catch(IOException ex) {
            assetFile = String.format(mGardeningInfo.getHtmlFilePath(), "en");
        }

        try {
            InputStream is = getAssets().open(assetFile);
            details = FileUtils.readFileAsString(is);

            // Relative links in the HTML are resolved against the asset file's directory
            File assetFileObj = new File(assetFile);
            String fileParent = assetFileObj.getParent();

            // Clicked links load inside this WebView, which lets onBackPressed step back through
            // them.
            mViewGardeningInfoDetails.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            mViewGardeningInfoDetails.getSettings().setJavaScriptEnabled(true);
            mViewGardeningInfoDetails.loadDataWithBaseURL("file:///android_asset/" + fileParent + "/", details, "text/html", "utf-8", null);
        } catch(Exception ex) {
            String errorMsg = "Loading gardening info details failed: " + ex.getMessage();
            Log.e(LOG_TAG, errorMsg, ex);
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the current instance state.
     *
     * @param outState The instance state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ARG_LIST_ITEM, mGardeningInfo);
    }

    /**
     * Restores the previous instance state.
     *
     * @param savedInstanceState The previous instance state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mGardeningInfo = savedInstanceState.getParcelable(ARG_LIST_ITEM);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the screen only when there is no earlier
        // page.
        if (mViewGardeningInfoDetails != null && mViewGardeningInfoDetails.canGoBack()) {
            mViewGardeningInfoDetails.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
