/*
 * Keeps one Android account of the app's account type as the store for the user's email (the
 * account name), password and numeric user id. Every read goes through getSysaraAccount, which
 * takes the first account of that type and, as a side effect, turns on automatic and periodic sync
 * for it when automatic sync is off. update swaps accounts by removing the old one and creating
 * the new one only inside the removal callback.
 */
package com.sysara.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncRequest;
import android.os.Bundle;
import android.util.Log;

public class SysaraAccountManager {

    private static final String LOG_TAG = SysaraAccountManager.class.getName();
    private boolean syncStarted = false;
    private Context mContext;
    private AccountManager mAccountManager;

    public SysaraAccountManager(Context context, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
    }

    /**
     * Replaces the single stored account with one holding these credentials. userId must not be
     * null, because createSysaraAccount calls toString on it.
     */
    public void update(final String email, final String password, final Long userId) {
        Account sysaraAccount = getSysaraAccount();

        if(sysaraAccount == null) {
            createSysaraAccount(email, password, userId);
        } else {
            // Removal is asynchronous, so creating inside the callback keeps the new account from
            // being added before the old one is gone.
            mAccountManager.removeAccount(sysaraAccount, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    createSysaraAccount(email, password, userId);
                }
            }, null);
        }

    }

    private Account getSysaraAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(SysaraAuthConstants.ACCOUNT_TYPE);
        // Only accounts[0] is used, and any further accounts of this type are ignored.
        if(accounts.length > 0) {
            // This check runs on every lookup, so even reading the username or password re-enables
            // sync if automatic sync has been turned off.
            if (!ContentResolver.getSyncAutomatically(accounts[0], "com.sysara")) {
                ContentResolver.setIsSyncable(accounts[0], "com.sysara", 1);
                ContentResolver.setSyncAutomatically(accounts[0], "com.sysara", true);
                setPeriodicSync(accounts[0]);
            }
            return accounts[0];
        } else {
            return null;
        }
    }

    private void setPeriodicSync(Account account) {
        // 60 * 10 asks for a sync every 600 seconds with 200 seconds of flex, against the same
        // authority as the sync flags above.
        ContentResolver.requestSync(new SyncRequest.Builder()
                .syncPeriodic(60 * 10, 200).setSyncAdapter(account, "com.sysara")
                .setExtras(new Bundle()).build());
    }

    public String getUsername() {
        Account sysaraAccount = getSysaraAccount();
        return sysaraAccount != null ? sysaraAccount.name : null;
    }

    public String getPassword() {
        Account sysaraAccount = getSysaraAccount();
        return sysaraAccount != null ? mAccountManager.getPassword(sysaraAccount) : null;
    }

    public Long getUserId() {
        // The result stays -1 when there is no account, or when the stored value is missing or not
        // a number: Long.valueOf(null) or Long.valueOf("abc") throws, the catch prints the trace,
        // and -1 is returned.
        Long userId = -1L;

        Account sysaraAccount = getSysaraAccount();
        if(sysaraAccount != null) {
            String existingUserId = mAccountManager.getUserData(sysaraAccount, SysaraAuthConstants.ARG_USER_ID);
            try {
                userId = Long.valueOf(existingUserId);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return userId;
    }

    private void createSysaraAccount(String username, String password, Long userId) {
        Account account = new Account(username, SysaraAuthConstants.ACCOUNT_TYPE);
        // addAccountExplicitly returns false when an account with this name and type already
        // exists, as well as on other failures. The password and user id below are written either
        // way.
        if (mAccountManager.addAccountExplicitly(account, password, null)) {
            Log.i(LOG_TAG, "Account added succesfully.");
        } else {
            Log.e(LOG_TAG, "Account addition failed.");
        }
        mAccountManager.setPassword(account, password);
        mAccountManager.setUserData(account, SysaraAuthConstants.ARG_USER_ID, userId.toString());
    }

    public void deleteSysaraAccount() {
        Account sysaraAccount = getSysaraAccount();
        if (sysaraAccount != null) {
            mAccountManager.removeAccount(sysaraAccount, null, null);
        }
    }

    /**
     * userId must not be null because toString is called on it. With no account the call does
     * nothing.
     */
    public void setUserId(Long userId) {
        Account sysaraAccount = getSysaraAccount();
        if (sysaraAccount != null) {
            mAccountManager.setUserData(sysaraAccount, SysaraAuthConstants.ARG_USER_ID, userId.toString());
        }
    }
}
