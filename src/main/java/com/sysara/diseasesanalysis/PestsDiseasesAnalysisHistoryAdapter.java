/*
 * Feeds a list view with one row per calendar day that has at least one submitted pest or disease
 * analysis. updateData cuts the given days down to those matching an analysis submission date and
 * stores the analyses. getView then adds one item per analysis on the row's day, shortening the
 * question, answer and recommendation text to fit the row once it is laid out. Tapping an item, or
 * calling click with an analysis id, adds a detail fragment to the hosting activity, which must be
 * an AppCompatActivity.
 */
package com.sysara.diseasesanalysis;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sysara.R;
import com.sysara.db.model.CalendarDay;
import com.sysara.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class PestsDiseasesAnalysisHistoryAdapter extends BaseAdapter {

    /**
     * Rows shown in the list, kept in the order passed to updateData and holding only days that
     * have a matching analysis.
     */
    private List<CalendarDay> mCalendarDays;

    // <dayId, pdaId>
    private HashMap<Long, Integer> dayIdMap;
    /**
     * For each row, getView scans this whole list and matches entries by submitted date; click
     * looks entries up by id.
     */
    public ArrayList<PestsDiseasesAnalysis> mPdaList = new ArrayList<>();

    private LayoutInflater mInflater;
    /**
     * The activity passed to this adapter instance's constructor.
     */
    private Activity mActivity;

    /**
     * Empty lists are created here, so getCount returns 0 until the first updateData.
     */
    public PestsDiseasesAnalysisHistoryAdapter(Activity activity) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        createEmptyLists();
    }

    public int getCount() {
        return mCalendarDays.size();
    }

    public CalendarDay getItem(int i) {
        return mCalendarDays.get(i);
    }

    /**
     * Unlike getItem, an index past the end returns -1 instead of throwing.
     */
    public long getItemId(int i) {
        if (mCalendarDays.size() > i)
            return mCalendarDays.get(i).getId();
        else
            return -1;
    }

    public View getView(final int i, View view, final ViewGroup viewGroup) {
        final CalendarDay calendarDay = getItem(i);

        // A recycled row view is reused as it is, so every view set below must be reset for the
        // new day.
        if (view == null) {
            // create new rowView
            view = mInflater.inflate(R.layout.pests_diseases_analysis_history_row, null);
        }

        // date
        TextView dayOfMonth = (TextView) view.findViewById(R.id.dayOfMonth);
        dayOfMonth.setText(Integer.toString(calendarDay.getDay().getDayOfMonth()));
        TextView dayOfWeek = (TextView) view.findViewById(R.id.dayOfWeek);

        Locale currentLocale = mActivity.getResources().getConfiguration().locale;
        LocalDate date = calendarDay.getDay();
        String name = DateUtils.getMonthName(date, currentLocale);

        // Keeps at most the first three characters of the month name plus the year, e.g. "March"
        // gives "Mar" and the year. Shorter names are kept whole.
        dayOfWeek.setText(name.substring(0, Math.min(3, name.length())) + " " + date.getYear());

        setRowBackground(i, view, calendarDay);

        final LinearLayout singleDay = (LinearLayout) view.findViewById(R.id.singleDay);
        // Removes the analysis items left from the day this view showed before, then adds this
        // day's items.
        singleDay.removeAllViews();

        // Each analysis whose submitted date equals the row's day gets one item, in list order; a
        // day with three analyses shows three items.
        for (PestsDiseasesAnalysis pda : mPdaList) {
            if (pda.getSubmitted().equals(calendarDay.getDay())) {
                RelativeLayout problemLayout = (RelativeLayout) mInflater.inflate(R.layout.pests_diseases_analysis_history_item, null);
                final LinearLayout container = problemLayout.findViewById(R.id.container);
                final TextView qView = problemLayout.findViewById(R.id.question);
                final TextView aView = problemLayout.findViewById(R.id.answer);
                final TextView rView = problemLayout.findViewById(R.id.recommendation);

                // Posted so it runs after layout, when the container has a real width; before
                // layout getWidth returns 0.
                container.post(new Runnable() {
                    // drops trailing words and appends "..." until the text fits the container width
                    void fit(String heading, String freetext, TextView view) {
                        // A width of 0 leaves the view with its inflated text and skips
                        // shortening.
                        int innerWidth = container.getWidth();
                        if (innerWidth > 0) {
                            Spanned spanned = Html.fromHtml(heading + freetext);
                            float textWidth = view.getPaint().measureText(spanned.toString());

                            // Each pass drops the last space-separated word of freetext and adds
                            // "..." until the measured width fits or no free text remains.
                            while((int)textWidth > innerWidth && !freetext.trim().isEmpty()) {
                                // Example: if "a b c" is still too wide, the passes give "a b...",
                                // then "a...", then "..." alone, where the loop stops because
                                // freetext is empty. The heading itself is never shortened.
                                ArrayList<String> words = new ArrayList<String>(Arrays.asList(freetext.split(" ")));
                                words.remove(words.size() -1);
                                freetext = String.join(" ", words);
                                spanned = Html.fromHtml(heading + freetext + "...");
                                textWidth = view.getPaint().measureText(spanned.toString());
                            }
                            view.setText(spanned);
                        }
                    }

                    @Override
                    public void run() {
                        String freetext;
                        String heading;

                        // question
                        heading = "<b><i>" + mActivity.getString(R.string.pests_diseases_q) + "</i> [";
                        freetext = pda.getPlantName() + "]</b> " + pda.getDescription();
                        // Only the free text part goes through shortening, so the bold question
                        // heading always stays whole.
                        fit(heading, freetext, qView);

                        // answer
                        if (pda.getDiagnoses().length > 0) {
                            // Only the first diagnosis is shown. With no diagnoses, the answer
                            // reads as pending and the recommendation is cleared.
                            PestsDiseasesAnalysisDiagnosis sd = pda.getDiagnoses()[0];
                            heading = "<b><i>" + mActivity.getString(R.string.pests_diseases_a) + "</i></b> ";
                            fit(heading, sd.getFreetext(), aView);

                            // recommendation
                            heading = "<b><i>" + mActivity.getString(R.string.pests_diseases_r) + "</i></b> ";
                            fit(heading, sd.getSuggestedProduct(), rView);
                        } else {
                            aView.setText(Html.fromHtml("<b><i>" + mActivity.getString(R.string.pests_diseases_a) + "</i></b> " +
                                    "<i>" + mActivity.getString(R.string.pests_diseases_pending) + "</i>"));
                            rView.setText("");
                        }
                    }
                });
                // Adds the detail fragment on top of the current one rather than replacing it; the
                // state-loss commit lets this run even after the activity has saved its state.
                problemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppCompatActivity fragmentActivity = (AppCompatActivity)mActivity;
                        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                        PestsDiseasesAnalysisDetailFragment pdaDetailFragment = PestsDiseasesAnalysisDetailFragment.newInstance(pda);
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.add(R.id.container, pdaDetailFragment,
                                PestsDiseasesAnalysisDetailFragment.TAG).commitAllowingStateLoss();
                    }
                });
                // add to the day layout
                singleDay.addView(problemLayout);
            }
        }
        // Sets the date colours after the items are added, in both branches, because recycled
        // views keep the previous row's colours.
        colourWeekdays(i, view, viewGroup);
        return view;
    }

    /**
     * Alternates backgrounds by position: index 0 uses row_even and index 1 uses row_odd. The
     * current-day marker shows only when the row's day equals today; INVISIBLE keeps its space in
     * the layout.
     */
    private void setRowBackground(int i, View view, CalendarDay calendarDay) {
        if (i % 2 == 0) {
            view.setBackgroundResource(R.drawable.row_even);
        } else {
            view.setBackgroundResource(R.drawable.row_odd);
        }

        View currentDayMarker = view.findViewById(R.id.currentDay);
        if (calendarDay.getDay().equals(LocalDate.now())) {
            currentDayMarker.setVisibility(View.VISIBLE);
        } else {
            currentDayMarker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the first day whose date equals the given date, or null when none matches.
     */
    private CalendarDay getCalendarDay(List<CalendarDay> days, LocalDate date) {
        for (CalendarDay day : days) {
            if (date.equals(day.getDay()))
                return day;
        }
        return null;
    }

    /**
     * Rebuilds all state from scratch. An analysis whose submitted date has no calendar day stays
     * in the list but gets no row. When two analyses share a day, the map keeps the later id, and
     * the day still appears only once.
     */
    public void updateData(List<CalendarDay> calendarDays, ArrayList<PestsDiseasesAnalysis> pdaList) {
        createEmptyLists();

        for (PestsDiseasesAnalysis pda : pdaList) {
            CalendarDay calendarDay = getCalendarDay(calendarDays, pda.getSubmitted());

            if (calendarDay != null)
                dayIdMap.put(calendarDay.getId(), pda.getId());
        }

        // The second pass keeps the order of calendarDays, not the order of the analyses.
        for (CalendarDay day : calendarDays) {
            if (dayIdMap.containsKey(day.getId())) {
                mCalendarDays.add(day);
            }
        }

        // The list passed in is stored itself, after the rows are built, so getView reads it
        // directly.
        mPdaList = pdaList;
        notifyDataSetChanged();
    }

    /**
     * Empties all lists and signals that the old data is no longer valid, rather than merely
     * changed.
     */
    public void invalidate() {
        createEmptyLists();
        notifyDataSetInvalidated();
    }

    private void createEmptyLists() {
        dayIdMap = new HashMap<>();
        mCalendarDays = new ArrayList<>();
        mPdaList = new ArrayList<>();
    }

    /**
     * Joda-Time numbers Monday as 1, so 6 and 7 are Saturday and Sunday; those rows get red date
     * text, and all others get black.
     */
    private void colourWeekdays(int i, View view, ViewGroup viewGroup) {
        CalendarDay row = getItem(i);
        int weekday = row.getDay().getDayOfWeek();
        TextView dayOfMonth = (TextView) view.findViewById(R.id.dayOfMonth);
        TextView dayOfWeek = (TextView) view.findViewById(R.id.dayOfWeek);

        if (weekday == 6 || weekday == 7) {
            dayOfMonth.setTextColor(viewGroup.getContext().getResources()
                    .getColor(android.R.color.holo_red_light));
            dayOfWeek.setTextColor(viewGroup.getContext().getResources()
                    .getColor(android.R.color.holo_red_light));
        } else {
            dayOfMonth.setTextColor(viewGroup.getContext().getResources()
                    .getColor(android.R.color.black));
            dayOfWeek.setTextColor(viewGroup.getContext().getResources()
                    .getColor(android.R.color.black));
        }
    }

    /**
     * Scans every analysis and adds one detail fragment per analysis with this id, so duplicate
     * ids open several fragments and an unknown id does nothing.
     */
    public void click(long pdaId) {
        for (int position = 0; position < mPdaList.size(); position++) {
            if (mPdaList.get(position).getId() == pdaId) {
                PestsDiseasesAnalysis pda = mPdaList.get(position);

                AppCompatActivity fragmentActivity = (AppCompatActivity) mActivity;
                FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                PestsDiseasesAnalysisDetailFragment pdaDetailFragment = PestsDiseasesAnalysisDetailFragment.newInstance(pda);
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container, pdaDetailFragment,
                        PestsDiseasesAnalysisDetailFragment.TAG).commitAllowingStateLoss();
            }
        }
    }
}
