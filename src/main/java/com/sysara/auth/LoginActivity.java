/*
 * Runs the login screen, which signs a user in either with an email and password typed into the
 * form or through the Facebook SDK, where the backend trades the Facebook email for credentials.
 * loginSubmit checks the fields and starts UserLoginTask, which calls UserClient.login in the
 * background and returns an Intent that holds either the account extras or an "errorMessage"
 * string. On success the task saves the account through SysaraAccountManager, starts the
 * notification sync (setNotificationAndEmailStatus, then setRegistrationToken) and finishes the
 * activity; on a 403 it opens the resend-confirmation dialog instead. On the Facebook path,
 * initFacebookConnect fetches the email from the Graph API, and connectWithFacebookRest hands the
 * backend's returned email and password to the same UserLoginTask. The mAuthTask field stops
 * loginSubmit from starting a second login while one is running.
 */
package com.sysara.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The log in view.
 */
public class LoginActivity extends AccountAuthenticatorActivity {
    /**
     * Constants.
     */
    private static final String LOG_TAG = LoginActivity.class.getName();
    /**
     * LOG_TAG holds the fully qualified class name and is used by the login and reset paths, while
     * TAG is a short literal used by the network callbacks.
     */
    private static final String TAG = "LoginActivity";
    /**
     * AsyncTask for logging the user in.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * AsyncTask for resetting the password.
     */
    private ResetPasswordTask mResetPasswordTask = null;
    /**
     * AsyncTask for ResentConfirmationLink.
     */
    private ResendConfirmationLinkTask mResendConfirmationLinkTask = null;
    /**
     * The account manager used to create/update the user account.
     */
    private AccountManager mAccountManager;
    /**
     * Views of the layout.
     */
    @BindView(R.id.email)
    protected EditText mViewEmail;
    @BindView(R.id.password)
    protected EditText mViewPassword;
    /**
     * Holds the email from the Graph "me" request until connectWithFacebookRest reads it to build
     * its request body; that method's success callback then replaces it with the email the backend
     * returns.
     */
    private String facebookMail = "";
    @BindView(R.id.login_button)
    protected LoginButton loginButton;
    /**
     * Created in onCreate, so trackUserActivity and every button handler that calls it must run
     * after onCreate.
     */
    ActivityTrackingClient atc;
    /**
     * The same instance is registered with LoginManager in initFacebookConnect and fed activity
     * results in onActivityResult; the Facebook callbacks only fire when both use it.
     */
    private CallbackManager callbackManager;

    /**
     * Reads the user's info from /user/me/info, stores its email and push notification option
     * objects in Preferences, and only then calls setRegistrationToken, so the options sent back
     * to the server are the ones just read.
     */
    private void setNotificationAndEmailStatus() {
        new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject responseObject) throws JSONException {
                // Each getJSONObject call throws JSONException when its key is absent, which ends
                // this callback before the preferences are written or setRegistrationToken runs.
                JSONObject userInfo = responseObject.getJSONObject("user");
                Preferences settings = new Preferences(getBaseContext());
                JSONObject options = responseObject.getJSONObject("emailNotifications");
                JSONObject notifOptions = responseObject.getJSONObject("pushNotifications");
                settings.setEmailNotificationState(options);
                settings.setNotificationState(notifOptions);
                setRegistrationToken();
            }

            @Override
            public void onNetworkDAOError(VolleyError returnObject) throws JSONException {
                Log.e(TAG, "onNetworkDAOError: " + returnObject.getMessage());
            }

