/*
 * Two-way note sync between the local notes content provider and the remote note service reached
 * through `NoteClient`. `sync` compares the server's global note ids with the local
 * `global_note_id` column and builds five work lists. Local-only ids are deleted when already
 * synchronized and uploaded when not. Remote-only ids are downloaded. For shared ids,
 * unsynchronized local notes push their content to the server and synchronized ones take the
 * server's content. All lists are computed before any write, so no step sees changes made by an
 * earlier one. Uploads and server updates set `is_synchronized` to 1 afterwards.
 */
package com.sysara.sync.synchronizers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.sysara.R;
import com.sysara.db.model.Note;
import com.sysara.db.services.NoteService;
import com.sysara.db.tables.NoteTable;
import com.sysara.rest.clients.NoteClient;
import com.sysara.rest.model.NoteJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTimeZone;

public class NoteSynchronizer {

    private static final String LOG_TAG = NoteSynchronizer.class.getCanonicalName();

    private Context mContext;
    /**
     * Resolver cached once and used for every query, insert, update and delete.
     */
    private ContentResolver mContentResolver;

    public NoteSynchronizer(Context context) {
        this.mContext = context;
        this.mContentResolver = context.getContentResolver();
    }

    /**
     * `userId` restricts which remote notes are stored or copied locally and is stamped on
     * uploaded notes; the username and password hash only authenticate the client.
     */
    public void sync(Long userId, String username, String passwordHash) {
        Log.i(LOG_TAG, "Syncing notes.");

        // do a summary call to check the status of the notes
        String endPoint = mContext.getString(R.string.api_end_point);
        NoteClient noteClient = new NoteClient(endPoint, username, passwordHash);
        List<String> remoteGlobalNoteIds = noteClient.getGlobalNoteIdsForUser();

        List<String> localGlobalNoteIds = new ArrayList<>();
        // Reads every local row's `global_note_id`, with no selection, to compare against the
        // server's list.
        Cursor cursor = mContext.getContentResolver().query(
                NoteTable.CONTENT_URI,
                new String[] { "global_note_id" },
                null,
                null,
                null);

        while (cursor.moveToNext()) {
            localGlobalNoteIds.add(cursor.getString(
                    cursor.getColumnIndex("global_note_id")));
        }

        cursor.close();

        // determine which notes need to be synced (from remote to local)
        Set<String> remoteGlobalNoteIdsSet = new HashSet<>(remoteGlobalNoteIds);
        Set<String> localGlobalNoteIdsSet = new HashSet<>(localGlobalNoteIds);

        List<String> remoteNotesToStoreLocally = getNotesToStoreLocally(remoteGlobalNoteIdsSet, localGlobalNoteIdsSet);
        List<Note> localNotesToRemove = getNotesToRemoveLocally(remoteGlobalNoteIdsSet, localGlobalNoteIdsSet);
        List<Note> localNotesToSendToRemote = getNotesToSendToServer(remoteGlobalNoteIdsSet, localGlobalNoteIdsSet);
        // Both update helpers fetch the same intersection from the server, so shared notes are
        // requested twice per sync.
        List<Note> localNotesToUpdate = getNotesToUpdateLocally(remoteGlobalNoteIdsSet, localGlobalNoteIdsSet, noteClient, userId);
        List<NoteJson> remoteNotesToUpdate = getNotesToUpdateOnServer(remoteGlobalNoteIdsSet, localGlobalNoteIdsSet, noteClient);

        // The write order matters mainly for flags: uploads and server updates mark rows
        // synchronized, and the local deletion list was chosen from rows already marked before
        // this sync.
        removeNotesLocally(localNotesToRemove);
        storeNotesLocally(noteClient, remoteNotesToStoreLocally, userId);
        sendNotesToServer(noteClient, localNotesToSendToRemote, userId);
        updateNotesOnServer(noteClient, remoteNotesToUpdate);
        updateNotesLocally(localNotesToUpdate);
    }

