package com.sysara.db.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.Note;
import com.sysara.db.tables.NoteTable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Provides methods to query the {@link NoteTable} in the database.
 */
public class NoteService {

    private static final String LOG_TAG = NoteService.class.getName();

    /**
     * Create a {@link CursorLoader} to query Note table joined with the calendar days for the
     * given month and year.
     *
     * @param context {@link Context}
     * @param month   {@link LocalDate}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForMonthAndYear(Context context, LocalDate month) {
        // Filters and sorts on day through the join URI, while the per-day query below matches
        // day_id on the plain table. Bounds are midnight of the month's first and last day in
        // epoch millis, inclusive, so a later time on the last day is excluded.
        return new CursorLoader(
                context,
                NoteTable.CONTENT_JOIN_CALENDAR_DAY_URI,
                null,
                "day BETWEEN ? AND ?",
                new String[]{
                        Long.toString(month.dayOfMonth().withMinimumValue().toDate().getTime()),
                        Long.toString(month.dayOfMonth().withMaximumValue().toDate().getTime())
                },
                "day ASC");
    }

    /**
     * Create a {@link CursorLoader} to query Note table for the given calendarDay.
     *
     * @param context     {@link Context}
     * @param calendarDay {@link CalendarDay}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGetForDay(Context context, CalendarDay calendarDay) {
        // calendarDay must have a non-null id.
        return new CursorLoader(
                context,
                NoteTable.CONTENT_URI,
                null,
                "day_id = ?",
                new String[]{calendarDay.getId().toString()},
                "_id ASC");
    }

    /**
     * Create a {@link CursorLoader} to query all Notes.
     *
     * @param context {@link Context}
     * @return a new {@link CursorLoader} instance
     */
    public static CursorLoader createCursorLoaderGet(Context context) {
        // Uses the join URI, so rows carry calendar day columns and can be ordered by day.
        return new CursorLoader(
                context,
                NoteTable.CONTENT_JOIN_CALENDAR_DAY_URI,
                null,
                null,
                null,
                "day ASC");
    }

    /**
     * Retrieve a {@link Note} instance from the database for the given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param id {@link Long}
     * @return {@link Note}
     */
    public static Note findById(ContentResolver contentResolver, Long id){
        Log.i(LOG_TAG, "Retrieving note by id: " + id);

        Note note;

        // id must not be null; id.toString() throws otherwise. Only the first row is read, and
        // null is returned when none matches.
        Cursor cursor = contentResolver.query(
                NoteTable.CONTENT_URI,
                null,
                "_id=?",
                new String[]{id.toString()},
                null);

        if(cursor.moveToFirst()){
            note = Note.fromSQLiteCursor(cursor);
            Log.d(LOG_TAG, "Note found: " + note.toString());
        }else{
            note = null;
            Log.d(LOG_TAG, "No note was found.");
        }

        cursor.close();
        return note;
    }

    /**
     * Retrieve all {@link Note} instances from the database that have an alarm set.
     *
     * @param contentResolver {@link ContentResolver}
     * @return {@link List} of {@link Note}s
     */
    public static List<Note> findByAlarmSet(ContentResolver contentResolver){
        Log.i(LOG_TAG, "Retrieving notes that have alarm set.");

        // Any non-null alarm value counts as set. The list is empty when no note has one, and its
        // order is the provider's.
        Cursor cursor = contentResolver.query(
                NoteTable.CONTENT_URI,
                null,
                "alarm IS NOT NULL",
                null,
                null);

        List<Note> noteList = new ArrayList<>();
        while(cursor.moveToNext()){
            noteList.add(Note.fromSQLiteCursor(cursor));
        }
        cursor.close();
        return noteList;
    }

    /**
     * Get all {@link Note}s sorted by day from newest to oldest.
     *
     * @param contentResolver {@link ContentResolver}
     * @return {@link List} of {@link Note}s
     */
    public static List<Note> getAll(ContentResolver contentResolver){
        Log.i(LOG_TAG, "Retrieving all notes sorted from newest to oldest.");

        // Ordered by day_id, the calendar day row id, not by the day value itself.
        Cursor cursor = contentResolver.query(
                NoteTable.CONTENT_URI,
                null,
                null,
                null,
                "day_id DESC");

        List<Note> noteList = new ArrayList<>();
        while(cursor.moveToNext()){
            noteList.add(Note.fromSQLiteCursor(cursor));
        }
        cursor.close();
        return noteList;
    }

    /**
     * Store the {@link Note} instance into the database.
     *
     * @param contentResolver {@link ContentResolver}
     * @param note {@link Note}
     * @return {@link Uri}
     */
    public static Uri insert(ContentResolver contentResolver, Note note){
        return contentResolver.insert(
                NoteTable.CONTENT_URI,
                note.toSQLiteContentValues()
        );
    }

    /**
     * Update the database record for the given note. The SQLite table row that gets updated is
     * based on the id of the given note.
     *
     * @param contentResolver {@link ContentResolver}
     * @param note {@link Note}
     * @return the number of updated rows
     */
    public static int update(ContentResolver contentResolver, Note note){
        // note.getId() must not be null. A return of 0 means no row had that id.
        return contentResolver.update(
                NoteTable.CONTENT_URI,
                note.toSQLiteContentValues(),
                "_id = ?",
                new String[]{note.getId().toString()});
    }

    /**
     * Delete the database row for the note with the given id.
     *
     * @param contentResolver {@link ContentResolver}
     * @param noteId {@link Long}
     */
    public static void delete(ContentResolver contentResolver, Long noteId){
        // Deletes through the item URI with the id appended as a path segment and no selection,
        // unlike update. noteId must not be null, since Long.toString unboxes it. The deleted row
        // count is discarded.
        contentResolver.delete(
                NoteTable.CONTENT_URI.buildUpon().appendPath(Long.toString(noteId)).build(),
                null, null);
    }
}
