/*
 * Registration screen that checks an email and password on the device, sends them to the server on
 * a background task, and then shows a success dialog. It also offers Facebook sign-in: the
 * Facebook email is exchanged with the server for credentials, and those are used to log in and
 * save the account. onCreate binds the views and builds the activity-tracking client from a saved
 * account or the partner user id. The agreement checkbox enables or disables both sign-up buttons.
 * Both tasks report back through an Intent whose extras hold either account data or a single
 * errorMessage.
 */
package com.sysara.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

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
import com.sysara.R;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.UserJson;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity which displays a registration screen to the user, offering Facebook sign-in as well.
 */
public class RegisterActivity extends AccountAuthenticatorActivity {

    /**
     * Full class name used as the tag for every Log call in this class.
     */
    private static final String LOG_TAG = RegisterActivity.class.getName();
    private static final String TAG = "RegisterActivity";
    /**
     * Posts activity records for this screen; built in onCreate from either the saved account's
     * credentials or the partner user id, so it is null until onCreate has run.
     */
    ActivityTrackingClient atc;

    /**
     * Filled by ButterKnife.bind in onCreate through RegisterActivity_ViewBinding; these views are
     * null before that call and after unbind.
     */
    @BindView(R.id.password) protected EditText mViewPassword;
    @BindView(R.id.email) protected EditText mViewEmail;
    @BindView(R.id.passwordConfirm) protected EditText mViewPasswordConfirm;
    @BindView(R.id.login_button) protected LoginButton loginButton;
    @BindView(R.id.submit) protected Button submitButton;
    @BindView(R.id.agreementCheckbox) protected CheckBox agreementCheckbox;
    @BindView(R.id.agreementText) protected TextView agreementText;
    private CallbackManager callbackManager;
    /**
     * Non-null while a registration task is pending; attemptRegister returns early when it is set,
     * and the task's onPostExecute and onCancelled reset it to null.
     */
    private UserRegisterTask mAuthTask = null;
    /**
     * Login task started after a successful Facebook sign-in exchange with the server.
     */
    private UserLoginTask mAuthTaskFB = null;
    private AccountManager mAccountManager;
    private boolean mRegistrationSuccess;
    /**
     * Written by the Graph callback, read by connectWithFacebookRest to build the sign-in payload,
     * then overwritten from the server reply.
     */
    private String facebookMail = "";

    /**
     * Starts false and is flipped on every checkbox click; it decides whether the Facebook and
     * submit buttons are enabled.
     */
    private boolean mAgrees = false;

