/*
 * Shows a month of calendar days in one list and the notes, VO and cheatsheet activities of every
 * stored day in a second list, with tabs to switch between the two lists and buttons to step by
 * month or by year. Local data comes from cursor loaders: refresh starts only the calendar-day
 * loader, and when it finishes it starts the loaders for gardening activities, notes, cheatsheet
 * activities, weather and, for the sl locale, VO activities. Each finished loader fills a shared
 * list field. checkAndUpdateBiodynamicCalendarAdapter then groups all of it by day and pushes it
 * into both adapters, but only once every required field is non-null, so setting fields back to
 * null is how a reload makes the fragment wait. Pests/diseases analyses, AI queries and partner
 * promotivities come from network clients and background tasks, and they rerun the same check. A
 * bitmask kept in preferences decides which kinds of item the notes list shows.
 */
package com.sysara.biodynamiccalendar;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.biodynamiccalendar.alarm.AlarmEnabler;
import com.sysara.biodynamiccalendar.alarm.AlarmNotFoundException;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.GardeningActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.services.CalendarDayService;
import com.sysara.db.services.CheatsheetActivityService;
import com.sysara.db.services.GardeningActivityService;
import com.sysara.db.services.NoteService;
import com.sysara.db.services.VoActivityService;
import com.sysara.db.services.WeatherForecastService;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.AiQueryJson;
import com.sysara.rest.model.PestsDiseasesAnalysisJson;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.utils.DateUtils;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

import info.androidhive.fontawesome.FontDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * This is the main activity's fragment to display which has two views: calendar view and notes view.
 */

