/*
 * Shows an HTML notice in a WebView and then sets up the toolbar as the action bar with an up
 * arrow. onCreate first runs isConnected, which pings a public host. If the ping answers, it loads
 * the remote page. If it does not, or if any exception is thrown, it loads the local page. Both
 * page addresses come from string resources.
 */
package com.sysara.gardenplan;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class GardenPlanError extends AppCompatActivity {

    private static final String LOG_TAG = GardenPlanError.class.getName();

    @BindView(R.id.garden_plan_error)
    protected WebView mWebView;

        private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_plan_error);

        // Must run before mWebView is touched, because the generated binding is what assigns
        // mWebView.
        ButterKnife.bind(this);

        try {
            // isConnected can hold onCreate for up to two seconds before either page starts
            // loading.
            if(isConnected()) {
                mWebView.loadUrl(getString(R.string.no_garden_plan_msg_url_remote));
                // Returning true after loading the URL here keeps followed links inside this
                // WebView. The client is only set in this branch, so the local page keeps default
                // link handling.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            } else {
                Log.d(LOG_TAG, "No internet, displaying local html.");
                mWebView.loadUrl(getString(R.string.no_garden_plan_msg_url_local));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, "Error, displaying local html.");
            mWebView.loadUrl(getString(R.string.no_garden_plan_msg_url_local));
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar; then no support action bar is set from it.
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        setupActionBar();
    }

    private void setupActionBar() {
        // Null when no toolbar was set and the theme provides no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Exit code 0 means ping got a reply to its single packet. The call waits two seconds at most
     * for the process; a ping still running then counts as no connection.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 google.com";
        Process ping = Runtime.getRuntime().exec (command);
        // waitFor returns false on timeout, and && then skips exitValue, which would throw while
        // the process is still running.
        return (ping.waitFor(2, TimeUnit.SECONDS) && ping.exitValue() == 0);
    }
}
