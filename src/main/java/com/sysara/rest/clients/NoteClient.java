/*
 * Authenticated Retrofit client for notes: it can list the user's note ids or full notes, fetch
 * notes for chosen ids, and create, update or delete notes in batches. Every call blocks the
 * calling thread, and each list is sent as a single JSON array body.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.NoteJson;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public class NoteClient extends RestClient {

    private static final String LOG_TAG = NoteClient.class.getName();

    private RemoteNoteService mNoteService;

    public NoteClient(String endpoint, String email, String password) {
        super(endpoint, email, password);

        Log.i(LOG_TAG, "Creating client for accesing Note REST service.");
        mNoteService = mRestAdapter.create(RemoteNoteService.class);
    }

    public List<String> getGlobalNoteIdsForUser() {
        Log.i(LOG_TAG, "Retrieving global note ids.");
        return mNoteService.getGlobalNoteIdsForUser();
    }

    public List<NoteJson> getNotesForUser() {
        Log.i(LOG_TAG, "Retrieving notes.");
        return mNoteService.getNotesForUser();
    }

    /**
     * Takes ids in the same String form that getGlobalNoteIdsForUser returns, and posts them as
     * the body rather than in the URL.
     */
    public List<NoteJson> getNotesByIds(List<String> globalNoteIds) {
        Log.i(LOG_TAG, "Retrieving notes by ids: " + globalNoteIds);
        return mNoteService.getNotesByIds(globalNoteIds);
    }

    /**
     * Returns the Long values the server replies with for the posted notes.
     */
    public List<Long> create(List<NoteJson> notes) {
        Log.i(LOG_TAG, "Creating notes: " + notes);
        return mNoteService.insert(notes);
    }

    /**
     * Returns the server's single Boolean reply for the whole batch.
     */
    public Boolean update(List<NoteJson> notes) {
        Log.i(LOG_TAG, "updating notes: " + notes);
        return mNoteService.update(notes);
    }

    /**
     * Ids here are Long values, posted as a JSON array such as [3,7].
     */
    public Boolean delete(List<Long> globalNoteIds) {
        Log.i(LOG_TAG, "Deleting notes: " + globalNoteIds);
        return mNoteService.delete(globalNoteIds);
    }

    interface RemoteNoteService {

        @GET("/note/get-for-user/ids")
        List<String> getGlobalNoteIdsForUser();

        @GET("/note/get-for-user")
        List<NoteJson> getNotesForUser();

        @POST("/note/get-by-ids")
        List<NoteJson> getNotesByIds(@Body List<String> globalNoteIds);

        @POST("/note/create")
        List<Long> insert(@Body List<NoteJson> notes);

        @POST("/note/update")
        Boolean update(@Body List<NoteJson> notes);

        @POST("/note/delete")
        Boolean delete(@Body List<Long> globalNoteIds);
    }

}