    private List<String> getNotesToStoreLocally(Set<String> remoteGlobalNoteIds, Set<String> localGlobalNoteIds) {
        // `Sets.difference` returns a live view, so it is copied to a list before the sets could
        // change.
        Sets.SetView<String> difference = Sets.difference(remoteGlobalNoteIds, localGlobalNoteIds);
        return new ArrayList<>(difference);
    }

    /**
     * For ids present on both sides, a local note with pending edits (not synchronized) whose
     * content or alarm differs has its content copied into the fetched server JSON, and that JSON
     * is sent back.
     */
    private List<NoteJson> getNotesToUpdateOnServer(
            Set<String> remoteGlobalNoteIds,
            Set<String> localGlobalNoteIds,
            NoteClient noteClient) {
        //TODO: only force a sync on server notes that are edited locally

        Sets.SetView<String> intersection = Sets.intersection(remoteGlobalNoteIds, localGlobalNoteIds);
        List<NoteJson> remoteList = noteClient.getNotesByIds(new ArrayList<String>(intersection));
        // Each id is quoted so it can be embedded in the SQL `IN` clause below.
        String joinedNoteGlobalIds = getGlobalNoteIdsJoined(intersection);

        List<NoteJson> notesToUpdate = new ArrayList<>();
        Cursor cursor = mContentResolver.query(
                NoteTable.CONTENT_URI,
                NoteTable.ALL_COLUMNS_PROJECTION,
                String.format("%s.%s IN (%s)",
                        "notes",
                        "global_note_id",
                        joinedNoteGlobalIds),
                null,
                null);

        while (cursor.moveToNext()) {
            Note note = Note.fromSQLiteCursor(cursor);
            // Synchronized local notes are skipped here and handled by `getNotesToUpdateLocally`
            // instead.
            if (!note.getIsSynchronized()) {
                for (NoteJson noteJson : remoteList) {
                    // The local id is converted with `toString` to compare with the remote string
                    // id.
                    if (note.getGlobalNoteId().toString().equals(noteJson.getGlobalNoteId())) {
                        // The alarm is converted to epoch milliseconds in the device's default
                        // zone, or null when unset, so it compares like the JSON value.
                        Long alarm = note.getAlarm() != null ? note.getAlarm().toDateTime(DateTimeZone.getDefault()).getMillis() : null;
                        // `Objects.equals` handles null on either side; an alarm of 1000 locally
                        // and null remotely counts as a difference even with equal content.
                        if (!note.getContent().equals(noteJson.getContent()) || !Objects.equals(alarm, noteJson.getAlarm())) {
                            noteJson.setContent(note.getContent());

                            // When the local alarm is null the remote alarm is left unchanged, so
                            // only content changes travel in that case.
                            if (note.getAlarm() != null) {
                                noteJson.setAlarm(
                                        note.getAlarm()
                                                .toDateTime(DateTimeZone.getDefault())
                                                .getMillis());
                            }

                            // The queued object is the fetched JSON itself, now carrying local
                            // values.
                            notesToUpdate.add(noteJson);
                        }
                    }
                }
            }
        }

        cursor.close();

        return notesToUpdate;
    }

    /**
     * Only synchronized local notes owned by `remoteUserId` are refreshed, and only content is
     * compared, not alarms.
     */
    private List<Note> getNotesToUpdateLocally(Set<String> remoteGlobalNoteIds, Set<String> localGlobalNoteIds, NoteClient noteClient, Long remoteUserId) {
        Sets.SetView<String> intersection = Sets.intersection(remoteGlobalNoteIds, localGlobalNoteIds);
        List<NoteJson> remoteList = noteClient.getNotesByIds(new ArrayList<String>(intersection));
        String joinedNoteGlobalIds = getGlobalNoteIdsJoined(intersection);

        List<Note> notesToUpdate = new ArrayList<>();
        Cursor cursor = mContentResolver.query(
                NoteTable.CONTENT_URI,
                NoteTable.ALL_COLUMNS_PROJECTION,
                String.format("%s.%s IN (%s)",
                        "notes",
                        "global_note_id",
                        joinedNoteGlobalIds),
                null,
                null);

        while (cursor.moveToNext()) {
            Note note = Note.fromSQLiteCursor(cursor);
            if (note.getIsSynchronized()) {
                for (NoteJson noteJson : remoteList) {
                    if (note.getGlobalNoteId().toString().equals(noteJson.getGlobalNoteId()) && noteJson.getUserId().equals(remoteUserId)) {
                        if (!note.getContent().equals(noteJson.getContent())) {
                            Log.d(LOG_TAG, "Updating local content: "
                                    + note.getContent() + " with remote content: " + noteJson.getContent());
                            // The note read from the cursor is modified in memory and written
                            // later by `updateNotesLocally`.
                            note.setContent(noteJson.getContent());
                            notesToUpdate.add(note);
                        }
                    }
                }
            }
        }

        cursor.close();

        return notesToUpdate;
    }

