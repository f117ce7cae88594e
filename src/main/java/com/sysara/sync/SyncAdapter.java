/*
 * Runs one network sync pass for an account. It reads the stored user id and password from the
 * AccountManager, then calls six synchronizers in a fixed order, giving each the parts of the
 * credentials or the locale it needs. Any exception stops the remaining synchronizers. Success and
 * both caught failure kinds end in an ACTION_FINISHED_SYNC broadcast, with an ERROR extra set to
 * true on failure.
 */
package com.sysara.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.sysara.sync.synchronizers.GardenLocationSynchronizer;
import com.sysara.sync.synchronizers.GardenPlanSynchronizer;
import com.sysara.sync.synchronizers.NewsSynchronizer;
import com.sysara.sync.synchronizers.NoteSynchronizer;
import com.sysara.sync.synchronizers.PromotivitySynchronizer;
import com.sysara.sync.synchronizers.WeatherForecastSynchronizer;
import com.sysara.utils.LocaleHelper;

import retrofit.RetrofitError;

class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String LOG_TAG = SyncAdapter.class.getName();

    private Context mContext;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    /**
     * Same as the other constructor, but it lets the framework run syncs in parallel when
     * allowParallelSyncs is true.
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.i(LOG_TAG, "Beginning network synchronization.");

        AccountManager am = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        try {
            // A missing or non-numeric userId entry makes Long.valueOf throw
            // NumberFormatException, which falls into the generic catch below before any
            // synchronizer runs.
            Long userId = Long.valueOf(am.getUserData(account, "userId"));
            String username = account.name;
            String password = am.getPassword(account);

            String language = LocaleHelper.getLanguage(mContext);

            new GardenLocationSynchronizer(mContext).sync(userId, username, password);
            new WeatherForecastSynchronizer(mContext).sync();
            new NoteSynchronizer(mContext).sync(userId, username, password);
            // This call only posts a background task and returns, so its download and plan
            // handling can still be running when the completion broadcast below is sent.
            new GardenPlanSynchronizer(mContext).sync();
            new PromotivitySynchronizer(mContext).sync(username, password);
            new NewsSynchronizer(mContext).sync(language);
            Log.i(LOG_TAG, "Network synchronization complete");
            getContext().sendBroadcast(new Intent("com.sysara.ACTION_FINISHED_SYNC"));
        } catch (RetrofitError e) {
            Log.w(LOG_TAG, "Connection to the server failed.", e);
            // Counting an I/O exception marks the pass as a soft error, which the sync framework
            // retries later with backoff.
            syncResult.stats.numIoExceptions++;
            Intent intent = new Intent("com.sysara.ACTION_FINISHED_SYNC");
            intent.putExtra("ERROR", true);
            getContext().sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Synchronization failed.", e);
            syncResult.stats.numIoExceptions++;
            Intent intent = new Intent("com.sysara.ACTION_FINISHED_SYNC");
            intent.putExtra("ERROR", true);
            getContext().sendBroadcast(intent);
        }
    }
}