public class BiodynamicCalendarFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = BiodynamicCalendarFragment.class.getName();
    private static final String LOG_TAG = BiodynamicCalendarFragment.class.getName();

    /**
     * Loader ids. Each id picks one branch in onCreateLoader, onLoadFinished and onLoaderReset, so
     * a new id needs a matching branch in all three methods.
     */
    private static final int LOADER_ID_CALENDAR_DAY = 0;
    private static final int LOADER_ID_GARDENING_ACTIVITY = 1;
    private static final int LOADER_ID_NOTE = 2;
    private static final int LOADER_ID_WEATHER_FORECAST = 3;
    private static final int LOADER_ID_VO_ACTIVITY = 4;
    private static final int LOADER_ID_CHEATSHEET_ACTIVITY = 5;
    /**
     * Bundle key for the selected date. It travels as LocalDate.toString (ISO yyyy-MM-dd) and is
     * parsed back with new LocalDate(String) in onCreateLoader.
     */
    private static final String ARG_KEY_MONTH_YEAR_SELECTED = "monthYearSelected";

    /**
     * Saved-state key. The value is the selected date in epoch milliseconds, written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_SELECTED_DATE = "selectedDate";

    private TextView calendarView;
    private TextView notesView;
    private ImageButton monthPrevious, monthNext, yearPrevious, yearNext;
    private LocalDate mSelectedDate;
    private TextView mViewCurrentMonthYear;
    private ListView mBiodynamicCalendar;
    private ListView mNotesView;
    private RelativeLayout mPlaceholderCurrentMonthYear;
    private MenuItem mFilterItem;
    /**
     * Show flags for the notes list. They start as true and are then overwritten from the stored
     * bitmask in onActivityCreated.
     */
    private boolean mShowNotes = true;
    private boolean mShowVoActivities = true;
    private boolean mShowCheatsheetActivities = true;
    /**
     * Bit values of the stored notes filter. They add up to one int, so 5 means notes plus
     * cheatsheet activities, with VO activities hidden.
     */
    public static final int NOTES_FILTER_NOTES = 1;
    public static final int NOTES_FILTER_VO_ACTIVITIES = 2;
    public static final int NOTES_FILTER_CHEATSHEET_ACTIVITIES = 4;
    /**
     * Arguments for switchView; any other value changes nothing.
     */
    private static final int CALENDAR_VIEW = 1;
    private static final int NOTES_VIEW = 2;
   
    /**
     * True only after a calendar row is tapped. updateVisibility resets it to false, and so does
     * every navigation step.
     */
    private boolean mCalendarDaySelected;
    private BiodynamicCalendarAdapter mAdapter;
    /**
     * Per-month lists are filtered to the days of mSelectedDate's month, while the "All" lists
     * hold every row from the database. A null value means "not loaded yet" to
     * checkAndUpdateBiodynamicCalendarAdapter.
     */
    private List<CalendarDay> mCalendarDays;
    private List<GardeningActivity> mGardeningActivities;
    private List<VoActivity> mVoActivities;
    private List<CalendarDay> mCalendarDaysAll;
    private List<VoActivity> mVoActivitiesAll;
    private List<CheatsheetActivity> mCheatsheetActivities;
    private List<CheatsheetActivity> mCheatsheetActivitiesAll;
    private List<Note> mNotes;
    private List<Note> mNotesAll;
    private List<WeatherForecast> mWeatherForecasts;
    private CalendarNotesAdapter mNoteAdapter;
    /**
     * One-shot flag. It is set in onActivityCreated and cleared on the first successful adapter
     * update, which then scrolls the calendar to the selected day.
     */
    private boolean mJumpToCurrentDate;
    private Note mNoteSelected = null;

    private Preferences mPreferences;
    private ActivityTrackingClient atc;

    private String mMembershipType;
    private String mPartnerName;
    /**
     * Results from the network. They may still be null when the adapters are built. Only
     * mPestsDiseasesAnalyses takes part in the readiness check.
     */
    private List<PromotivityJson> mPromotivitiesLocalPartner;
    private List<PromotivityJson> mPromotivitiesBrandPartners;
    private List<PestsDiseasesAnalysisJson> mPestsDiseasesAnalyses;
    private List<AiQueryJson> mAiQueries;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run at this point, so the list views exist and the adapters can
        // be attached to them.
        super.onActivityCreated(savedInstanceState);

        mPreferences = new Preferences(getActivity());
        int notesFilterSetting = mPreferences.getNotesFilter();
        // Each flag tests its own bit of the stored int. For example, a setting of 3 turns notes
        // and VO activities on and cheatsheet activities off.
        mShowNotes = (notesFilterSetting & NOTES_FILTER_NOTES) > 0;
        mShowVoActivities = (notesFilterSetting & NOTES_FILTER_VO_ACTIVITIES) > 0;
        mShowCheatsheetActivities = (notesFilterSetting & NOTES_FILTER_CHEATSHEET_ACTIVITIES) > 0;

        setHasOptionsMenu(true);

        prepareBiodynamicCalendar();
        prepareNotesView();

        // Makes the first complete adapter update scroll the calendar to mSelectedDate.
        mJumpToCurrentDate = true;

        // The credentials come back as "username:password" from getUserCredentials, or null when
        // there is no account. Each split(":", 2) takes [0] as the username and [1] as all the
        // text after the first colon.
        String userCredentials = getUserCredentials();
        // Without an account the tracking client is keyed by the partner user id, and no
        // pests/diseases or AI requests are made. Setting an empty list here keeps the readiness
        // check from waiting for data that will never arrive.
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(
                    getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext())
            );
            mPestsDiseasesAnalyses = new ArrayList<>();
        } else {
            atc = new ActivityTrackingClient(
                    getActivity().getString(R.string.api_end_point),
                    userCredentials.split(":", 2)[0],
                    userCredentials.split(":", 2)[1]
            );

            // The local-partner promotivities and membership tasks run only when a partner id is
            // stored; -1 means there is none.
            if (mPreferences.getT4SPartnerId() != -1) {
                PromotivitiesLocalPartnerDownloadTask task = new PromotivitiesLocalPartnerDownloadTask();
                task.execute(userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);

                MembershipDownloadTask membership_task = new MembershipDownloadTask();
                membership_task.execute(userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
            }

            try {
                // Fetch the pests/diseases analyses and AI queries from the server
                UserClient client = new UserClient(
                        getString(R.string.api_end_point),
                        userCredentials.split(":", 2)[0],
                        userCredentials.split(":", 2)[1]
                );

                // These callbacks store the result and rerun the readiness check, so the adapters
                // may be rebuilt from inside the client's callback as well as from the loaders.
                client.getDiseasesPests(result -> {
                    mPestsDiseasesAnalyses = (List<PestsDiseasesAnalysisJson>) result;
                    checkAndUpdateBiodynamicCalendarAdapter();
                    return result;
                });

                client.getAiQueries(result -> {
                    mAiQueries = (List<AiQueryJson>) result;
                    checkAndUpdateBiodynamicCalendarAdapter();
                    return result;
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "DiseasesPests retrieval failed.", e);
                mPestsDiseasesAnalyses = new ArrayList<>();
                checkAndUpdateBiodynamicCalendarAdapter();
            }
        }
        // The brand-partner promotivities are fetched in both branches, because the request needs
        // no credentials.
        PromotivitiesBrandPartnersDownloadTask task = new PromotivitiesBrandPartnersDownloadTask();
        task.execute();
    }

    /**
     * Must run after onCreateView, which assigns mBiodynamicCalendar. The adapter starts empty and
     * is filled later through updateData.
     */
    private void prepareBiodynamicCalendar() {
        mBiodynamicCalendar.setDividerHeight(2);
        mAdapter = new BiodynamicCalendarAdapter(getActivity());
        mBiodynamicCalendar.setAdapter(mAdapter);
    }

    /**
     * Creates the notes adapter. Until this runs, focusNotesOnDate does nothing, because it checks
     * mNoteAdapter for null.
     */
    private void prepareNotesView() {
        mNotesView.setDividerHeight(2);
        mNoteAdapter = new CalendarNotesAdapter(getActivity());
        mNotesView.setAdapter(mNoteAdapter);
    }

    /**
     * Puts the per-month state back to "not loaded" before another month is shown. Nulled fields
     * make the readiness check wait for their loaders again. The cheatsheet lists become empty
     * lists, so they never block the check. mWeatherForecasts and mPestsDiseasesAnalyses keep
     * their old values.
     */
    private void clearBiodynamicCalendarAdapterData() {
        mCalendarDays = null;
        mGardeningActivities = null;
        mCheatsheetActivities = new ArrayList<>();
        mNotes = null;

        mCalendarDaysAll = null;
        mCheatsheetActivitiesAll = new ArrayList<>();
        mNotesAll = null;

        // The VO loader runs only for the sl language, so only there are the VO lists set to null
        // to wait for it. For any other language they become empty lists, so the check is not left
        // waiting forever.
        if (Locale.getDefault().getLanguage().equals("sl")) {
            mVoActivities = null;
            mVoActivitiesAll = null;
        } else {
            mVoActivities = new ArrayList<>();
            mVoActivitiesAll = new ArrayList<>();
        }

    }

    /**
     * restartLoader is used when a live loader exists, so that the new args reach it.
     * onLoadFinished destroys each loader once it is done, so a later call normally finds none and
     * creates one with initLoader, using the current args.
     */
    private void startDatabaseLoader(int loaderId, Bundle args) {
        Loader<Cursor> loader = LoaderManager.getInstance(this).getLoader(loaderId);
        if (loader != null && !loader.isReset()) {
            LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
        } else {
            LoaderManager.getInstance(this).initLoader(loaderId, args, this);
        }
    }

    /**
     * Runs before onActivityCreated, so the views and button listeners are set up here and the
     * adapters are attached later.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_biodynamic_calendar, parent, false);
        Log.d(LOG_TAG, "Displaying biodynamic calendar window.");
        setHasOptionsMenu(true);

        mViewCurrentMonthYear = (TextView) rootView.findViewById(R.id.currentMonthYear);
        mPlaceholderCurrentMonthYear = (RelativeLayout) rootView.findViewById(R.id.currentMonthYear_placeholder);
        mBiodynamicCalendar = (ListView) rootView.findViewById(R.id.biodynamicCalendar);
        mNotesView = (ListView) rootView.findViewById(R.id.notesListView);

        mBiodynamicCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                clickCalendarDay(v, position);
            }
        });

        // Must come before updateVisibility, which reads the four navigation buttons that this
        // call assigns.
        initPreviousNextButton(rootView);
        initSwitchViewControl(rootView);

        LocalDate currentDate = new LocalDate();
        if (savedInstanceState != null) {
            // Restores the milliseconds saved by onSaveInstanceState. These come from the date's
            // local midnight, so converting them back in the default time zone gives the same day.
            currentDate = new LocalDate(savedInstanceState.getLong(STATE_SELECTED_DATE));
        }

        mCalendarDaySelected = false;
        mSelectedDate = currentDate;
        // mNoteAdapter is not created until onActivityCreated, so on the first creation this call
        // returns without doing anything.
        focusNotesOnDate(currentDate);
        updateVisibility();

        return rootView;
    }

    /**
     * Sends one activity record through atc. That client is built in onActivityCreated, so this
     * only works after that method has run.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes activityType, String reference) {
        ActivityRecord ar = new ActivityRecord(object, activityType, reference);
        atc.postActivity(ar);
    }

    private void clickCalendarDay(View v, int position) {
        // The tapped position indexes both mCalendarDays and the adapter, because updateData
        // passes mCalendarDays to the adapter as its list of days.
        mSelectedDate = mCalendarDays.get(position).getDay();
        mCalendarDaySelected = true;
        LocalDate date = mAdapter.getItem(position).getDay();

        Bundle bundle = new Bundle();
        bundle.putString("event_category", "calendar_day");
        bundle.putString("event_action", "open");
        // Month and day are not zero-padded in the label, so month 3, day 5 ends the label with
        // "-3-5".
        bundle.putString("event_label", date.getYear() + "-" + date.getMonthOfYear() + "-" + date.getDayOfMonth());
        FirebaseAnalytics.getInstance(getActivity()).logEvent("calendar_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "day");

        // Opens the day screen with that row's calendar day, its gardening activities and its
        // weather forecast, which may be null.
        startActivity(BiodynamicCalendarDayActivity.newInstance(
                getActivity(),
                mAdapter.getItem(position),
                (ArrayList<GardeningActivity>) mAdapter.getGardeningActivities(position),
                mAdapter.getWeatherForecast(position)
        ));
    }

    /**
     * Connects the four navigation buttons. Each one changes mSelectedDate and then reloads the
     * month.
     */
    private void initPreviousNextButton(View view) {
        // Pressing previous month button.
        monthPrevious = (ImageButton) view.findViewById(R.id.monthPrevious);
        monthPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousMonth();
            }
        });

        // Pressing next month button.
        monthNext = (ImageButton) view.findViewById(R.id.monthNext);
        monthNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextMonth();
            }
        });

        // Pressing previous year button.
        yearPrevious = (ImageButton) view.findViewById(R.id.yearPrevious);
        yearPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousYear();
            }
        });

        // Pressing next year button.
        yearNext = (ImageButton) view.findViewById(R.id.yearNext);
        yearNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextYear();
            }
        });
    }

    /**
     * Connects the two tabs. The notes tab first scrolls the notes list to the item day nearest to
     * today and then shows that list.
     */
    private void initSwitchViewControl(View view) {
        // Switch view to the biodynamic calendar
        calendarView = view.findViewById(R.id.selectViewCalendar);
        calendarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switchView(CALENDAR_VIEW);
            }
        });

        // Switch view to the notes.
        notesView = view.findViewById(R.id.selectViewNotes);
        notesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                focusNotesOnDate(getClosestDay());
                switchView(NOTES_VIEW);
            }
        });
    }

    /**
     * Switch between calendar and notes view.
     */
    private void switchView(int view) {

        // Uses INVISIBLE rather than GONE for the hidden list, so both lists keep their layout
        // space. mFilterItem must already exist, so the options menu has to be created before the
        // first switch.
        if (view == CALENDAR_VIEW) {
            mNotesView.setVisibility(View.INVISIBLE);
            mBiodynamicCalendar.setVisibility(View.VISIBLE);
            calendarView.setTextColor(getResources().getColor(R.color.white));
            notesView.setTextColor(getResources().getColor(R.color.register_intro_color));
            mPlaceholderCurrentMonthYear.setVisibility(View.VISIBLE);
            mFilterItem.setVisible(false);
        }
        // The notes view shows the filter menu item and hides the month/year header. It also calls
        // reportPromotivitiesViews on the notes adapter every time this view is shown.
        if (view == NOTES_VIEW) {
            mBiodynamicCalendar.setVisibility(View.INVISIBLE);
            mNotesView.setVisibility(View.VISIBLE);
            notesView.setTextColor(getResources().getColor(R.color.white));
            calendarView.setTextColor(getResources().getColor(R.color.register_intro_color));
            mNoteAdapter.reportPromotivitiesViews();
            mPlaceholderCurrentMonthYear.setVisibility(View.GONE);
            mFilterItem.setVisible(true);
            // vo modul
            if (Locale.getDefault().getLanguage().equals("sl")) {
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Each resume reloads the database data for the selected month.
     */
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_biodynamic_calendar, menu);

        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.filter) {
                FontDrawable drawable = new FontDrawable(getActivity(), R.string.fa_filter_solid, true, false);
                drawable.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                drawable.setTextSize(22);
                menu.getItem(i).setIcon(drawable);
                mFilterItem = menu.getItem(i);
                mFilterItem.setVisible(false); // initially false
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A typed null parent makes inflate attach nothing, so the dialog layout is used
                // standalone.
                ViewGroup nullParent = null;
                View dialogView = inflater.inflate(R.layout.dialog_notes_filter, nullParent);

                LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.types);
                LinearLayout.LayoutParams onAddFilterOption = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // The same LayoutParams object, with its bottom margin of 10, is shared by every
                // checkbox that is added.
                onAddFilterOption.setMargins(0, 0, 0, 10);
                String tag = getString(R.string.my_notes);

                final AppCompatCheckBox cb_notes = new AppCompatCheckBox(getActivity());
                cb_notes.setTag(tag);
                cb_notes.setText(tag);
                cb_notes.setLayoutParams(onAddFilterOption);
                cb_notes.setChecked(mShowNotes);
                // Each checkbox writes its flag as soon as it is toggled. Only the close button
                // stores the flags and rebuilds the lists.
                cb_notes.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mShowNotes = isChecked;
                    }

                }
                );
                linearLayout.addView(cb_notes);

                // vo modul
                if (Locale.getDefault().getLanguage().equals("sl")) {
                    tag = getString(R.string.vo_activities);
                    final AppCompatCheckBox cb_vo_activities = new AppCompatCheckBox(getActivity());
                    cb_vo_activities.setTag(tag);
                    cb_vo_activities.setText(tag);
                    cb_vo_activities.setLayoutParams(onAddFilterOption);
                    cb_vo_activities.setChecked(mShowVoActivities);
                    cb_vo_activities.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mShowVoActivities = isChecked;
                        }

                    });
                    linearLayout.addView(cb_vo_activities);
                }

                tag = getString(R.string.cheatsheet_activities);
                
                final AppCompatCheckBox cb_cheatsheet_activities = new AppCompatCheckBox(getActivity());
                cb_cheatsheet_activities.setTag(tag);
                cb_cheatsheet_activities.setText(tag);
                cb_cheatsheet_activities.setLayoutParams(onAddFilterOption);
                cb_cheatsheet_activities.setChecked(mShowCheatsheetActivities);
                cb_cheatsheet_activities.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mShowCheatsheetActivities = isChecked;
                    }

                }
                );
                linearLayout.addView(cb_cheatsheet_activities);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();

                alertDialog.show();

                Button bt_save = (Button) dialogView.findViewById(R.id.close_button);
                bt_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the filter is saved.
                        alertDialog.dismiss();
                        int notesFilterSetting = 0;

                        if (mShowNotes) {
                            notesFilterSetting += NOTES_FILTER_NOTES;
                        }

                        if (mShowVoActivities) {
                            notesFilterSetting += NOTES_FILTER_VO_ACTIVITIES;
                        }

                        if (mShowCheatsheetActivities) {
                            notesFilterSetting += NOTES_FILTER_CHEATSHEET_ACTIVITIES;
                        }

                        mPreferences.setNotesFilter(notesFilterSetting);

                        // Regroups the data with the new flags. Nothing happens if some required
                        // list has not loaded yet.
                        checkAndUpdateBiodynamicCalendarAdapter();
                    }
                });

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refresh the calendar data from the database.
     */
    private void refresh() {
        // vo modul
        if (!Locale.getDefault().getLanguage().equals("sl")) {
            mVoActivities = new ArrayList<>();
        }

        // Starts only the calendar-day loader. The other loaders are started from onLoadFinished
        // once the days are known.
        loadBiodynamicCalendarAdapterData();
        displayCurrentMonthYear();
    }

    /**
     * Runs after the calendar days have loaded, because the VO, cheatsheet and note handlers
     * return early while mCalendarDays is null. Gardening activities and weather are queried by
     * month, while VO, cheatsheet and note rows are loaded in full and filtered in memory.
     */
    private void loadNonCalendarData() {
        Bundle args = new Bundle();
        args.putString(ARG_KEY_MONTH_YEAR_SELECTED, mSelectedDate.toString());
        startDatabaseLoader(LOADER_ID_GARDENING_ACTIVITY, args);

        // vo modul
        if (Locale.getDefault().getLanguage().equals("sl")) {
            startDatabaseLoader(LOADER_ID_VO_ACTIVITY, args);
        }

        startDatabaseLoader(LOADER_ID_CHEATSHEET_ACTIVITY, args);
        startDatabaseLoader(LOADER_ID_NOTE, args);
        startDatabaseLoader(LOADER_ID_WEATHER_FORECAST, args);
    }

    private void loadBiodynamicCalendarAdapterData() {
        Bundle args = new Bundle();
        args.putString(ARG_KEY_MONTH_YEAR_SELECTED, mSelectedDate.toString());
        startDatabaseLoader(LOADER_ID_CALENDAR_DAY, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Assumes row i of the calendar holds day i + 1 of the month. For example, day 15 selects
     * position 14.
     */
    private void focusCalendarOnDate(LocalDate date) {
        int currentDay = date.getDayOfMonth();
        mBiodynamicCalendar.setSelection(currentDay - 1);
    }

    /**
     * Scans the notes adapter for the day with the smallest absolute distance from today. With
     * days at -3, +2 and -2, it picks +2, because only a strictly smaller distance replaces the
     * current choice, so the first of two equal distances wins. It returns null when the adapter
     * has no items.
     */
    private LocalDate getClosestDay() {
        LocalDate today = LocalDate.now();
        int distanceTmp = 0;
        LocalDate res = null;
        for (int i = 0; i < mNoteAdapter.getCount(); i++) {
            LocalDate day = mNoteAdapter.getItem(i).getDay();
            int distance = Days.daysBetween(today, day).getDays();
            if (res == null || Math.abs(distance) < Math.abs(distanceTmp)) {
                distanceTmp = distance;
                res = day;
            }
        }
        return res;
    }

    /**
     * Scrolls only when the adapter reports a position greater than 0. A result of 0 or below
     * leaves the list where it is.
     */
    private void focusNotesOnDate(LocalDate date) {
        if (mNoteAdapter != null) {
            int visualDayPosition = mNoteAdapter.getDayPosition(date);
            if (visualDayPosition > 0) {
                mNotesView.setSelection(visualDayPosition);
            }
        }
    }

    private void previousMonth() {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "change");
        bundle.putString("event_label", "previous_month");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("calendar_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "previous_month");

        // minusMonths keeps the day within the target month's length, and withDayOfMonth(1) then
        // always lands on the first day. Clearing the data before refresh makes the adapters wait
        // for the new month's loaders.
        mSelectedDate = mSelectedDate.minusMonths(1).withDayOfMonth(1);
        updateVisibility();
        getActivity().invalidateOptionsMenu(); // Update MenuItems to action bar
        clearBiodynamicCalendarAdapterData();
        refresh();
    }

    private void nextMonth() {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "change");
        bundle.putString("event_label", "next_month");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("calendar_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "next_month");

        // Steps to the first day of the next month; the order of the following steps matches
        // previousMonth.
        mSelectedDate = mSelectedDate.plusMonths(1).withDayOfMonth(1);
        updateVisibility();
        getActivity().invalidateOptionsMenu(); // Update MenuItems to action bar
        clearBiodynamicCalendarAdapterData();
        refresh();
    }

    private void previousYear() {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "change");
        bundle.putString("event_label", "previous_year");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("calendar_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "previous_year");

        // Going back one year keeps the month and moves to its first day. For example, the 20th of
        // month 6 becomes the 1st of month 6 of the year before.
        mSelectedDate = mSelectedDate.minusYears(1).withDayOfMonth(1);
        updateVisibility();
        mCalendarDaySelected = false;
        getActivity().invalidateOptionsMenu(); // Update MenuItems to action bar
        clearBiodynamicCalendarAdapterData();
        refresh();
    }

    private void nextYear() {
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "button");
        bundle.putString("event_action", "change");
        bundle.putString("event_label", "next_year");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("calendar_event", bundle);
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "next_year");

        // Same steps as previousYear, one year forward.
        mSelectedDate = mSelectedDate.plusYears(1).withDayOfMonth(1);
        LocalDate currentDate = new LocalDate();
        updateVisibility();
        mCalendarDaySelected = false;
        getActivity().invalidateOptionsMenu(); // Update MenuItems to action bar
        clearBiodynamicCalendarAdapterData();
        refresh();
    }

    /**
     * Update visibility for date navigation buttons depending on current date.
     */
    private void updateVisibility() {
        LocalDate currentDate = new LocalDate();
        if ((mSelectedDate.getMonthOfYear() == 12) && (mSelectedDate.getYear() == currentDate.getYear() + 1))
            monthNext.setVisibility(View.INVISIBLE);
        else
            monthNext.setVisibility(View.VISIBLE);

        if ((mSelectedDate.getMonthOfYear() == 1) && (mSelectedDate.getYear() == 2014))
            monthPrevious.setVisibility(View.INVISIBLE);
        else
            monthPrevious.setVisibility(View.VISIBLE);

        if ((mSelectedDate.getYear() == currentDate.getYear() + 1))
            yearNext.setVisibility(View.INVISIBLE);
        else
            yearNext.setVisibility(View.VISIBLE);

        if ((mSelectedDate.getYear() == 2014))
            yearPrevious.setVisibility(View.INVISIBLE);
        else
            yearPrevious.setVisibility(View.VISIBLE);

        mCalendarDaySelected = false;
    }

    /**
     * Get the short name (3 letters) of the current month according to the current date.
     */
    private String getMonthNameShort(LocalDate date) {
        // Takes at most the first three characters; shorter month names are returned whole.
        String monthName = DateUtils.getMonthName(date, getResources().getConfiguration().locale);
        return monthName.substring(0, Math.min(3, monthName.length()));
    }

    /**
     * Display the current month name and current year above icons.
     */
    private void displayCurrentMonthYear() {
        // Produces "<short month> - <year>", with the short month name taken from the device
        // locale.
        String monthYear = getMonthNameShort(mSelectedDate) + " - " + mSelectedDate.getYear();
        mViewCurrentMonthYear.setText(monthYear);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // toDate() gives the date's local midnight, and its milliseconds are what onCreateView
        // reads back.
        outState.putLong(STATE_SELECTED_DATE, mSelectedDate.toDate().getTime());
    }

    /*
	 * Asynchronous loading of data from SQLite local database.
	 */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        Log.d(LOG_TAG, "Creating loader.");

        if (id == LOADER_ID_CALENDAR_DAY) {
            Log.d(LOG_TAG, "CalendarDay loader.");
            loader = CalendarDayService.createCursorLoaderGet(getActivity());
        } else if (id == LOADER_ID_GARDENING_ACTIVITY) {
            Log.d(LOG_TAG, "GardeningActivity loader.");
            LocalDate selectedMonthYear = new LocalDate(args.getString(ARG_KEY_MONTH_YEAR_SELECTED));
            loader = GardeningActivityService.createCursorLoaderGetForMonthAndYear(getActivity(), selectedMonthYear);
        } else if (id == LOADER_ID_VO_ACTIVITY) {
            Log.d(LOG_TAG, "VoActivity loader.");
            loader = VoActivityService.createCursorLoaderGet(getActivity());
        } else if (id == LOADER_ID_CHEATSHEET_ACTIVITY) {
            Log.d(LOG_TAG, "CheatsheetActivity loader.");
            loader = CheatsheetActivityService.createCursorLoaderGet(getActivity());
        } else if (id == LOADER_ID_NOTE) {
            Log.d(LOG_TAG, "Note loader.");
            LocalDate selectedMonthYear = new LocalDate(args.getString(ARG_KEY_MONTH_YEAR_SELECTED));
            loader = NoteService.createCursorLoaderGet(getActivity());
        } else if (id == LOADER_ID_WEATHER_FORECAST) {
            Log.d(LOG_TAG, "WeatherForecast loader.");
            LocalDate selectedMonthYear = new LocalDate(args.getString(ARG_KEY_MONTH_YEAR_SELECTED));
            loader = WeatherForecastService.createCursorLoaderGetForMonthAndYear(getActivity(), selectedMonthYear);
        } else {
            Log.e(LOG_TAG, "Undefined database loader id: " + id);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        Log.d(LOG_TAG, "Loader finished: loaderId=" + loaderId);

        // Calendar days are stored first and then trigger the other loaders, so the month's day
        // ids are known when VO, cheatsheet and note rows are filtered.
        if (loaderId == LOADER_ID_CALENDAR_DAY) {
            Log.d(LOG_TAG, "CalendarDay loader.");
            updateCalendarDayList(data);
            loadNonCalendarData();
        } else if (loaderId == LOADER_ID_GARDENING_ACTIVITY) {
            Log.d(LOG_TAG, "GardeningActivity loader.");
            updateGardeningActivityList(data);
            checkAndUpdateBiodynamicCalendarAdapter();
        } else if (loaderId == LOADER_ID_VO_ACTIVITY) {
            Log.d(LOG_TAG, "VoActivity loader.");
            updateVoActivityList(data);
            checkAndUpdateBiodynamicCalendarAdapter();
        } else if (loaderId == LOADER_ID_CHEATSHEET_ACTIVITY) {
            Log.d(LOG_TAG, "CheatsheetActivity loader.");
            updateCheatsheetActivityList(data);
            checkAndUpdateBiodynamicCalendarAdapter();
        } else if (loaderId == LOADER_ID_NOTE) {
            Log.d(LOG_TAG, "Note loader.");
            updateNoteList(data);
            checkAndUpdateBiodynamicCalendarAdapter();
        } else if (loaderId == LOADER_ID_WEATHER_FORECAST) {
            Log.d(LOG_TAG, "WeatherForecast loader.");
            updateWeatherForecastList(data);
            checkAndUpdateBiodynamicCalendarAdapter();
        } else {
            Log.e(LOG_TAG, "Undefined database loader id: " + loaderId);
        }

        // Destroy the loader once it has finished.
        LoaderManager.getInstance(this).destroyLoader(loaderId);
    }

    /**
     * Update the local variable with calendar days from SQLite database.
     */
    private void updateCalendarDayList(Cursor data) {
        // Reads the cursor from its current position to the end; a cursor that starts before its
        // first row yields every row.
        List<CalendarDay> list = new ArrayList<CalendarDay>();

        while (data.moveToNext()) {
            CalendarDay calendarDay = CalendarDay.fromSQLiteCursor(data);
            list.add(calendarDay);
        }

        // Keeps every day for the notes list and copies only days of the selected month and year
        // into mCalendarDays. For example, with month 3 of year Y selected, a day in month 3 of Y
        // + 1 is left out.
        mCalendarDaysAll = list;
        mCalendarDays = new ArrayList<CalendarDay>();
        LocalDate day;

        for (CalendarDay calendarDayTmp : mCalendarDaysAll) {
            day = calendarDayTmp.getDay();
            if (day.getYear() == mSelectedDate.getYear() && day.getMonthOfYear() == mSelectedDate.getMonthOfYear())
                mCalendarDays.add(calendarDayTmp);
        }
    }

    /**
     * Update the local variable with gardening activities from SQLite database.
     */
    private void updateGardeningActivityList(Cursor data) {
        // The gardening loader is already limited to the month, so the rows are kept as loaded,
        // without filtering.
        List<GardeningActivity> list = new ArrayList<GardeningActivity>();

        while (data.moveToNext()) {
            GardeningActivity activity = GardeningActivity.fromSQLiteCursor(data);
            list.add(activity);
        }

        mGardeningActivities = list;
    }

	/**
	 * Update the local variable with VO activities from SQLite database.
	 */
	private void updateVoActivityList(Cursor data) {
        // Returns with the VO lists unchanged while the days are unknown, which keeps the
        // readiness check waiting.
        if (mCalendarDays == null) return;
    	
		List<VoActivity> list = new ArrayList<VoActivity>();

    	while (data.moveToNext()) {
		    VoActivity voActivity = VoActivity.fromSQLiteCursor(data);
	    	list.add(voActivity);

            // Sets or moves the reminder alarm for each VO row, including rows outside the
            // selected month. Rows whose day is not in mCalendarDays get no alarm.
            refreshVoAlarm(voActivity);
    	}
    	
    	mVoActivitiesAll = list;
		// Check if activity is placed on existing day in current month
		mVoActivities = new ArrayList<>();
		// Keeps only activities whose calendar day id belongs to the selected month. Matching uses
		// Long.equals through ArrayList.contains.
		ArrayList<Long> calendarDayIds = new ArrayList<>();
		
		for (CalendarDay calendarDay : mCalendarDays) {
			calendarDayIds.add(calendarDay.getId());
		}

		for (VoActivity voActivity : mVoActivitiesAll) {
			if (calendarDayIds.contains(voActivity.getCalendarDayId())) {
                mVoActivities.add(voActivity);
            }
		}
	}

	/**
	 * Update the local variable with cheatsheet activities from SQLite database.
	 */
	private void updateCheatsheetActivityList(Cursor data) {
        // Same early return and month filter as for VO activities, but without any alarms.
        if (mCalendarDays == null) return;
	    
		List<CheatsheetActivity> list = new ArrayList<CheatsheetActivity>();

    	while (data.moveToNext()) {
		    CheatsheetActivity cheatsheetActivity = CheatsheetActivity.fromSQLiteCursor(data);
			list.add(cheatsheetActivity);
    	}
    	
    	mCheatsheetActivitiesAll = list;
		// Check if activity is placed on existing day in current month
		mCheatsheetActivities = new ArrayList<>();
		ArrayList<Long> calendarDayIds = new ArrayList<>();
		
		for (CalendarDay calendarDay : mCalendarDays) {
			calendarDayIds.add(calendarDay.getId());
		}
		
		for (CheatsheetActivity cheatsheetActivity : mCheatsheetActivitiesAll) {
			if (calendarDayIds.contains(cheatsheetActivity.getCalendarDayId()))
				mCheatsheetActivities.add(cheatsheetActivity);
		}
	}

    /**
     * Update the local variable with notes from SQLite database.
     */
    private void updateNoteList(Cursor data) {
        // Same pattern as the activity lists: all notes go into mNotesAll, and only notes on the
        // month's days go into mNotes.
        if (mCalendarDays == null) return;

        List<Note> list = new ArrayList<Note>();

        while (data.moveToNext()) {
            Note note = Note.fromSQLiteCursor(data);
            list.add(note);
        }

        mNotesAll = list;
        mNotes = new ArrayList<Note>();
        ArrayList<Long> calendarDayIds = new ArrayList<Long>();

        if (mCalendarDays != null)
            for (CalendarDay calendarDay : mCalendarDays) {
                calendarDayIds.add(calendarDay.getId());
            }

        if (mNotesAll != null)
            for (Note note : mNotesAll) {
                if (calendarDayIds.contains(note.getCalendarDayId()))
                    mNotes.add(note);
            }
    }

    /**
     * Update the local variable with weather forecasts from SQLite database.
     */
    private void updateWeatherForecastList(Cursor data) {
        // Weather rows are already limited to the month by their loader. Forecasts whose day is
        // not in the month map are dropped later, in the grouping step.
        List<WeatherForecast> list = new ArrayList<WeatherForecast>();

        while (data.moveToNext()) {
            WeatherForecast weatherForecast = WeatherForecast.fromSQLiteCursor(data);
            list.add(weatherForecast);
        }

        mWeatherForecasts = list;
    }

    /**
     * Update the adapter if all the required data that is to be displayed in the calendar is available.
     * If any of the variables is still null, we consider the related data still not fetched.
     */
    private void checkAndUpdateBiodynamicCalendarAdapter() {
        // Checks six lists, plus VO activities for the sl language. Promotivities and AI queries
        // are not part of the check and may still be null when the adapters are built.
        boolean allDataFetched = (
                (mCalendarDays != null)
                        && (mGardeningActivities != null)
                        && (mCheatsheetActivities != null)
                        && (mNotes != null)
                        && (mWeatherForecasts != null)
                        && (mPestsDiseasesAnalyses != null)
        );

        // vo modul
        if (Locale.getDefault().getLanguage().equals("sl")) {
            allDataFetched = allDataFetched && (mVoActivities != null);
        }

        if (allDataFetched) {
            Log.d(LOG_TAG, "Updating biodynamic calendar adapter.");
            
            List<List<GardeningActivity>> calendarListGardeningActivities = new ArrayList<List<GardeningActivity>>();
            List<List<VoActivity>> calendarListVoActivities = new ArrayList<List<VoActivity>>();
            List<List<VoActivity>> calendarListVoActivitiesAll = new ArrayList<List<VoActivity>>();
            List<List<CheatsheetActivity>> calendarListCheatsheetActivities = new ArrayList<List<CheatsheetActivity>>();
            List<List<CheatsheetActivity>> calendarListCheatsheetActivitiesAll = new ArrayList<List<CheatsheetActivity>>();
            List<List<Note>> calendarListNotes = new ArrayList<List<Note>>();
            List<List<Note>> calendarListNotesAll = new ArrayList<List<Note>>();
            List<WeatherForecast> calendarListWeatherForecasts = new ArrayList<WeatherForecast>();
            // Both maps turn a calendar day id into a row position. One map indexes mCalendarDays,
            // for the calendar adapter; the other indexes mCalendarDaysAll, for the notes adapter.
            Map<Long, Integer> calendarDayListPositionMap = new HashMap<Long, Integer>();
            Map<Long, Integer> calendarDayListAllPositionMap = new HashMap<Long, Integer>();

            // Creates one empty bucket per month day and a null weather slot for each. If the
            // month's day ids are 10, 11 and 12, they map to positions 0, 1 and 2.
            for (int i = 0; i < mCalendarDays.size(); ++i) {
                calendarDayListPositionMap.put(mCalendarDays.get(i).getId(), i);
                calendarListGardeningActivities.add(new ArrayList<GardeningActivity>());
                calendarListVoActivities.add(new ArrayList<VoActivity>());
                calendarListCheatsheetActivities.add(new ArrayList<CheatsheetActivity>());
                calendarListNotes.add(new ArrayList<Note>());
                calendarListWeatherForecasts.add(null);
            }

            // The "All" buckets follow the order of mCalendarDaysAll, so the notes adapter
            // receives lists that line up with that list of days.
            for (int i = 0; i < mCalendarDaysAll.size(); ++i) {
                calendarDayListAllPositionMap.put(mCalendarDaysAll.get(i).getId(), i);
                calendarListVoActivitiesAll.add(new ArrayList<VoActivity>());
                calendarListCheatsheetActivitiesAll.add(new ArrayList<CheatsheetActivity>());
                calendarListNotesAll.add(new ArrayList<Note>());
            }

            // Places each item in the bucket of its day. For example, a gardening activity on day
            // id 11 goes into bucket 1. Items placed this way are expected to reference a day that
            // appears in the matching map.
            for (GardeningActivity gardeningActivity : mGardeningActivities) {
                calendarListGardeningActivities.get(calendarDayListPositionMap.get(gardeningActivity.getCalendarDayId())).add(gardeningActivity);
            }

            if (mVoActivities != null) {
                for (VoActivity voActivity : mVoActivities) {
                    calendarListVoActivities.get(calendarDayListPositionMap.get(voActivity.getCalendarDayId())).add(voActivity);
                }
            }

            if (mVoActivitiesAll != null) {
                for (VoActivity voActivity : mVoActivitiesAll) {
                    calendarListVoActivitiesAll.get(calendarDayListAllPositionMap.get(voActivity.getCalendarDayId())).add(voActivity);
                }
            }

            if (mCheatsheetActivities != null) {
                for (CheatsheetActivity cheatsheetActivity : mCheatsheetActivities) {
                    calendarListCheatsheetActivities.get(calendarDayListPositionMap.get(cheatsheetActivity.getCalendarDayId())).add(cheatsheetActivity);
                }
            }

            if (mCheatsheetActivitiesAll != null) {
                for (CheatsheetActivity cheatsheetActivity : mCheatsheetActivitiesAll) {
                    calendarListCheatsheetActivitiesAll.get(calendarDayListAllPositionMap.get(cheatsheetActivity.getCalendarDayId())).add(cheatsheetActivity);
                }
            }

            for (Note note : mNotes) {
                calendarListNotes.get(calendarDayListPositionMap.get(note.getCalendarDayId())).add(note);
            }

            for (Note note : mNotesAll) {
                calendarListNotesAll.get(calendarDayListAllPositionMap.get(note.getCalendarDayId())).add(note);
            }

            // Only forecasts whose day is in the month are placed. A later forecast for the same
            // day replaces an earlier one, and days without a forecast keep a null slot.
            for (WeatherForecast weatherForecast : mWeatherForecasts) {
                if (calendarDayListPositionMap.get(weatherForecast.getCalendarDayId()) != null) {
                    calendarListWeatherForecasts.set(calendarDayListPositionMap.get(weatherForecast.getCalendarDayId()), weatherForecast);
                }
            }

            // The calendar adapter always gets every kind of item; the filter flags below affect
            // only the notes list.
            mAdapter.updateData(
                    mCalendarDays,
                    calendarListGardeningActivities,
                    calendarListVoActivities,
                    calendarListCheatsheetActivities,
                    calendarListNotes,
                    calendarListWeatherForecasts
            );

            // Update data for the note view
            if (!mShowNotes) {
                calendarListNotesAll = new ArrayList<List<Note>>();
            }
            
            if (!mShowVoActivities) {
                calendarListVoActivitiesAll = new ArrayList<List<VoActivity>>();
            }
            
            if (!mShowCheatsheetActivities) {
                calendarListCheatsheetActivitiesAll = new ArrayList<List<CheatsheetActivity>>();
            }
            
            mNoteAdapter.updateData(
                    mCalendarDaysAll,
                    calendarListNotesAll,
                    calendarListVoActivitiesAll,
                    calendarListCheatsheetActivitiesAll,
                    mPromotivitiesLocalPartner,
                    mPestsDiseasesAnalyses,
                    mAiQueries
            );

            // Scrolls to the selected day only on the first complete update, so later rebuilds
            // keep the user's scroll position.
            if (mJumpToCurrentDate) {
                mJumpToCurrentDate = false;
                focusCalendarOnDate(mSelectedDate);
            }

            // Fragment arguments can ask for a particular item to be opened. Bundle.getLong
            // returns 0 when "id" is missing, and position stays -1 unless a known type matches.
            int position = -1;
            Bundle args = getArguments();

            if (args != null) {
                long id = args.getLong("id");
                String type = args.getString("type");

                if ("note_alarm".equals(type)) {
                    position = mAdapter.getNotePosition(id);
                } else if ("new_vo_activity".equals(type)) {
                    position = mAdapter.getVoActivityPosition(id);
                } else if ("new_cheatsheet_activity".equals(type)) {
                    // Set calendar day
                    for (CalendarDay calendarDayTmp : mCalendarDays) {
                        if (calendarDayTmp.getId().equals(id)) {
                            mSelectedDate = calendarDayTmp.getDay();
                            break;
                        }
                    }

                    // presli na note view

                    focusNotesOnDate(mSelectedDate);
                    switchView(NOTES_VIEW);

                    // get position
                    position = mAdapter.getCheatsheetActivityPosition(id);

                    // open dialog
                    for (CheatsheetActivity cheatsheetActivity : mCheatsheetActivitiesAll) {
                        if (cheatsheetActivity.getCalendarDayId().equals(id)) {
                            CalendarNotesAdapter.showDialog(getActivity(), null, null, null, cheatsheetActivity, null, null, -4);
                            break;
                        }
                    }
                }

                // The request is removed once handled, so later adapter rebuilds do not open it
                // again.
                getArguments().remove("id");
                getArguments().remove("type");

                // Opens the day screen in the same way as a tap on that row, but only when a
                // matching position was found.
                if (position >= 0) {
                    startActivity(BiodynamicCalendarDayActivity.newInstance(
                            getActivity(),
                            mAdapter.getItem(position),
                            (ArrayList<GardeningActivity>) mAdapter.getGardeningActivities(position),
                            mAdapter.getWeatherForecast(position)
                    ));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId();
        Log.d(LOG_TAG, "Loader reset: loaderId=" + loaderId);

        if (loaderId == LOADER_ID_CALENDAR_DAY
                || loaderId == LOADER_ID_GARDENING_ACTIVITY
                || loaderId == LOADER_ID_NOTE
                || loaderId == LOADER_ID_VO_ACTIVITY
                || loaderId == LOADER_ID_CHEATSHEET_ACTIVITY
                || loaderId == LOADER_ID_WEATHER_FORECAST) {
            mAdapter.invalidate();
            if (loaderId == LOADER_ID_CALENDAR_DAY
                || loaderId == LOADER_ID_NOTE
                || loaderId == LOADER_ID_VO_ACTIVITY
                || loaderId == LOADER_ID_CHEATSHEET_ACTIVITY) {
                mNoteAdapter.invalidate();
            }
        } else {
            Log.e(LOG_TAG, "Undefined database loader id: " + loaderId);
        }
    }

	/**
	 * Gets the current activated account credentials.
	 * @return String containing account's username and password delimitated with a colon.
	 */
	private String getUserCredentials() {
		// We must first get current Account.
		AccountManager accountManager = AccountManager.get(getActivity());
		// Returns null only when no username is stored. If getPassword returned null, string
		// concatenation would put the text "null" after the colon.
		SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
		String username = sysaraAccountManager.getUsername();
		if (username != null) {
			return username + ":" + sysaraAccountManager.getPassword();
		} else {
			return null;
		}
    }
    
    /**
     * Only for pro users. Finds the activity's day among the month's days, with the last match
     * winning, and schedules an alarm for 19:00 on the day before. changeAlarm is tried first, and
     * enableAlarm creates the alarm when none exists yet. A day outside the month gets no alarm.
     */
    private void refreshVoAlarm(VoActivity voActivity) {
        if (mPreferences.getIsProUser()) {
            Long id = voActivity.getId();
            Long calendarDayId = voActivity.getCalendarDayId();

            LocalDate day = null;
            for (CalendarDay calendarDayTmp : mCalendarDays) {
                if (calendarDayTmp.getId().equals(voActivity.getCalendarDayId())) {
                    day = calendarDayTmp.getDay();
                }
            }

            if (day != null) {
                // Alarm at 19:00 on the day before
                LocalDateTime ldt = new LocalDateTime(day.toDateTimeAtStartOfDay())
                        .minusDays(1).plusHours(19);

                AlarmEnabler ae = AlarmEnabler.getInstance();
                try {
                    ae.changeAlarm(getActivity(), id, 1, ldt);
                } catch (AlarmNotFoundException e) {
                    ae.enableAlarm(getActivity(), id, 1, ldt);
                }
            }
        }
    }

    /**
     * Same scheduling as refreshVoAlarm, passing 2 instead of 1 as the third argument to the alarm
     * calls.
     */
    private void refreshCheatsheetAlarm(CheatsheetActivity cheatsheetActivity) {
        if (mPreferences.getIsProUser()) {
            Long id = cheatsheetActivity.getId();
            Long calendarDayId = cheatsheetActivity.getCalendarDayId();

            LocalDate day = null;
            for (CalendarDay calendarDayTmp : mCalendarDays) {
                if (calendarDayTmp.getId().equals(cheatsheetActivity.getCalendarDayId())) {
                    day = calendarDayTmp.getDay();
                }
            }

            if (day != null) {
                // Alarm at 19:00 on the day before
                LocalDateTime ldt = new LocalDateTime(day.toDateTimeAtStartOfDay())
                        .minusDays(1).plusHours(19);

                AlarmEnabler ae = AlarmEnabler.getInstance();
                try {
                    ae.changeAlarm(getActivity(), id, 2, ldt);
                } catch (AlarmNotFoundException e) {
                    ae.enableAlarm(getActivity(), id, 2, ldt);
                }
            }
        }
    }

    /**
     * Fetches the local partner's promotivities off the main thread, using the username and
     * password given to execute. A failure is logged and returns null.
     */
    private class PromotivitiesLocalPartnerDownloadTask extends AsyncTask<String, Void, List<PromotivityJson>>  {

        @Override
        protected List<PromotivityJson> doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the promotivities for local partner from the server.");
            List<PromotivityJson> promotivities = null;
            try {
                Sysara4ShopsClient client = new Sysara4ShopsClient(
                        getActivity().getString(R.string.t4s_api_end_point),
                        params[0], // username
                        params[1]  // password
                );

                promotivities = client.getPromotivitiesForLocalPartner(mPreferences.getT4SPartnerId());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Promotivities retrieval failed for local partner.", e);
            }
            return promotivities;
        }

        @Override
        protected void onPostExecute(List<PromotivityJson> result) {
            if (result != null) {
                mPreferences.setT4SLocalPartnerPromotivities(result);
                mPromotivitiesLocalPartner = mPreferences.getT4SLocalPartnerAllPromotivities();
                checkAndUpdateBiodynamicCalendarAdapter();
            } else {
                mPromotivitiesLocalPartner = new ArrayList<>();
            }
        }
    }

    /**
     * Fetches the partner record for the stored partner id. Any failure during the request gives
     * null.
     */
    private class MembershipDownloadTask extends AsyncTask<String, Void, JsonObject>  {

        @Override
        protected JsonObject doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the membership info from the server.");
            JsonObject membershipInfo = null;
            try {
                Sysara4ShopsClient client = new Sysara4ShopsClient(
                        getActivity().getString(R.string.t4s_api_end_point),
                        params[0],  // username
                        params[1]   // password
                );

                membershipInfo = client.getPartner(mPreferences.getT4SPartnerId());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Membership info retrieval failed.", e);
            }
            return membershipInfo;
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            // The fallback type and name remain when the result is null or a field is missing,
            // because the NullPointerException or parse error is caught. The partner record is
            // saved to preferences only when both fields read successfully.
            String membershipType = "green";
            String partnerName = "Example Partner Ltd.";

            try {
                membershipType = result.get("membershipType").getAsString();
                partnerName = result.get("name").getAsString();

                mPreferences.setT4sPartner(result);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Membership info retrieval failed on post execute.", e);
            }

            mMembershipType = membershipType;
            mPartnerName = partnerName;
        }
    }

    /**
     * Fetches the brand-partner promotivities without credentials. It uses the garden location
     * when one is stored, and the app language otherwise.
     */
    private class PromotivitiesBrandPartnersDownloadTask extends AsyncTask<String, Void, List<PromotivityJson>>  {

        @Override
        protected List<PromotivityJson> doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the promotivities for brand partners from the server.");
            List<PromotivityJson> promotivities = null;
            try {
                Sysara4ShopsClient client = new Sysara4ShopsClient(
                        getActivity().getString(R.string.t4s_api_end_point)
                );

                if (mPreferences.getLocationOfGarden() != null) {
                    promotivities = client.getPromotivitiesForBrandPartners(
                            mPreferences.getLocationOfGarden().getLatitude(),
                            mPreferences.getLocationOfGarden().getLongitude()
                    );
                } else {
                    promotivities = client.getPromotivitiesForBrandPartnersByLang(
                            LocaleHelper.getLanguage(getContext())
                    );
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Promotivities retrieval failed for brand partners.", e);
            }
            return promotivities;
        }

        @Override
        protected void onPostExecute(List<PromotivityJson> result) {
            if (result != null) {
                mPreferences.setT4SBrandPartnersPromotivities(result);
                mPromotivitiesBrandPartners = mPreferences.getT4SBrandPartnersActivePromotivities();
                checkAndUpdateBiodynamicCalendarAdapter();
            } else {
                mPromotivitiesBrandPartners = new ArrayList<>();
            }
        }
    }
}
