/*
 * Downloads the user's garden record and turns its stored garden plan text into a list of yearly
 * plans, then schedules an alarm from the plans around the current year. sync hands the work to an
 * AsyncTask started on the main thread: the download runs in the background, and onPostExecute
 * parses the plan, picks the current year's index and sets the alarm. The garden record, the plan
 * list and the chosen index are instance fields shared by these steps; mGardenPlan is set only by
 * a successful parse. A nested receiver and a nested service each build and post a notification in
 * their callbacks.
 */
package com.sysara.sync.synchronizers;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysara.MainActivity;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.model.Bed;
import com.sysara.rest.model.GardenJson;
import com.sysara.rest.model.GardenPlanJson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GardenPlanSynchronizer {

    private static final String LOG_TAG = GardenPlanSynchronizer.class.getName();

    /**
     * Result codes of parseGPJSON; only GARDEN_PLAN_OK leads to plan selection and alarms.
     */
    private static final int CORRUPTED_GARDEN_PLAN = -2;
    private static final int NO_GARDEN_PLAN = -1;
    private static final int OLD_GARDEN_PLAN = 0;
    private static final int GARDEN_PLAN_OK = 1;
    private String mUsername;
    private String mPassword;
    private Context mContext;
    /**
     * Index into mGardenPlan of the current year's plan; it starts at 0 and keeps its value when
     * no plan matches.
     */
    private int currPlanIndex;
    private GardenJson mGarden;
    private List<GardenPlanJson> mGardenPlan;
    private Bed mSelectedBed;
    private DateTime currDate;

    private static ArrayList<PendingIntent> mIntents;

    public GardenPlanSynchronizer(Context context) {
        mContext = context;
        // Today at midnight UTC; only its year is read, to pick the current plan.
        currDate = new DateTime(DateTimeZone.UTC).withTime(0, 0, 0, 0);
        // Credentials come from SysaraAccountManager, not from the Account passed to the sync
        // adapter.
        initUserCredentials();
    }

    public void sync() {
        // The AsyncTask is started from the main looper, so onPostExecute, which shows toasts,
        // also runs there; sync itself returns before the download finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new GardenInfoDownloadTask().execute(mUsername, mPassword);
            }
        });
    }

    private int parseGPJSON() {
        // Example: stored text such as [{|a|:1}] has each '|' turned into a double quote, giving
        // [{"a":1}], which Jackson reads as a list. Null or empty text gives NO_GARDEN_PLAN, text
        // not starting with '[' gives OLD_GARDEN_PLAN, and a parse error gives
        // CORRUPTED_GARDEN_PLAN.
        if (mGarden.getGardenPlan() != null && mGarden.getGardenPlan().length() >= 1) {
            // garden plan is json string of garden plan class
            if (mGarden.getGardenPlan().charAt(0) != '[') {
                Toast.makeText(mContext, "Ni veljavnega plana", Toast.LENGTH_LONG).show();
                return OLD_GARDEN_PLAN;
            }
            // The replaced text is written back into mGarden, so the record holds the quoted form
            // after this call.
            mGarden.setGardenPlan(mGarden.getGardenPlan().replace('|', '"'));
            ObjectMapper mapper = new ObjectMapper();
            try {
                mGardenPlan = mapper.readValue(mGarden.getGardenPlan(), new TypeReference<List<GardenPlanJson>>() {
                });
                return GARDEN_PLAN_OK;
            } catch (IOException e) {
                e.printStackTrace();
                return CORRUPTED_GARDEN_PLAN;
            }
        } else {
            return NO_GARDEN_PLAN;
        }
    }

    private void selectGardenPlan() {
        // The first plan whose year equals currDate's year wins; later plans with the same year
        // are not considered.
        for (GardenPlanJson gpj : mGardenPlan) {
            // detect current plan based on date
            if (currDate.getYear() == gpj.getYear()) {
                // set as current plan index
                if (currPlanIndex != mGardenPlan.indexOf(gpj)) {
                    currPlanIndex = mGardenPlan.indexOf(gpj);
                }
                break;
            }
        }
    }

    private void initUserCredentials() {
        AccountManager acm = AccountManager.get(mContext);
        SysaraAccountManager tam = new SysaraAccountManager(mContext, acm);
        mUsername = tam.getUsername();
        mPassword = tam.getPassword();
    }

    private void setNotifications() {
        // plans from the one before the current up to the one after it
        for (int i = currPlanIndex - 1; i < currPlanIndex + 2 && i < mGardenPlan.size(); i++) {
            if (i < 0) {
                continue;
            }
            for (int j = 0; j < mGardenPlan.get(i).getBeds().size(); j++) {
                Bed bed = mGardenPlan.get(i).getBeds().get(j);
                startMessageIntent("", "", true);
            }
        }
    }

    private void startMessageIntent(String title, String message, boolean surviveReboot){

        Intent intent = new Intent("ALARM");

        // Each call builds the same broadcast with request code 0, so the system returns one
        // matching PendingIntent and each set replaces the previous alarm; several beds still
        // leave a single pending alarm.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((System.currentTimeMillis()));
        // Fires 3 seconds after the call, measured on the wall-clock time that RTC_WAKEUP uses.
        cal.add(Calendar.SECOND, 3);

        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);


        // Wakes the device once, 3 s from now. Since API 19 set is inexact.
        mgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    public static class BroadcastManager extends BroadcastReceiver {

        public void onReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast builds a share action and a notification that opens MainActivity; any
            // exception is only logged, so a failed build posts nothing.
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.alarm_notification));

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis((System.currentTimeMillis()));
                cal.clear();
                cal.set(2015,5,27,13,0);

                int id = 1;
                // FLAG_UPDATE_CURRENT replaces the extras of an existing share intent with the
                // same request code instead of keeping the old ones.
                PendingIntent shareIntent = PendingIntent.getActivity(context, 0, sendIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The displayed time is set 100 seconds ahead of now, and priority 2 is the
                // maximum notification priority.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.logo_white_no_title)
                        .setWhen(System.currentTimeMillis() + (1000 * 100))
                        .setContentTitle(context.getString(R.string.news_alarm_notification))
                        .setContentText(String.valueOf(id))
                        .setSound(Uri.parse("android.resource://" + context.getPackageName()
                                + "/" + R.raw.hangouts_message))
                        .setVibrate(new long[]{200, 1500})
                        .addAction(R.drawable.ic_share, "Deli", shareIntent)
                        .setPriority(2);
                mBuilder.setContentIntent(PendingIntent.getActivity(context, 1, new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                NotificationManager mNotificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                int i = 0;
                // Notification id 0 is fixed, so each new alarm replaces the previous notification
                // rather than adding one.
                mNotificationManager.notify(i, mBuilder.build());
            } catch (Exception e){
                Log.i("date", "error == " + e.getMessage());
            }
        }
    }
    /**
     * Background thread to perform all communication with the server.
     *
     */
    private class GardenInfoDownloadTask extends AsyncTask<String, Void, GardenJson> {
        private String mEmail;
        private String mPassword;

        /**
         * Gets new garden information from the server
         * using provided user credentials.
         * Called before the UI is notified about new garden data.
         *
         * @param params user credentials
         * @return garden information
         */
        @Override
        protected GardenJson doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving the data about the garden from the server.");

            // params must hold the username and then the password, in the order sync passes them.
            this.mEmail = params[0];
            this.mPassword = params[1];

            GardenJson gardenJson = null;

            // A failed name lookup throws UnknownHostException, so an unresolvable host ends in
            // the catch below.
            try {
                // if the server host resolves, retrieve data
                if (!InetAddress.getByName("api.garden-service.example").equals("")) {
                    GardenClient restGardenClient = new GardenClient(mContext.getString(R.string.api_end_point), this.mEmail, this.mPassword);
                    gardenJson = restGardenClient.getForUser();
                } else {
                    gardenJson = new GardenJson((long) -1, -1.0, -1.0, "", "");
                }
            } catch (Exception e) {
                // there was a failure, set fail error
                Log.e(LOG_TAG, "Garden info data retrieval failed.", e);
                // A GardenJson with user id -1 marks failure; onPostExecute checks for it instead
                // of for null.
                gardenJson = new GardenJson((long) -1, -1.0, -1.0, "", "");
            }

            return gardenJson;
        }

        /**
         * Called after new garden information has been downloaded from the server.
         *
         * @param gardenJson garden data
         */
        @Override
        protected void onPostExecute(GardenJson gardenJson) {
            // check failed
            if (gardenJson != null) {
                // Runs on the main thread; the -1 user id from doInBackground's failure paths
                // leads to the error toast.
                if (gardenJson.getUserId() != -1) {
                    // Stored before parsing because parseGPJSON reads the plan text from mGarden.
                    mGarden = gardenJson;

                    // decode garden plan if any
                    if (parseGPJSON() == GARDEN_PLAN_OK) {
                        for (GardenPlanJson aMGardenPlan : mGardenPlan) {
                            Log.d(LOG_TAG, aMGardenPlan.toString());
                        }

                        //refresh current plan
                        selectGardenPlan();

                        //set notifications
                        setNotifications();
                    }

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.sync_data_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class Receiver extends Service {


        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so clients cannot bind to this service.
            return null;
        }

        @Override
        public void onCreate() {
            // Posts a fixed notification with id 668 as soon as the service is created; its
            // content intent wraps an empty Intent.
            CharSequence contentTitle = "Take Questionnaire";
            CharSequence contentText = "Take questionnaire for Duke Mood Study.";


            int NOTIFICATION_ID = 668;

            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, new Intent(), PendingIntent.FLAG_IMMUTABLE);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo_white_no_title)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setVibrate(new long[]{0, 300, 0})
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager)
                    this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            notificationManager.notify(NOTIFICATION_ID, builder.build());

        }
    }

}