    /**
     * Ids present locally but gone from the server; only rows already marked synchronized are
     * returned for deletion, so unsent local notes survive.
     */
    private List<Note> getNotesToRemoveLocally(Set<String> remoteGlobalNoteIds, Set<String> localGlobalNoteIds) {
        Sets.SetView<String> difference = Sets.difference(localGlobalNoteIds, remoteGlobalNoteIds);
        String joinedNoteGlobalIds = getGlobalNoteIdsJoined(difference);
        Cursor cursor = mContentResolver.query(
                NoteTable.CONTENT_URI,
                NoteTable.ALL_COLUMNS_PROJECTION,
                String.format("%s.%s IN (%s)",
                        "notes",
                        "global_note_id",
                        joinedNoteGlobalIds),
                null,
                null);

        List<Note> notes = new ArrayList<>();
        while (cursor.moveToNext()) {
            Note note = Note.fromSQLiteCursor(cursor);
            if (note.getIsSynchronized()) {
                notes.add(note);
            }
        }

        cursor.close();

        return notes;
    }

    /**
     * Quotes each id and doubles embedded quotes; {a, o'x} becomes "'a', 'o''x'" in set iteration
     * order.
     */
    private String getGlobalNoteIdsJoined(Set<String> globalNoteIdsSet) {
        return TextUtils.join(", ", Collections2.transform(globalNoteIdsSet, new Function<String, String>() {
            @Override
            public String apply(String input) {
                // quote as an SQL string literal, escaping embedded quotes
                return "'" + String.valueOf(input).replace("'", "''") + "'";
            }
        }));
    }

    /**
     * Same difference as removal but the opposite flag: unsynchronized local-only notes are the
     * ones to upload.
     */
    private List<Note> getNotesToSendToServer(Set<String> remoteGlobalNoteIds, Set<String> localGlobalNoteIds) {
        Sets.SetView<String> difference = Sets.difference(localGlobalNoteIds, remoteGlobalNoteIds);
        String joinedNoteGlobalIds = getGlobalNoteIdsJoined(difference);

        Cursor cursor = mContentResolver.query(
                NoteTable.CONTENT_URI,
                NoteTable.ALL_COLUMNS_PROJECTION,
                String.format("%s.%s IN (%s)",
                        "notes",
                        "global_note_id",
                        joinedNoteGlobalIds),
                null,
                null);

        List<Note> collection = new ArrayList<>();
        while (cursor.moveToNext()) {
            Note note = Note.fromSQLiteCursor(cursor);
            if (!note.getIsSynchronized()) {
                collection.add(note);
            }
        }

        cursor.close();

        return new ArrayList<>(collection);
    }

