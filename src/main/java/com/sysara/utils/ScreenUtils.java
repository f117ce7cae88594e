package com.sysara.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.sysara.MainActivity;
import com.sysara.R;

/**
 * Screen helpers: unit conversion, keyboard, the one shared progress dialog, info dialogs and the
 * MainActivity toolbar title.
 */
public class ScreenUtils {

    /**
     * Only one progress dialog is shown at a time, so hideProgressDialog needs no argument.
     */
    private static ProgressDialog progressDialog;

    public static int dpsToPixels(Context context, float dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces any progress dialog still showing with a new one carrying the message.
     */
    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is shown.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void openInfoDialog(Activity activity, String title, String content) {
        openInfoDialog(activity, title, content, false);
    }

    /**
     * With contentIsHtml the content is rendered from HTML markup (e.g. the difficulty levels
     * list); otherwise it is shown as plain text.
     */
    public static void openInfoDialog(Activity activity, String title, String content, boolean contentIsHtml) {
        CharSequence message = content;
        if (contentIsHtml) {
            message = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Seed exchange screens: shows MainActivity's main toolbar (seMode false) or its seed exchange
     * toolbar with the up arrow (seMode true), titled "seed exchange".
     */
    public static void setToolbarTitle(Activity activity, boolean seMode) {
        if (activity != null) {
            setToolbarTitle(activity, seMode, activity.getString(R.string.seed_exchange));
        }
    }

    public static void setToolbarTitle(Activity activity, boolean seMode, CharSequence title) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setupToolbar(seMode).setTitle(title);
        }
    }
}
