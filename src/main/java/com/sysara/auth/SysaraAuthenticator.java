/*
 * Implements the Android account authenticator for the app's account type. addAccount and
 * updateCredentials answer with a bundle holding an intent for LoginActivity, which
 * showLoginActivity builds. getAuthToken instead checks the stored password by logging in through
 * UserClient, and falls back to that same intent when the check fails. The other callbacks return
 * fixed answers: null from confirmCredentials and editProperties, and a false result from
 * hasFeatures.
 */
package com.sysara.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sysara.R;
import com.sysara.rest.clients.UserClient;

public class SysaraAuthenticator extends AbstractAccountAuthenticator {
    private static final String LOG_TAG = SysaraAuthenticator.class.getName();
    private Context mContext;

    public SysaraAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        Log.i(LOG_TAG, "Adding Tomup account");
        return showLoginActivity(response, null);
    }


    /**
     * This is the method that returns an intent to our LoginActivity
     * that will allow the user to enter his login (email) and password.
     */
    private Bundle showLoginActivity(AccountAuthenticatorResponse response, Account account) {
        final Intent intent = new Intent(mContext, LoginActivity.class);
        // The framework's response object travels with the intent, so the login screen has what it
        // needs to report a result back to the AccountManager request that started it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        // addAccount passes null here, so only a re-login for an existing account carries that
        // account's name.
        if (account != null) {
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        }

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {

        Log.i(LOG_TAG, "Confirming Tomup credentials.");
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {

        Log.i(LOG_TAG, "Retrieving Tomup auth token.");
        final Bundle result = new Bundle();
        final AccountManager am = AccountManager.get(mContext);
        // The stored password is passed to UserClient as it is and is not checked here.
        final String password = am.getPassword(account);
        try {
            UserClient client = new UserClient(mContext.getString(R.string.api_end_point), account.name, password);
            // A null from login() is turned into an exception so that it takes the same path as
            // network and other errors: every failure ends in the catch block below.
            if (client.login() == null) {
                throw new Exception("Authentication failed. Login needed.");
            }
            // On success the bundle carries the account name and type but no KEY_AUTHTOKEN entry.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Login check failed", e);
            // Credentials could not be verified, so ask the user to log in again.
            result.putAll(showLoginActivity(response, account));
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.i(LOG_TAG, "Retrieving Tomup auth token label: " + authTokenType);
        // For "Full access" this returns "Full access (Label)".
        return authTokenType + " (Label)";
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.i(LOG_TAG, "Updating Tomup credentials.");
        return showLoginActivity(response, account);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        Log.d(LOG_TAG, "hasFeatures()");
        final Bundle result = new Bundle();
        // Every query is answered false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
