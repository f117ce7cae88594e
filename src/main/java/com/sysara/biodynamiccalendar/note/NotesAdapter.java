/*
 * Feeds notes to a list view, one row per note, with a header layout for the first note of each
 * calendar day. A row's type comes from scanning the list for the first note with the same day id,
 * so a day's notes must be contiguous to get a single header. Each row shows an alarm icon while
 * the note's alarm lies in the future. Rows whose layout has a day field take the date from the
 * supplied calendar days.
 */
package com.sysara.biodynamiccalendar.note;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysara.R;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Notes adapter.<br>
 */
public class NotesAdapter extends BaseAdapter {

  private LayoutInflater mInflater;
  private List<CalendarDay> mCalendarDays;
  private List<Note> mNotes = new ArrayList<>();

  /**
   * Constructor.
   *
   * @param context Context.
   */
  public NotesAdapter(Activity context, List<Note> notes, List<CalendarDay> mCalendarDays) {
    mInflater = context.getLayoutInflater();
    mNotes = notes;
    this.mCalendarDays = mCalendarDays;
  }

  /**
   * Only swaps the list reference and sends no notification, so the caller must notify the list
   * view afterwards.
   */
  public void updateData(List<Note> notes) {
    mNotes = notes;
  }

  @Override
  public int getCount() {
    return mNotes.size();
  }

  @Override
  public long getItemId(int position) {
    return mNotes.get(position).getId();
  }

  @Override
  public Note getItem(int position) {
    return mNotes.get(position);
  }

  /**
   * Example with day ids [5, 5, 3]: the types are 0, 1, 0, because positions 0 and 2 are the first
   * with their day id. The scan costs time linear in the list size for each row.
   */
  @Override
  public int getItemViewType(int position) {
    Note note = getItem(position);
    Long dayId = note.getCalendarDayId();
    int match = 0;
    int mainNote = 0;
    // The note itself is in the list, so the scan stops at or before position.
    while (match < mNotes.size()) {
      Long iterDayId = mNotes.get(match).getCalendarDayId();
      if (dayId.equals(iterDayId)) {
        mainNote = match;
        break;
      }
      match++;
    }
    if (mainNote == position) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Note note = getItem(position);
    // With two view types declared, the list view recycles a row only into the same type, so an
    // inflated layout keeps matching its row.
    if (convertView == null) {
      if (getItemViewType(position) == 0) {
        convertView = mInflater.inflate(R.layout.notes_row_with_header, null);
      } else {
        convertView = mInflater.inflate(R.layout.notes_row, null);
      }
    }

    ImageView icon = (ImageView) convertView.findViewById(R.id.noteIcon);

    // A missing alarm, or one at or before the current local time, gets the plain note icon.
    if (note.getAlarm() != null && note.getAlarm().isAfter(LocalDateTime.now())) {
      icon.setImageResource(R.drawable.ic_note_alarm);
    } else {
      icon.setImageResource(R.drawable.ic_note);
    }

    TextView text = (TextView) convertView.findViewById(R.id.notes_content);
    text.setText(note.getContent());

    TextView noteDay = (TextView) convertView.findViewById(R.id.note_day);
    // Layouts without note_day skip the date lookup. For one that has it, every calendar day whose
    // id matches sets the text.
    if (noteDay != null) {
      for (CalendarDay cd : mCalendarDays) {
        if (cd.getId().equals(note.getCalendarDayId())) {
          noteDay.setText(cd.getDay().toString("EEEE, d.M.YYYY"));
        }
      }
    }

    return convertView;
  }
}
