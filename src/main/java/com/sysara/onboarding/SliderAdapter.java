/*
 * Supplies the ten pages of the onboarding ViewPager from five layouts: position 0 is the intro, 1
 * the language picker, 2 to 7 share one tutorial layout whose arrow and step text depend on the
 * position, 8 is a fixed page and 9 offers login, registration or skipping. instantiateItem
 * inflates into the shared view field, which the helper methods read, so they must run right after
 * inflation. Language rows switch the locale through LocaleHelper and restyle themselves; the last
 * page's buttons log analytics, post an activity record and start the next screen.
 */
package com.sysara.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.LoginActivity;
import com.sysara.auth.RegisterActivity;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter class for pager view for onboarding
 *
 */

public class SliderAdapter extends PagerAdapter {

    private static final String LOG_TAG = SliderAdapter.class.getName();

    /**
     * Holds the skipped-login flag written by the last page's skip button.
     */
    Preferences prefs;
    // Context variable that is passed into the constructor
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The page most recently inflated; the ViewPager builds neighbouring pages ahead of time, so
     * this points at whichever page was created last, not necessarily the one on screen.
     */
    private View view = null;


    // Language picker layouts of the language page
    private ArrayList<LinearLayout> languageLayouts;

    // an array of all the different layouts made
    private int[] sliderLayouts = {
            R.layout.onboarding_first_layout,
            R.layout.onboarding_second_layout,
            R.layout.onboarding_third_layout,
            R.layout.onboarding_fourth_layout,
            R.layout.onboarding_fifth_layout
    };


    public SliderAdapter(Context context) {
        this.mContext = context;
        prefs = new Preferences(mContext);
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Page roots must be RelativeLayout instances because the key is cast to that type here
        // and in destroyItem; the key is the view returned by instantiateItem.
        return view == (RelativeLayout) o;
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Maps position to layout: 0 to index 0, 1 to index 1, 2 through 7 to index 2, 8 to index
        // 3 and 9 to index 4; getCount keeps positions below 10.
        if (position == 0) {
            view = layoutInflater.inflate(sliderLayouts[0], container, false);
        } else if (position == 1) {
            view = layoutInflater.inflate(sliderLayouts[1], container, false);
            initLangViews();
            setUpLanguage();
        } else if (position <= 7) {
            view = layoutInflater.inflate(sliderLayouts[2], container, false);
            tutorialControl(position);
        } else if (position == 8) {
            view = layoutInflater.inflate(sliderLayouts[3], container, false);
        } else if (position > 8) {
            view = layoutInflater.inflate(sliderLayouts[4], container, false);
            lastScreenSetup(position);
        }

        // The same view is added to the container and returned as the page key, which
        // isViewFromObject compares by identity.
        container.addView(view);

        return view;
    }

    /**
     * Destroys individual item views
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Set up the language views on a language page
     */
    private void initLangViews() {

        // The list is rebuilt each time the language page is created, so it holds the rows of the
        // newest instance, in the order en, de, it, si.
        languageLayouts = new ArrayList<LinearLayout>();

        // language picker buttons
        LinearLayout languageEn = (LinearLayout) view.findViewById(R.id.lang_en);
        LinearLayout languageDe = (LinearLayout) view.findViewById(R.id.lang_de);
        LinearLayout languageIt = (LinearLayout) view.findViewById(R.id.lang_it);
        LinearLayout languageSi = (LinearLayout) view.findViewById(R.id.lang_si);

        languageLayouts.add(languageEn);
        languageLayouts.add(languageDe);
        languageLayouts.add(languageIt);
        languageLayouts.add(languageSi);
    }

