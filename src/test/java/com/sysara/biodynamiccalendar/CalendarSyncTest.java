/*
 * Exercises the app's sync adapter end to end under Robolectric. Each test registers and signs in
 * a user against StubServer, prepares local notes, garden data or preferences, then drives
 * SyncService as the sync framework would and checks the server, the content provider, alarms,
 * toasts and notifications. setUp must start the server and create the providers before any test
 * queries the resolver. runSync registers a receiver for the finish broadcast, binds the service's
 * ISyncAdapter, starts the sync and runs the main looper until that broadcast arrives, so every
 * assertion after it sees a finished sync.
 */
package com.sysara.biodynamiccalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.db.model.Note;
import com.sysara.db.model.WeatherForecast;
import com.sysara.db.services.NoteService;
import com.sysara.db.services.WeatherForecastService;
import com.sysara.db.tables.CalendarDayTable;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.clients.NoteClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.GardenJson;
import com.sysara.rest.model.NoteJson;
import com.sysara.rest.model.UserJson;
import com.sysara.stubserver.StubServer;
import com.sysara.sync.SyncService;
import com.sysara.tools.AppHost;
import com.sysara.utils.LocaleHelper;
import com.sysara.weather.GeoLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The sync adapter against the stand-in server, started from the calendar's menu. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    private static final String API = "http://127.0.0.1:8089/api";
    private static final String EMAIL = "gardener@example.org";
    private static final String PASSWORD = "Seeds2024";

    private Context ctx;
    /**
     * Set by signIn from the server's registration reply and placed in NoteJson and GardenJson, so
     * records created directly on the server belong to the signed-in user; null until signIn runs.
     */
    private Long userId;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // The server has to be listening before any test body runs, because signIn makes client
        // calls at once.
        StubServer.start();
        AppHost.createProviders();
        ctx = RuntimeEnvironment.getApplication();
        resolver = ctx.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    @Test
    public void syncSendsLocalNoteAndGardenAndBringsServerNoteAndWeather() throws Exception {
        signIn(PASSWORD);
        setGardenLocation();
        // Notes and forecasts are keyed by the calendar row id of today, not by the date itself.
        Long today = todayId();
        Note local = new Note(today, "Sow peas", null);
        NoteService.insert(resolver, local);
        NoteClient server = new NoteClient(API, EMAIL, PASSWORD);
        String remoteId = UUID.randomUUID().toString();
        // A fresh random global id keeps the server note distinct from the local one, so the sync
        // has one note to push and one to pull.
        server.create(Collections.singletonList(new NoteJson(userId, remoteId, today, "Water the beans", null)));
        Preferences<?> prefs = new Preferences<>(ctx);
        // With a partner id set the sync fetches promotions; the wait below uses their arrival as
        // the sign that the sync's later work has run.
        prefs.setT4SPartnerId(1L);

        Intent finished = runSync(null);
        AppHost.runMainUntil(() -> !prefs.getT4SLocalPartnerAllPromotivities().isEmpty()); // the local partner's promotions are kept

        assertFalse(finished.hasExtra("ERROR"));
        // The local note's global id showing up on the server proves the upload.
        assertTrue(server.getGlobalNoteIdsForUser().contains(local.getGlobalNoteId().toString()));
        List<String> contents = new ArrayList<>();
        for (Note n : NoteService.getAll(resolver)) {
            contents.add(n.getContent());
            // Every note, uploaded or downloaded, must end up marked synchronized; the message
            // names the note that failed.
            assertTrue(n.getContent(), n.getIsSynchronized());
        }
        assertTrue(contents.containsAll(Arrays.asList("Sow peas", "Water the beans")));
        GardenJson garden = new GardenClient(API, EMAIL, PASSWORD).getForUser();
        // The coordinates from setGardenLocation must reach the server garden unchanged.
        assertEquals(46.05, garden.getLatitude(), 1e-9);
        assertEquals(14.51, garden.getLongitude(), 1e-9);
        WeatherForecast forecast = WeatherForecastService.findByCalendarId(resolver, today);
        assertNotNull(forecast);
        // 60 separates the scales: a Celsius maximum stays below it, while a Kelvin value is about
        // 273 or more.
        assertTrue("Celsius, not Kelvin: " + forecast.getMaxTemp(), forecast.getMaxTemp() < 60);
        // The stored weather value must have exactly three dash-separated parts.
        assertEquals(3, forecast.getWeather().split("-").length);
    }

    @Test
    public void syncWithAnEmptyGardenPlanOnTheServerStillFinishes() throws Exception {
        signIn(PASSWORD);
        // The server garden has an empty plan; the assertion below shows its coordinates were
        // still copied into the preferences.
        new GardenClient(API, EMAIL, PASSWORD).create(new GardenJson(userId, 46.05, 14.51, "[]", "Home"));
        Preferences<?> prefs = new Preferences<>(ctx);
        prefs.setT4SPartnerId(1L);

        Intent finished = runSync(null);
        // the promotions' task runs after the garden plan's on the same serial executor, so the plan was handled
        AppHost.runMainUntil(() -> !prefs.getT4SLocalPartnerAllPromotivities().isEmpty());

        assertFalse(finished.hasExtra("ERROR"));
        assertEquals(46.05, prefs.getLocationOfGarden().getLatitude(), 1e-9);
    }

    @Test
    public void syncWithAGardenPlanLeavesNoAlarmRepeatingEveryMinute() throws Exception {
        signIn(PASSWORD);
        // The plan's year comes from today's date, and the plan holds a single bed entry, which
        // the assertions below expect to yield exactly one alarm.
        String plan = "[{|year|:" + new LocalDate().getYear() + ",|size|:{|width|:4,|height|:3},|people|:2,|beds|:[{|vegetableId|:3,|phTitle|:|Peas|}]}]";
        new GardenClient(API, EMAIL, PASSWORD).create(new GardenJson(userId, 46.05, 14.51, plan, "Home"));
        Preferences<?> prefs = new Preferences<>(ctx);
        prefs.setT4SPartnerId(1L);

        runSync(null);
        // the promotions' task runs after the garden plan's on the same serial executor, so the plan was handled
        AppHost.runMainUntil(() -> !prefs.getT4SLocalPartnerAllPromotivities().isEmpty());

        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size()); // the bed's
        // An interval of 0 marks a one-shot alarm; since only one alarm is scheduled, the next one
        // is the bed's.
        assertEquals(0, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void noteEditedHereGoesUpAndALaterEditOnAnotherDeviceComesDown() throws Exception {
        signIn(PASSWORD);
        Note note = new Note(todayId(), "Sow peas", null);
        NoteService.insert(resolver, note);
        runSync(null);
        // Read back after the first sync so the object carries the global id and flags as stored,
        // not as first inserted.
        note = NoteService.getAll(resolver).get(0);
        note.setContent("Sow early peas");
        note.setIsSynchronized(false); // as the note details screen stores an edit
        NoteService.update(resolver, note);

        runSync(null);

        NoteClient server = new NoteClient(API, EMAIL, PASSWORD);
        // The global id is the key the device and the server share, so it is used for every server
        // lookup below.
        List<String> id = Collections.singletonList(note.getGlobalNoteId().toString());
        NoteJson remote = server.getNotesByIds(id).get(0);
        assertEquals("Sow early peas", remote.getContent());
        remote.setContent("Sow early peas and beans"); // edited on another device
        server.update(Collections.singletonList(remote));

        // This sync must pull the remote edit; both asserts below show the device took it and did
        // not push its older content back over it.
        runSync(null);

        assertEquals("Sow early peas and beans", NoteService.findById(resolver, note.getId()).getContent());
        assertEquals("Sow early peas and beans", server.getNotesByIds(id).get(0).getContent());

        // an alarm set here, with the content unchanged, goes up too
        note = NoteService.findById(resolver, note.getId());
        // Only the alarm changes here, so an upload can be caused by the unsynchronized flag
        // alone, not by changed content.
        note.setAlarm(new LocalDateTime(2030, 5, 1, 7, 0));
        note.setIsSynchronized(false);
        NoteService.update(resolver, note);

        runSync(null);

        // The server keeps the alarm as epoch milliseconds; the LocalDateTime is converted in the
        // default time zone for the comparison.
        assertEquals(Long.valueOf(note.getAlarm().toDateTime().getMillis()), server.getNotesByIds(id).get(0).getAlarm());
        assertTrue(NoteService.findById(resolver, note.getId()).getIsSynchronized());
    }

    @Test
    public void syncFromTheMenuShowsTheResultAndTheForecastInTheCalendar() throws Exception {
        signIn(PASSWORD);
        setGardenLocation();
        MainActivity activity = startMain(PASSWORD);
        // The account type must match the one addAccount stores the account under.
        Account account = AccountManager.get(ctx).getAccountsByType("si.posadi")[0];
        // create is true so the status exists before any request; its count is the baseline for
        // the menu click.
        int requested = ShadowContentResolver.getStatus(account, "com.sysara", true).syncRequests;

        shadowOf(activity).clickMenuItem(R.id.action_sync_data);

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.sysara");
        assertEquals(requested + 1, status.syncRequests);
        // The menu's request is marked manual, and these same extras go into runSync so the
        // adapter sees that flag.
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        runSync(status.syncExtras);
        final String succeeded = activity.getString(R.string.sync_succeeded);
        AppHost.runMainUntil(() -> succeeded.equals(ShadowToast.getTextOfLatestToast()));
        // Rows are matched by their day-of-month text, and rowOf sees only rows the ListView has
        // laid out, so the wait repeats until today's row exists and its weather view is shown.
        final String day = Integer.toString(new LocalDate().getDayOfMonth());
        final ListView calendar = activity.findViewById(R.id.biodynamicCalendar);
        AppHost.runMainUntil(() -> rowOf(calendar, day) != null
                && rowOf(calendar, day).findViewById(R.id.weather).getVisibility() == View.VISIBLE);
    }

    @Test
    public void syncRefusedByTheServerShowsTheErrorAndKeepsTheNoteUnsent() throws Exception {
        // the password was changed on another device
        signIn("Outdated1");
        // The device stores the wrong password while the server was registered with the real one,
        // so the server refuses the sync.
        MainActivity activity = startMain("Outdated1");
        NoteService.insert(resolver, new Note(todayId(), "Sow peas", null));

        runSync(null);

        final String error = activity.getString(R.string.sync_data_error);
        AppHost.runMainUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The refused sync leaves the note unsynchronized, and the server, asked with the real
        // password, holds no notes.
        assertFalse(NoteService.getAll(resolver).get(0).getIsSynchronized());
        assertTrue(new NoteClient(API, EMAIL, PASSWORD).getGlobalNoteIdsForUser().isEmpty());
    }

    @Test
    public void syncInSlovenianNotifiesANewPostOfTheLanguagesFeeds() throws Exception {
        LocaleHelper.setLocale(ctx, "sl");
        signIn(PASSWORD);
        // A last news sync date in the past makes the newer feed post count as new, which should
        // give exactly one notification.
        new Preferences<>(ctx).setLastNewsSync(new LocalDate(2024, 12, 1).toDate()); // the last news sync ran before the newest post

        runSync(null);

        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.runMainUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("Saving tomato seeds", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    /** A registered, confirmed user signed in on the device (with this password) as LoginActivity does it. */
    private void signIn(String password) {
        UserClient users = new UserClient(API);
        // Registration always uses the real password; only the device account gets the argument,
        // which is how the refused-sync test is set up.
        userId = users.register(new UserJson(EMAIL, PASSWORD, "", null));
        users.resendConfirmationLink(userId);
        addAccount(ctx, password);
    }

    /**
     * Android has one account store per device, Robolectric one per context: the account goes into the
     * store of each context that reads it. Robolectric also lacks ContentResolver.requestSync(SyncRequest),
     * which SysaraAccountManager calls the first time it finds automatic sync off; it is switched on here
     * as that first read does.
     */
    private void addAccount(Context context, String password) {
        new SysaraAccountManager(context, AccountManager.get(context)).update(EMAIL, password, userId);
        ContentResolver.setSyncAutomatically(AccountManager.get(context).getAccountsByType("si.posadi")[0], "com.sysara", true);
    }

    private MainActivity startMain(String password) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The account goes into the activity's own context before setup, so its lifecycle finds
        // the account when it reads it.
        addAccount(controller.get(), password);
        return controller.setup().get();
    }

    private void setGardenLocation() {
        GeoLocation location = new GeoLocation();
        location.setLatitude(46.05);
        location.setLongitude(14.51);
        new Preferences<GeoLocation>(ctx).setLocationOfGarden(location);
    }

    private Long todayId() {
        // The day column holds local midnight of today in milliseconds, the value LocalDate.toDate
        // gives in the default time zone, and the query needs an exact match.
        Cursor c = resolver.query(CalendarDayTable.CONTENT_URI, null, "day = ?",
                new String[] {Long.toString(new LocalDate().toDate().getTime())}, null);
        // Fails the test at once if the calendar has no row for today.
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    /** Runs the account's sync as the sync framework does (binding SyncService); returns the finish broadcast. */
    private Intent runSync(Bundle extras) throws Exception {
        final List<Intent> finished = new ArrayList<>();
        // The receiver is registered before the sync starts, so the finish broadcast cannot be
        // missed; each call gets a new receiver and its own list.
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, new IntentFilter(MainActivity.ACTION_FINISHED_SYNC), Context.RECEIVER_NOT_EXPORTED);
        Account account = AccountManager.get(ctx).getAccountsByType("si.posadi")[0];
        SyncService service = Robolectric.setupService(SyncService.class);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager is the caller
        // A null sync context means no progress callback; when no extras are given, an empty
        // Bundle is passed instead.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, "com.sysara", account, extras != null ? extras : new Bundle());
        // Runs the main looper until the broadcast arrives; only the first broadcast received is
        // returned.
        AppHost.runMainUntil(() -> !finished.isEmpty());
        return finished.get(0);
    }

    private static View rowOf(ListView list, String dayOfMonth) {
        // Only rows currently attached to the list are searched; a day that is not laid out yields
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (dayOfMonth.equals(((TextView) row.findViewById(R.id.dayOfMonth)).getText().toString())) return row;
        }
        return null;
    }
}
