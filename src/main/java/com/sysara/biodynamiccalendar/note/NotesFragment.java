/*
 * Shows every stored note in a list and opens a note's detail screen when it is tapped. Notes are
 * loaded through NoteService, their day ids are joined into a quoted id string for
 * CalendarDayService, and both lists go to NotesAdapter. onResume repeats this load, so the list
 * is rebuilt each time the fragment returns. A tap logs an analytics event and posts an activity
 * record through a tracking client built from stored account credentials, or from a partner user
 * id when there are none.
 */
package com.sysara.biodynamiccalendar.note;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;
import com.sysara.db.services.CalendarDayService;
import com.sysara.db.services.NoteService;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of notes for user.
 */
public class NotesFragment extends Fragment {

  private static final String LOG_TAG = NotesFragment.class.getName();

  /**
   * Assigned in onCreateView, which runs before onActivityCreated and onResume, both of which use
   * it.
   */
  private ListView mNotesList;
  private NotesAdapter mAdapter;
  private List<Note> mNotes;
  private List<CalendarDay> mCalendarDay;
  /**
   * Created in onActivityCreated; trackUserActivity needs it set before any tap arrives.
   */
  ActivityTrackingClient atc;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setHasOptionsMenu(true);

    mNotes = NoteService.getAll(this.getActivity().getContentResolver());
    mCalendarDay = findCalendarDays(mNotes);

    mAdapter = new NotesAdapter(this.getActivity(), mNotes, mCalendarDay);
    mNotesList.setAdapter(mAdapter);

    mNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mNotes, the same list the current adapter was built from, so the tapped
        // row and the note match.
        Note note = mNotes.get(position);
        // If no loaded calendar day has the note's day id, the tap does nothing.
        for (CalendarDay cd : mCalendarDay) {
          if (note.getCalendarDayId().equals(cd.getId())) {
            onNoteSelected(note, cd);
            break;
          }
        }
      }
    });

    String usernameWithPassword = getUserCredentials();
    // Credentials come as "user:password". A split with limit 2 keeps any further colons in the
    // password, so "user:pa:ss" gives "user" and "pa:ss".
    if (usernameWithPassword == null) {
      atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
    } else {
      atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), usernameWithPassword.split(":", 2)[0], usernameWithPassword.split(":", 2)[1]);
    }
  }

  @Override
  public void onResume() {
    // Reloads notes and days from the content resolver and installs a fresh adapter built on the
    // new lists.
    List<Note> notes = NoteService.getAll(this.getActivity().getContentResolver());
    mNotes = notes;
    mCalendarDay = findCalendarDays(mNotes);
    mAdapter = new NotesAdapter(this.getActivity(), mNotes, mCalendarDay);
    mNotesList.setAdapter(mAdapter);
    mAdapter.updateData(mNotes);
    mAdapter.notifyDataSetInvalidated();
    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_notes, container, false);
    Log.d(LOG_TAG, "Displaying notes list.");

    setHasOptionsMenu(true);

    mNotesList = (ListView) v.findViewById(R.id.notesList);
    return v;
  }

  /**
   * Start activity to display the note details.
   *
   * @param note Selected note.
   */
  private void onNoteSelected(Note note, CalendarDay calendarDay) {
    Bundle params = new Bundle();
    params.putString("event_category", "item");
    params.putString("event_action", "open");
    params.putString("event_label", "note");
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
    firebaseAnalytics.logEvent("note_list_event", params);

    // The note's global id, turned into a string, becomes the tag of the tracking record.
    trackUserActivity(ActivityRecord.ActivityObjects.NOTE, ActivityRecord.ActivityTypes.OPEN, note.getGlobalNoteId().toString());
    startActivity(NoteDetailsActivity.newInstance(getActivity(), calendarDay, note));
  }

  /**
   * Keeps a day id only when it is lower than every id seen before. For notes ordered by
   * descending day id, [9, 9, 7, 4] gives "9", "7", "4", each once. The ids are joined quoted, so
   * "9", "7" become "'9', '7'".
   */
  private List<CalendarDay> findCalendarDays(List<Note> notes) {
    List<String> dayIds = new ArrayList<>();
    long currentId = Long.MAX_VALUE;
    for (Note n : notes) {
      if (currentId > n.getCalendarDayId()) {
        currentId = n.getCalendarDayId();
        dayIds.add(String.valueOf(currentId));
      }
    }
    return CalendarDayService.findByIds(this.getActivity().getContentResolver(), getDayIdsJoined(dayIds));
  }

  /**
   * Wraps each id in single quotes and joins them with comma and space, keeping the input order.
   */
  private String getDayIdsJoined(List<String> dayIds) {
    return TextUtils.join(", ", Collections2.transform(dayIds, new Function<String, String>() {
      @Override
      public String apply(String s) {
        return "'" + s + "'";
      }
    }));
  }

  private void trackUserActivity(ActivityRecord.ActivityObjects ao, ActivityRecord.ActivityTypes at, String tag) {
    ActivityRecord ar = new ActivityRecord(ao, at, tag);
    atc.postActivity(ar);
  }

  /**
   * Returns "username:password" from the account manager, or null when no username is stored. Null
   * makes callers build the partner-id tracking client instead.
   */
  private String getUserCredentials() {
    AccountManager accountManager = AccountManager.get(getActivity());
    SysaraAccountManager manager = new SysaraAccountManager(getActivity(), accountManager);
    String userName = manager.getUsername();
    if (userName != null) {
      return userName + ":" + manager.getPassword();
    } else {
      return null;
    }
  }
}
