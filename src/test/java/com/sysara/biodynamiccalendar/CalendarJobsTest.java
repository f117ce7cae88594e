/*
 * Robolectric tests for the biodynamic calendar month and notes tabs, month navigation, the day
 * screen, note details and note alarms, run against the StubServer and the app's content providers
 * started before each test. Each test builds MainActivity or a calendar screen, waits for the
 * adapter loads that run off the main thread, then reads rows back through the adapters' getView
 * and the shadows of dialogs, drawables, alarms and notifications. Notes are written and read
 * directly through NoteService and the content resolver alongside what the screens do, so each
 * test can check the database, not just the views. A device restart is imitated by clearing
 * AlarmEnabler's single instance and sending BOOT_COMPLETED.
 */
package com.sysara.biodynamiccalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.biodynamiccalendar.alarm.AlarmEnabler;
import com.sysara.biodynamiccalendar.alarm.DateTimeFragment;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivityType;
import com.sysara.biodynamiccalendar.note.InsertNoteDataActivity;
import com.sysara.biodynamiccalendar.note.NoteDetailsActivity;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.model.GardeningActivity;
import com.sysara.db.model.Note;
import com.sysara.db.services.CalendarDayService;
import com.sysara.db.services.NoteService;
import com.sysara.db.tables.CalendarDayTable;
import com.sysara.db.tables.NoteTable;
import com.sysara.diseasesanalysis.FeatureTestHost;
import com.sysara.rest.MultipartUtility;
import com.sysara.stubserver.StubServer;
import com.sysara.tools.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The calendar, its day, notes and alarms, and the calendar symbols screen, as the calendar fragment, the day screen and the note screens run them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * The application context of the current test, set in setUp.
     */
    private Context ctx;
    /**
     * The application's content resolver, used to insert, read and update calendar days and notes
     * directly.
     */
    private ContentResolver resolver;
    /**
     * Fixed when the test object is created, so every step of a test uses the same day even across
     * midnight.
     */
    private final LocalDate today = new LocalDate();
    /**
     * The default locale before any test changes it; tearDown restores it after the Slovenian
     * tests set "sl".
     */
    private final Locale defaultLocale = Locale.getDefault();

    /**
     * The server starts before the providers are created, and the context and resolver are read
     * after both.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppHost.createProviders();
        ctx = RuntimeEnvironment.getApplication();
        resolver = ctx.getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void monthShowsEachDayWithMoonGardeningAndNoteMarksAndOpensTheTappedDay() throws Exception {
        // A note on today's row with an alarm a day ahead, so the month view marks today as having
        // notes.
        NoteService.insert(resolver, new Note(todayId(), "Harvest the leeks", LocalDateTime.now().plusDays(1)));
        MainActivity main = startMain();
        ListView calendar = main.findViewById(R.id.biodynamicCalendar);
        BiodynamicCalendarAdapter days = (BiodynamicCalendarAdapter) calendar.getAdapter();

        // The month tab starts on the current month, one adapter item per day: 30 items for a
        // 30-day month.
        assertEquals(today.dayOfMonth().getMaximumValue(), days.getCount());
        int fullMoons = 0;
        for (int i = 0; i < days.getCount(); i++) {
            assertEquals(today.withDayOfMonth(i + 1), days.getItem(i).getDay());
            View row = days.getView(i, null, calendar);
            String phase = days.getItem(i).getMoonPhase();
            // Only the four main phases (full, fq, lq, new) get a moon image; every other phase
            // leaves the image empty.
            boolean mainPhase = phase.equals("full") || phase.equals("fq") || phase.equals("lq") || phase.equals("new");
            assertEquals(phase, mainPhase, ((ImageView) row.findViewById(R.id.moonPhase)).getDrawable() != null);
            if (phase.equals("full")) fullMoons++;
            Set<String> types = new HashSet<>();
            // The icon row holds one icon per distinct gardening type of the day, so duplicates
            // are counted once.
            for (GardeningActivity a : days.getGardeningActivities(i)) types.add(a.getActivityType());
            LinearLayout icons = row.findViewById(R.id.gardeningActivities);
            assertEquals(types.size(), icons.getChildCount());
            assertTrue(icons.getChildCount() > 0);
            // When a day has transplanting, its colour icon is the first one in the row.
            if (types.contains(GardeningActivityType.TRANSPLANTING.toString())) {
                assertEquals(R.drawable.ic_thun_transplanting_color, drawableRes(icons.getChildAt(0)));
            }
        }
        assertTrue(fullMoons >= 1);
        // Rows are indexed from 0 while days of the month start at 1, so today is at position
        // dayOfMonth - 1.
        View todayRow = days.getView(today.getDayOfMonth() - 1, null, calendar);
        assertEquals(View.VISIBLE, todayRow.findViewById(R.id.hasNotes).getVisibility());
        // Today's note marker is the empty fruit icon, and the current-day marker is shown on the
        // same row.
        assertEquals(R.drawable.ic_thun_fruit_empty, drawableRes(todayRow.findViewById(R.id.hasNotes)));
        assertEquals(View.VISIBLE, todayRow.findViewById(R.id.currentDay).getVisibility());

        int position = today.getDayOfMonth() - 1;
        // The item listener uses the position, not the clicked view, so any child stands in as the
        // view.
        calendar.performItemClick(calendar.getChildAt(0), position, days.getItemId(position));

        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(BiodynamicCalendarDayActivity.class.getName(), day.getComponent().getClassName());
        Activity dayScreen = Robolectric.buildActivity(BiodynamicCalendarDayActivity.class, day).setup().get();
        // The day screen's date text includes the year, which is all the test checks of it.
        assertTrue(((TextView) dayScreen.findViewById(R.id.date)).getText().toString().contains(Integer.toString(today.getYear())));
        // The tap is kept by the server as an anonymous "open day" record
        AppHost.runMainUntil(() -> trackedActivity(6, 10, "day") != null);
    }

    @Test
    public void navigationSpansJanuary2014ToDecemberOfNextYear() throws Exception {
        MainActivity main = startMain();
        View yearNext = main.findViewById(R.id.yearNext), monthNext = main.findViewById(R.id.monthNext);
        View yearPrevious = main.findViewById(R.id.yearPrevious), monthPrevious = main.findViewById(R.id.monthPrevious);
        TextView header = main.findViewById(R.id.currentMonthYear);

        // From the current year one yearNext reaches next year, the end of the range, so yearNext
        // is hidden.
        yearNext.performClick();
        assertEquals(View.INVISIBLE, yearNext.getVisibility());
        while (monthNext.getVisibility() == View.VISIBLE) monthNext.performClick();
        assertEquals("Dec - " + (today.getYear() + 1), header.getText().toString());
        // yearPrevious disappears at 2014; the bound stops a runaway loop: from year Y's following
        // year at most Y + 1 - 2014 clicks are allowed.
        for (int clicks = 0; yearPrevious.getVisibility() == View.VISIBLE; clicks++) {
            assertTrue(clicks <= today.getYear() + 1 - 2014);
            yearPrevious.performClick();
        }
        while (monthPrevious.getVisibility() == View.VISIBLE) monthPrevious.performClick();
        assertEquals("Jan - 2014", header.getText().toString());

        final ListView calendar = main.findViewById(R.id.biodynamicCalendar);
        final BiodynamicCalendarAdapter days = (BiodynamicCalendarAdapter) calendar.getAdapter();
        // Moving months reloads the adapter off the main thread, so the test waits until it holds
        // the 31 days of January 2014.
        AppHost.runMainUntil(() -> days.getCount() == 31 && days.getItem(0).getDay().getYear() == 2014);
        // The calendar table starts at 1 January 2014 with id 1.
        assertEquals(Long.valueOf(1), days.getItem(0).getId());
        assertEquals(new LocalDate(2014, 1, 1), days.getItem(0).getDay());

        // The menu's explanation item opens ExplanationActivity, which must build without error.
        shadowOf(main).clickMenuItem(R.id.action_explanation);
        Intent explanation = shadowOf(main).getNextStartedActivity();
        assertEquals(ExplanationActivity.class.getName(), explanation.getComponent().getClassName());
        Robolectric.buildActivity(ExplanationActivity.class, explanation).setup();
    }

    @Test
    public void notesTabListsTheNoteAndTheSavedFilterHidesIt() throws Exception {
        // A note with no alarm on today's row, so it is listed on the notes tab.
        NoteService.insert(resolver, new Note(todayId(), "Sow peas", null));
        MainActivity main = startMain();
        main.findViewById(R.id.selectViewNotes).performClick();
        ListView notes = main.findViewById(R.id.notesListView);
        assertEquals(View.VISIBLE, notes.getVisibility());
        CalendarNotesAdapter entries = (CalendarNotesAdapter) notes.getAdapter();

        // getDayPosition maps a date to its row on the notes tab; a row lists that day's entries,
        // each with a title view.
        View todayRow = entries.getView(entries.getDayPosition(today), null, notes);
        List<TextView> titles = entryTitles(todayRow);
        assertEquals("Sow peas", titles.get(0).getText().toString());
        // cheatsheet texts are for pro users only
        View cheatsheetRow = entries.getView(entries.getDayPosition(today.plusMonths(1).withDayOfMonth(1)), null, notes);
        assertEquals("", entryTitles(cheatsheetRow).get(0).getText().toString());
        ((View) titles.get(0).getParent()).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("Sow peas"));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(main).clickMenuItem(R.id.filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ViewGroup types = filter.findViewById(R.id.types);
        ((CheckBox) types.getChildAt(0)).setChecked(false); // my notes
        filter.findViewById(R.id.close_button).performClick();

        assertEquals(BiodynamicCalendarFragment.NOTES_FILTER_VO_ACTIVITIES + BiodynamicCalendarFragment.NOTES_FILTER_CHEATSHEET_ACTIVITIES,
                new Preferences(main).getNotesFilter());
        int position = entries.getDayPosition(today);
        // With the filter applied today may be gone from the list, or getDayPosition may point at
        // another day or past the end, so both cases are handled.
        boolean todayListed = position < entries.getCount() && entries.getItem(position).getDay().equals(today);
        assertFalse(todayListed && entryTitles(entries.getView(position, null, notes)).get(0).getText().toString().equals("Sow peas"));
    }

    @Test
    public void slovenianAdvisoryActivitiesStayLockedForUsersWithoutPro() throws Exception {
        Locale.setDefault(new Locale("sl"));
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // alarms would be set, were it not for the pro gate
        MainActivity main = startMain();
        main.findViewById(R.id.monthNext).performClick(); // a month whose activities all lie ahead
        final ListView calendar = main.findViewById(R.id.biodynamicCalendar);
        final LocalDate next = today.plusMonths(1);
        // The month change reloads the adapter off the main thread; the test waits until its first
        // item is in next month.
        AppHost.runMainUntil(() -> calendar.getAdapter().getCount() > 0
                && ((CalendarDay) calendar.getAdapter().getItem(0)).getDay().getMonthOfYear() == next.getMonthOfYear());
        // Even with exact alarms allowed, nothing is scheduled for the next month's activities
        // without pro.
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        main.findViewById(R.id.selectViewNotes).performClick();
        ListView notes = main.findViewById(R.id.notesListView);
        CalendarNotesAdapter entries = (CalendarNotesAdapter) notes.getAdapter();
        // The 6th of next month has an entry of the type drawn with ic_vo_icon_text_only; its
        // title is empty without pro and its dialog shows the pro-only text.
        View voDay = entries.getView(entries.getDayPosition(next.withDayOfMonth(6)), null, notes);
        TextView vo = entryTitles(voDay).get(0);
        assertEquals(R.drawable.ic_vo_icon_text_only, drawableRes(((View) vo.getParent()).findViewById(R.id.entryTypeIV)));
        assertEquals("", vo.getText().toString());
        ((View) vo.getParent()).performClick();
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.vo_notes_pro_only)));
    }

    /** In Slovenian: a pests/diseases question on the notes tab names its plant by the server's Slovenian ("si") name. */
    @Test
    public void slovenianNotesNameThePlantOfAnAnalysis() throws Exception {
        Locale.setDefault(new Locale("sl"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The user is signed in before setup, so MainActivity starts signed in and the upload
        // below is sent as that user.
        FeatureTestHost.signIn(controller.get(), "grower@example.com");
        File photo = new File(ctx.getCacheDir(), "plant.jpg");
        // A one-byte file is enough for the upload; the same file is sent as two plant-part
        // photos.
        Files.write(photo.toPath(), new byte[] {1});
        MultipartUtility problem = new MultipartUtility(StubServer.BASE + "/api/problem", controller.get());
        problem.addFormField("plantId", "18"); // chard
        problem.addFormField("description", "Leaves curl up");
        problem.addFilePart("plantpartfile-7-0", photo);
        problem.addFilePart("plantpartfile-8-0", photo);
        // The first 10 characters of "submitted" are the yyyy-MM-dd date, the day the question is
        // listed under on the notes tab.
        LocalDate day = LocalDate.parse(new JSONObject(problem.finish()).getString("submitted").substring(0, 10));
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.selectViewNotes).performClick();
        ListView notes = main.findViewById(R.id.notesListView);
        CalendarNotesAdapter entries = (CalendarNotesAdapter) notes.getAdapter();
        // The question reaches the notes tab only after a load from the server, so the test waits
        // for a title ending in its description.
        AppHost.runMainUntil(() -> entryTitle(entries, notes, day, "Leaves curl up") != null);
        // The title is the pests/diseases label, the plant's name in square brackets, then the
        // description.
        assertEquals(main.getString(R.string.pests_diseases_q) + " [Blitva] Leaves curl up", entryTitle(entries, notes, day, "Leaves curl up"));
    }

    @Test
    public void dayScreenAddsANoteThatTheDetailsScreenEditsSharesAndDeletes() throws Exception {
        // The day screen for today, with no gardening activities.
        ActivityController<BiodynamicCalendarDayActivity> dayController = Robolectric.buildActivity(BiodynamicCalendarDayActivity.class,
                BiodynamicCalendarDayActivity.newInstance(ctx, todayDay(), new ArrayList<GardeningActivity>(), null)).setup();
        BiodynamicCalendarDayActivity day = dayController.get();
        clickButton(day, R.string.day_add_note);
        Intent write = shadowOf(day).getNextStartedActivity();
        InsertNoteDataActivity editor = Robolectric.buildActivity(InsertNoteDataActivity.class, write).setup().get();
        ((TextView) editor.findViewById(R.id.content)).setText("Sow peas");
        clickButton(editor, R.string.cal_save);
        // Pausing before the result and resuming after matches a real return from the editor, and
        // the resume reloads the day's notes.
        dayController.pause();
        shadowOf(day).receiveResult(write, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        dayController.resume();

        final ListView dayNotes = day.findViewById(R.id.notes);
        // The reload runs off the main thread; the test waits until the note is listed.
        AppHost.runMainUntil(() -> dayNotes.getAdapter().getCount() == 1);
        Note stored = NoteService.getAll(resolver).get(0);
        assertEquals("Sow peas", stored.getContent());
        assertEquals(todayId(), stored.getCalendarDayId());
        assertFalse(stored.getIsSynchronized());
        markSynchronized(stored.getId()); // as a sync would
        // Pause and resume reload the list, which then shows the note as synchronized.
        dayController.pause().resume();
        AppHost.runMainUntil(() -> ((Note) dayNotes.getAdapter().getItem(0)).getIsSynchronized());

        // Only the position is used by the item listener; position 0 opens the single note.
        dayNotes.performItemClick(dayNotes.getChildAt(0), 0, 0);
        Intent open = shadowOf(day).getNextStartedActivity();
        NoteDetailsActivity details = Robolectric.buildActivity(NoteDetailsActivity.class, open).setup().get();
        assertEquals("Sow peas", ((TextView) details.findViewById(R.id.content)).getText().toString());

        clickButton(details, R.string.cal_edit);
        Intent edit = shadowOf(details).getNextStartedActivity();
        editor = Robolectric.buildActivity(InsertNoteDataActivity.class, edit).setup().get();
        assertEquals("Sow peas", ((TextView) editor.findViewById(R.id.content)).getText().toString());
        ((TextView) editor.findViewById(R.id.content)).setText("Sow early peas");
        clickButton(editor, R.string.cal_save);
        // The editor's result goes to the details screen, which stores the edit and reloads the
        // shown text.
        shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        Note edited = NoteService.findById(resolver, stored.getId());
        assertEquals("Sow early peas", edited.getContent());
        // An edit sets the note back to not synchronized, so the next sync sends it.
        assertFalse(edited.getIsSynchronized());
        assertEquals("Sow early peas", ((TextView) details.findViewById(R.id.content)).getText().toString());

        // Each Robolectric test has a data directory of its own, but FileProvider keeps the paths it first read
        // for the whole JVM (for a device's process): this test's paths are read afresh.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        clickButton(details, R.string.cal_take_photo);
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The details screen creates the picture file before starting the camera, so exactly one
        // file exists.
        File[] pictures = details.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        try (FileOutputStream out = new FileOutputStream(pictures[0])) { // the camera app writes the picture
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data: the screen reads the file it created rather than the intent, so
        // the photo view turns visible.
        shadowOf(details).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.note_photo).getVisibility());

        clickButton(details, R.string.cal_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sow early peas", share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // The photo is shared through the app's FileProvider authority, alongside the note text.
        assertEquals("si.posadi.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        clickButton(details, R.string.cal_delete);
        // The delete dialog's positive button deletes the note; idle then runs the posted work so
        // the row is gone and the screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NoteService.findById(resolver, stored.getId()));
        assertTrue(details.isFinishing());
    }

    @Test
    public void alarmSetOnANoteComesBackAfterARestartAndGoesOffWithTheNoteText() throws Exception {
        // A note with no alarm yet; the screen sets one through its picker.
        NoteService.insert(resolver, new Note(todayId(), "Harvest the leeks", null));
        Note note = NoteService.getAll(resolver).get(0);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NoteDetailsActivity details = Robolectric.buildActivity(NoteDetailsActivity.class,
                NoteDetailsActivity.newInstance(ctx, todayDay(), note)).setup().get();

        LocalDate tomorrow = today.plusDays(1);
        pickAlarm(details, tomorrow);

        // pickAlarm always picks 7:30, so the expected alarm is 7:30 tomorrow.
        LocalDateTime alarm = tomorrow.toLocalDateTime(new LocalTime(7, 30));
        assertEquals(alarm, NoteService.findById(resolver, note.getId()).getAlarm());
        assertEquals(View.VISIBLE, details.findViewById(R.id.alarm).getVisibility());
        // the screen's own AlarmManager: Robolectric keeps one per context, Android one per device
        AlarmManager alarms = (AlarmManager) details.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager takes millis since the epoch; toDate turns the local time into them in the
        // default time zone.
        assertEquals(alarm.toDate().getTime(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // the phone restarts: a new process (no AlarmEnabler yet) gets BOOT_COMPLETED and sets the alarm again
        Field instance = AlarmEnabler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm scheduled =
                shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("alarm set again after the restart", scheduled);
        assertEquals(alarm.toDate().getTime(), scheduled.triggerAtTime);

        // Firing the scheduled PendingIntent as AlarmManager would must show one notification with
        // the note's text.
        scheduled.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Harvest the leeks", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmMovedToAPastTimeIsCancelledAndNotSetAgainAfterARestart() throws Exception {
        NoteService.insert(resolver, new Note(todayId(), "Harvest the leeks", null));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NoteDetailsActivity details = Robolectric.buildActivity(NoteDetailsActivity.class,
                NoteDetailsActivity.newInstance(ctx, todayDay(), NoteService.getAll(resolver).get(0))).setup().get();
        // The screen's own AlarmManager, where the picker schedules and cancels.
        AlarmManager alarms = (AlarmManager) details.getSystemService(Context.ALARM_SERVICE);
        pickAlarm(details, today.plusDays(1));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Moving the alarm to the past cancels the scheduled one and schedules nothing new.
        pickAlarm(details, today.minusDays(1)); // the same picker, now set to yesterday
        assertNull("the old alarm still goes off", shadowOf(alarms).getNextScheduledAlarm());
        Field instance = AlarmEnabler.class.getDeclaredField("mInstance"); // a restart, as above
        instance.setAccessible(true);
        instance.set(null, null);
        // After the restart, a past alarm is not scheduled again.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("set again after the restart", shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /** Sets the note's alarm to 7:30 on this day through the screen's date and time picker. */
    private static void pickAlarm(NoteDetailsActivity details, LocalDate day) {
        // The set-alarm button shows the DateTimeFragment, which is added only once the main
        // looper has run.
        clickButton(details, R.string.cal_set_alarm);
        shadowOf(Looper.getMainLooper()).idle();
        DateTimeFragment picker = (DateTimeFragment) details.getFragmentManager().findFragmentByTag("alarmPicker");
        ((DatePicker) picker.getDialog().findViewById(R.id.date_picker))
                .updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        TimePicker time = picker.getDialog().findViewById(R.id.time_picker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        // The accept view confirms the pick; the idle that follows runs the work it posts.
        picker.getDialog().findViewById(R.id.accept_placeholder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView calendar = main.findViewById(R.id.biodynamicCalendar);
        // The calendar adapter is filled off the main thread; a month always has days, so a count
        // above 0 means the load is done.
        AppHost.runMainUntil(() -> calendar.getAdapter().getCount() > 0);
        return main;
    }

    private Long todayId() {
        // The day column holds the start of the day in millis, which today.toDate() gives for
        // midnight in the default time zone.
        Cursor c = resolver.query(CalendarDayTable.CONTENT_URI, null, "day = ?",
                new String[] {Long.toString(today.toDate().getTime())}, null);
        // Fails the test when today has no calendar row.
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        return id;
    }

    private CalendarDay todayDay() {
        return CalendarDayService.findById(resolver, todayId());
    }

    private void markSynchronized(Long noteId) {
        ContentValues values = new ContentValues();
        // Writes the flag a finished sync would write, so the note counts as sent without running
        // a sync.
        values.put("is_synchronized", 1);
        resolver.update(NoteTable.CONTENT_URI, values, "_id = ?", new String[] {noteId.toString()});
    }

    private static void clickButton(Activity activity, int textRes) {
        String text = activity.getString(textRes);
        // Buttons are found by their text, not by id, starting from the window's root view.
        Button button = findButton(activity.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    private static Button findButton(View v, String text) {
        // Depth-first: the first Button whose text equals the given text is returned, or null when
        // there is none.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static List<TextView> entryTitles(View notesRow) {
        List<TextView> titles = new ArrayList<>();
        // Each child of a notes row's singleDay group is one entry, and the entry's entryTitleTV
        // is its title.
        ViewGroup entries = notesRow.findViewById(R.id.singleDay);
        for (int i = 0; i < entries.getChildCount(); i++) titles.add(entries.getChildAt(i).findViewById(R.id.entryTitleTV));
        return titles;
    }

    /** The title of the day's entry on the notes tab that ends with this text, or null. */
    private static String entryTitle(CalendarNotesAdapter entries, ListView notes, LocalDate day, String end) {
        int position = entries.getDayPosition(day);
        // getDayPosition may give the end of the list or another day's row when this day is not
        // listed, so both cases return null.
        if (position >= entries.getCount() || !entries.getItem(position).getDay().equals(day)) return null;
        for (TextView t : entryTitles(entries.getView(position, null, notes))) if (t.getText().toString().endsWith(end)) return t.getText().toString();
        return null;
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        // Collects the text of every TextView in the dialog, one per line, so a test can check for
        // a text anywhere in it.
        collectText(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static int drawableRes(View imageView) {
        // Robolectric's shadow keeps the resource id a drawable was made from, which lets a test
        // compare icons.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /** The stand-in server's C1 record with these codes and details, or null. */
    @SuppressWarnings("unchecked")
    private static JsonObject trackedActivity(int object, int type, String details) throws Exception {
        // The server handler's list of received activity records, read by reflection because it is
        // private.
        Field f = Class.forName("com.sysara.stubserver.AccountHandler").getDeclaredField("activities");
        f.setAccessible(true);
        Field lock = StubServer.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        // The server's LOCK is held and the list is copied before it is read, so records added by
        // a request running meanwhile cannot break the iteration.
        synchronized (lock.get(null)) {
            for (JsonObject a : new ArrayList<>((List<JsonObject>) f.get(null))) {
                // A record matches only when the object code, the type code and the details text
                // are all equal.
                if (a.get("activityObject").getAsInt() == object && a.get("activityType").getAsInt() == type
                        && details.equals(a.get("activityDetails").getAsString())) return a;
            }
        }
        return null;
    }
}