    /**
     * Retrieve all notes in remoteGlobalNoteIds from remote database (1 call) and
     * add them to the local database.
     * @param remoteGlobalNoteIds Note IDs to retrieve and add to the local database.
     *                            If empty no call is made to the remote database.
     * @param remoteUserId User ID used to filter the remoteGlobalNoteIds.
     *                     After fetching notes only notes which match this userId will be added
     *                     to the local database.
     */
    private void storeNotesLocally(NoteClient noteClient, List<String> remoteGlobalNoteIds, Long remoteUserId) {
        if (remoteGlobalNoteIds.size() > 0) {
            Log.d(LOG_TAG, "Number of notes to add to local database: " + remoteGlobalNoteIds.size());
            List<NoteJson> noteJsonList = noteClient.getNotesByIds(remoteGlobalNoteIds);
            // Iterating backwards keeps indices of unvisited entries stable while other users'
            // notes are removed.
            for (int i = noteJsonList.size() - 1; i >= 0; i--) {
                if (!noteJsonList.get(i).getUserId().equals(remoteUserId)) {
                    noteJsonList.remove(i);
                }
            }

            int len = noteJsonList.size();
            ContentValues[] contentValues = new ContentValues[len];
            for (int i = 0; i < len; i++) {
                contentValues[i] = Note.fromJson(noteJsonList.get(i)).toSQLiteContentValues();
            }

            // After filtering every fetched note may be gone, in which case no insert is made.
            if (len > 0) {
                mContentResolver.bulkInsert(NoteTable.CONTENT_URI, contentValues);
            } else {
                Log.d(LOG_TAG, "No notes need to be stored locally.");
            }
        } else {
            Log.d(LOG_TAG, "No notes need to be stored locally.");
        }
    }

    /**
     * Deletes by local `_id`, not by `global_note_id`.
     */
    private void removeNotesLocally(List<Note> notes) {
        if (notes.size() > 0) {
            Log.i(LOG_TAG, "Removing nodes from local database.");
            String noteIdList = getNoteIdsJoined(notes);

            mContentResolver.delete(
                    NoteTable.CONTENT_URI,
                    String.format("%s IN (%s)", "_id", noteIdList),
                    null);
        } else {
            Log.d(LOG_TAG, "No notes need to be removed locally.");
        }
    }

    /**
     * Ids are joined unquoted, e.g. "3, 7", for `_id IN (...)` clauses.
     */
    private String getNoteIdsJoined(List<Note> notes) {
        return TextUtils.join(", ", Collections2.transform(notes, new Function<Note, String>() {
            @Override
            public String apply(Note input) {
                return input.getId().toString();
            }
        }));
    }

    private void sendNotesToServer(NoteClient noteClient, List<Note> localNotes, Long userId) {
        if (localNotes.size() > 0) {
            Log.d(LOG_TAG, "Number of notes to add to server: " + localNotes.size());
            List<NoteJson> noteJsonList = new ArrayList<>();
            for (Note note : localNotes) {
                NoteJson noteJson = note.toJson(userId);

                if (note.getAlarm() != null) {
                    noteJson.setAlarm(note.getAlarm().toDateTime(DateTimeZone.getDefault()).getMillis());
                }

                noteJsonList.add(noteJson);
            }
            // All notes go to the server in one `create` call; the local flags are only set after
            // it returns.
            noteClient.create(noteJsonList);

            String noteIdList = getNoteIdsJoined(localNotes);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_synchronized", 1);
            // Marks every uploaded row synchronized so the next sync does not resend it.
            mContentResolver.update(
                    NoteTable.CONTENT_URI,
                    contentValues,
                    String.format("%s IN (%s)", "_id", noteIdList),
                    null);
        } else {
            Log.d(LOG_TAG, "No notes need to be sent to the server.");
        }
    }

    private void updateNotesOnServer(NoteClient noteClient, List<NoteJson> remoteNotes) {
        if (remoteNotes.size() > 0) {
            Log.d(LOG_TAG, "Number of notes to update on server: " + remoteNotes.size());
            // After the batch update, each row is marked synchronized by global id, passed as a
            // bound argument rather than embedded in SQL.
            noteClient.update(remoteNotes);
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_synchronized", 1);
            for (NoteJson noteJson : remoteNotes) {
                mContentResolver.update(NoteTable.CONTENT_URI, contentValues, "global_note_id = ?", new String[]{noteJson.getGlobalNoteId()});
            }
        } else {
            Log.d(LOG_TAG, "No notes need to be updated on server.");
        }
    }

    private void updateNotesLocally(List<Note> notes) {
        if (notes.size() > 0) {
            Log.d(LOG_TAG, "Number of notes to update in local database: " + notes.size());
            for (Note note : notes) {
                // Each note is written separately through `NoteService`.
                NoteService.update(mContentResolver, note);
            }
        } else {
            Log.d(LOG_TAG, "No notes need to be updated locally.");
        }
    }

}
