/*
 * Shows a scrolling list of calendar days, one row per day that has any entry, built from local
 * notes, two kinds of stored activities, partner promotivities, pest and disease analyses and AI
 * queries. updateData groups each entry kind into per-day buckets and records each bucket's index
 * in a map, keyed by calendar day id for stored models or by the day's ISO date string for REST
 * models. getView uses those maps to find a day's buckets and inflates one item view per entry.
 * Tapping an item calls the static showDialog, which either opens a detail dialog or hands the id
 * to MainActivity. Credentials from the account manager feed the view/click reporter and the
 * activity tracking client created in the constructor.
 */
package com.sysara.biodynamiccalendar;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.CheatsheetActivity;
import com.sysara.db.model.Note;
import com.sysara.db.model.VoActivity;
import com.sysara.partners.PromotivityStatsReporter;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.AiQueryJson;
import com.sysara.rest.model.PestsDiseasesAnalysisDiagnosisJson;
import com.sysara.rest.model.PestsDiseasesAnalysisJson;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.utils.DateUtils;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CalendarNotesAdapter extends BaseAdapter
{
    private static final String LOG_TAG = CalendarNotesAdapter.class.getCanonicalName();

    private LayoutInflater mInflater;
    private List<CalendarDay> mCalendarDays;
    /**
     * Each inner list is one day's bucket of entries; its position in the outer list is the value
     * stored in the matching map below.
     */
    private List<List<Note>> mNotes;
    private List<List<VoActivity>> mVoActivities;
    private List<List<CheatsheetActivity>> mCheatsheetActivities;
    private List<List<PromotivityJson>> mPromotivities;
    private List<List<PestsDiseasesAnalysisJson>> mDiseasesPests;
    private List<List<AiQueryJson>> mAiQueries;
    /**
     * Maps from a day key to a bucket index: promotivities, analyses and AI queries are keyed by
     * LocalDate.toString() (yyyy-MM-dd), while notes and both activity kinds use the calendar day
     * id.
     */
    private HashMap<String, Integer> promotivitiesDateMap;
    private HashMap<Long, Integer> notesDayIdMap;
    private HashMap<Long, Integer> voActivitiesDayIdMap;
    private HashMap<Long, Integer> cheatsheetActivitiesDayIdMap;
    private HashMap<String, Integer> mDiseasesPestsDateMap;
    private HashMap<String, Integer> mAiQueriesDateMap;

    /**
     * Static, so each newly built adapter replaces it for every instance; the static showDialog
     * reads it for the Pro check and the cast to MainActivity.
     */
    private static Activity mActivity;
    static ActivityTrackingClient atc;
    static PromotivityStatsReporter reporter;

    /**
     * Filled by initUserCredentials before the reporter is built, and shared by all instances
     * because they are static.
     */
    private static String mUsername = null;
    private static String mPassword = null;
    private static Long mUserId = null;

    /**
     * The order matters here: initUserCredentials must run before the reporter is built, because
     * the reporter receives the static username, password and user id as they stand at that
     * moment.
     */
    public CalendarNotesAdapter(Activity activity)
    {
        CalendarNotesAdapter.mActivity = activity;
        this.mInflater = activity.getLayoutInflater();
        createEmptyLists();
        initUserCredentials();
        reporter = new PromotivityStatsReporter(mUsername, mPassword, mUserId, activity);

        // Returns "username:password", or null when the account manager has no username, and that
        // choice selects which tracking client constructor is used.
        String c = getUserCredentials();

        // Without a signed-in user, activity is tracked under the partner user id from
        // FeaturesUtils rather than under account credentials.
        if(c == null)
        {
            atc = new ActivityTrackingClient(CalendarNotesAdapter.mActivity.getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(CalendarNotesAdapter.mActivity.getApplicationContext()));
        }
        else
        {
            // The split limit of 2 cuts only at the first colon, so a password that contains
            // colons stays whole in index 1.
            atc = new ActivityTrackingClient(CalendarNotesAdapter.mActivity.getString(R.string.api_end_point),
                    c.split(":", 2)[0], c.split(":", 2)[1]);
        }
    }

    /**
     * Reads username, password and user id through SysaraAccountManager into the static fields;
     * any of them may come back null when no account exists.
     */
    private void initUserCredentials()
    {
        AccountManager am = AccountManager.get(mActivity);
        SysaraAccountManager tam = new SysaraAccountManager(mActivity, am);

        mUsername = tam.getUsername();
        mPassword = tam.getPassword();
        mUserId = tam.getUserId();
    }

    /**
     * Allocates fresh collections instead of clearing them, so views or callers still holding the
     * old lists keep their contents.
     */
    private void createEmptyLists()
    {
        mCalendarDays = new ArrayList<>();
        mNotes = new ArrayList<>();
        mVoActivities = new ArrayList<>();
        mCheatsheetActivities = new ArrayList<>();
        mPromotivities = new ArrayList<>();
        mDiseasesPests = new ArrayList<>();
        mAiQueries = new ArrayList<>();
        promotivitiesDateMap = new HashMap<>();
        notesDayIdMap = new HashMap<>();
        voActivitiesDayIdMap = new HashMap<>();
        cheatsheetActivitiesDayIdMap = new HashMap<>();
        mDiseasesPestsDateMap = new HashMap<>();
        mAiQueriesDateMap = new HashMap<>();
    }

    /**
     * Rebuilds every bucket from scratch. notes, voactivities, cheatsheetActivities and
     * calendarDays are iterated directly, while promotivities, diseasesPests and aiQueries may be
     * null. Each inner note or activity list is assumed to belong to a single day, because its key
     * comes from its first element.
     */
    public void updateData(List<CalendarDay> calendarDays, List<List<Note>> notes,
                           List<List<VoActivity>> voactivities, List<List<CheatsheetActivity>> cheatsheetActivities,
                           List<PromotivityJson> promotivities, List<PestsDiseasesAnalysisJson> diseasesPests,
                           List<AiQueryJson> aiQueries)
    {
        Log.d(LOG_TAG, "Updating biodynamic calendar data.");

        // Get min and max dates from calendarDays
        LocalDate[] minMax = getMinMaxDate(calendarDays);

        // All buckets and maps are cleared together so that indexes stored in the maps always
        // point into the matching current lists.
        this.mCalendarDays.clear();
        this.mPromotivities.clear();
        this.promotivitiesDateMap.clear();
        this.mNotes.clear();
        this.mVoActivities.clear();
        this.mCheatsheetActivities.clear();
        this.notesDayIdMap.clear();
        this.voActivitiesDayIdMap.clear();
        this.cheatsheetActivitiesDayIdMap.clear();
        this.mDiseasesPests.clear();
        this.mDiseasesPestsDateMap.clear();
        this.mAiQueries.clear();
        this.mAiQueriesDateMap.clear();

        // Read once, so every promotivity in this pass is compared against the same "today".
        LocalDate todayDate = LocalDate.now();

        if(promotivities != null)
        {
            for (PromotivityJson p : promotivities)
            {
                LocalDate scheduledForDate = p.getScheduledForTime().toLocalDate();
                LocalDate startDate = p.getStartTime().toLocalDate();
                // A promotivity with no end time counts as a one-day range on its start date for
                // the bounds check.
                LocalDate endDate = p.getEndTime() != null ? p.getEndTime().toLocalDate() : startDate;

                // Process only promotivities scheduled for today or earlier,
                // startDate & endDate being between min/max calendarDays dates
                if (!todayDate.isBefore(scheduledForDate) &&
                        !startDate.isBefore(minMax[0]) && !endDate.isAfter(minMax[1]))
                {
                    // The first promotivity on a given start date creates a new bucket and stores
                    // its index (size - 1). Later ones on the same date are appended to that
                    // bucket, so a range spanning several days appears only on its start day.
                    if (!promotivitiesDateMap.containsKey(startDate.toString()))
                    {
                        this.mPromotivities.add(new ArrayList<PromotivityJson>());
                        this.promotivitiesDateMap.put(startDate.toString(), this.mPromotivities.size() - 1);
                    }

                    this.mPromotivities.get(this.promotivitiesDateMap.get(startDate.toString())).add(p);
                }
            }
        }

        // Map each note into an individual day bucket
        for (List<Note> list : notes)
            if (list.size() > 0)
            {
                // Empty lists are skipped, so a day with no notes gets no map entry and getView
                // falls back to an empty list.
                this.mNotes.add(list);
                // indexOf finds the position of the bucket in mNotes, and that position is
                // recorded against the calendar day id of the list's first note.
                this.notesDayIdMap.put(list.get(0).getCalendarDayId(), this.mNotes.indexOf(list));
            }

        // Map each voactivity into an individual day bucket
        for (List<VoActivity> list : voactivities)
            if (list.size() > 0)
            {
                this.mVoActivities.add(list);
                this.voActivitiesDayIdMap.put(list.get(0).getCalendarDayId(), this.mVoActivities.indexOf(list));
            }

        // Map each cheatsheetactivity into an individual day bucket
        for (List<CheatsheetActivity> list : cheatsheetActivities)
            if (list.size() > 0)
            {
                this.mCheatsheetActivities.add(list);
                this.cheatsheetActivitiesDayIdMap.put(
                        list.get(0).getCalendarDayId(), this.mCheatsheetActivities.indexOf(list));
            }

        // Analyses are grouped by submitted date with the same create-or-append pattern as
        // promotivities, but with no range or today filter.
        if(diseasesPests != null)
        {
            for (PestsDiseasesAnalysisJson p : diseasesPests)
            {
                LocalDate startDate = p.getSubmittedDate();

                if (!mDiseasesPestsDateMap.containsKey(startDate.toString()))
                {
                    this.mDiseasesPests.add(new ArrayList<PestsDiseasesAnalysisJson>());
                    this.mDiseasesPestsDateMap.put(startDate.toString(), this.mDiseasesPests.size() - 1);
                }

                this.mDiseasesPests.get(this.mDiseasesPestsDateMap.get(startDate.toString())).add(p);
            }
        }

        // AI queries are grouped by query date in the same way; every query is kept whatever its
        // date.
        if(aiQueries != null)
        {
            for (AiQueryJson p : aiQueries)
            {
                LocalDate startDate = p.getQueryDate();

                if (!mAiQueriesDateMap.containsKey(startDate.toString()))
                {
                    this.mAiQueries.add(new ArrayList<>());
                    this.mAiQueriesDateMap.put(startDate.toString(), this.mAiQueries.size() - 1);
                }

                this.mAiQueries.get(this.mAiQueriesDateMap.get(startDate.toString())).add(p);
            }
        }

        // Store only calendar days that have at least one entry on them
        for (CalendarDay cd : calendarDays)
        {
            if (notesDayIdMap.containsKey(cd.getId()) ||
                    voActivitiesDayIdMap.containsKey(cd.getId()) ||
                    cheatsheetActivitiesDayIdMap.containsKey(cd.getId()) ||
                    promotivitiesDateMap.containsKey(cd.getDay().toString()) ||
                    mDiseasesPestsDateMap.containsKey(cd.getDay().toString()) ||
                    mAiQueriesDateMap.containsKey(cd.getDay().toString()))
            {
                this.mCalendarDays.add(cd);
            }
        }

        // Must come after all buckets are filled, because the list redraws by calling getCount and
        // getView against these fields.
        notifyDataSetChanged();
    }

    /**
     * Returns the position of the first day on or after the supplied localDate.
     * @param localDate The day being looked for.
     * @return Position of the first day not before the localDate supplied.
     */
    public int getDayPosition(LocalDate localDate)
    {
        // The linear scan relies on mCalendarDays keeping the order of the calendarDays passed in.
        // For example, with days on the 3rd, 5th and 9th, asking for the 6th returns 2 and asking
        // for the 4th returns 1.
        int pos = 0;

        for (CalendarDay cd : this.mCalendarDays)
        {
            if (!cd.getDay().isBefore(localDate))
            {
                return pos;
            }
            ++ pos;
        }

        // When every stored day is earlier than localDate the result equals getCount(), one past
        // the last valid position; for the 10th in the example above this gives 3.
        return pos;
    }

    /**
     * After this getCount returns 0. notifyDataSetInvalidated tells the list that the data is no
     * longer valid, not merely that it changed.
     */
    public void invalidate()
    {
        Log.d(LOG_TAG, "Invalidating biodynamic calendar adapter.");

        createEmptyLists();
        notifyDataSetInvalidated();
    }

    /**
     * Reports a view for every promotivity that passed updateData's filter, whether or not its row
     * is on screen.
     */
    public void reportPromotivitiesViews()
    {
        for (List<PromotivityJson> list : this.mPromotivities)
            for (PromotivityJson p : list)
                reporter.reportView(p);
    }

    /**
     * Returns the minimum and maximum of dates supplied in the param.
     * @param calendarDays List of CalendarDay for which min and max date are being looked for.
     * @return Array of two dates, the first one being minimum.
     */
    private LocalDate[] getMinMaxDate(List<CalendarDay> calendarDays)
    {
        // Nulls mark "nothing seen yet" so the first day becomes both min and max; an empty list
        // leaves both null.
        LocalDate min = null, max = null;

        for (CalendarDay cd : calendarDays)
        {
            LocalDate d = cd.getDay();

            if (min == null || min.isAfter(d))
                min = d;

            if (max == null || max.isBefore(d))
                max = d;
        }
        return new LocalDate[] { min, max };
    }

    // -------------------------------------------------------------------------
    // ------------------- BaseAdapter implementation --------------------------
    // -------------------------------------------------------------------------
    public int getCount() { return this.mCalendarDays.size(); }

    public CalendarDay getItem(int position) { return this.mCalendarDays.get(position); }

    public long getItemId(int position)
    {
        // Returns -1 for a position at or past the end instead of throwing.
        return this.mCalendarDays.size() > position ? this.mCalendarDays.get(position).getId() : -1;
    }

    /**
     * Fallback empty lists are used for any kind that has no bucket on this day, so the populate
     * methods can always loop without null checks.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        List<Note> notes = new ArrayList<>(), dateNotes = null;
        List<VoActivity> voActivities = new ArrayList<>(), dateVoActivities = null;
        List<CheatsheetActivity> cheatsheetActivities = new ArrayList<>(), dateCheatsheetActivities = null;
        List<PromotivityJson> promotivity = new ArrayList<>(), datePromotivity = null;
        List<PestsDiseasesAnalysisJson> diseaseAnalysis = new ArrayList<>(), dateDiseaseAnalysis = null;
        List<AiQueryJson> aiQueries = new ArrayList<>(), dateAiQueries = null;
        CalendarDay calendarDay = getItem(position);

        // Each lookup uses the calendar day id for the stored model kinds and the day's date
        // string for the REST kinds, the same keys updateData wrote.
        dateNotes = (this.notesDayIdMap.containsKey(calendarDay.getId())) ?
                this.mNotes.get(this.notesDayIdMap.get(calendarDay.getId())) : notes;

        dateVoActivities = (this.voActivitiesDayIdMap.containsKey(calendarDay.getId())) ?
                this.mVoActivities.get(this.voActivitiesDayIdMap.get(calendarDay.getId())) : voActivities;

        dateCheatsheetActivities = (this.cheatsheetActivitiesDayIdMap.containsKey(calendarDay.getId())) ?
                this.mCheatsheetActivities.get(this.cheatsheetActivitiesDayIdMap.get(calendarDay.getId())) : cheatsheetActivities;

        datePromotivity = (this.promotivitiesDateMap.containsKey(calendarDay.getDay().toString())) ?
                this.mPromotivities.get(this.promotivitiesDateMap.get(calendarDay.getDay().toString())) : promotivity;

        dateDiseaseAnalysis = (this.mDiseasesPestsDateMap.containsKey(calendarDay.getDay().toString())) ?
                this.mDiseasesPests.get(this.mDiseasesPestsDateMap.get(calendarDay.getDay().toString())) : diseaseAnalysis;

        dateAiQueries = (this.mAiQueriesDateMap.containsKey(calendarDay.getDay().toString())) ?
                this.mAiQueries.get(this.mAiQueriesDateMap.get(calendarDay.getDay().toString())) : aiQueries;

        // Rows are recycled; a reused row still shows its previous day's colours, marker and
        // entries, and the steps below overwrite or clear each of them.
        convertView = (convertView == null)
                ? mInflater.inflate(R.layout.calendar_note_row, null)
                : convertView;

        // set day of month and day of week
        TextView tv = (TextView) convertView.findViewById(R.id.dayOfMonth);
        tv.setText(Integer.toString(calendarDay.getDay().getDayOfMonth()));

        tv = (TextView) convertView.findViewById(R.id.dayOfWeek);
        Locale lc = mActivity.getResources().getConfiguration().locale;
        LocalDate localDate = calendarDay.getDay();
        // This takes at most the first three characters of the localized month name; shorter names
        // are shown whole.
        String monthName = DateUtils.getMonthName(localDate, lc);
        // At most the first three characters of the month name are kept, so "September" shows as
        // "Sep" followed by a space and the year.
        tv.setText(monthName.substring(0, Math.min(3, monthName.length())) + " " + localDate.getYear());

        colourWeekdays(position, convertView, parent);
        setRowBackground(position, convertView, calendarDay);

        // update list of events
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.singleDay);
        // Clears entries left from the recycled row's previous day before adding this day's
        // entries.
        layout.removeAllViews();

        // The call order sets the on-screen order within a day: promotivities first, then notes,
        // VO activities and cheatsheet activities, then analyses, then AI queries.
        populatePromotivities(position, layout, datePromotivity);
        populateNotes(position, layout, dateNotes, dateVoActivities, dateCheatsheetActivities);
        populateDiseasesPests(position, layout, dateDiseaseAnalysis);
        populateAiQueries(position, layout, dateAiQueries);

        return convertView;
    }

    private void colourWeekdays(int position, View convertView, ViewGroup parent)
    {
        CalendarDay calendarDay = getItem(position);
        // Joda numbers days from 1 (Monday) to 7 (Sunday), so 6 and 7 are Saturday and Sunday.
        int dayOfWeek = calendarDay.getDay().getDayOfWeek();
        final int black = parent.getContext().getResources().getColor(android.R.color.black);
        final int red = parent.getContext().getResources().getColor(android.R.color.holo_red_light);

        TextView dayOfMonthTV = (TextView) convertView.findViewById(R.id.dayOfMonth);
        TextView dayOfWeekTV = (TextView) convertView.findViewById(R.id.dayOfWeek);

        //-- colour weekends in red
        if(dayOfWeek == 6 || dayOfWeek == 7)
        {
            dayOfMonthTV.setTextColor(red);
            dayOfWeekTV.setTextColor(red);
        }
        else
        {
            // Weekdays are set back to black explicitly, because a recycled row may still carry
            // red from a weekend.
            dayOfMonthTV.setTextColor(black);
            dayOfWeekTV.setTextColor(black);
        }
    }

    private void setRowBackground(int position, View convertView, CalendarDay calendarDay)
    {
        // Alternating drawables by position give striped rows; parity follows list position, not
        // the date.
        if(position % 2 == 0)
        {
            convertView.setBackgroundResource(R.drawable.row_even);
        }
        else
        {
            convertView.setBackgroundResource(R.drawable.row_odd);
        }

        View currentDayView = convertView.findViewById(R.id.currentDay);
        LocalDate currentDay = LocalDate.now();

        // Compared against today's date each time a row is bound. INVISIBLE rather than GONE keeps
        // the marker's space, so the row layout does not shift.
        if(calendarDay.getDay().equals(currentDay))
        {
            currentDayView.setVisibility(View.VISIBLE);
        }
        else
        {
            currentDayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each promotivity gets its own freshly inflated item view. A tap opens the dialog through the
     * overload that derives the event type from p.getType(), and also reports a click.
     */
    private void populatePromotivities(int position, LinearLayout layout, List<PromotivityJson> promotivans)
    {
        for (PromotivityJson p : promotivans)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);
            setEventType(position, entryLayout, p);
            setEventText(position, entryLayout, p);

            entryLayout.setOnClickListener(v -> {
                showDialog(mActivity, p, null, null,
                        null, null, null);

                reporter.reportClick(p, null);
            });

            layout.addView(entryLayout);
        }
    }

    /**
     * Analysis taps pass the analysis as pda, which makes showDialog delegate to MainActivity
     * instead of building a dialog; the event type 0 passed here is never reached.
     */
    private void populateDiseasesPests(int position, LinearLayout layout, List<PestsDiseasesAnalysisJson> dpalist)
    {
        for(PestsDiseasesAnalysisJson dpa : dpalist)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);
            setEventType(position, entryLayout, dpa);
            setEventText(position, entryLayout, dpa);

            entryLayout.setOnClickListener(v -> showDialog(mActivity, null, null, null,
                    null, dpa, null, 0));

            layout.addView(entryLayout);
        }
    }

    /**
     * As with analyses, a tap routes the query's id to MainActivity through showDialog rather than
     * showing a dialog.
     */
    private void populateAiQueries(int position, LinearLayout layout, List<AiQueryJson> aiQueries)
    {
        for (AiQueryJson adq: aiQueries)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);
            setEventType(position, entryLayout, adq);
            setEventText(position, entryLayout, adq);

            entryLayout.setOnClickListener(v -> showDialog(mActivity, null, null, null,
                    null, null, adq, 0));

            layout.addView(entryLayout);
        }
    }

    /**
     * Notes, VO activities and cheatsheet activities are shown as separate loops in that order.
     * Each item carries a negative event type id that selects both its row icon and its dialog
     * header.
     */
    private void populateNotes(int position, LinearLayout layout, List<Note> notes, List<VoActivity> voactivities,
                               List<CheatsheetActivity> cheatsheetactivities)
    {
        for (Note n : notes)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);
            LocalDateTime time = n.getAlarm();
            // A note whose alarm is still in the future is shown as an alarm (-2). A note with no
            // alarm or a past alarm is a plain note (-1); for example, an alarm one minute ago
            // gives -1.
            int eventTypeId = time != null && time.isAfter(LocalDateTime.now()) ? -2 : -1;

            setEventType(position, entryLayout, eventTypeId);
            setEventText(position, entryLayout, n);

            // Copied into an effectively final local so the click lambda can capture it.
            final int evId = eventTypeId;

            entryLayout.setOnClickListener(v -> showDialog(mActivity, null, n, null,
                    null, null, null, evId));

            layout.addView(entryLayout);
        }

        for (VoActivity vo : voactivities)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);

            setEventType(position, entryLayout, -3);
            setEventText(position, entryLayout, vo);

            entryLayout.setOnClickListener(v -> showDialog(mActivity, null, null, vo,
                    null, null, null, -3));

            layout.addView(entryLayout);
        }

        for (CheatsheetActivity act : cheatsheetactivities)
        {
            RelativeLayout entryLayout = (RelativeLayout) mInflater.inflate(R.layout.calendar_note_row_item, null);

            setEventType(position, entryLayout, -4);
            setEventText(position, entryLayout, act);

            entryLayout.setOnClickListener(v -> showDialog(mActivity, null, null, null,
                    act, null, null, -4));

            layout.addView(entryLayout);
        }
    }

    /**
     * Every analysis gets the same icon; the analysis argument only selects this overload.
     */
    private void setEventType(int position, View entryLayout, PestsDiseasesAnalysisJson analysis)
    {
        ImageView typeIV = (ImageView) entryLayout.findViewById(R.id.entryTypeIV);
        typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.user_md_solid));
    }

    private void setEventType(int position, View entryLayout, AiQueryJson aiQuery)
    {
        ImageView typeIV = (ImageView) entryLayout.findViewById(R.id.entryTypeIV);
        typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.brain_solid));
    }

    /**
     * Sets the image according to the promotivity type.
     */
    private void setEventType(int position, View entryLayout, PromotivityJson promotivity)
    {
        ImageView typeIV = (ImageView) entryLayout.findViewById(R.id.entryTypeIV);

        // Promotivity types 1, 2 and 3 each have their own icon, and any other value falls back to
        // the general icon. The same numbers select the header in showDialog.
        switch (promotivity.getType())
        {
            case 1:
                typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_type_discount));
                break;
            case 2:
                typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_type_meeting));
                break;
            case 3:
                typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_leaflet));
                break;
            default:
                typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_type_general));
        }
    }

    /**
     * Sets the image according to the note event type.
     */
    private void setEventType(int position, View entryLayout, int eventType)
    {
        // -4 and -3 are the two activity kinds and -2 is a future alarm; every other value,
        // including -1, gets the pen icon.
        ImageView typeIV = (ImageView) entryLayout.findViewById(R.id.entryTypeIV);

        if (eventType == -4)
        {
            typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_sysara_icon_text_only));
        }
        else if (eventType == -3)
        {
            typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_vo_icon_text_only));
        }
        else if (eventType == -2)
        {
            typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_bell_solid));
        }
        else
        {
            typeIV.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_pen_solid));
        }
    }

    private void setEventText(int position, View entryLayout, PromotivityJson promotivity)
    {
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);

        title.setText(promotivity.getName());

        String details = promotivity.getDescription();

        // A null or empty description hides the subtitle with GONE so the row collapses to the
        // title alone.
        if(details == null || "".equals(details))
        {
            subtitle.setText("");
            subtitle.setVisibility(View.GONE);
        }
        else
        {
            subtitle.setText(details);
        }
    }

    private void setEventText(int position, View entryLayout, PestsDiseasesAnalysisJson analysis)
    {
        String lang = LocaleHelper.getLanguage(entryLayout.getContext());
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);
        // The title combines the localized question label, the plant name in brackets and the
        // description. An app language of "sl" is passed to getPlantName as "si"; other languages
        // are passed unchanged.
        String localizedQuestion = mActivity.getString(R.string.pests_diseases_q) + " [" + analysis.getPlantName(lang.equals("sl") ? "si" : lang) + "] " +
                analysis.getDescription();

        title.setText(localizedQuestion);
        PestsDiseasesAnalysisDiagnosisJson[] diagnoses = analysis.getDiagnoses();

        // Only the first diagnosis is shown; with none, the subtitle shows the localized pending
        // text after the answer label.
        if (diagnoses != null && diagnoses.length > 0)
        {
            PestsDiseasesAnalysisDiagnosisJson diagnosis = diagnoses[0];
            String localizedAnswer = mActivity.getString(R.string.pests_diseases_a) + " " + diagnosis.getFreetext();
            subtitle.setText(localizedAnswer);
        }
        else
        {
            String localizedAnswer = mActivity.getString(R.string.pests_diseases_a) + " " +
                    mActivity.getString(R.string.pests_diseases_pending_full);
            subtitle.setText(localizedAnswer);
        }
    }

    /**
     * The question label and answer label strings shared with analyses prefix the AI query's
     * question and answer.
     */
    private void setEventText(int position, View entryLayout, AiQueryJson aiQuery)
    {
        String lang = LocaleHelper.getLanguage(entryLayout.getContext());
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);

        String localizedQuestion = mActivity.getString(R.string.pests_diseases_q) + " " +
                aiQuery.getQuestion();

        title.setText(localizedQuestion);
        String localizedAnswer = mActivity.getString(R.string.pests_diseases_a) + " " +
                    aiQuery.getAnswer();
            subtitle.setText(localizedAnswer);
    }

    /**
     * Only the note's content is shown; the subtitle is always hidden.
     */
    private void setEventText(int position, View entryLayout, Note note)
    {
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);

        title.setText(note.getContent());
        subtitle.setText("");
        subtitle.setVisibility(View.GONE);
    }

    private void setEventText(int position, View entryLayout, VoActivity vo)
    {
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);

        // Non-Pro users see a row with an empty title, but the row and its icon are still added.
        if(new Preferences<>(mActivity).getIsProUser())
        {
            title.setText(vo.getContent());
        }
        else
        {
            title.setText("");
        }

        subtitle.setText("");
        subtitle.setVisibility(View.GONE);
    }

    private void setEventText(int position, View entryLayout, CheatsheetActivity act)
    {
        TextView title = (TextView) entryLayout.findViewById(R.id.entryTitleTV);
        TextView subtitle = (TextView) entryLayout.findViewById(R.id.entrySubtitleTV);

        if(new Preferences<>(mActivity).getIsProUser())
        {
            String lang = LocaleHelper.getLanguage(entryLayout.getContext());

            // Only sl, en, it and de are handled. For any other language the title is not set, so
            // it keeps the inflated layout's default text.
            if(lang.equals("sl"))
            {
                title.setText(act.getContentSi());
            }
            else if(lang.equals("en"))
            {
                title.setText(act.getContentEn());
            }
            else if(lang.equals("it"))
            {
                title.setText(act.getContentIt());
            }
            else if(lang.equals("de"))
            {
                title.setText(act.getContentDe());
            }
        }
        else
        {
            title.setText("");
        }

        subtitle.setText("");
        subtitle.setVisibility(View.GONE);
    }

    /**
     * Reads the account each time it is called; a null password still produces "username:null" as
     * long as the username is non-null.
     */
    private String getUserCredentials()
    {
        AccountManager am = AccountManager.get(mActivity);
        SysaraAccountManager tam = new SysaraAccountManager(mActivity, am);

        String username = tam.getUsername();

        if(username != null)
            return username + ":" + tam.getPassword();

        return null;
    }

    /**
     * Derives the event type from the promotivity's own type, so this overload needs a non-null p.
     * Only the promotivity click path calls it.
     */
    public static void showDialog(final Activity activity, final PromotivityJson p, final Note n,
        final VoActivity vo, final CheatsheetActivity act, final PestsDiseasesAnalysisJson pda,
        final AiQueryJson aiQuery)
    {
        showDialog(activity, p, n, vo, act, pda, aiQuery, p.getType());
    }


    /**
     * The first non-null of n, vo, act, pda, aiQuery (in that order) selects the content; when all
     * are null the promotivity p supplies it. eventTypeId only picks the header icon and label.
     */
    public static void showDialog(final Activity activity, final PromotivityJson p, final Note n,
        final VoActivity vo, final CheatsheetActivity act, final PestsDiseasesAnalysisJson pda,
        final AiQueryJson aiQuery, int eventTypeId)
    {
        final Dialog d = new Dialog(activity);
        d.setContentView(R.layout.dialog_note_promotivity);
        d.setTitle(activity.getString(R.string.app_title));

        // Filled as label/text pairs: even indexes are labels and odd indexes are the text under
        // each label.
        String[] labelTextPairs = null;

        if(n != null)
        {
            labelTextPairs = new String[] { activity.getString(R.string.label_content), n.getContent() };
        }
        else if(vo != null)
        {
            // The Pro check reads preferences through the static mActivity rather than the
            // activity argument.
            if(new Preferences<>(mActivity).getIsProUser())
            {
                labelTextPairs = new String[] { activity.getString(R.string.label_content), vo.getContent() };
            }
            else
            {
                String proOnly = mActivity.getString(R.string.vo_notes_pro_only);

                Spanned spanned;

                // The flag-taking fromHtml exists from Android N on; older versions use the
                // single-argument form. toString() drops the styling and keeps the plain text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    spanned = Html.fromHtml(proOnly,Html.FROM_HTML_MODE_LEGACY);
                else
                    spanned = Html.fromHtml(proOnly);

                labelTextPairs = new String[] { activity.getString(R.string.label_content), spanned.toString() };
            }
        }
        else if(act != null)
        {
            // Unlike the row text, a language outside sl, en, it and de here yields an empty
            // content string.
            String lang = LocaleHelper.getLanguage(activity);
            String content = "";

            if(lang.equals("sl"))
            {
                content = act.getContentSi();
            }
            else if(lang.equals("en"))
            {
                content = act.getContentEn();
            }
            else if(lang.equals("it"))
            {
                content = act.getContentIt();
            }
            else if(lang.equals("de"))
            {
                content = act.getContentDe();
            }

            labelTextPairs = new String[] { activity.getString(R.string.label_content), content };
        }
        else if (pda != null)
        {
            // Analyses and AI queries return before any dialog is configured; the id goes to
            // MainActivity, reached through a cast of the static mActivity.
            long id = pda.getId();
            ((MainActivity) mActivity).openDiseasesPestsAnalysis(id);
            return;
        }
        else if (aiQuery != null)
        {
            long id = aiQuery.getId();
            ((MainActivity) mActivity).openAiQuery(id);
            return;
        }
        else
        {
            // The promotivity yields four entries: description label, description, "detailed"
            // label and a detail block. The detail block always starts with the start time and
            // gets the end and location lines appended below.
            labelTextPairs = new String[] { activity.getString(R.string.description), p.getDescription(), activity.getString(R.string.detailed),
                    activity.getString(R.string.starts) + ": " + p.getStartTime().toString("EEEE d. MMMM @ H:mm") + "\n" };

            // Each optional line ends in a newline, so with both end and location present the
            // detail block holds three lines: start, end, location.
            if(p.getEndTime() != null)
                labelTextPairs[3] += activity.getString(R.string.ends) + ": " +
                        p.getEndTime().toString("EEEE d. MMMM @ H:mm") + "\n";

            if(p.getLocation() != null)
                labelTextPairs[3] += activity.getString(R.string.location) + ": " +
                        p.getLocation() + "\n";

        }

        //-- set the type icon & text
        final TextView type = (TextView) d.findViewById(R.id.dialog_type_TV);
        final ImageView typeIV = (ImageView) d.findViewById(R.id.dialog_type_IV);

        // Negative ids come from the note and activity rows; 1 to 3 mirror the promotivity icon
        // switch, and any other value shows the general "information" header.
        switch (eventTypeId)
        {
            case -1:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pen_solid));
                type.setText(activity.getString(R.string.note));
                break;

            case -2:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_bell_solid));
                type.setText(activity.getString(R.string.alarm_title));
                break;

            case -3:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_vo_icon_text_only));
                type.setText(activity.getString(R.string.note));
                break;

            case -4:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_sysara_icon_text_only));
                type.setText(activity.getString(R.string.note));
                break;

            case 1:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_type_discount));
                type.setText(activity.getString(R.string.benefit));
                break;

            case 2:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_type_meeting));
                type.setText(activity.getString(R.string.event));
                break;

            case 3:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_leaflet));
                type.setText(activity.getString(R.string.leaflet));
                break;

            default:
                typeIV.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_type_general));
                type.setText(activity.getString(R.string.information));
        }

        LinearLayout layout = (LinearLayout) d.findViewById(R.id.contentContainer);
        layout.removeAllViews();

        // For example, a note's two entries produce a bold, all-caps 16sp label at index 0
        // followed by the content text at index 1.
        for(int i = 0; i < labelTextPairs.length; i ++)
        {
            TextView content = new TextView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            //-- style the labels differently from the texts
            if(i % 2 == 0)
            {
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                content.setTypeface(null, Typeface.BOLD);
                content.setAllCaps(true);

                // Only labels after the first get a 16dp top margin, separating pairs without
                // padding the top of the dialog.
                if(i > 0) //-- add top spacing for all but the 1st TextView
                {
                    lp.setMargins(0, ScreenUtils.dpsToPixels(activity, 16f), 0, 0);
                }
            }

            content.setLayoutParams(lp);
            content.setText(labelTextPairs[i]);
            content.setMovementMethod(new ScrollingMovementMethod());

            layout.addView(content);
        }

        TextView closeTV = (TextView) d.findViewById(R.id.promotivity_close_dialog);
        closeTV.setOnClickListener(v -> d.dismiss());

        final TextView moreTV = (TextView) d.findViewById(R.id.promotivity_more_dialog);
        final TextView downloadTV = (TextView) d.findViewById(R.id.promotivity_file_dialog);

        // The MORE and DOWNLOAD buttons only apply to promotivities, so they are hidden for notes
        // and activities.
        if(p == null)
        {
            moreTV.setVisibility(View.GONE);
            downloadTV.setVisibility(View.GONE);
        }
        else
        {
            //-- 'MORE' button (target_url)
            final String targetUrl = p.getTargetUrl();

            if(targetUrl == null || targetUrl.equals(""))
            {
                moreTV.setVisibility(View.GONE);
            }
            else
            {
                final String turl = (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) ?
                        "http://" + targetUrl : targetUrl;

                // The single intent is created once and reused by every tap, with its data set on
                // each click.
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                moreTV.setOnClickListener(v ->
                {
                    // The open is reported before the activity starts, so it is recorded even if
                    // no app can handle the URL.
                    reporter.reportOpen(p, false, turl);

                    intent.setData(Uri.parse(turl));
                    activity.startActivity(intent);
                });
            }

            //-- 'DOWNLOAD' button (files)
            final Long pfile = p.getFile();

            if(pfile == null)
            {
                downloadTV.setVisibility(View.GONE);
            }
            else
            {
                // The file URL joins the prepared shop endpoint, /api/partner/, the partner id,
                // /file/ and the file id.
                final String fileUrl = new Sysara4ShopsClient(activity.getString(R.string.t4s_api_end_point))
                        .prepareEndpoint(activity.getString(R.string.t4s_api_end_point)) + "/api/partner/"
                        + p.getPartner() + "/file/" + pfile;

                // PDF files are opened with an explicit application/pdf type so a PDF viewer can
                // be chosen; other files are opened by URL only.
                if(p.isFilePDF(activity))
                { //-- open as PDF
                    downloadTV.setOnClickListener(v -> {

                        reporter.reportOpen(p, false, fileUrl);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(fileUrl), "application/pdf");
                        activity.startActivity(intent);
                    });
                }
                else
                { //-- open with whatever handles the URL
                    downloadTV.setOnClickListener(v -> {

                        reporter.reportOpen(p, false, fileUrl);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(fileUrl));
                        activity.startActivity(intent);
                    });
                }
            }
        }

        //-- customize the dialog
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Sizes the dialog to 85% of the display width and 70% of its height; on a 1080x1920
        // display that is 918x1344 pixels.
        d.getWindow().setLayout((int)(display.getWidth() * .85), (int)(display.getHeight() * .7));
        d.show();
    }

    /**
     * Wraps the object, type and metadata in an ActivityRecord and posts it through the static
     * client built by the most recent constructor.
     */
    private static void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
        ActivityRecord.ActivityTypes activityType, String metadata)
    {
        ActivityRecord ar = new ActivityRecord(activityObject, activityType, metadata);
        atc.postActivity(ar);
    }
}
