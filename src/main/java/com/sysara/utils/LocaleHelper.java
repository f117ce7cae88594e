package com.sysara.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.sysara.R;

import java.io.IOException;
import java.util.Locale;

/**
 * The app language chosen by the user, kept in the default SharedPreferences, and the image
 * loaders of the seed exchange. Until a language is chosen the device's language is used.
 * setLocale also sets the JVM default Locale, so code reading Locale.getDefault() agrees with
 * getLanguage.
 */
public class LocaleHelper {

    private static final String LOG_TAG = LocaleHelper.class.getName();
    private static final String SELECTED_LANGUAGE = "selected_language";

    /**
     * For attachBaseContext: returns the context with the stored language applied.
     */
    public static Context onAttach(Context context) {
        return applyLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Stores the language and applies it (see applyLocale).
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        return applyLocale(context, language);
    }

    /**
     * Makes the language the default Locale, updates the context's resources in place and returns
     * a context configured for it.
     */
    private static Context applyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * For the user's own offers. Their pictures are replaced under the same URL, so the caches are
     * bypassed.
     */
    public static void loadSeedImage(String url, ImageView imageView, Context context) {
        if (isNoImage(url)) {
            imageView.setImageResource(R.drawable.seed_placeholder_bowls);
            return;
        }
        Picasso.get().load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.drawable.seed_placeholder_bowls)
                .error(R.drawable.seed_placeholder_bowls)
                .into(imageView);
    }

    /**
     * For other users' offers while browsing; cached pictures are reused.
     */
    public static void loadSeedImageBrowse(String url, ImageView imageView, Context context) {
        if (isNoImage(url)) {
            imageView.setImageResource(R.drawable.seed_placeholder_bowls);
            return;
        }
        Picasso.get().load(url)
                .placeholder(R.drawable.seed_placeholder_bowls)
                .error(R.drawable.seed_placeholder_bowls)
                .into(imageView);
    }

    public static void loadProfileImage(String url, ImageView imageView, Context context, int placeholderRes) {
        if (isNoImage(url)) {
            imageView.setImageResource(placeholderRes);
            return;
        }
        Picasso.get().load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /**
     * Blocking download; call it off the main thread. Returns null when there is no picture or it
     * cannot be loaded.
     */
    public static Bitmap getSeedImageBitmap(String url, Context context) {
        if (isNoImage(url)) {
            return null;
        }
        try {
            return Picasso.get().load(url).get();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Loading seed image failed: " + url, e);
            return null;
        }
    }

    /**
     * The server sends null, "" or the text "null" for a missing picture.
     */
    private static boolean isNoImage(String url) {
        return url == null || url.isEmpty() || url.equals("null");
    }
}
