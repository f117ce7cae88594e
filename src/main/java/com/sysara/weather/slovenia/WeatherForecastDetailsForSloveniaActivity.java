/*
 * Shows a meteo.si meteogram page in a WebView for the region id passed in the launching intent,
 * scaled to fit the view. onCreate reads the extra, builds the URL, loads it, and on the first
 * pre-draw pass sets an initial zoom from the measured size. Drag moves are swallowed so the page
 * cannot scroll. The toolbar's up button finishes the activity, and the base context is wrapped
 * through LocaleHelper.
 */
package com.sysara.weather.slovenia;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sysara.R;
import com.sysara.utils.LocaleHelper;

public class WeatherForecastDetailsForSloveniaActivity
        extends AppCompatActivity {

    /**
     * onCreate reads this String from the intent extras without a null check, so callers must
     * always supply extras with this key.
     */
    public static final String ARG_METEO_REGION_ID = "meteoRegionId";
    private Toolbar toolbar;
    public static String LOG_TAG = WeatherForecastDetailsForSloveniaActivity.class.getCanonicalName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_forecast_slovenia);
        final WebView weatherForecastDetailsForSlovenia = (WebView) this.findViewById(
                R.id.weatherForecastDetailsForSlovenia);

        // Clearing the cache and history first makes each opening fetch the page rather than reuse
        // a stored copy.
        weatherForecastDetailsForSlovenia.clearCache(true);
        weatherForecastDetailsForSlovenia.clearHistory();

        weatherForecastDetailsForSlovenia.getSettings().setJavaScriptEnabled(true);
        weatherForecastDetailsForSlovenia.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        final String meteoRegionId = getIntent().getExtras().getString(ARG_METEO_REGION_ID);
        final String url = generateWeatherForecastUrl(meteoRegionId);
        Log.d(LOG_TAG, "URL= " + url);
        weatherForecastDetailsForSlovenia.loadUrl(url);
        weatherForecastDetailsForSlovenia.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Measured sizes are still zero if layout has not run yet; that case falls
                        // back to overview mode with a wide viewport instead of a computed scale.
                        final int webViewHeight = weatherForecastDetailsForSlovenia.getMeasuredHeight();
                        final int webViewWidth = weatherForecastDetailsForSlovenia.getMeasuredWidth();
                        if (webViewHeight != 0 && webViewWidth != 0) {
                            // Each ratio is the measured side as a percentage of a fixed reference
                            // (376 high, 816 wide). For a 1080x752 view, the height gives 200 and
                            // the width gives 132, so the smaller value, 132, becomes the initial
                            // scale.
                            final int heightRatio = webViewHeight * 100 / 376;
                            final int widthRatio = webViewWidth * 100 / 816;
                            Log.d(LOG_TAG,
                                    "Setting webview content scale, height ratio=" + heightRatio + " width ratio=" +
                                            widthRatio);
                            if (heightRatio <= widthRatio) {
                                weatherForecastDetailsForSlovenia.setInitialScale(heightRatio);
                            } else {
                                weatherForecastDetailsForSlovenia.setInitialScale(widthRatio);
                            }
                        } else {
                            Log.d(LOG_TAG, "Error getting dimensions, falling back to manual zoom");
                            weatherForecastDetailsForSlovenia.getSettings().setLoadWithOverviewMode(true);
                            weatherForecastDetailsForSlovenia.getSettings().setUseWideViewPort(true);
                        }
                        // Removing the listener makes the scaling run only once, and returning
                        // false cancels the current frame's draw.
                        weatherForecastDetailsForSlovenia.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
        weatherForecastDetailsForSlovenia.setVerticalScrollBarEnabled(false);
        weatherForecastDetailsForSlovenia.setHorizontalScrollBarEnabled(false);
        weatherForecastDetailsForSlovenia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Only ACTION_MOVE is consumed, which blocks scrolling, while down, up and other
                // events still reach the WebView so taps keep working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (this.toolbar != null) {
            this.toolbar.setTitle(R.string.app_title);
            setSupportActionBar(this.toolbar);
        }
        // getSupportActionBar is dereferenced here, so an action bar must exist even when no
        // toolbar view is found.
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String generateWeatherForecastUrl(final String meteoRegionId) {
        // Uri.encode percent-encodes the region id, so characters such as & or spaces cannot split
        // the query string.
        return "https://www.meteo.si/uploads/meteo/app/webmet/bin/js/text.html?" +
                "/uploads/meteo/app/webmet/bin/js/meteogram.html?meteosiId=" + Uri.encode(meteoRegionId);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        // The locale is applied to the context before any resources are resolved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
