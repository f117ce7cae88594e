/*
 * Builds the query-history list with one row per calendar day that has at least one query. Each
 * row shows the day of the month, a short month name and the year, with each question and answer
 * of that day stacked inside it. updateData chooses the rows by matching each query's date to a
 * CalendarDay and keeps the query list for drawing. getView then walks the whole query list for
 * every row. updateData and invalidate both start from fresh empty lists, and each ends by
 * notifying the attached list view.
 */
package com.sysara.aiquery;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysara.R;
import com.sysara.db.model.CalendarDay;
import com.sysara.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class AiQueryHistoryAdapter extends BaseAdapter {

    /**
     * After updateData this is the caller's own list object, so later changes the caller makes to
     * that list show on the next redraw.
     */
    public ArrayList<AiQuery> mAiQueryList = new ArrayList<AiQuery>();
    /**
     * Maps a calendar day id to the id of the last query found on that day. Only the keys are
     * read, to decide which days get a row.
     */
    private HashMap<Long, Integer> dayIdMap;
    private List<CalendarDay> mCalendarDays;
    private Activity mActivity;
    private LayoutInflater mInflater;

    public AiQueryHistoryAdapter(Activity activity){
        mActivity = activity;
        this.mInflater = mActivity.getLayoutInflater();
        createEmptyLists();
    }

    @Override
    public int getCount() {
        return mCalendarDays.size();
    }

    @Override
    public CalendarDay getItem(int i) {
        return mCalendarDays.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A position past the end gives -1 instead of throwing.
        if (mCalendarDays.size() > i) return mCalendarDays.get(i).getId();
        else return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        CalendarDay calendarDay = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ai_query_history_row, null);
        }

        // Rows are recycled, so every view below is set on each call, not only after inflation.
        TextView dayOfMonth = convertView.findViewById(R.id.dayOfMonth);
        dayOfMonth.setText(Integer.toString(calendarDay.getDay().getDayOfMonth()));

        TextView dayOfWeek = convertView.findViewById(R.id.dayOfWeek);
        Locale locale = mActivity.getResources().getConfiguration().locale;
        LocalDate d = calendarDay.getDay();
        // Uses at most the first three characters of the month name, so shorter names are shown
        // whole.
        String monthName = DateUtils.getMonthName(d, locale);
        dayOfWeek.setText(monthName.substring(0, Math.min(3, monthName.length())) + " " + d.getYear());

        setRowBackground(position, convertView, calendarDay);

        LinearLayout singleDay = convertView.findViewById(R.id.singleDay);
        // Removes query items left over from a recycled row before this day's queries are added.
        singleDay.removeAllViews();

        for (AiQuery q : mAiQueryList) {

            // A day with two queries gets two stacked items. A query with a null date never
            // matches any row.
            if (calendarDay.getDay().equals(q.getQueryDate())) {

                RelativeLayout queries = (RelativeLayout) mInflater.inflate(R.layout.ai_query_history_item, null);

                final TextView question = queries.findViewById(R.id.question);
                final TextView answer = queries.findViewById(R.id.answer);

                // The label is made bold italic through Html.fromHtml, and the question and answer
                // text go through the same HTML parsing.
                question.setText(Html.fromHtml("<b><i>" + mActivity.getString(R.string.ai_q) + "</i></b> " + q.getQuestion()));
                answer.setText(Html.fromHtml("<b><i>" + mActivity.getString(R.string.ai_a) + "</i></b> " + q.getAnswer()));

                singleDay.addView(queries);

            }
        }

        colourWeekdays(position, convertView, viewGroup);

        return convertView;
    }

    private void setRowBackground(int position, View convertView, CalendarDay calendarDay) {

        // Set the background for each row to alternating colours for readability.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.row_even);
        } else {
            convertView.setBackgroundResource(R.drawable.row_odd);
        }

        // Show the current day marker only on today's row
        View currentDay = convertView.findViewById(R.id.currentDay);
        if (calendarDay.getDay().equals(LocalDate.now())) {
            currentDay.setVisibility(View.VISIBLE);
        } else {
            currentDay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear search that returns the first CalendarDay with an equal date, or null when there is
     * none.
     */
    private CalendarDay getCalendarDay(List<CalendarDay> calendarDays, LocalDate date) {
        for(CalendarDay cd : calendarDays) {
            if (cd.getDay().equals(date)) {
                return cd;
            }
        }
        return null;
    }

    public void updateData(List<CalendarDay> calendarDays, ArrayList<AiQuery> aiQueryList) {
        // Starts from empty lists so that days from an earlier call do not remain.
        createEmptyLists();
        for (AiQuery q: aiQueryList) {
            CalendarDay cd = getCalendarDay(calendarDays, q.getQueryDate());
            if (cd != null) {
                // When several queries share a day, each later one overwrites the value; the key
                // alone is enough for the row to appear.
                dayIdMap.put(cd.getId(), q.getId());
            }
        }
        // Iterating the days rather than the queries keeps rows in the order of calendarDays and
        // adds each day once. For example, three queries spread over two days give two rows.
        for (CalendarDay cd : calendarDays) {
            if (dayIdMap.containsKey(cd.getId())) {
                mCalendarDays.add(cd);
            }
        }
        mAiQueryList = aiQueryList;

        this.notifyDataSetChanged();
    }

    public void invalidate() {
        createEmptyLists();
        this.notifyDataSetInvalidated();
    }

    private void createEmptyLists() {
        // Also called from the constructor, so getCount works before any data arrives.
        dayIdMap = new HashMap<Long, Integer>();
        mCalendarDays = new ArrayList<CalendarDay>();
        mAiQueryList = new ArrayList<AiQuery>();
    }

    private void colourWeekdays(int position, View convertView, ViewGroup parent){
        int dayOfWeek = getItem(position).getDay().getDayOfWeek();
        TextView dayOfMonth = convertView.findViewById(R.id.dayOfMonth);
        TextView dayOfWeekName = convertView.findViewById(R.id.dayOfWeek);
        // Joda numbers weekdays 1 (Monday) to 7 (Sunday), so 6 and 7 are Saturday and Sunday and
        // are shown in red. Other days are set back to black because rows are reused.
        if(dayOfWeek == 6 || dayOfWeek == 7) {
            dayOfMonth.setTextColor(parent.getContext().getResources().getColor(android.R.color.holo_red_light));
            dayOfWeekName.setTextColor(parent.getContext().getResources().getColor(android.R.color.holo_red_light));
        } else {
            dayOfMonth.setTextColor(parent.getContext().getResources().getColor(android.R.color.black));
            dayOfWeekName.setTextColor(parent.getContext().getResources().getColor(android.R.color.black));
        }
    }
}
