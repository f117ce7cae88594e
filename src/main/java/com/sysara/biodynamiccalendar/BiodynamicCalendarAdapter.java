/*
 * Fills a list view with one row per calendar day, showing the date, weekend colouring, a notes
 * marker, gardening activity icons, the moon phase, a weather icon and a today marker. The caller
 * supplies parallel per-day lists through updateData, all indexed by the same position as the
 * calendar days, and getView reads each list at that position while building or refreshing a
 * recycled row. Tapping a weather icon records the tap with Firebase Analytics and the activity
 * tracking client, and on Slovenian-language devices looks up a meteo region in the background and
 * opens a forecast details screen. Position lookups let callers find which row holds a given note
 * or activity.
 */
package com.sysara.biodynamiccalendar;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.GardeningActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;
import com.sysara.db.model.WeatherForecast;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.WeatherForecastClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.DateUtils;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;
import com.sysara.weather.GeoLocation;
import com.sysara.weather.WeatherForecastTypes;
import com.sysara.weather.slovenia.WeatherForecastDetailsForSloveniaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class BiodynamicCalendarAdapter extends BaseAdapter {
    private static final String LOG_TAG = BiodynamicCalendarAdapter.class.getName();

    /**
     * Icon size in density-independent pixels, converted per icon with ScreenUtils.dpsToPixels so
     * icons keep the same physical size across screen densities.
     */
    private static final float IMAGE_WIDTH_IN_DP = 50.0f;
    private static final float IMAGE_HEIGHT_IN_DP = 50.0f;
    /**
     * Tracking client built once in the constructor, either with the signed-in account's username
     * and password or, when no account exists, with the partner user id.
     */
    ActivityTrackingClient atc;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<CalendarDay> mCalendarDays;
    /**
     * These per-day lists run parallel to mCalendarDays: element i of each holds data for the day
     * at position i, so each must have at least getCount() elements or getView fails with an index
     * error.
     */
    private List<List<GardeningActivity>> mGardeningActivities;
    private List<List<VoActivity>> mVoActivities;
    private List<List<CheatsheetActivity>> mCheatsheetActivities;
    private List<List<Note>> mNotes;
    /**
     * One forecast per day; a null element means no forecast and hides that row's weather icon.
     */
    private List<WeatherForecast> mWeatherForecasts;

    /**
     * Lists start empty so getCount returns 0 until the first updateData call.
     */
    public BiodynamicCalendarAdapter(Activity activity) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        createEmptyLists();
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(mActivity.getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(mActivity.getApplicationContext()));
        } else {
            // split(":")[0] takes the text before the first colon as the username, and split(":",
            // 2)[1] keeps everything after that first colon as the password, so a password
            // containing colons stays whole; for example "ann:a:b" gives user "ann" and password
            // "a:b".
            atc = new ActivityTrackingClient(mActivity.getString(R.string.api_end_point), userCredentials.split(":")[0], userCredentials.split(":", 2)[1]);
        }
    }

    private void createEmptyLists() {
        mCalendarDays = new ArrayList<>();
        mGardeningActivities = new ArrayList<>();
        mVoActivities = new ArrayList<>();
        mCheatsheetActivities = new ArrayList<>();
        mNotes = new ArrayList<>();
        mWeatherForecasts = new ArrayList<>();
    }

    /**
     * Keeps references to the passed lists as they are, without copying, and redraws the list; all
     * lists must share the same day positions as calendarDays.
     */
    public void updateData(List<CalendarDay> calendarDays, List<List<GardeningActivity>> gardeningActivities, List<List<VoActivity>> voActivities, List<List<CheatsheetActivity>> cheatsheetActivity, List<List<Note>> notes, List<WeatherForecast> weatherForecasts) {
        Log.d(LOG_TAG, "Updating biodynamic calendar data.");
        mCalendarDays = calendarDays;
        mGardeningActivities = gardeningActivities;
        mVoActivities = voActivities;
        mCheatsheetActivities = cheatsheetActivity;
        mNotes = notes;
        mWeatherForecasts = weatherForecasts;
        notifyDataSetChanged();
    }

    /**
     * Swaps in fresh empty lists so getCount becomes 0, then tells observers the data is invalid
     * rather than merely changed.
     */
    public void invalidate() {
        Log.d(LOG_TAG, "Invalidating biodynamic calendar adapter.");
        createEmptyLists();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Row count comes from the calendar days alone; the other lists are only read at positions
        // below it.
        return mCalendarDays.size();
    }

    @Override
    public CalendarDay getItem(int i) {
        return mCalendarDays.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the CalendarDay ids, so rows keep their identity across updates as
        // long as day ids do.
        return mCalendarDays.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is a recycled row that may still show another day's colours, icons and
        // visibility, so each show method below sets both the shown and hidden state instead of
        // relying on layout defaults.
        View view = convertView;
        CalendarDay calendarDay = getItem(i);

        if (view == null) {
            // Inflated with no parent, so layout params declared on the row's root are not applied
            // from a parent ListView.
            view = mInflater.inflate(R.layout.biodynamic_calendar_row, null);
        }

        TextView dayOfMonth = (TextView) view.findViewById(R.id.dayOfMonth);
        dayOfMonth.setText(Integer.toString(calendarDay.getDay().getDayOfMonth()));
        TextView dayOfWeek = (TextView) view.findViewById(R.id.dayOfWeek);
        // Weekday names follow the locale of the activity's resource configuration.
        Locale currentLocale = mActivity.getResources().getConfiguration().locale;
        dayOfWeek.setText(DateUtils.getDayOfWeekName(calendarDay.getDay(), currentLocale));
        colourWeekdays(i, view, viewGroup);
        showNotesIcon(i, view);
        showGardeningActivities(i, view);
        showMoonPhase(i, view);
        showWeather(i, view);
        setRowBackground(i, view, calendarDay);
        return view;
    }

    /**
     * Colours the day number and weekday name red on weekends and black otherwise.
     */
    private void colourWeekdays(int i, View view, ViewGroup viewGroup) {
        CalendarDay calendarDay = getItem(i);
        int dayOfWeek = calendarDay.getDay().getDayOfWeek();
        TextView dayOfMonth = (TextView) view.findViewById(R.id.dayOfMonth);
        TextView dayOfWeekName = (TextView) view.findViewById(R.id.dayOfWeek);
        // Joda's getDayOfWeek uses ISO numbering, Monday 1 to Sunday 7, so 6 and 7 are Saturday
        // and Sunday; the black branch is needed because a recycled row may still carry weekend
        // red.
        if (dayOfWeek == 6 || dayOfWeek == 7) {
            dayOfMonth.setTextColor(viewGroup.getContext().getResources().getColor(android.R.color.holo_red_light));
            dayOfWeekName.setTextColor(viewGroup.getContext().getResources().getColor(android.R.color.holo_red_light));
        } else {
            dayOfMonth.setTextColor(viewGroup.getContext().getResources().getColor(android.R.color.black));
            dayOfWeekName.setTextColor(viewGroup.getContext().getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Picks one marker per day with priority notes, then VO activities, then cheatsheet
     * activities, and hides it when all three lists are empty. Among notes, a distinct icon shows
     * when any note's alarm is still in the future; past alarms count as none. Example: alarms
     * yesterday and tomorrow give hasAlarm true.
     */
    private void showNotesIcon(int i, View view) {
        ImageView hasNotes = (ImageView) view.findViewById(R.id.hasNotes);
        // The marker is optional in the row layout; without it nothing is done.
        if (hasNotes != null) {
            if ((mNotes.get(i).size() == 0) && (mVoActivities.get(i).size() == 0) && (mCheatsheetActivities.get(i).size() == 0)) {
                hasNotes.setVisibility(View.INVISIBLE);
            } else if (mNotes.get(i).size() > 0) {
                boolean hasAlarm = false;
                for (Note note : mNotes.get(i)) {
                    if (note.getAlarm() != null) {
                        LocalDateTime now = LocalDateTime.now();
                        hasAlarm = hasAlarm || note.getAlarm().isAfter(now);
                    }
                }
                if (hasAlarm) {
                    hasNotes.setImageResource(R.drawable.ic_thun_fruit_empty);
                } else {
                    hasNotes.setImageResource(R.drawable.ic_moon_new_large);
                }
                hasNotes.setVisibility(View.VISIBLE);
            } else if (mVoActivities.get(i).size() > 0) {
                hasNotes.setImageResource(R.drawable.ic_moon_new_large_light);
                hasNotes.setVisibility(View.VISIBLE);
            } else if (mCheatsheetActivities.get(i).size() > 0) {
                hasNotes.setImageResource(R.drawable.ic_moon_new_large_light);
                hasNotes.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows each distinct activity type of the day once as an icon, with transplanting first via
     * its own pass and the other types following in order of first appearance. Example: LEAF,
     * TRANSPLANTING, LEAF, FRUIT yields icons TRANSPLANTING, LEAF, FRUIT.
     */
    private void showGardeningActivities(int i, View view) {
        List<GardeningActivity> allActivities = mGardeningActivities.get(i);
        List<GardeningActivityType> typesDisplayed = new ArrayList<>();
        LinearLayout allActivitiesView = (LinearLayout) view.findViewById(R.id.gardeningActivities);
        // Removes icons left over from a recycled row before adding this day's.
        allActivitiesView.removeAllViews();
        for (GardeningActivity gardeningActivity : allActivities) {
            GardeningActivityType gardeningActivityType = GardeningActivityType.fromString(gardeningActivity.getActivityType());
            if (gardeningActivityType.equals(GardeningActivityType.TRANSPLANTING) && !typesDisplayed.contains(gardeningActivityType)) {
                try {
                    ImageView activityView = new ImageView(mActivity);
                    activityView.setImageResource(getImageResourceForGardeningActivity(gardeningActivityType));
                    activityView.setPadding(4, 4, 4, 4);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpsToPixels(mActivity, IMAGE_WIDTH_IN_DP), ScreenUtils.dpsToPixels(mActivity, IMAGE_HEIGHT_IN_DP));
                    activityView.setLayoutParams(layoutParams);
                    allActivitiesView.addView(activityView);
                    typesDisplayed.add(gardeningActivityType);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Error setting gardening activity image: " + e.getMessage());
                }
            }
        }
        // Second pass for all non-transplanting types; typesDisplayed already holds transplanting
        // from the first pass, so each type still appears once.
        for (GardeningActivity gardeningActivity : allActivities) {

            GardeningActivityType gardeningActivityType = GardeningActivityType.fromString(gardeningActivity.getActivityType());
            if (!gardeningActivityType.equals(GardeningActivityType.TRANSPLANTING) && !typesDisplayed.contains(gardeningActivityType)) {
                try {
                    ImageView activityView = new ImageView(mActivity);
                    activityView.setImageResource(getImageResourceForGardeningActivity(gardeningActivityType));
                    activityView.setPadding(4, 4, 4, 4);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpsToPixels(mActivity, IMAGE_WIDTH_IN_DP), ScreenUtils.dpsToPixels(mActivity, IMAGE_HEIGHT_IN_DP));
                    activityView.setLayoutParams(layoutParams);
                    allActivitiesView.addView(activityView);
                    typesDisplayed.add(gardeningActivityType);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Error setting gardening activity image: " + e.getMessage());
                }
            }
        }
    }

    private boolean isGardeningActivityTypePresent(GardeningActivityType type, List<GardeningActivity> allActivities) {
        boolean isTypePreset = false;
        for (GardeningActivity gardeningActivity : allActivities) {
            if (type.equals(gardeningActivity.getActivityType())) {
                isTypePreset = true;
                break;
            }
        }
        return isTypePreset;
    }

    /**
     * Maps five activity types to their coloured icons; any other value, including null, reaches
     * the final branch and throws so callers can log and skip it.
     */
    private int getImageResourceForGardeningActivity(GardeningActivityType gardeningActivityType) throws Exception {
        if (GardeningActivityType.FLOWER.equals(gardeningActivityType)) {
            return R.drawable.ic_thun_flower_color;
        } else if (GardeningActivityType.FRUIT.equals(gardeningActivityType)) {
            return R.drawable.ic_thun_fruit_color;
        } else if (GardeningActivityType.LEAF.equals(gardeningActivityType)) {
            return R.drawable.ic_thun_leaf_color;
        } else if (GardeningActivityType.TUBER.equals(gardeningActivityType)) {
            return R.drawable.ic_thun_tuber_color;
        } else if (GardeningActivityType.TRANSPLANTING.equals(gardeningActivityType)) {
            return R.drawable.ic_thun_transplanting_color;
        } else {
            throw new Exception("Undefined gardening activity.");
        }
    }

    /**
     * Shows the icon for the day's stored phase code; a null code hides the view, and a code that
     * matches no phase throws, is logged and also hides it.
     */
    private void showMoonPhase(int i, View view) {
        View moonPhase = view.findViewById(R.id.moonPhase);
        if (moonPhase != null) {
            CalendarDay day = getItem(i);
            String phase = day.getMoonPhase();
            if (phase != null) {
                try {
                    ((ImageView) moonPhase).setImageResource(getImageResourceForMoonPhase(phase));
                    moonPhase.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.d(LOG_TAG, "Error setting moon-phase image: " + e.getMessage());
                    moonPhase.setVisibility(View.INVISIBLE);
                }
            } else {
                moonPhase.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Matches the stored code against each MoonPhase constant's code via MoonPhase.equals(String).
     * The four main phases get small icons; the four in-between phases return 0, which
     * setImageResource treats as no image, so the view stays visible but shows nothing.
     */
    private int getImageResourceForMoonPhase(String phase) throws Exception {
        if (MoonPhase.FULL_MOON.equals(phase)) {
            return R.drawable.ic_moon_full_small;
        } else if (MoonPhase.FIRST_QUARTER.equals(phase)) {
            return R.drawable.ic_moon_first_quarter_small;
        } else if (MoonPhase.LAST_QUARTER.equals(phase)) {
            return R.drawable.ic_moon_last_quarter_small;
        } else if (MoonPhase.NEW_MOON.equals(phase)) {
            return R.drawable.ic_moon_new_small;
        } else if (MoonPhase.NEW_TO_FIRST.equals(phase) || MoonPhase.FIRST_TO_FULL.equals(phase) || MoonPhase.FULL_TO_LAST.equals(phase) || MoonPhase.LAST_TO_NEW.equals(phase)) {
            return 0;
        } else {
            throw new Exception("Undefined moon phase.");
        }
    }

    /**
     * Wraps object, action and id into one record and posts it through the client chosen in the
     * constructor.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects objects, ActivityRecord.ActivityTypes activity, String id) {
        ActivityRecord ar = new ActivityRecord(objects, activity, id);
        atc.postActivity(ar);
    }

    /**
     * Records the tap twice, as a Firebase calendar_event and as a tracking record, then opens
     * details only when the default locale's language is Slovenian; in other languages the tap is
     * recorded and nothing opens. This uses Locale.getDefault, not the configuration locale used
     * for weekday names.
     */
    private void weatherViewClicked(View view) {
        Log.i(LOG_TAG, "Weather view clicked.");
        Bundle eventParams = new Bundle();
        eventParams.putString("event_category", "button");
        eventParams.putString("event_action", "open");
        eventParams.putString("event_label", "weather_details");
        FirebaseAnalytics.getInstance(mActivity).logEvent("calendar_event", eventParams);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "weather_details");

        if (Locale.getDefault().getLanguage().equals("sl")) {
            displayWeatherForecastDetailForSlovenia();
        }
    }

    /**
     * AsyncTask runs doInBackground off the main thread and onPostExecute on it, so the region
     * lookup does not block the UI and the activity is started from the main thread. execute
     * passes no arguments; the garden location comes from preferences instead.
     */
    private void displayWeatherForecastDetailForSlovenia() {
        Log.d(LOG_TAG, "Displaying weather forecast details for Slovenia.");
        new AsyncTask<GeoLocation, Void, String>() {
            @Override
            protected String doInBackground(GeoLocation... geoLocations) {
                WeatherForecastClient weatherForecastClient = new WeatherForecastClient(mActivity.getString(R.string.api_end_point));
                Preferences<GeoLocation> geoLocationPreference = new Preferences<>(mActivity);
                GeoLocation location = geoLocationPreference.getLocationOfGarden();
                if (location != null) {
                    return weatherForecastClient.getSlovenianMeteoRegionId(location.getLatitude(), location.getLongitude());
                } else {
                    // Without a saved garden location the details screen still opens, receiving
                    // the string N/A as its region id.
                    return "N/A";
                }
            }

            @Override
            protected void onPostExecute(String meteoRegionId) {
                Intent intent = new Intent(mActivity, WeatherForecastDetailsForSloveniaActivity.class);
                Bundle bundle = new Bundle();
                // The details activity reads the region under the meteoRegionId key.
                bundle.putString("meteoRegionId", meteoRegionId);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        }.execute();
    }

    /**
     * Shows the day's weather icon, clickable, or hides it when the forecast is null; listener and
     * tag are set on each bind so the view carries this row's position.
     */
    private void showWeather(int i, View view) {
        ImageView weatherForecast = (ImageView) view.findViewById(R.id.weather);
        if (weatherForecast != null) {
            WeatherForecast weatherForecast2 = mWeatherForecasts.get(i);
            if (weatherForecast2 != null) {
                int imageResource = WeatherForecastTypes.getImageResourceForWeather(weatherForecast2.getWeather());
                weatherForecast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weatherViewClicked(v);
                    }
                });
                weatherForecast.setImageResource(imageResource);
                weatherForecast.setTag(i);
                weatherForecast.setVisibility(View.VISIBLE);
            } else {
                weatherForecast.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Alternates backgrounds by position parity, e.g. 0 even and 1 odd, and shows the today marker
     * only when the row's date equals LocalDate.now() in the default time zone. Unlike the other
     * markers, currentDay is used without a null check, so the row layout must contain it.
     */
    private void setRowBackground(int i, View view, CalendarDay calendarDay) {
        if (i % 2 == 0) {
            view.setBackgroundResource(R.drawable.row_even);
        } else {
            view.setBackgroundResource(R.drawable.row_odd);
        }
        View currentDay = view.findViewById(R.id.currentDay);
        if (calendarDay.getDay().equals(LocalDate.now())) {
            currentDay.setVisibility(View.VISIBLE);
        } else {
            currentDay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the day's list at a position, with the same index bounds as getView.
     */
    public List<GardeningActivity> getGardeningActivities(int i) {
        return mGardeningActivities.get(i);
    }

    public List<Note> getNotes(int i) {
        return mNotes.get(i);
    }

    public WeatherForecast getWeatherForecast(int i) {
        return mWeatherForecasts.get(i);
    }

    /**
     * Returns "username:password" for the stored account, or null when no username is stored,
     * which makes the constructor use the partner user id instead.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(mActivity);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(mActivity, accountManager);
        String username = sysaraAccountManager.getUsername();
        String credentials = null;
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            credentials = username + ":" + password;
        }
        return credentials;
    }

    /**
     * Scans days in order and returns the position of the first day whose notes contain the id, or
     * -1 when none does; for example a match in the third day's list returns 2.
     */
    public int getNotePosition(long noteId) {
        int position = 0;
        for (List<Note> notes : mNotes) {
            for (Note note : notes) {
                if (note.getId() == noteId) {
                    return position;
                }
            }
            position++;
        }
        return -1;
    }

    /**
     * Same scan as getNotePosition over the VO activity lists, returning -1 when the id is absent.
     */
    public int getVoActivityPosition(long vocId) {
        int position = 0;
        for (List<VoActivity> vocs : mVoActivities) {
            for (VoActivity voc : vocs) {
                if (voc.getId() == vocId) {
                    return position;
                }
            }
            position++;
        }
        return -1;
    }

    /**
     * Same scan over the cheatsheet activity lists; the first matching day wins, -1 when none
     * match.
     */
    public int getCheatsheetActivityPosition(long cheatsheetEntryId) {
        int position = 0;
        for (List<CheatsheetActivity> activities : mCheatsheetActivities) {
            for (CheatsheetActivity activity : activities) {
                if (activity.getId() == cheatsheetEntryId) {
                    return position;
                }
            }
            position++;
        }
        return -1;
    }

}
