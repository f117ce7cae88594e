/*
 * Shows an about screen: a toolbar whose Up arrow closes the activity, a text block that scrolls
 * and has tappable links, and a label with the build version name and code. Its context passes
 * through LocaleHelper before it is attached.
 */
package com.sysara;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sysara.utils.LocaleHelper;

/**
 * An activity for about us. 
 */
public class AboutUsActivity extends AppCompatActivity {

  private static final String LOG_TAG = AboutUsActivity.class.getCanonicalName();

  private Toolbar toolbar;
  private TextView mAboutUs;
  
  /**
   * Create intent for the activity
   */
  public static Intent createIntent(Context context) {
    // Explicit intent for this activity with no extras; callers pass it to startActivity.
    Intent intent = new Intent(context, AboutUsActivity.class);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Log.d(LOG_TAG, "Displaying about us activity");
	    setContentView(R.layout.activity_about_us);
	    
	    toolbar = (Toolbar) findViewById(R.id.toolbar);
        mAboutUs = (TextView) findViewById(R.id.aboutUs);

	    if (toolbar != null) {
	      toolbar.setTitle(R.string.app_title);
	      setSupportActionBar(toolbar);
	    }
	    setupActionBar();
	    
	    mAboutUs.setMovementMethod(new ScrollingMovementMethod());
	    // LinkMovementMethod extends ScrollingMovementMethod, so this last setting both scrolls
	    // the text and makes its links respond to taps.
	    mAboutUs.setMovementMethod(LinkMovementMethod.getInstance());
	    
          ((TextView)findViewById(R.id.buildNumberFeedback)).setText(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
  }
  
  private void setupActionBar() {
	 // Taps on the Up arrow come back to onOptionsItemSelected as android.R.id.home.
	 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Respond to the action bar's Up/Home button
      case android.R.id.home:
        finish(); // Simulates a back button click
        return true;
      default:
    	  return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  protected void attachBaseContext(Context newBase) {
      // Runs before onCreate, so the layout and strings loaded there come from the context
      // LocaleHelper returns.
      super.attachBaseContext(LocaleHelper.onAttach(newBase));
  }
}