    /**
     * Set up language onboarding tile
     */
    private void setUpLanguage() {

        // Each row needs a tag holding a language code and a TextView as its second child.
        for (LinearLayout langLayout : languageLayouts) {

            TextView langTextView = (TextView) langLayout.getChildAt(1);

            String lang = langLayout.getTag().toString();

            Locale locale = new Locale(lang);
            // For the tag "de" the label is the name of German in the default display locale, so
            // the wording follows the current locale.
            String langText = locale.getDisplayLanguage();
            langTextView.setText(langText);

            // The row matching the app's current language is highlighted in the alternative color
            // and bold; all others are white.
            if (lang.equals(LocaleHelper.getLanguage(this.mContext))) {
                langTextView.setTextColor(this.mContext.getResources().getColor(R.color.sysara_alternative_color));
                langTextView.setTypeface(langTextView.getTypeface(), Typeface.BOLD);
            } else {
                langTextView.setTextColor(this.mContext.getResources().getColor(R.color.white));
                // Typeface.create with NORMAL is needed to clear a bold face set earlier, because
                // setTypeface with the NORMAL style keeps the given typeface as it is.
                langTextView.setTypeface(Typeface.create(langTextView.getTypeface(),Typeface.NORMAL));
            }


            // setOnClickListener replaces any earlier listener, so re-running this method after a
            // language change does not stack handlers.
            langLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(LOG_TAG, "changing the locale to " + view.getTag().toString());
                    changeLanguage(view);
                }
            });
        }
    }

    /**
     * Change language on language click
     */
    private void changeLanguage(View v) {
        LocaleHelper.setLocale(this.mContext, v.getTag().toString());
        // Re-running the styling moves the highlight to the newly chosen row on the same page.
        setUpLanguage();
    }

    /**
     * Logic for the tutorial pages
     */
    private void tutorialControl(int position) {

        // Every arrow is looked up, but only the one for this step is made visible; the rest keep
        // the visibility set in the layout.
        ImageView arr1 = (ImageView) view.findViewById(R.id.ob_arrow_1);
        ImageView arr2 = (ImageView) view.findViewById(R.id.ob_arrow_2);
        ImageView arr3 = (ImageView) view.findViewById(R.id.ob_arrow_3);
        ImageView arr4 = (ImageView) view.findViewById(R.id.ob_arrow_4);
        ImageView arr5 = (ImageView) view.findViewById(R.id.ob_arrow_5);
        ImageView arr6_1 = (ImageView) view.findViewById(R.id.ob_arrow_6_1);
        ImageView arr6_2 = (ImageView) view.findViewById(R.id.ob_arrow_6_2);
        TextView stepTrack = (TextView) view.findViewById(R.id.ob_step_track);
        TextView stepText = (TextView) view.findViewById(R.id.ob_step_text);

        Button skip = (Button) view.findViewById(R.id.ob_skip_button);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mContext must be the Activity that holds the ViewPager; skipping jumps to
                // position 8, past all six tutorial steps.
                ViewPager viewPager = ((Activity) mContext).findViewById(R.id.slidingPane);
                viewPager.setCurrentItem(8);

            }
        });

        // Change items and texts on the tutorial pages
        switch (position) {
            // The step shown is position minus one, so position 2 is step 1/6 and position 7 is
            // step 6/6, which also shows a second arrow.
            case 2:
                arr1.setVisibility(View.VISIBLE);
                stepTrack.setText("1/6");
                stepText.setText(R.string.onb_step_one);

                break;
            case 3:
                arr2.setVisibility(View.VISIBLE);
                stepTrack.setText("2/6");
                stepText.setText(R.string.onb_step_two);
                break;
            case 4:
                arr3.setVisibility(View.VISIBLE);
                stepTrack.setText("3/6");
                stepText.setText(R.string.onb_step_three);

                break;
            case 5:
                arr4.setVisibility(View.VISIBLE);
                stepTrack.setText("4/6");
                stepText.setText(R.string.onb_step_four);

                break;
            case 6:
                arr5.setVisibility(View.VISIBLE);
                stepTrack.setText("5/6");
                stepText.setText(R.string.onb_step_five);

                break;
            case 7:
                arr6_1.setVisibility(View.VISIBLE);
                arr6_2.setVisibility(View.VISIBLE);
                stepTrack.setText("6/6");
                stepText.setText(R.string.onb_step_six);

                break;
            default:
                break;
        }
    }

    /**
     * Set up of the last sliding page
     */
    private void lastScreenSetup(int position) {

        // Each of the three buttons logs a pre_login_event with action "login" and a label of
        // existing, new or skip, then reports an activity record whose payload names the target
        // screen.
        Button loginButton = (Button) view.findViewById(R.id.onboarding_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "button");
                bundle.putString("event_action",   "login");
                bundle.putString("event_label",    "existing");

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                mFirebaseAnalytics.logEvent("pre_login_event", bundle);

                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "login");

                Log.i(LOG_TAG, "Loggin in with Sysara account.");

                // Request codes 10 for login and 20 for registration let the hosting Activity's
                // onActivityResult tell the two results apart.
                Intent intent = new Intent(mContext, LoginActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 10);
            }
        });

        Button registerButton = (Button) view.findViewById(R.id.onboarding_register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "button");
                bundle.putString("event_action",   "login");
                bundle.putString("event_label",    "new");

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                mFirebaseAnalytics.logEvent("pre_login_event", bundle);

                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "register");

                Log.i(LOG_TAG, "Registering.");

                Intent intent = new Intent(mContext, RegisterActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 20);
            }
        });

        Button skipButton = (Button) view.findViewById(R.id.skip_login);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "button");
                bundle.putString("event_action",   "login");
                bundle.putString("event_label",    "skip");

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                mFirebaseAnalytics.logEvent("pre_login_event", bundle);

                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "main");

                Log.i(LOG_TAG, "Skipping login.");

                // Set the shared preference that user has skipped login
                prefs.setSkippedLogin(true);

                // Open MainActivity
                Intent intent = new Intent(mContext, MainActivity.class);
                // These flags start MainActivity in a fresh task and clear the existing one, so
                // Back does not lead back into onboarding.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((Activity) mContext).finish();
                // finish only schedules the Activity to close, so its context can still start the
                // next activity here.
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Report a user activity to the tracking API
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes activityType, String payload) {

        // A new client is built on every call, using the API endpoint from resources and the
        // partner user id from FeaturesUtils.
        ActivityRecord activityRecord = new ActivityRecord(object, activityType, payload);

        ActivityTrackingClient atc = new ActivityTrackingClient(mContext.getString(R.string.api_end_point),
                FeaturesUtils.getPartnerUserId(mContext));

        atc.postActivity(activityRecord);
    }


    /**
     * Returns the number of onboarding pages:
     * intro, language, six tutorial pages, one more info page and the login page
     */
    @Override
    public int getCount() {
        // Must stay at 10 to match the position mapping in instantiateItem: intro, language, six
        // tutorial steps, position 8 and the final page.
        return 10;
    }
}
