package com.sysara.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sysara.R;
import com.sysara.SplashScreenActivity;
import com.sysara.SubscribeActivity;

/**
 * Messages shown when a feature is not available to the user, and the partner user id used for
 * anonymous activity tracking.
 */
public class FeaturesUtils {

    /**
     * The partner user id stored by the install-referrer check, or 0 when none is stored.
     */
    public static Long getPartnerUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SplashScreenActivity.PARTNER_USER_ID, 0);
    }

    public static void comingSoonToast(Context context) {
        Toast.makeText(context, R.string.utils_coming_soon, Toast.LENGTH_LONG).show();
    }

    public static void locationNeededToast(Context context) {
        Toast.makeText(context, R.string.utils_location_needed, Toast.LENGTH_LONG).show();
    }

    public static void proOnlyToast(Context context) {
        Toast.makeText(context, R.string.pro_feature_only, Toast.LENGTH_LONG).show();
    }

    public static void registeredOnlyToast(Context context) {
        Toast.makeText(context, R.string.utils_registered_only, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells that the garden planner is for Pro users and offers the subscription screen, which
     * itself sends users without a stored login to the login screen.
     */
    public static void plannerProOnlyDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.menu_garden_plan)
                .setMessage(R.string.utils_planner_pro_only)
                .setPositiveButton(R.string.menu_go_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, SubscribeActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