    /**
     * Registers the Facebook result callback on callbackManager, so it needs onCreate to have run
     * first and must be called before a Facebook login completes. On success it asks the Graph API
     * for the user's id and email, and the completion handler stores the email and starts the
     * server exchange.
     */
    public void initFacebookConnect(View view){
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            public void onSuccess(final LoginResult loginResult){
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws when the Graph reply has no email, and the catch
                            // below only logs, so no server call is made in that case.
                            facebookMail = object.getString("email");
                            connectWithFacebookRest();

                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "FB graph request failed: " + e.getMessage());
                        }
                    }
                });

                // Only id and email are requested; the email is what the completion handler needs.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email");
                request.setParameters(parameters);
                request.executeAsync();
             }

             // A cancelled Facebook login leaves the screen unchanged.
             public void onCancel(){
             }
             public void onError(FacebookException e){
                 Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
             }
        });
    }

    /**
     * Sends the Facebook email, plus the partner user id when one is stored, to the facebook
     * sign-in endpoint. When the JSON reply has a non-null email, its email and password go to a
     * new UserLoginTask, which logs in and saves the account; a reply without an email does
     * nothing, and a network error shows a generic toast.
     */
    public void connectWithFacebookRest() throws JSONException {
        RestNetworkDAO dao = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) throws JSONException {
                if(!response.isNull("email")){
                    facebookMail = response.getString("email");
                    String password = response.getString("password");

                    mAuthTaskFB = new UserLoginTask();
                    mAuthTaskFB.execute(facebookMail, password);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError response) throws JSONException {
                Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        JSONObject payload = new JSONObject();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference reads as 0, meaning no partner, and the key is then left out of the
        // payload; a stored 42 is sent as the string "42".
        Long partnerId = preferences.getLong("PartnerUserId", 0);
        if (partnerId > 0) {
            payload.put("partnerUserId", partnerId.toString());
        }

        payload.put("email", facebookMail);

        // The reply arrives through the listener above, not as a return value.
        dao.getJsonObject(this, getString(R.string.api_end_point) + "/auth/facebook/signin", payload);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        ButterKnife.bind(this);

        mAccountManager = (AccountManager)getSystemService(ACCOUNT_SERVICE);

        //Facebook connect
        callbackManager = CallbackManager.Factory.create();
        // Asks Facebook for the email permission, which the Graph request in initFacebookConnect
        // relies on.
        loginButton.setReadPermissions(Arrays.asList("email"));

        String userCredentials = getUserCredentials();
        if(userCredentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        // Both password fields get the tap-to-reveal eye icon handling.
        addShowHidePasswordListener(findViewById(R.id.password));
        addShowHidePasswordListener(findViewById(R.id.passwordConfirm));

        // review_policy is HTML rendered in compact mode; a tap anywhere on the text opens
        // policy_url in a browser.
        agreementText.setText(HtmlCompat.fromHtml(getString(R.string.review_policy), HtmlCompat.FROM_HTML_MODE_COMPACT));
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_url)));
                startActivity(browserIntent);
            }
        });
        // Toggles the agreement flag and enables or disables the Facebook and submit buttons to
        // match; the submit button loses its tint override when enabled and is tinted white when
        // disabled.
        agreementCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgrees = !mAgrees;
                loginButton.setEnabled(mAgrees);
                submitButton.setEnabled(mAgrees);
                if(mAgrees) {
                    submitButton.setBackgroundTintList(null);
                } else {
                    submitButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                }
            }
        });
    }

    /**
     * Makes the right-hand compound drawable of the field act as a show/hide toggle. The field
     * needs a drawable in the right slot (index 2), because that drawable's width sets the tap
     * area, measured back from the field's right edge.
     */
    public static void addShowHidePasswordListener(EditText field) {
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Only the finger-up event is handled; returning true consumes a tap on the icon,
                // and false lets every other touch reach the field's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (field.getRight() - field.getCompoundDrawables()[2].getBounds().width())) {

                        // A non-null transformation means the text is masked: clearing it reveals
                        // the text and shows the visibility-off icon, while the else branch masks
                        // it again and restores the visibility icon.
                        if(field.getTransformationMethod() != null) {
                            field.setTransformationMethod(null);
                            field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_off_white_24, 0);
                        } else {
                            field.setTransformationMethod(new PasswordTransformationMethod());
                            field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_visibility_white_24, 0);
                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Facebook login returns through this callback, so the result must be forwarded to
     * callbackManager for the callback registered in initFacebookConnect to fire.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * Wraps the object, verb and target into one ActivityRecord and posts it with the client built
     * in onCreate.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes verb, String target) {
        ActivityRecord activityRecord = new ActivityRecord(object, verb, target);
        atc.postActivity(activityRecord);
    }

    /**
     * Logs a register_event to Firebase Analytics and posts an activity record, then runs
     * attemptRegister; both are sent before validation, so they are recorded even when the input
     * is rejected.
     */
    public void registerSubmit(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "register");
        bundle.putString("event_label", "submit");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("register_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.SETTINGS, ActivityRecord.ActivityTypes.OPEN, "register");

        Log.i(LOG_TAG, "Registering.");
        attemptRegister();
    }

    /**
     * Validates the fields and, when all pass, starts UserRegisterTask with the email, the
     * password and an empty promo code. Password and email are checked independently, so both can
     * show errors; the email check runs second, so focus lands on the email field whenever it
     * fails.
     */
    public void attemptRegister() {

        // While a registration is pending, further submits are ignored.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mViewEmail.setError(null);
        mViewPassword.setError(null);
        mViewPasswordConfirm.setError(null);

        String email = mViewEmail.getText().toString();
        String password = mViewPassword.getText().toString();
        String passwordConfirm = mViewPasswordConfirm.getText().toString();

        View focusView = null;
        boolean err = false;

        // Check password strength and that passwords match
        if(TextUtils.isEmpty(password)) {
            mViewPassword.setError(getString(R.string.empty_password), null);
            focusView = mViewPassword;
            err = true;
        } else if(password.length() < 8 || !password.matches("^.*[a-zA-Z]+.*$") || !password.matches("^.*[\\d]+.*$")) {
            mViewPassword.setError(getString(R.string.error_invalid_password), null);
            focusView = mViewPassword;
            err = true;
        } else if (!password.equals(passwordConfirm)) {
            mViewPassword.setError(getString(R.string.pass_not_equal), null);
            focusView = mViewPassword;
            err = true;
        }

        if(TextUtils.isEmpty(email)) {
            mViewEmail.setError(getString(R.string.empty_email), null);
            focusView = mViewEmail;
            err = true;
        } else if(!email.matches("^(\\S+)@(\\S{2,})\\.(\\S{2,})$")) {
            mViewEmail.setError(getString(R.string.invalid_email), null);
            focusView = mViewEmail;
            err = true;
        }

        // focusView is non-null here because every branch that sets err also sets it.
        if(err) {
            focusView.requestFocus();
        } else {

            // Show a progress spinner, and kick off a background task to
            // perform the user registration attempt.
            mAuthTask = new UserRegisterTask();
            // The third parameter is the promo code, always empty from this screen.
            mAuthTask.execute(email, password, "");
        }
    }

    /**
     * Closes the screen without setting a result here.
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resource lookups in this activity use the context returned by LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Returns "username:password" from the saved account, or null when no username is stored;
     * onCreate splits this string at the first colon.
     */
    private String getUserCredentials() {
        AccountManager manager = AccountManager.get(this);
        SysaraAccountManager tam = new SysaraAccountManager(this, manager);

        String username = tam.getUsername();
        if(username != null) {
            return username + ":" + tam.getPassword();
        } else {
            return null;
        }

    }

    /**
     * Logs in with an email and a password on a background thread and, on success, saves the
     * account and finishes with RESULT_OK. Parameters are the email, then the password. The result
     * Intent holds account type, name, password and userId on success, or only an errorMessage
     * extra on failure.
     */
    private class UserLoginTask extends AsyncTask<String, Void, Intent> {

        private String mEmail;
        private String mPassword;

        /**
         * Looked up when the task object is created, so the task must be constructed after
         * setContentView.
         */
        ProgressBar progressBar = findViewById(R.id.progressBar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Tints the spinner's drawable with a fixed ARGB colour using multiply blending.
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF3FA280, android.graphics.PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        @Override
        protected Intent doInBackground(String... params) {
            mEmail = params[0];
            mPassword = params[1];

            Bundle data = new Bundle();

            try {
                // Runs on the worker thread; a failed login throws into the catch below.
                UserClient client = new UserClient(getString(R.string.api_end_point), mEmail, mPassword);
                Long userId = client.login();

                data.putString(AccountManager.KEY_ACCOUNT_TYPE, "si.posadi");
                data.putString(AccountManager.KEY_ACCOUNT_NAME, mEmail);
                data.putString(AccountManager.KEY_PASSWORD, mPassword);
                data.putLong("userId", userId);

            } catch (Exception e) {
                if(e instanceof RetrofitError) {
                    try {
                        Response response = ((RetrofitError) e).getResponse();
                        if(response != null) {
                            Log.w(LOG_TAG, "Login failed: " + response.getStatus());

                            // 401 and 404 are stored as bare status strings so onPostExecute can
                            // map them to specific messages; any other status stores the HTTP
                            // reason phrase.
                            if(response.getStatus() == 401 || response.getStatus() == 404) {
                                data.putString("errorMessage", ""+response.getStatus());
                            } else {
                                data.putString("errorMessage", "" + response.getReason());
                            }
                        } else {
                            // Thrown only to reach the inner catch, which records "Unknown
                            // error.".
                            throw new Exception("Response is null.");
                        }

                    } catch (Exception ex) {
                        data.putString("errorMessage", "Unknown error.");
                    }

                } else {
                    Log.w(LOG_TAG, "Login failed: " + e.getMessage());
                    // Failures that are not RetrofitError show the localized login-failed text
                    // followed by the exception message.
                    data.putString("errorMessage", getString(R.string.error_login_failed) + " " + e.getMessage());
                }
            }

            final Intent res = new Intent();
            res.putExtras(data);
            return res;
        }

        @Override
        protected void onPostExecute(final Intent intent) {
            mAuthTask = null;

            progressBar.setVisibility(View.GONE);

            // "401" puts the error on the password field, "404" on the email field, and any other
            // text is shown as it is on the password field.
            if (intent.hasExtra("errorMessage")) {
                if(intent.getStringExtra("errorMessage").equals("401")) {
                    mViewPassword.setError(getString(R.string.error_bad_username_or_password), null);
                    mViewPassword.requestFocus();
                } else if(intent.getStringExtra("errorMessage").equals("404")) {
                    mViewEmail.setError(getString(R.string.error_user_not_found), null);
                    mViewEmail.requestFocus();
                } else {
                    mViewPassword.setError(intent.getStringExtra("errorMessage"), null);
                    mViewPassword.requestFocus();
                }
            } else {

                // Reads the userId stored by doInBackground; 0 is only the fallback for a missing
                // extra.
                Long userId = intent.getLongExtra("userId", 0);

                // Saves the email, password and userId to the device account before reporting the
                // result.
                new SysaraAccountManager(getBaseContext(), mAccountManager).update(mEmail, mPassword, userId);

                final Bundle bundle = new Bundle();

                // An empty bundle is passed as the authenticator result, and the Intent with the
                // account extras goes back as the activity result.
                setAccountAuthenticatorResult(bundle);
                setResult(RESULT_OK, intent);

                finish();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Registers a new user on a background thread; parameters are the email, the password and the
     * promo code. On success the Intent carries account type, name, password, userId and the promo
     * code under "code"; on failure it carries only errorMessage.
     */
    private class UserRegisterTask extends AsyncTask<String, Void, Intent> {

        private String mEmail;
        private String mPassword;
        private String mPromoCode;

        ProgressBar progressBar = findViewById(R.id.progressBar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF3FA280, android.graphics.PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        @Override
        protected Intent doInBackground(String... params) {
            mEmail = params[0];
            mPassword = params[1];
            mPromoCode = params[2];

            Bundle data = new Bundle();

            // The stored partner id is sent only when positive; otherwise UserJson gets null.
            Long partnerId = 0L;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            partnerId = preferences.getLong("PartnerUserId", 0);

            String partnerIdS = null;
            if(partnerId > 0) {
                partnerIdS = partnerId.toString();
            }

            try {
                UserJson user = new UserJson(mEmail, mPassword, mPromoCode, partnerIdS);

                UserClient client = new UserClient(getString(R.string.api_end_point));
                Long userId = client.register(user);

                // A null id from register counts as a server-side failure and gets a generic
                // message.
                if(userId != null) {

                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, "si.posadi");
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, mEmail);
                    data.putString(AccountManager.KEY_PASSWORD, mPassword);
                    data.putLong("userId", userId);
                    data.putString("code", mPromoCode);

                } else {
                    Log.w(LOG_TAG, "Registration failed on server.");
                    data.putString("errorMessage", "Unknown error occured.");
                }

            } catch (Exception e) {
                if(e instanceof RetrofitError) {
                    try {
                        Response response = ((RetrofitError) e).getResponse();
                        if(response != null) {
                            Log.w(LOG_TAG, "Registration failed: " + response.getReason());

                            // 409 is stored as a bare status so onPostExecute can show the
                            // user-exists message on the email field; other statuses store the
                            // HTTP reason phrase, and a missing response ends in "Unknown error.".
                            if (response.getStatus() == 409) {
                                data.putString("errorMessage", "409");
                            } else {
                                data.putString("errorMessage", "" + response.getReason());
                            }
                        } else {
                            throw new Exception("Response is null.");
                        }

                    } catch (Exception ex) {
                        data.putString("errorMessage", "Unknown error.");
                    }
                } else {
                    Log.w(LOG_TAG, "Registration failed: " + e.getMessage());
                    data.putString("errorMessage", getString(R.string.error_login_failed) + " " + e.getMessage());
                }
            }

            final Intent res = new Intent();
            res.putExtras(data);
            return res;
        }

        @Override
        protected void onPostExecute(final Intent intent) {
            mAuthTask = null;

            progressBar.setVisibility(View.GONE);

            // "409" goes to the email field; every other message, including reason phrases and
            // exception text, is shown on the password field.
            if (intent.hasExtra("errorMessage")) {
                if(intent.getStringExtra("errorMessage").equals("409")) {
                    mViewEmail.setError(getString(R.string.error_registration_failed_user_exists), null);
                    mViewEmail.requestFocus();
                } else {
                    mViewPassword.setError(intent.getStringExtra("errorMessage"), null);
                    mViewPassword.requestFocus();
                }
            } else {

                // Unlike login, success here saves no account; the Intent is returned as the
                // result only after the user taps OK.
                mRegistrationSuccess = true;

                //Dialog for register success, finish the activity after acknowledgement
                AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.registration_success_title)
                        .setMessage(R.string.registration_success_message)
                        .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                            Log.i(LOG_TAG, "User dismissed registration success dialog.");
                            setResult(RESULT_OK, intent);
                            finish();
                        })
                        .setCancelable(false)
                        .create();
                AlertDialog dialog = builder.show();

                //Set Sysara colors
                int titleDividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View titleDivider = dialog.findViewById(titleDividerId);
                titleDivider.setBackgroundColor(getResources().getColor(R.color.sysara_base_color));
                int alertTitleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                TextView alertTitle = (TextView) dialog.findViewById(alertTitleId);
                alertTitle.setTextColor(getResources().getColor(R.color.sysara_base_color)); // change color
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancellation, so the guard is cleared and the
            // spinner hidden here.
            mAuthTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }
}
