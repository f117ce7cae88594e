/*
 * Asks the Android sync framework to run the app's sync adapter right away for the first account
 * of the app's account type.
 */
package com.sysara.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class SyncUtils {

    private static final String LOG_TAG = SyncUtils.class.getName();

    /**
     * Requests a sync for the first account of type "si.posadi" on authority "com.sysara". With
     * no such account it only logs and shows a toast.
     */
    public static void triggerSync(Context applicationContext) {
        Log.i(LOG_TAG, "Triggering refresh.");

        AccountManager accountManager = (AccountManager) applicationContext.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("si.posadi");

        if (accounts.length > 0) {
            // Only the first account is synced; any further accounts of the same type are ignored.
            Account account = accounts[0];
            Log.d(LOG_TAG, String.format("Account found: %s. Starting sync.", account.name));
            Bundle bundle = new Bundle();
            // MANUAL makes the request ignore the auto-sync setting and any backoff, and EXPEDITED
            // puts it ahead of queued syncs, so the sync starts as soon as the framework can run
            // it.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(account, "com.sysara", bundle);
        } else {
            Log.w(LOG_TAG, "No proper account was found. Data sync cannot be started.");
            Toast.makeText(applicationContext, "No proper account was found. Data sync cannot be started.", Toast.LENGTH_LONG).show();
        }
    }
}
