/*
 * Defines the notes table with its URIs, MIME types, full projection and column names, and creates
 * it empty, with no seed data. onUpgradeTable keeps existing data: getOldNotes reads every row
 * into Note objects, the table is dropped and created again with the current schema, and those
 * notes are inserted back. getOldNotes checks which columns the old table has and fills defaults
 * for the ones it lacks, so it can read rows from older layouts.
 */
package com.sysara.db.tables;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.sysara.db.DbSchema;
import com.sysara.db.DbTable;
import com.sysara.db.model.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NoteTable extends DbTable {
    public static final int PATH_TOKEN = 310;
    public static final int PATH_FOR_ID_TOKEN = 320;
    public static final int PATH_JOIN_CALENDAR_DAY_TOKEN = 330;
    public static final String TABLE_NAME = "notes";
    public static final String PATH = "notes";
    private static final String LOG_TAG = NoteTable.class.getName();

    /**
     * Lists all six columns, each built by DbTable.getFullName from the table name and a column
     * name.
     */
    public static final String[] ALL_COLUMNS_PROJECTION = new String[] {
            DbTable.getFullName(TABLE_NAME, Cols._ID),
            DbTable.getFullName(TABLE_NAME, Cols.GLOBAL_NOTE_ID),
            DbTable.getFullName(TABLE_NAME, Cols.DAY_ID),
            DbTable.getFullName(TABLE_NAME, Cols.CONTENT),
            DbTable.getFullName(TABLE_NAME, Cols.IS_SYNCHRONIZED),
            DbTable.getFullName(TABLE_NAME, Cols.ALARM),
    };

    public static final String PATH_FOR_ID = PATH + "/*";
    public static final String PATH_JOIN_CALENDAR_DAY = "notes-calendar-day";
    public static final Uri CONTENT_URI = DbSchema.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();
    public static final Uri CONTENT_JOIN_CALENDAR_DAY_URI = DbSchema.BASE_CONTENT_URI.buildUpon()
            .appendPath(PATH_JOIN_CALENDAR_DAY).build();
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/notes";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/note";
    public static final String CONTENT_TOPIC = "topic/com.sysara" + "." + TABLE_NAME;

    public NoteTable()
    {

    }

    @Override
    public void registerWithUriMatcher(UriMatcher matcher) {
        matcher.addURI("com.sysara", PATH, PATH_TOKEN);
        matcher.addURI("com.sysara", PATH_FOR_ID, PATH_FOR_ID_TOKEN);
        matcher.addURI("com.sysara", PATH_JOIN_CALENDAR_DAY, PATH_JOIN_CALENDAR_DAY_TOKEN);
    }

    @Override
    public void createTable(Context applicationContext, SQLiteDatabase db) {
        Log.i(LOG_TAG, "Creating database table: " + TABLE_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append("(");
        sb.append(Cols._ID + " " + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        // The global note id must be present and distinct across rows, so every reinserted note
        // needs its own value.
        sb.append(Cols.GLOBAL_NOTE_ID + " STRING NOT NULL UNIQUE, ");
        // The day, content, sync flag and alarm columns have no NOT NULL constraint.
        sb.append(Cols.DAY_ID + " " + "INTEGER" + ", ");
        sb.append(Cols.CONTENT + " " + "TEXT" + ", ");
        sb.append(Cols.IS_SYNCHRONIZED + " " + "INTEGER" + ", ");
        // The alarm is stored as an integer and is turned back into a date-time with
        // Note.long2LocalDateTime when read.
        sb.append(Cols.ALARM + " " + "INTEGER" + " ");
        sb.append(");");
        // Unlike the other tables, creation stops here with no population step.
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgradeTable(Context applicationContext, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Upgrading database table: " + TABLE_NAME);

        // The rows must be read before the drop, since the data is gone once the table is removed.
        List<Note> oldNotes = getOldNotes(db);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        createTable(applicationContext, db);
        // The saved notes are inserted in the order they were read, after the new empty table
        // exists.
        for(Note oldNote : oldNotes)
        {
            db.insert(TABLE_NAME, null, oldNote.toSQLiteContentValues());
        }
    }

    private List<Note> getOldNotes(SQLiteDatabase sqLiteDatabase)
    {
        List<Note> notes = new ArrayList<>();

        // Passing null for the columns and selection returns every column and row, so the checks
        // below can see the old layout.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        try
        {
        while(cursor.moveToNext())
        {
            Note note = new Note();

            // getColumnIndex returns -1 for a missing column; the key may be named "_id" or "id",
            // and with neither the note gets no id and only an error is logged.
            if(cursor.getColumnIndex("_id") != -1)
            {
                note.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            }
            else if(cursor.getColumnIndex("id") != -1)
            {
                note.setId(cursor.getLong(cursor.getColumnIndex("id")));
            }
            else
            {
                Log.e(LOG_TAG, "Undefined id column for the note.");
            }

            if(cursor.getColumnIndex("global_note_id") != -1)
            {
                // A stored id is parsed back into a UUID; a table without the column gets a fresh
                // random UUID for each note, which keeps the UNIQUE constraint satisfied.
                note.setGlobalNoteId(UUID.fromString(cursor.getString(cursor.getColumnIndex("global_note_id"))));
            }
            else
            {
                note.setGlobalNoteId(UUID.randomUUID());
            }

            // day_id and content are read without a column check, so every old layout must have
            // them.
            note.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
            note.setContent(cursor.getString(cursor.getColumnIndex("content")));

            if(cursor.getColumnIndex("is_synchronized") != -1)
            {
                // The stored integer is turned into a boolean by Note.int2boolean; a missing
                // column defaults to false below.
                note.setIsSynchronized(Note.int2boolean(cursor.getInt(cursor.getColumnIndex("is_synchronized"))));
            }
            else
            {
                note.setIsSynchronized(false);
            }

            if(cursor.getColumnIndex("alarm") != -1)
            {
                // When the alarm column is missing, no alarm is set on the note.
                note.setAlarm(Note.long2LocalDateTime(cursor.getLong(cursor.getColumnIndex("alarm"))));
            }

            notes.add(note);
        }
        }
        finally
        {
            // The cursor is closed in finally, even when reading a row throws.
            cursor.close();
        }

        return notes;
    }

    @Override
    public String getName() {
        return TABLE_NAME;
    }

    public static class Cols implements BaseColumns {
        public static final String GLOBAL_NOTE_ID = "global_note_id";
        public static final String DAY_ID = "day_id";
        public static final String CONTENT = "content";
        public static final String IS_SYNCHRONIZED = "is_synchronized";
        public static final String ALARM = "alarm";
    }
}
