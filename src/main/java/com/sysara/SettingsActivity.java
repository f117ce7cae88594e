/*
 * Runs the settings screen: a language picker and, for a signed-in account, email and push
 * notification switches. On creation the view fields are bound, the notification block is shown or
 * hidden by account state, an activity-tracking client is built from stored credentials or a
 * partner id, and the language list is filled. Picking a language stores it through LocaleHelper,
 * logs an analytics and a tracking event, sends the notification options with the new language
 * when signed in, and then restarts MainActivity in a fresh task. A change to a wired switch sends
 * the full option set to the server and writes the reply into Preferences.
 */
package com.sysara;

import android.accounts.AccountManager;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = SettingsActivity.class.getCanonicalName();
    /**
     * Language codes in display order; index i matches row i of mListItems and of the list view,
     * so a clicked position picks its code directly.
     */
    ArrayList<String> mListLocaleCodes;
    ArrayList<String> mListItems;
    ArrayAdapter<String> mAdapter;

    @BindView(R.id.emailGeneralSwitch)
    protected Switch emailGeneralSwitch;
    @BindView(R.id.emailSeedexchangeSwitch)
    protected Switch emailSeedexchangeSwitch;
    @BindView(R.id.pushGeneralSwitch)
    protected Switch pushGeneralSwitch;
    @BindView(R.id.pushSeedexchangeSwitch)
    protected Switch pushSeedexchangeSwitch;
    @BindView(R.id.pushGardenplanSwitch)
    protected Switch pushGardenplanSwitch;
    @BindView(R.id.pushNewsSwitch)
    protected Switch pushNewsSwitch;
    @BindView(R.id.pushCalendarSwitch)
    protected Switch pushCalendarSwitch;
    @BindView(R.id.pushPromotionsSwitch)
    protected Switch pushPromotionsSwitch;

    @BindView(R.id.notificationConstraintLayout)
    protected ConstraintLayout notificationConstraint;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.language_selector)
    protected LinearLayout mLanguageSelector;
    @BindView(R.id.selected_language)
    protected TextView mSelectedLanguage;
    @BindView(R.id.language_options)
    protected ListView mLanguageOptionList;

    /**
     * Built once in onCreate; trackUserActivity needs it set before any list click.
     */
    private ActivityTrackingClient atc;

    public static Intent newInstance(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // Shows the current default locale's language name, written in that locale.
        mSelectedLanguage.setText(Locale.getDefault().getDisplayLanguage());
        // isUserLoggedIn also shows or hides the notification block, so the switches get listeners
        // only when that block is visible.
        if (isUserLoggedIn()) {
            setNotification();
        }

        // Credentials arrive as "user:password"; a split limit of 2 keeps any later colon in the
        // password, e.g. "ann:a:b" gives user "ann" and password "a:b". With no stored user the
        // client uses the partner user id.
        final String creds = getUserCredentials();
        if (creds == null)
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
        else
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), creds.split(":", 2)[0], creds.split(":", 2)[1]);

        // A 50 dp row height in pixels for the expand animation, e.g. 150 px at density 3.
        final int pxVal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mListLocaleCodes = new ArrayList<>();
        mListLocaleCodes.add(new Locale("en").getLanguage());
        mListLocaleCodes.add(new Locale("de").getLanguage());
        mListLocaleCodes.add(new Locale("it").getLanguage());
        mListLocaleCodes.add(new Locale("sl").getLanguage());

        mListItems = new ArrayList<>();
        // Each name is written in its own language, e.g. "de" gives "Deutsch", so the list reads
        // the same whatever the current locale.
        for (String localeCode : mListLocaleCodes) {
            Locale locale = new Locale(localeCode);
            mListItems.add(locale.getDisplayLanguage(locale));
        }
        mAdapter = new ArrayAdapter<>(SettingsActivity.this, android.R.layout.simple_list_item_1, mListItems);
        mLanguageOptionList.setAdapter(mAdapter);
        mLanguageOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position and mListLocaleCodes index agree because the adapter was built from
                // mListItems, which follows that list's order.
                LocaleHelper.setLocale(SettingsActivity.this.getBaseContext(), mListLocaleCodes.get(position));
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "language");
                bundle.putString("event_action", "select");
                bundle.putString("event_label", mListLocaleCodes.get(position));
                FirebaseAnalytics.getInstance(getApplication()).logEvent("settings_event", bundle);
                trackUserActivity(ActivityRecord.ActivityObjects.SETTINGS, ActivityRecord.ActivityTypes.EDIT, "language_" + mListLocaleCodes.get(position));
                // Only a signed-in account stores options remotely, and that request carries the
                // newly chosen language.
                if (isUserLoggedIn()) {
                    setNotificationEmailAndLocale();
                } else {
                    Preferences<String> preference = new Preferences<>(SettingsActivity.this.getBaseContext());
                }
                // Clearing the task and starting MainActivity anew recreates the screens with the
                // new locale; finish() closes this one as well.
                Intent refresh = new Intent(getBaseContext(), MainActivity.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(refresh);
                finish();
            }
        });
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }
        setupActionBar();
        mLanguageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target height toggles the list: with 4 rows of 150 px, a collapsed list
                // (height 0) targets 600, and an expanded one (600) targets 0.
                ValueAnimator anim = ValueAnimator.ofInt(mListLocaleCodes.size() * pxVal - mLanguageOptionList.getHeight());
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Each frame writes the animated value as the list height and reapplies
                        // the params so the new height is laid out.
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = mLanguageOptionList.getLayoutParams();
                        layoutParams.height = val;
                        mLanguageOptionList.setLayoutParams(layoutParams);
                    }
                });
                anim.setDuration(100);
                anim.start();
            }
        });
    }

    /**
     * Sends one record through the client built in onCreate; the action string, e.g.
     * "language_it", names what changed.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object,  ActivityRecord.ActivityTypes type, String action) {
        ActivityRecord ar = new ActivityRecord(object, type, action);
        atc.postActivity(ar);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs the base context through LocaleHelper before resources are read, so the stored language
     * applies when the screen is recreated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Returns "username:password", or null when no account user is stored; onCreate splits the
     * result at the first colon.
     */
    private String getUserCredentials() {
        AccountManager am = AccountManager.get(this);
        SysaraAccountManager tbm = new SysaraAccountManager(this, am);
        String user = tbm.getUsername();
        return user != null ? user + ":" + tbm.getPassword() : null;
    }

    /**
     * Keys match the names that setNotificationAndEmailStatus reads back from Preferences; values
     * are the switches' current states.
     */
    private HashMap<String, Boolean> collectEmailOptions() {
        HashMap<String, Boolean> emailOptions = new HashMap<String, Boolean>();
        emailOptions.put("GENERAL", emailGeneralSwitch.isChecked());
        emailOptions.put("SEEDEXCHANGE", emailSeedexchangeSwitch.isChecked());
        return emailOptions;
    }

    private HashMap<String, Boolean> collectPushOptions() {
        HashMap<String, Boolean> pushOptions = new HashMap<String, Boolean>();
        pushOptions.put("GENERAL", pushGeneralSwitch.isChecked());
        pushOptions.put("SEEDEXCHANGE", pushSeedexchangeSwitch.isChecked());
        pushOptions.put("NEWS", pushNewsSwitch.isChecked());
        pushOptions.put("GARDENPLAN", pushGardenplanSwitch.isChecked());
        pushOptions.put("CALENDAR", pushCalendarSwitch.isChecked());
        pushOptions.put("PROMOTIONS", pushPromotionsSwitch.isChecked());
        return pushOptions;
    }

    /**
     * Set the notifications switch buttons
     */
    private void setNotification() {
        // Stored states are restored before listeners are attached, so loading them does not send
        // one save request per switch.
        setNotificationAndEmailStatus();
        // Any change resends all eight switch states, not only the toggled one.
        CompoundButton.OnCheckedChangeListener emailAndPushSwitch = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEmailAndLocale();
            }
        };
        CompoundButton.OnCheckedChangeListener proEmailAndPushSwitch = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences<String> preference = new Preferences<>(getBaseContext());
                if (preference.getIsProUser()) {
                    setNotificationEmailAndLocale();
                } else {
                    buttonView.setChecked(!isChecked);
                    Toast.makeText(getBaseContext(), R.string.pro_feature_only,
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        emailGeneralSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        emailSeedexchangeSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        pushGeneralSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        pushSeedexchangeSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        pushNewsSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        pushGardenplanSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        pushCalendarSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        // Promotions are for pro users only; for others that switch gets no change listener.
        Preferences<String> preference = new Preferences<>(getBaseContext());
        if (preference.getIsProUser()) {
            pushPromotionsSwitch.setOnCheckedChangeListener(emailAndPushSwitch);
        } else {
            View.OnTouchListener showBlockToast = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The toast shows on each touch event; returning false passes the event on to
                    // the switch, which is not clickable, so it keeps the state loaded from
                    // Preferences.
                    CompoundButton button = (CompoundButton) view;
                    Toast.makeText(getBaseContext(), R.string.pro_feature_only,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            };
            pushPromotionsSwitch.setOnTouchListener(showBlockToast);
            pushPromotionsSwitch.setClickable(false);
        }
    }

    /**
     * Check if user is logged in and show or hide the notification settings accordingly
     *
     * @return true if a user is logged in
     */
    private boolean isUserLoggedIn() {
        // Besides answering, sets the notification block's visibility, so each call also refreshes
        // that part of the screen.
        AccountManager am = AccountManager.get(getBaseContext());
        SysaraAccountManager tam = new SysaraAccountManager(getBaseContext(), am);

        if (tam.getUsername() == null) {
            notificationConstraint.setVisibility(View.GONE);
            return false;
        } else {
            notificationConstraint.setVisibility(View.VISIBLE);
        }
        return true;
    }


    /**
     * Set notification and email switch buttons to current status
     */
    private void setNotificationAndEmailStatus() {
        // Promotions is set from Preferences here even for non-pro users, who then cannot toggle
        // it.
        Preferences<String> preference = new Preferences<>(getBaseContext());
        emailGeneralSwitch.setChecked(preference.getEmailNotificationState("GENERAL"));
        emailSeedexchangeSwitch.setChecked(preference.getEmailNotificationState("SEEDEXCHANGE"));
        pushGeneralSwitch.setChecked(preference.getNotificationState("GENERAL"));
        pushSeedexchangeSwitch.setChecked(preference.getNotificationState("SEEDEXCHANGE"));
        pushNewsSwitch.setChecked(preference.getNotificationState("NEWS"));
        pushGardenplanSwitch.setChecked(preference.getNotificationState("GARDENPLAN"));
        pushCalendarSwitch.setChecked(preference.getNotificationState("CALENDAR"));
        pushPromotionsSwitch.setChecked(preference.getNotificationState("PROMOTIONS"));
    }

    /**
     * Store notifications to local preference and remote structure
     */
    private void setNotificationEmailAndLocale() {
        // Request body: emailNotifications with GENERAL and SEEDEXCHANGE, pushNotifications with
        // six keys, plus token and lang.
        final Preferences<String> preference = new Preferences<>(getBaseContext());
        RestNetworkDAO networkDao = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) throws JSONException {
                // On success the server's reply, not the local switches, becomes the stored state;
                // a reply missing either object throws JSONException here before any preference is
                // written.
                JSONObject emailNotifications = jsonObject.getJSONObject("emailNotifications");
                JSONObject pushNotifications = jsonObject.getJSONObject("pushNotifications");
                preference.setEmailNotificationState(emailNotifications);
                preference.setNotificationState(pushNotifications);
                preference.setLocalUpdate(false);// Notification status stored on remote machine
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // The local-update flag marks the switch states as not yet stored remotely; a
                // later success clears it.
                preference.setLocalUpdate(true);// Notification failed to store on remote machine
                Toast.makeText(getBaseContext(), getString(R.string.error_on_notification), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthFail() {
                preference.setLocalUpdate(true); // Notification status not stored on remote machine
                Log.e(TAG, "onAuthFail");
            }
        });
        try {
            HashMap<String, Boolean> pushOptions = collectPushOptions();
            HashMap<String, Boolean> emailOptions = collectEmailOptions();
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("emailNotifications", new JSONObject(emailOptions));
            jsonParam.put("pushNotifications", new JSONObject(pushOptions));
            // In org.json, putting a null value removes the key, so a missing token or language is
            // left out of the body.
            jsonParam.put("token", preference.getNotificationToken());
            jsonParam.put("lang", LocaleHelper.getLanguage(getBaseContext()));
            // Sent to api_end_point + "/user/options"; the listener above receives the reply later
            // as a callback.
            networkDao.getJsonObject(getApplicationContext(), getString(R.string.api_end_point) + "/user/options", jsonParam);
        } catch (JSONException e) {
            // A JSONException while building the body only prints a trace, and no request is sent.
            e.printStackTrace();
        }
    }
}
