/*
 * Builds the day screen in onCreate from three intent extras: the date, moon and weather views are
 * filled once, while the list of entries comes from up to three cursor loaders restarted in each
 * onResume. Each call to onLoadFinished replaces only the list of the loader that finished, then
 * updateEntries merges all three into the single NoteAdapter. A loader that has not reported yet
 * contributes the list it last produced, or an empty one. A note returned by
 * InsertNoteDataActivity is inserted in onActivityResult, and the next onResume reloads it into
 * the list.
 */
package com.sysara.biodynamiccalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivitiesView;
import com.sysara.biodynamiccalendar.note.InsertNoteDataActivity;
import com.sysara.biodynamiccalendar.note.NoteAdapter;
import com.sysara.biodynamiccalendar.note.NoteDetailsActivity;
import com.sysara.db.DbEntity;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.GardeningActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.services.CheatsheetActivityService;
import com.sysara.db.services.NoteService;
import com.sysara.db.services.VoActivityService;
import com.sysara.utils.DateUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.weather.WeatherForecastTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One calendar day: date, moon phase, the gardening periods, the weather forecast and the day's
 * notes, VO activities (Slovenian only, as in the calendar) and cheatsheet activities. New notes
 * are written in InsertNoteDataActivity and stored here; a tap on a note opens its details.
 */
public class BiodynamicCalendarDayActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keys under which newInstance writes the extras and onCreate reads them back.
     */
    private static final String ARG_CALENDAR_DAY = "calendar_day";
    private static final String ARG_GARDENING_ACTIVITIES = "gardening_activities";
    private static final String ARG_WEATHER_FORECAST = "weather_forecast";

    /**
     * Ids that onCreateLoader and onLoadFinished branch on; any id other than the VO or cheatsheet
     * id creates the notes loader.
     */
    private static final int LOADER_ID_NOTE = 0;
    private static final int LOADER_ID_VO_ACTIVITY = 1;
    private static final int LOADER_ID_CHEATSHEET_ACTIVITY = 2;

    /**
     * Weather icons (as chosen by WeatherForecastTypes) and the text shown beside them.
     */
    private static final int[][] WEATHER_TEXTS = {
            {R.drawable.ic_weather_clear, R.string.day_weather_clear},
            {R.drawable.ic_weather_most_clear, R.string.day_weather_most_clear},
            {R.drawable.ic_weather_partly_cloudy, R.string.day_weather_partly_cloudy},
            {R.drawable.ic_weather_prevailing_cloudy, R.string.day_weather_prevailing_cloudy},
            {R.drawable.ic_weather_overcast, R.string.day_weather_overcast},
            {R.drawable.ic_weather_light_rain, R.string.day_weather_light_rain},
            {R.drawable.ic_weather_heavy_rain, R.string.day_weather_heavy_rain},
            {R.drawable.ic_weather_light_snow, R.string.day_weather_light_snow},
            {R.drawable.ic_weather_heavy_snow, R.string.day_weather_heavy_snow},
            {R.drawable.ic_weather_light_thunder, R.string.day_weather_light_thunder},
            {R.drawable.ic_weather_heavy_thunder, R.string.day_weather_heavy_thunder},
            {R.drawable.ic_weather_na, R.string.day_weather_na}
    };

    /**
     * ButterKnife.bind in onCreate fills these fields from the layout, so they are null until that
     * call.
     */
    @BindView(R.id.date)
    protected TextView mViewDate;
    @BindView(R.id.moon_phase)
    protected ImageView mViewMoonPhase;
    @BindView(R.id.moon_phase_text)
    protected TextView mViewMoonPhaseText;
    @BindView(R.id.gardening_activities)
    protected GardeningActivitiesView mViewGardeningActivities;
    @BindView(R.id.notes)
    protected ListView mViewNotes;
    @BindView(R.id.weather)
    protected ImageView mViewWeatherForecast;
    @BindView(R.id.weather_text)
    protected TextView mViewWeatherForecastText;
    @BindView(R.id.weatherTempWindContainer)
    protected LinearLayout mViewWeatherTempWindContainer;
    @BindView(R.id.temperature_low_text)
    protected TextView mViewWeatherForecastTemperatureMinText;
    @BindView(R.id.temperature_high_text)
    protected TextView mViewWeatherForecastTemperatureMaxText;
    @BindView(R.id.wind_direction)
    protected ImageView mViewWeatherForecastWindDirection;
    @BindView(R.id.wind_direction_text)
    protected TextView mViewWeatherForecastWindDirectionText;
    @BindView(R.id.wind_strength_text)
    protected TextView mViewWeatherForecastWindStrenghtText;

    /**
     * Set once in onCreate from the intent; mGardeningActivities and mWeatherForecast may be null,
     * and each use of them checks for that.
     */
    private CalendarDay mCalendarDay;
    private ArrayList<GardeningActivity> mGardeningActivities;
    private WeatherForecast mWeatherForecast;

    /**
     * The lists start empty so updateEntries can merge them before every loader has reported; if
     * only the notes loader has finished, the adapter gets just the notes.
     */
    private NoteAdapter mNoteAdapter;
    private List<Note> mNotes = new ArrayList<>();
    private List<VoActivity> mVoActivities = new ArrayList<>();
    private List<CheatsheetActivity> mCheatsheetActivities = new ArrayList<>();

    /**
     * weatherForecast may be null when the day has no forecast.
     */
    public static Intent newInstance(Context context, CalendarDay calendarDay, ArrayList<GardeningActivity> gardeningActivities, WeatherForecast weatherForecast) {
        Intent intent = new Intent(context, BiodynamicCalendarDayActivity.class);
        intent.putExtra(ARG_CALENDAR_DAY, calendarDay);
        intent.putParcelableArrayListExtra(ARG_GARDENING_ACTIVITIES, gardeningActivities);
        // A null weatherForecast is stored as a null extra and comes back as null in onCreate,
        // where initViewWeather shows the "no forecast" text.
        intent.putExtra(ARG_WEATHER_FORECAST, weatherForecast);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biodynamic_calendar_day);
        // Must come before the init calls below, which all write to the bound views.
        ButterKnife.bind(this);

        mCalendarDay = getIntent().getParcelableExtra(ARG_CALENDAR_DAY);
        mGardeningActivities = getIntent().getParcelableArrayListExtra(ARG_GARDENING_ACTIVITIES);
        mWeatherForecast = getIntent().getParcelableExtra(ARG_WEATHER_FORECAST);

        // Shows the Up arrow, which onOptionsItemSelected handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViewDate();
        initViewMoonPhase();
        // Without this extra the gardening view keeps whatever the layout gives it.
        if (mGardeningActivities != null) {
            mViewGardeningActivities.setData(mGardeningActivities, true);
        }
        initViewWeather();

        // The pro flag is read once here, so a change of it takes effect only when the screen is
        // created again.
        mNoteAdapter = new NoteAdapter(this, new Preferences(this).getIsProUser());
        mViewNotes.setAdapter(mNoteAdapter);
        mViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list mixes notes, VO activities and cheatsheet activities; only a note opens
                // a details screen, and taps on the other entries do nothing.
                DbEntity entity = mNoteAdapter.getItem(position);
                if (entity instanceof Note) {
                    startActivity(NoteDetailsActivity.newInstance(BiodynamicCalendarDayActivity.this, mCalendarDay, (Note) entity));
                }
            }
        });
    }

    /**
     * The entries are read again on every return, so notes edited or deleted in the details screen
     * show their current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // restartLoader discards the previous loader and queries again, whereas initLoader would
        // hand back the data it already holds.
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_NOTE, null, this);
        // VO activities exist only in Slovenian, as in the calendar.
        if (Locale.getDefault().getLanguage().equals("sl")) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID_VO_ACTIVITY, null, this);
        }
        LoaderManager.getInstance(this).restartLoader(LOADER_ID_CHEATSHEET_ACTIVITY, null, this);
    }

    /**
     * Called from the layout's "add note" button.
     */
    public void onAddNoteClicked(View view) {
        // The request code lets onActivityResult pick out this result.
        startActivityForResult(InsertNoteDataActivity.newInstance(this, mCalendarDay), InsertNoteDataActivity.REQUEST_NEW_NOTE);
    }

    /**
     * InsertNoteDataActivity returns the new note without storing it; it is stored here. onResume
     * runs afterwards and shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, a different request or a missing result intent stores nothing.
        if (requestCode == InsertNoteDataActivity.REQUEST_NEW_NOTE && resultCode == Activity.RESULT_OK && data != null) {
            Note note = data.getParcelableExtra(InsertNoteDataActivity.ARG_NOTE);
            NoteService.insert(getContentResolver(), note);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Chooses the query by id; id 0 falls through to the notes query.
        if (id == LOADER_ID_VO_ACTIVITY) {
            return VoActivityService.createCursorLoaderGetForDay(this, mCalendarDay);
        } else if (id == LOADER_ID_CHEATSHEET_ACTIVITY) {
            return CheatsheetActivityService.createCursorLoaderGetForDay(this, mCalendarDay);
        }
        return NoteService.createCursorLoaderGetForDay(this, mCalendarDay);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // One callback serves all three loaders, so the loader's id tells which list to replace.
        int loaderId = loader.getId();
        if (loaderId == LOADER_ID_NOTE) {
            // A fresh list replaces the old one instead of being appended to, so repeated loads
            // from onResume do not duplicate rows; a new cursor sits before its first row, so the
            // moveToNext loop reads every row.
            mNotes = new ArrayList<>();
            while (data.moveToNext()) {
                mNotes.add(Note.fromSQLiteCursor(data));
            }
        } else if (loaderId == LOADER_ID_VO_ACTIVITY) {
            mVoActivities = new ArrayList<>();
            while (data.moveToNext()) {
                mVoActivities.add(VoActivity.fromSQLiteCursor(data));
            }
        } else if (loaderId == LOADER_ID_CHEATSHEET_ACTIVITY) {
            mCheatsheetActivities = new ArrayList<>();
            while (data.moveToNext()) {
                mCheatsheetActivities.add(CheatsheetActivity.fromSQLiteCursor(data));
            }
        }
        // Runs after each loader finishes, so the list can be rebuilt up to three times per
        // onResume.
        updateEntries();
    }

    /**
     * Nothing to release: the lists hold model objects built from the cursor, not the cursor
     * itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Notes first, then VO activities, then cheatsheet activities.
     */
    private void updateEntries() {
        // With 2 notes, no VO activities and 1 cheatsheet activity there are 3 entries: the notes
        // at positions 0 and 1 and the cheatsheet activity at 2. The click listener looks up that
        // same position.
        List<DbEntity> entries = new ArrayList<>();
        entries.addAll(mNotes);
        entries.addAll(mVoActivities);
        entries.addAll(mCheatsheetActivities);
        // Hands over the merged entries, then makes the list redraw from them.
        mNoteAdapter.updateData(entries);
        mNoteAdapter.notifyDataSetChanged();
    }

    /**
     * For example "Wednesday, 5 March 2025".
     */
    private void initViewDate() {
        // Uses the language from LocaleHelper rather than the device default, so day and month
        // names and the number format follow the app's language.
        Locale locale = new Locale(LocaleHelper.getLanguage(this));
        mViewDate.setText(String.format(locale, "%s, %d %s %d",
                DateUtils.getDayOfWeekName(mCalendarDay.getDay(), locale),
                mCalendarDay.getDay().getDayOfMonth(),
                DateUtils.getMonthName(mCalendarDay.getDay(), locale),
                mCalendarDay.getDay().getYear()));
    }

    /**
     * The four main phases have an icon, as in the calendar; the periods between them show only
     * their name. An unknown or missing phase hides both.
     */
    private void initViewMoonPhase() {
        String phase = mCalendarDay.getMoonPhase();
        // A value of 0 means "no resource". A phase that matches no branch, including null, leaves
        // both at 0; calling equals on the constant keeps a null phase from throwing.
        int icon = 0;
        int text = 0;
        if (MoonPhase.FULL_MOON.equals(phase)) {
            icon = R.drawable.ic_moon_full_small;
            text = R.string.day_moon_full;
        } else if (MoonPhase.FIRST_QUARTER.equals(phase)) {
            icon = R.drawable.ic_moon_first_quarter_small;
            text = R.string.day_moon_first_quarter;
        } else if (MoonPhase.LAST_QUARTER.equals(phase)) {
            icon = R.drawable.ic_moon_last_quarter_small;
            text = R.string.day_moon_last_quarter;
        } else if (MoonPhase.NEW_MOON.equals(phase)) {
            icon = R.drawable.ic_moon_new_small;
            text = R.string.day_moon_new;
        } else if (MoonPhase.NEW_TO_FIRST.equals(phase) || MoonPhase.FIRST_TO_FULL.equals(phase)) {
            text = R.string.day_moon_waxing;
        } else if (MoonPhase.FULL_TO_LAST.equals(phase) || MoonPhase.LAST_TO_NEW.equals(phase)) {
            text = R.string.day_moon_waning;
        }

        // Both branches set the visibility explicitly, so each view's state depends only on this
        // day's phase.
        if (icon != 0) {
            mViewMoonPhase.setImageResource(icon);
            mViewMoonPhase.setVisibility(View.VISIBLE);
        } else {
            mViewMoonPhase.setVisibility(View.GONE);
        }
        if (text != 0) {
            mViewMoonPhaseText.setText(text);
            mViewMoonPhaseText.setVisibility(View.VISIBLE);
        } else {
            mViewMoonPhaseText.setVisibility(View.GONE);
        }
    }

    /**
     * Without a forecast only the "no forecast" text is shown. Temperatures are in degrees
     * Celsius; direction and speed appear only when the forecast has them.
     */
    private void initViewWeather() {
        // A forecast without a weather value counts as none, and the whole temperature and wind
        // container is hidden along with the icon.
        if (mWeatherForecast == null || mWeatherForecast.getWeather() == null) {
            mViewWeatherForecast.setVisibility(View.GONE);
            mViewWeatherTempWindContainer.setVisibility(View.GONE);
            mViewWeatherForecastText.setText(R.string.day_weather_none);
            return;
        }

        // The text is chosen from the icon, not from the weather value, so any two weather values
        // that map to the same icon show the same text.
        int icon = WeatherForecastTypes.getImageResourceForWeather(mWeatherForecast.getWeather());
        mViewWeatherForecast.setImageResource(icon);
        mViewWeatherForecastText.setText(getWeatherText(icon));

        // Each value that is missing hides its own view, and the others are still shown.
        setTextOrHide(mViewWeatherForecastTemperatureMinText, mWeatherForecast.getMinTemp(), R.string.day_temperature_min);
        setTextOrHide(mViewWeatherForecastTemperatureMaxText, mWeatherForecast.getMaxTemp(), R.string.day_temperature_max);
        setTextOrHide(mViewWeatherForecastWindStrenghtText, mWeatherForecast.getWindSpeed(), R.string.day_wind_speed);

        String windDirection = mWeatherForecast.getWindDirection();
        // A null direction skips the lookup; a direction for which the lookup returns 0 is treated
        // the same as a missing one.
        int windIcon = windDirection != null ? WeatherForecastTypes.getImageResourceForWindDirection(windDirection) : 0;
        if (windIcon != 0) {
            mViewWeatherForecastWindDirection.setImageResource(windIcon);
            mViewWeatherForecastWindDirectionText.setText(WeatherForecastTypes.getStringForWindDirection(windDirection));
        } else {
            mViewWeatherForecastWindDirection.setVisibility(View.GONE);
            mViewWeatherForecastWindDirectionText.setVisibility(View.GONE);
        }
    }

    /**
     * getString passes the Double as the format argument of the string resource.
     */
    private void setTextOrHide(TextView view, Double value, int formatRes) {
        if (value != null) {
            view.setText(getString(formatRes, value));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Searches WEATHER_TEXTS in order: ic_weather_light_rain yields day_weather_light_rain, and an
     * icon absent from the table yields day_weather_na.
     */
    private int getWeatherText(int weatherIcon) {
        for (int[] pair : WEATHER_TEXTS) {
            if (pair[0] == weatherIcon) {
                return pair[1];
            }
        }
        return R.string.day_weather_na;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes this screen, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that every resource this screen loads follows the language
        // LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
