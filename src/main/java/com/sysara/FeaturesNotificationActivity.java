/*
 * Shows a feature announcement page in a WebView, then sends the user on to the main screen or the
 * login flow once they close it. onCreate picks a language code from the app's locale. It loads
 * the remote page when a network is active, or a bundled asset page otherwise. It also builds the
 * activity-tracking client from stored account credentials or, failing that, from a partner user
 * id. closeClick later uses that client together with Firebase Analytics to record the user's
 * choice, saves the don't-show-again flag and starts the next activity, carrying over the launch
 * intent's extras.
 */
package com.sysara;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class FeaturesNotificationActivity extends Activity {

  private CheckBox mCheckBoxDontShowAgain;
  private WebView mFeatureNotificationContent;
  /**
   * Created in onCreate, and trackUserActivity dereferences it, so tracking works only after
   * onCreate has run.
   */
  private ActivityTrackingClient atc;
  private static final String LOG_TAG = FeaturesNotificationActivity.class.getName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_features_notification);

    // Init the contents
    mCheckBoxDontShowAgain = (CheckBox) findViewById(R.id.dontShowAgain);
    mFeatureNotificationContent = (WebView) findViewById(R.id.featureNotificationContent);
    mFeatureNotificationContent.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

    // Checking the connectivity
    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // A network that is still connecting counts as connected, so the remote page is tried before
    // the link is fully up.
    boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

    // Load the correct webpage for file
    ArrayList<String> allowedLocaleStrings = new ArrayList<>(Arrays.asList("EN", "SL", "IT", "DE"));
    // Any language outside the list falls back to English: for example "fr" becomes "FR", is not
    // found, and turns into "EN".
    String selectedLocaleString = LocaleHelper.getLanguage(this).toUpperCase();
    if (!allowedLocaleStrings.contains(selectedLocaleString)) {
      selectedLocaleString = "EN";
    }

    // The whitelist check runs first on "SL", and only then is the page suffix switched, so
    // Slovenian loads the pages ending in _SI.
    if (selectedLocaleString.equals("SL")) {
      selectedLocaleString = "SI";
    }

    if (isConnected) {
      mFeatureNotificationContent.loadUrl(
          "https://www.garden-app.example/SplashScreen_" + selectedLocaleString + ".html"
      );
    } else {
      mFeatureNotificationContent.loadUrl(
          "file:///android_asset/welcome_screen_" + selectedLocaleString + ".html"
      );
    }


    String userCredentials = getUserCredentials();
    // Without a stored username the client is identified by the partner user id alone.
    if (userCredentials == null) {
      this.atc = new ActivityTrackingClient(getString(R.string.api_end_point),
              FeaturesUtils.getPartnerUserId(getApplicationContext()));
    } else {
      // Splitting with a limit of 2 cuts only at the first colon, so "user:pa:ss" gives username
      // "user" and password "pa:ss".
      this.atc = new ActivityTrackingClient(getString(R.string.api_end_point),
              userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
    }

  }

  private void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
                                 ActivityRecord.ActivityTypes activityType,
                                 String comment){
    ActivityRecord ar = new ActivityRecord(activityObject, activityType,  comment);
    atc.postActivity(ar);
  }


  public void closeClick(View view) {
    Preferences preferences = new Preferences(this);
    Boolean dontShow = mCheckBoxDontShowAgain.isChecked();

    if (dontShow) {
    // Obtain the FirebaseAnalytics instance
      Bundle params = new Bundle();
      params.putString( "event_category", "checkbox");
      params.putString( "event_action", "dont_show_again");
      params.putString( "event_label", "true");
      FirebaseAnalytics.getInstance(this).logEvent("features_event", params);
      this.trackUserActivity(ActivityRecord.ActivityObjects.CONTENT,
              ActivityRecord.ActivityTypes.REMOVE,"features_notification");
    }

    // The flag is written on every close, whether the box is checked or not.
    preferences.setDontShowFeaturesAgain(dontShow);

    Bundle params = new Bundle();
    params.putString( "event_category", "button");
    params.putString( "event_action", "open");

    Intent intent;
    if (isUserAuthenticated()) {
      intent = new Intent(this, MainActivity.class);
      params.putString( "event_label", "main");
    } else {
      intent = new Intent(this, PreLoginActivity.class);
      params.putString( "event_label", "login");
    }

    // Obtain the FirebaseAnalytics instance
    FirebaseAnalytics.getInstance(this).logEvent("features_event", params);
    // The label tracked here is read back from the analytics bundle, so it is "main" or "login"
    // according to the branch above.
    this.trackUserActivity(ActivityRecord.ActivityObjects.CONTENT,
            ActivityRecord.ActivityTypes.OPEN,params.getString( "event_label"));
    // Hands on the extras the splash copied from the launch, so a push's data reaches the next
    // screen.
    intent.putExtras(getIntent());
    startActivity(intent);

    // Finishing removes this screen from the back stack, so Back from the next screen does not
    // return here.
    finish();
  }

  private boolean isUserAuthenticated() {
    Log.i(LOG_TAG, "Checking if the user is authenticated.");
    AccountManager accountManager = (AccountManager)getSystemService(ACCOUNT_SERVICE);
    Account[] accounts = accountManager.getAccountsByType("si.posadi");
    // Any account of this type counts as signed in; its credentials are not checked here.
    return accounts.length > 0;

  }

  // attaching base - it's called before onCreate
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(LocaleHelper.onAttach(newBase));
  }

  /**
   * Returns "username:password" joined with a colon, or null when the account manager holds no
   * username; onCreate relies on that null to choose the partner-id client.
   */
  private String getUserCredentials(){
    String userCredentials = null;
    AccountManager manager = AccountManager.get(this);
    SysaraAccountManager tAccManager = new SysaraAccountManager(this, manager);
    String username = tAccManager.getUsername();
    if (username != null){
      userCredentials = username + ":" + tAccManager.getPassword();
    }
    return userCredentials;
  }
}
