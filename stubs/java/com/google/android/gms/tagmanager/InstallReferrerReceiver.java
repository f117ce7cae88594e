// Stand-in for com.google.android.gms.tagmanager.InstallReferrerReceiver (play-services-tagmanager, not
// served): takes the "referrer" extra of an INSTALL_REFERRER broadcast and records it in the log.
package com.google.android.gms.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "GoogleTagManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Log.i(LOG_TAG, "Install referrer: " + referrer);
        }
    }
}