            @Override
            public void onAuthFail() {
                Log.e(TAG, "onAuthFail");
            }
        }).getJsonObject(getBaseContext(), getString(R.string.api_end_point) + "/user/me/info");
    }

    /**
     * Sends the stored notification token and the current language to /user/options, and saves the
     * email and push option objects the server returns, overwriting what
     * setNotificationAndEmailStatus stored.
     */
    private void setRegistrationToken() {

        final Preferences preference;
        preference = new Preferences(getBaseContext());
        RestNetworkDAO server = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject responseObject) throws JSONException {
                JSONObject settings = responseObject.getJSONObject("emailNotifications");
                JSONObject notifOptions = responseObject.getJSONObject("pushNotifications");
                preference.setEmailNotificationState(settings);
                preference.setNotificationState(notifOptions);
            }

            @Override
            public void onNetworkDAOError(VolleyError returnObject) throws JSONException {
                // A failure here only shows a toast; the account was already saved by
                // UserLoginTask, so the login itself stands.
                Toast.makeText(getApplicationContext(), getString(R.string.error_on_notification), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onAuthFail() {
                Log.e(TAG, "onAuthFail");
            }
        });
        try {
            String userLanguage = LocaleHelper.getLanguage(LoginActivity.this);
            JSONObject jsonObject = new JSONObject();
            // The full email and push maps are added only when a "GENERAL" email state is stored;
            // otherwise the body carries just "token" and "lang".
            if (preference.containsEmailNotificationState("GENERAL")) {
                jsonObject.put("emailNotifications", new JSONObject(preference.getEmailNotificationStates()));
                jsonObject.put("pushNotifications", new JSONObject(preference.getNotificationStates()));
            }
            jsonObject.put("token", preference.getNotificationToken());
            jsonObject.put("lang", userLanguage);
            // Uses the overload that takes a request body, unlike the body-less call in
            // setNotificationAndEmailStatus.
            server.getJsonObject(getApplicationContext(), getString(R.string.api_end_point) + "/user/options", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only registers the callback; the login itself is started by the LoginButton, and its result
     * reaches this callback through onActivityResult forwarding to callbackManager.
     */
    public void initFacebookConnect(View v) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Asks the Graph API for the signed-in user's "id" and "email", using the access
                // token from the login result.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    // getString throws JSONException when the returned object has
                                    // no "email" field, and the catch below then skips
                                    // connectWithFacebookRest, so the sign-in stops with no
                                    // message.
                                    facebookMail = object.getString("email");
                                    Log.e("MAIL", facebookMail);
                                    connectWithFacebookRest();
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            // A cancelled Facebook login leaves the screen as it is.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends facebookMail, plus the partner user id when one is stored, to /auth/facebook/signin.
     * When the response carries a non-null "email", the returned email and password run through
     * UserLoginTask, so a Facebook sign-in ends with the same account save and finish as a form
     * login. On a network error it shows a toast and logs out of Facebook.
     */
    public void connectWithFacebookRest() throws JSONException {
        RestNetworkDAO server = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {

                // When "email" is missing or null in the response, nothing happens: no task starts
                // and no message is shown.
                if (!response.isNull("email")) {
                    facebookMail = response.getString("email");
                    String facebookPassword = response.getString("password");
                    // Assigning mAuthTask makes loginSubmit ignore clicks until this login reaches
                    // onPostExecute or onCancelled.
                    mAuthTask = new UserLoginTask();
                    mAuthTask.execute(facebookMail, facebookPassword);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError returnObject) throws JSONException {
                Toast.makeText(LoginActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                // Logging out clears the Facebook session, so the next button press starts a fresh
                // Facebook login.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onAuthFail() {

            }
        });
        JSONObject obj = new JSONObject();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A stored value of 0 (the default) means no partner, so "partnerUserId" is added only for
        // positive ids, and it is sent as a string here.
        Long partnerUserId = settings.getLong("PartnerUserId", 0);
        if (partnerUserId > 0) {
            obj.put("partnerUserId", partnerUserId.toString());
        }
        obj.put("email", facebookMail);
        server.getJsonObject(this, getString(R.string.api_end_point) + "/auth/facebook/signin", obj);
    }

    /**
     * Returns a plain explicit Intent; a caller may add "email" and "password" extras, which
     * onCreate copies into the form.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Returns "username:password" from the stored account, or null when no account has a
        // username.
        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), credentials.split(":", 2)[0], credentials.split(":", 2)[1]);
        }
        mAccountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        callbackManager = CallbackManager.Factory.create();
        // The "email" read permission is what lets the later Graph request return the "email"
        // field.
        loginButton.setReadPermissions(Arrays.asList("email"));
        // Reuses RegisterActivity's helper on the password field.
        RegisterActivity.addShowHidePasswordListener((EditText) this.findViewById(R.id.password));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String email = extras.getString("email");
            String password = extras.getString("password");
            // The form is prefilled only when both extras are present; one extra alone is ignored.
            if (email != null && password != null) {
                mViewEmail.setText(email);
                mViewPassword.setText(password);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to callbackManager first is what delivers the Facebook login result to the
        // callback registered in initFacebookConnect; without this line, onSuccess, onError and
        // onCancel never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Executed if the user clicks the submit button.
     */
    public void loginSubmit(View view) {
        // The analytics event and activity record are logged before the in-progress check, so
        // every click is recorded, even one that is then ignored.
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "login");
        bundle.putString("event_label", "submit");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.SETTINGS, ActivityRecord.ActivityTypes.OPEN, "login");
        Log.i(LOG_TAG, "Logging in.");
        // A login is already running; its onPostExecute or onCancelled clears mAuthTask to allow
        // the next one.
        if (mAuthTask != null) {
            return;
        }
        // Clears the errors from the previous attempt so only the current failures are shown.
        mViewEmail.setError(null);
        mViewPassword.setError(null);
        String email = mViewEmail.getText().toString();
        String password = mViewPassword.getText().toString();

        boolean failure = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mViewPassword.setError(getString(R.string.empty_password), null);
            focusView = mViewPassword;
            failure = true;
        } else if (password.length() < 1) {
            mViewPassword.setError(getString(R.string.error_invalid_password), null);
            focusView = mViewPassword;
            failure = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mViewEmail.setError(getString(R.string.empty_email), null);
            focusView = mViewEmail;
            failure = true;
        } else if (!email.matches("(.+)@(.+)\\.(.+)")) {
            mViewEmail.setError(getString(R.string.invalid_email), null);
            focusView = mViewEmail;
            failure = true;
        }

        // Every branch that sets failure also sets focusView, so it is non-null here; when both
        // fields fail, focus goes to the email field because it is checked second.
        if (failure) {
            focusView.requestFocus();
        } else {
            // Email and password are passed in the order doInBackground reads them, as params[0]
            // and params[1].
            mAuthTask = new UserLoginTask();
            mAuthTask.execute(email, password);
        }
    }

    /**
     * Executed if the user clicks the back button.
     */
    public void back(View view) {
        this.finish();
    }

    /**
     * Executes a request to reset the password.
     */
    public void resetPassword(View view) {
        // Validates the typed email and, after the user confirms in a dialog, starts
        // ResetPasswordTask; the analytics event and activity record are logged before any check.
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "reset");
        bundle.putString("event_label", "password");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.SETTINGS, ActivityRecord.ActivityTypes.OPEN, "reset_password");
        final String email = mViewEmail.getText().toString();
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mViewEmail.setError(getString(R.string.empty_email), null);
        } else if (!(email.matches("(.+)@(.{2,})\\.(.{2,})"))) {
            mViewEmail.setError(getString(R.string.invalid_email), null);
        } else {
            // setCancelable(false) means the dialog closes only through Cancel or OK, and only OK
            // starts the reset.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.reset_password)
                    .setMessage(R.string.reset_password_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i(LOG_TAG, "User confirmed the password reset.");
                            // Each confirmation creates a new task, because an AsyncTask can be
                            // executed only once.
                            mResetPasswordTask = new ResetPasswordTask();
                            mResetPasswordTask.execute(email);

                        }
                    })
                    .setCancelable(false)
                    .create();
            Dialog d = builder.show();
            // The dialog's title divider and title view are found by framework resource name
            // through getIdentifier and recolored with the app's base color.
            int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = d.findViewById(dividerId);
            divider.setBackgroundColor(getResources().getColor(R.color.sysara_base_color));

            int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView tv = (TextView) d.findViewById(textViewId);
            tv.setTextColor(getResources().getColor(R.color.sysara_base_color));
        }
    }

    /**
     * Executes a request to resend the confirmation link.
     */
    public void resendConfirmationLink(View view, final Long userId) {
        // Called from UserLoginTask on a 403, with the user id the server returned in its error
        // body, or 0 when the intent had none.
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "resend");
        bundle.putString("event_label", "confirmation_link");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("login_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.SETTINGS, ActivityRecord.ActivityTypes.OPEN, "resend_confirmation_link");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.resend_confirmation_link_title)
                .setMessage(R.string.resend_confirmation_link_message)
                .setNegativeButton(R.string.resend_confirmation_button, (dialog, id) -> {
                    // The negative button, labeled as resend, starts the task with the id as a
                    // string; the positive OK button only logs and closes.
                    Log.i(LOG_TAG, "User requested resend of email confirmation link.");
                    mResendConfirmationLinkTask = new ResendConfirmationLinkTask();
                    mResendConfirmationLinkTask.execute(userId.toString());

                })
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    Log.i(LOG_TAG, "User clicked ok on email not conformed dialog.");
                })
                .setCancelable(false)
                .create();
        // Applies the same title and divider coloring as in resetPassword.
        Dialog d = builder.show();
        int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = d.findViewById(dividerId);
        divider.setBackgroundColor(getResources().getColor(R.color.sysara_base_color));

        int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tv = (TextView) d.findViewById(textViewId);
        tv.setTextColor(getResources().getColor(R.color.sysara_base_color));
    }

    /**
     * Wraps the values in an ActivityRecord and posts it through atc, which onCreate set up with
     * either the stored credentials or the partner user id.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects objectType, ActivityRecord.ActivityTypes verb, String objectId) {
        ActivityRecord activityRecord = new ActivityRecord(objectType, verb, objectId);
        atc.postActivity(activityRecord);
    }


    /**
     * Wraps the base context with the locale chosen by the user.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every string this activity loads, including error messages and
        // dialog texts, follows the language LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Takes the email and password as params and returns an Intent. On success it holds the
     * account type, name, password and "userId"; on failure it holds "errorMessage" and, for a
     * 403, "userId". onPostExecute tells the two apart only by whether "errorMessage" is present.
     */
    private class UserLoginTask extends AsyncTask<String, Void, Intent> {
        private String mEmail;
        private String mPassword;
        /**
         * Looked up when the task is constructed on the UI thread, so the task must be created
         * after setContentView has run in onCreate.
         */
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Tints the spinner's indeterminate drawable with a fixed color, the same one the
            // other two tasks use.
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF3FA280, PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        /**
         * Runs the login procedure in the background.
         */
        @Override
        protected Intent doInBackground(String... params) {
            mEmail = params[0];
            mPassword = params[1];
            Bundle bundle = new Bundle();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A positive stored partner id selects the login overload that takes it; the default
            // of 0 selects the plain login.
            Long partnerUserId = settings.getLong("PartnerUserId", 0);
            try {
                UserClient client = new UserClient(getString(R.string.api_end_point), mEmail, mPassword);
                Long userId;

                if (partnerUserId > 0) {
                    userId = client.login(partnerUserId);
                } else {
                    userId = client.login();
                }
                // These extras travel in the result Intent that onPostExecute passes to setResult.
                bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "si.posadi");
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mEmail);
                bundle.putString(AccountManager.KEY_PASSWORD, mPassword);
                bundle.putLong("userId", userId);
            } catch (Exception e) {

                // A RetrofitError with a response maps 401, 403 and 404 to the bare status text,
                // such as "404", and any other status to its reason phrase. A null response, or
                // any exception while reading the response, becomes "Unknown error." Other
                // exceptions become the localized login-failed text followed by the exception
                // message.
                if (e instanceof RetrofitError) {
                    try {
                        RetrofitError retrofitError = (RetrofitError) e;
                        Response response = retrofitError.getResponse();

                        if (response != null) {
                            Log.w(LOG_TAG, "Login failed: " + response.getStatus());
                            if (response.getStatus() == 401 || response.getStatus() == 403 || response.getStatus() == 404) {
                                bundle.putString("errorMessage", response.getStatus() + "");
                                if (response.getStatus() == 403) {
                                    // For a 403, the error body is read as a Long user id; if the
                                    // cast throws, the inner catch replaces the "403" already
                                    // stored with "Unknown error.", so the resend dialog is not
                                    // offered.
                                    Long userId = (Long) retrofitError.getBody();
                                    bundle.putLong("userId", userId);
                                }
                            } else {
                                bundle.putString("errorMessage", response.getReason() + "");
                            }
                        } else {
                            // Throwing here sends a response-less RetrofitError to the inner
                            // catch, which stores "Unknown error."
                            throw new Exception("Response is null.");

                        }
                    } catch (Exception ignored) {
                        bundle.putString("errorMessage", "Unknown error.");
                    }
                } else {
                    Log.w(LOG_TAG, "Login failed: " + e.getMessage());
                    bundle.putString("errorMessage", getString(R.string.error_login_failed) + " " + e.getMessage());

                }
            }
            // An Intent is returned on every path, so onPostExecute never receives null from this
            // method.
            final Intent res = new Intent();
            res.putExtras(bundle);
            return res;
        }

        /**
         * Triggered if the login procedure failed or succeeded. On success the account is stored
         * and the activity finishes.
         */
        @Override
        protected void onPostExecute(final Intent intent) {
            // The guard is cleared before the result is handled, so the user can start another
            // login whatever the outcome.
            mAuthTask = null;
            progressBar.setVisibility(View.GONE);
            if (intent.hasExtra("errorMessage")) {
                // Only the exact strings "401", "403" and "404" get their own messages; any other
                // text, such as a reason phrase or "Unknown error.", is shown as is on the
                // password field.
                if (intent.getStringExtra("errorMessage").equals("401")) {
                    mViewPassword.setError(getString(R.string.error_bad_username_or_password), null);
                    mViewPassword.requestFocus();
                } else if (intent.getStringExtra("errorMessage").equals("403")) {
                    mViewEmail.setError(getString(R.string.error_user_not_confirmed), null);
                    mViewEmail.requestFocus();
                    // Falls back to 0 when the 403 body gave no id; that value is passed on to the
                    // resend dialog.
                    Long userId = intent.getLongExtra("userId", 0);
                    resendConfirmationLink(mViewEmail, userId);

                } else if (intent.getStringExtra("errorMessage").equals("404")) {
                    mViewEmail.setError(getString(R.string.error_user_not_found), null);
                    mViewEmail.requestFocus();
                } else {
                    mViewPassword.setError(intent.getStringExtra("errorMessage"), null);
                    mViewPassword.requestFocus();
                }
            } else {
                Long userId = intent.getLongExtra("userId", 0);

                // Saves the email, password and user id from the task's own fields, then starts
                // the notification sync, whose callbacks run after this activity has already
                // finished.
                SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(LoginActivity.this, LoginActivity.this.mAccountManager);
                sysaraAccountManager.update(mEmail, mPassword, userId);
                setNotificationAndEmailStatus();

                Bundle bundle = new Bundle();
                // The account authenticator result is an empty bundle, while the login extras are
                // returned to the caller through setResult.
                setAccountAuthenticatorResult(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        /**
         * Triggered if the login procedure cancelled.
         */
        @Override
        protected void onCancelled() {
            // Clears the guard and hides the spinner so a new login can start after a cancel.
            mAuthTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Calls resetPassword on a UserClient built without credentials. Only a thrown exception
     * yields "errorMessage", so a false or null result from the client still leads onPostExecute
     * to show the reset-info dialog.
     */
    private class ResetPasswordTask extends AsyncTask<String, Void, Intent> {
        private String mEmail;
        private static final String DEFAULT_PASSWORD = "<DEFAULT_PASSWORD>";
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF3FA280,
                    PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        /**
         * Runs the password reset request in the background.
         */
        @Override
        protected Intent doInBackground(String... params) {
            mEmail = params[0];
            Bundle bundle = new Bundle();
            try {
                UserClient client = new UserClient(getString(R.string.api_end_point));
                Boolean success = client.resetPassword(mEmail);

                // Checking for null first keeps the unboxing of success from throwing when the
                // client returns null.
                if (success != null && success) {
                    bundle.putString("password", DEFAULT_PASSWORD);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Password reset failed: " + e);
                bundle.putString("errorMessage", getString(R.string.error_password_reset_failed) + " " + e.getMessage());
            }
            final Intent res = new Intent();
            res.putExtras(bundle);
            return res;
        }

        /**
         * Triggered if the password reset procedure failed or succeeded.
         */
        @Override
        protected void onPostExecute(final Intent intent) {
            // Clears the reference to this finished task and hides the shared progress bar.
            mResetPasswordTask = null;
            progressBar.setVisibility(View.GONE);
            if (intent.hasExtra("errorMessage")) {
                mViewEmail.setError(intent.getStringExtra("errorMessage"), null);
                mViewEmail.requestFocus();
            } else {
                // The two resource lines are joined with a newline into one dialog message.
                String passwordResetInfo = getString(R.string.password_reset_line_1) + "\n" + getString(R.string.password_reset_line_2);
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.reset_password)
                        .setMessage(passwordResetInfo)
                        .setPositiveButton(android.R.string.ok, null)
                        .setCancelable(false)
                        .create();
                Dialog d = builder.show();
                int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = d.findViewById(dividerId);
                divider.setBackgroundColor(getResources().getColor(R.color.sysara_base_color));

                int textViewId = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                TextView tv = (TextView) d.findViewById(textViewId);
                tv.setTextColor(getResources().getColor(R.color.sysara_base_color));
            }
        }

        /**
         * Triggered if the password reset procedure cancelled.
         */
        @Override
        protected void onCancelled() {
            mResetPasswordTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the user id as a decimal string, because the task's parameter type is String, and
     * asks the server to send the confirmation email again; only a thrown exception counts as a
     * failure.
     */
    private class ResendConfirmationLinkTask extends AsyncTask<String, Void, Intent> {
        private Long userId;
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF3FA280,
                    PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        /**
         * Resends the confirmation link.
         */
        @Override
        protected Intent doInBackground(String... params) {
            // Converts the string back to a Long; for example, "42" becomes 42L.
            userId = Long.parseLong(params[0]);
            Bundle bundle = new Bundle();
            try {
                UserClient client = new UserClient(getString(R.string.api_end_point));
                Boolean success = client.resendConfirmationLink(userId);
                if (success != null) {
                    success.booleanValue();
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Confirmation link resending failed: " + e);
                bundle.putString("errorMessage", getString(R.string.error_confirmation_resend_dailed) + " " + e.getMessage());
            }
            final Intent res = new Intent();
            res.putExtras(bundle);
            return res;
        }

        /**
         * Triggered if the confirmation link resending procedure failed or succeeded.
         */
        @Override
        protected void onPostExecute(final Intent intent) {
            mResetPasswordTask = null;
            progressBar.setVisibility(View.GONE);
            if (intent.hasExtra("errorMessage")) {
                mViewEmail.setError(intent.getStringExtra("errorMessage"), null);
                mViewEmail.requestFocus();
                // On failure the error shows both on the email field and in a fixed English toast;
                // on success only a toast appears.
                Toast.makeText(LoginActivity.this, "Error. Check that you registered with a valid email.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, "Link resent with success. Check your email.", Toast.LENGTH_LONG).show();
            }


        }

        /**
         * Triggered if the confirmation link resending procedure cancelled.
         */
        @Override
        protected void onCancelled() {
            mResetPasswordTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the stored username and password with ":" for onCreate to split again; returns null
     * when no username is stored, so onCreate falls back to the partner user id.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);

        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null)
            return username + ":" + sysaraAccountManager.getPassword();
        return null;
    }
}
