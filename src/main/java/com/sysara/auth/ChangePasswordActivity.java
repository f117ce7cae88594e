/*
 * Lets a signed-in user set a new password. The two form fields are checked when the button is
 * tapped, and a background task then sends the change to the server using the stored username and
 * password. On success it updates the stored account, logs analytics and an activity record, and
 * closes. onCreate reads the stored credentials and builds the activity-tracking client before any
 * submit can run. The task hands its result to onPostExecute as an Intent whose extras carry
 * either account data or an error message.
 */
package com.sysara.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class ChangePasswordActivity extends AppCompatActivity {

    private static final String LOG_TAG = ChangePasswordActivity.class.getName();
    /**
     * Keep track of the running change password task.
     */
    private ChangePasswordTask mChangePasswordTask = null;

    /**
     * Stored username and password, read in onCreate and passed to the task as the current
     * credentials.
     */
    private String mEmail;
    private String mPassword;
    /**
     * Built in onCreate and replaced after a successful change, so later activity posts use the
     * new password.
     */
    private ActivityTrackingClient activityTrackingClient;

    // UI references.
    @BindView(R.id.password)
    protected EditText mViewPassword;
    @BindView(R.id.passwordConfirm)
    protected EditText mViewPasswordConfirm;

    /**
     * Tracks user's activity.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects mainObject, ActivityRecord.ActivityTypes actionType,
                                   String title) {

        ActivityRecord activityRecord = new ActivityRecord(mainObject, actionType, title);

        activityTrackingClient.postActivity(activityRecord);
    }

    /**
     * Shows the change password UI.
     *
     * @param context the context in which the activity will operate
     * @return the intent containing required data to start ChangePasswordActivity
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);

        initUserCredentials();

        // A null result means no username is stored, so tracking falls back to the partner user
        // id.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            activityTrackingClient = new ActivityTrackingClient(getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            String[] userData = userCredentials.split(":", 2);
            activityTrackingClient =
                    new ActivityTrackingClient(getString(R.string.api_end_point), userData[0], userData[1]);
        }

        // The listeners are attached by calling findViewById directly, on the same views
        // ButterKnife bound above.
        RegisterActivity.addShowHidePasswordListener((EditText) findViewById(R.id.password));
        RegisterActivity.addShowHidePasswordListener((EditText) findViewById(R.id.passwordConfirm));
    }

    /**
     * Initialization of required user credential data.
     */
    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);

        mEmail = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    /**
     * Executed when Change Password button is tapped.
     */
    public void changePasswordSubmit(View view) {
        // Reset errors.
        mViewPassword.setError(null);
        mViewPasswordConfirm.setError(null);

        // Store values at the time of the change password attempt.
        String oldPassword = mViewPassword.getText().toString();
        String newPassword = mViewPasswordConfirm.getText().toString();

        boolean hasError = false;
        View errorView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(oldPassword)) {
            mViewPassword.setError(getString(R.string.empty_password));
            errorView = mViewPassword;
            hasError = true;

        } else if (oldPassword.length() < 4) {
            mViewPassword.setError(getString(R.string.error_invalid_password));
            errorView = mViewPassword;
            hasError = true;

        } else if (!oldPassword.equals(newPassword)) {
            mViewPassword.setError(getString(R.string.pass_not_equal));
            errorView = mViewPassword;
            hasError = true;
        }

        if (hasError) {
            // There was an error; don't attempt change password and show form.
            errorView.requestFocus();
        } else {
            mChangePasswordTask = new ChangePasswordTask();
            // Arguments are passed in order: stored email, stored current password, then the typed
            // new password. doInBackground reads them by position.
            mChangePasswordTask.execute(mEmail, mPassword, oldPassword);
        }
    }

    /**
     * Represents an async task used to change user's password.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, Intent> {

        /**
         * These shadow the activity's fields and are filled in doInBackground, so onPostExecute
         * can reuse the email and new password.
         */
        private String mEmail;
        private String newPassword;
        private String password;

        // gui declaration
        ProgressBar progressBar = findViewById(R.id.progressBar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(
                            0xff3fa280, PorterDuff.Mode.MULTIPLY);
            super.onPreExecute();
        }

        @Override
        protected Intent doInBackground(String... params) {
            mEmail = params[0];
            password = params[1];
            newPassword = params[2];

            // change the password on the server using the current credentials
            Bundle data = new Bundle();
            // A null result from changePassword counts as failure, the same as false.
            Boolean passwordCheck;
            // Any exception is caught and turned into an error extra, so onPostExecute always
            // receives an Intent.
            try {
                UserClient userClient = new UserClient(getString(R.string.api_end_point), mEmail, password);
                passwordCheck = userClient.changePassword(newPassword);
                if (passwordCheck != null && passwordCheck) {
                    data.putString(AccountManager.KEY_ACCOUNT_TYPE, "si.posadi");
                    data.putString(AccountManager.KEY_ACCOUNT_NAME, mEmail);
                    data.putString(AccountManager.KEY_PASSWORD, newPassword);
                } else {
                    Log.w(LOG_TAG, "Password change failed on server.");
                    data.putString(AccountManager.KEY_ERROR_MESSAGE, getString(R.string.error_password_change_failed));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Password change failed: " + e.getMessage(), e);
                // The exception's message is appended to the localized failure text that the user
                // sees.
                data.putString(AccountManager.KEY_ERROR_MESSAGE, getString(R.string.error_password_change_failed) + " " +  e.getMessage());
            }

            final Intent response = new Intent();
            response.putExtras(data);
            return response;
        }

        @Override
        protected void onPostExecute(Intent intent) {
            mChangePasswordTask = null;
            progressBar.setVisibility(View.GONE);

            // Whether the error key is present decides the outcome; on the success path it is
            // never set.
            if (intent.hasExtra(AccountManager.KEY_ERROR_MESSAGE)) {
                mViewPassword.setError(intent.getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
                mViewPassword.requestFocus();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "form");
                bundle.putString("event_action", "change_password");
                bundle.putString("event_label", "success");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChangePasswordActivity.this);
                mFirebaseAnalytics.logEvent("password_event", bundle);

                // The tracking client is rebuilt with the new password before the activity record
                // is posted.
                activityTrackingClient =
                        new ActivityTrackingClient(getString(R.string.api_end_point), mEmail, newPassword);

                trackUserActivity(
                        ActivityRecord.ActivityObjects.SETTINGS,
                        ActivityRecord.ActivityTypes.EDIT,
                        "password");

                AccountManager manager = AccountManager.get(ChangePasswordActivity.this);
                SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(ChangePasswordActivity.this, manager);
                // Rewrites the stored account with the new password and keeps its existing user
                // id.
                sysaraAccountManager.update(mEmail, newPassword, sysaraAccountManager.getUserId());

                Toast.makeText(ChangePasswordActivity.this, R.string.pass_changed, Toast.LENGTH_LONG).show();
                // The activity closes only on success; after an error the form stays open with the
                // message on the password field.
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference and hides the spinner, the same as onPostExecute, but shows no
            // message.
            mChangePasswordTask = null;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Close change password page.
     */
    public void back(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the one returned by LocaleHelper.onAttach, so resources for
        // this screen load through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Helper method.
     * Retrieves user credentials from account manager
     *
     * @return user credentials in format: {email}:{password}
     */
    private String getUserCredentials() {
        AccountManager am = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, am);
        String email = sysaraAccountManager.getUsername();
        // Returns null when no username is stored, even if a password exists.
        return email != null ? email + ":" + sysaraAccountManager.getPassword() : null;
    }

}
