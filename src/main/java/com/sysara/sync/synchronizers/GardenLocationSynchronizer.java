/*
 * Reconciles the garden location kept in local preferences with the user's garden record on the
 * server. sync downloads the record first; a failed download shows a toast and throws. Otherwise
 * the local and server values are compared, and local coordinates overwrite the server's whenever
 * both exist. The server's coordinates are copied locally only when no local location is set.
 */
package com.sysara.sync.synchronizers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.model.GardenJson;
import com.sysara.weather.GeoLocation;

public class GardenLocationSynchronizer {

    private static final String LOG_TAG = GardenLocationSynchronizer.class.getName();

    GardenClient restGardenClient;
    GardenJson gardenJson;
    private Context mContext;
    Preferences prefs;

    /**
     * Used only when a garden has to be created on the server because none was downloaded.
     */
    String gardenPlan = "";
    String gardenName = null;


    public GardenLocationSynchronizer(Context context) {
        mContext = context;
        prefs = new Preferences(mContext);
    }

    public void sync(Long userId, String username, String password) throws Exception {
        Log.i(LOG_TAG, "Syncing garden location.");

        restGardenClient = new GardenClient(mContext.getString(R.string.api_end_point), username, password);

        //get location from settings
        GeoLocation location = prefs.getLocationOfGarden();

        // Cases: with no local location, a server garden's coordinates are saved locally; a local
        // location equal to the server's does nothing; a differing server garden is updated; a
        // missing server garden is created from the local location; with neither, nothing changes.
        if (downloadFromServer()) {
            if (location == null) {
                if (gardenJson != null) {
                    Log.d(LOG_TAG, "" + gardenJson.getLatitude() + gardenJson.getLongitude());
                    location = new GeoLocation();
                    location.setLatitude(gardenJson.getLatitude());
                    location.setLongitude(gardenJson.getLongitude());
                    prefs.setLocationOfGarden(location);
                }
            } else {
                // Coordinates are compared exactly as doubles, so 46.05 against 46.0500001 counts
                // as different and triggers an upload.
                if (gardenJson != null) {
                    //is only location correct
                    if (gardenJson.getLatitude().doubleValue() == location.getLatitude().doubleValue()
                            && gardenJson.getLongitude().doubleValue() == location.getLongitude().doubleValue()) {
                        Log.d(LOG_TAG, "Garden doesn't need to be updated.");
                    } else {
                        //update garden
                        gardenJson.setLatitude(location.getLatitude());
                        gardenJson.setLongitude(location.getLongitude());
                        uploadToServer();
                    }
                } else {
                    gardenJson = new GardenJson(userId, location.getLatitude(), location.getLongitude(), gardenPlan, gardenName);
                    uploadToServer();
                }
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
            // The throw reaches SyncAdapter's generic catch, which skips every later synchronizer
            // in that pass.
            throw new Exception("Failed garden location sync.");
        }
    }

    private boolean downloadFromServer() {
        // Reset first so a failed request leaves null; a successful call that returns null still
        // reports true, meaning the user has no garden yet.
        gardenJson = null;

        try {
            gardenJson = restGardenClient.getForUser();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Garden info download failed.", e);
            return false;
        }

        return true;
    }

    private void uploadToServer() {
        // A null id leads to create, and a non-null returned id is stored on the record; otherwise
        // update sends the changed record.
        if (gardenJson.getId() == null) {
            try {
                //add new garden to server
                Long gardenId = restGardenClient.create(gardenJson);
                if (gardenId != null) {
                    gardenJson.setId(gardenId);
                }
            } catch (Exception e) {
                // Upload failures are only logged, so sync completes normally and the next pass
                // compares again and repeats the upload.
                Log.e(LOG_TAG, "Garden info uploading failed.", e);
            }
        } else {
            //update existing garden
            try {
                String res = restGardenClient.update(gardenJson);
                Log.d(LOG_TAG, res);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Garden info updating failed.", e);
            }
        }
    }
}
