package com.sysara.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.TestAccounts;
import com.sysara.drawer.DrawerItem;
import com.sysara.drawer.NavigationMenuItemTypes;
import com.sysara.gardenplan.GardenPlanFragment;
import com.sysara.rest.clients.GardenClient;
import com.sysara.rest.clients.SensorClient;
import com.sysara.rest.model.GardenJson;
import com.sysara.sensor.SensorFragment;
import com.sysara.stubserver.StubServer;
import com.sysara.task.TaskFragment;
import com.sysara.tools.AppHost;
import com.sysara.utils.LocaleHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Garden location, garden planner, garden sensor and monthly tasks, through their screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestAccounts.SharedAccounts.class, TestAccounts.SyncRequests.class})
public class GardenToolsJobsTest {
    // Credentials of the account every test signs in with; the REST clients reuse them to read
    // back what the server stored for that user.
    private static final String EMAIL = "gardener@example.com";
    private static final String PASSWORD = "secret1";
    // Base address handed to GardenClient and SensorClient when a test reads the server's state
    // directly, without going through the screens.
    private static final String API = TestAccounts.API;

    private Application app;
    // Default locale as it was before the test, captured in setUp and put back in tearDown, so
    // that a change of the process default during one test does not carry into the next.
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        app = RuntimeEnvironment.getApplication();
        AppHost.createProviders();
        // Started on every setUp; confirmWithTheServerDownKeepsTheScreenAndTellsTheUser is the
        // only test that stops it, mid-test, to make the confirm request fail.
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
        Locale.setDefault(locale);
    }

    // ---- set garden location

    @Test
    public void mapTapMarksTheSpotAndConfirmCreatesThenUpdatesTheGarden() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        SetLocationOfGardenActivity first = openLocationScreen();
        View map = mapView(first);
        // no garden yet: the camera is on Slovenia (46.119944, 14.815333) and the centre of the map is that point
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals(View.VISIBLE, first.findViewById(R.id.button_confirm_location).getVisibility());
        first.findViewById(R.id.button_confirm_location).performClick();
        // Confirm sends the garden to the server asynchronously, so the test waits for the
        // activity to finish before reading any result.
        AppHost.runMainUntil(first::isFinishing);

        // Read back from the server with the test credentials, so the check sees what was stored
        // remotely and not the app's local copy.
        List<GardenJson> gardens = new GardenClient(API, EMAIL, PASSWORD).getGardensForUser();
        assertEquals(1, gardens.size());
        // A tap at the map's centre must yield the camera target exactly (within 1e-9), so the
        // garden lands on the default point named in the comment above.
        assertEquals(46.119944, gardens.get(0).getLatitude(), 1e-9);
        assertEquals(14.815333, gardens.get(0).getLongitude(), 1e-9);
        // Besides the server, the confirmed point must also be cached locally in Preferences.
        GeoLocation stored = new Preferences<Object>(app).getLocationOfGarden();
        assertEquals(46.119944, stored.getLatitude(), 1e-9);
        assertEquals(app.getString(R.string.garden_info_updating_passed), ShadowToast.getTextOfLatestToast());

        // again: the screen shows the saved garden; a tap straight up of it moves it north only (POST /garden/update)
        SetLocationOfGardenActivity second = openLocationScreen();
        map = mapView(second);
        // A quarter of the height from the top is above the centre at the same x, so the point
        // moves north only: latitude must grow and longitude must stay 14.815333.
        tap(map, map.getWidth() / 2f, map.getHeight() * 0.25f);
        second.findViewById(R.id.button_confirm_location).performClick();
        AppHost.runMainUntil(second::isFinishing);

        gardens = new GardenClient(API, EMAIL, PASSWORD).getGardensForUser();
        // Still exactly one garden, so the second confirm updated the existing one instead of
        // creating another, and the local cache must follow the server's new values.
        assertEquals(1, gardens.size());
        assertTrue(gardens.get(0).getLatitude() > 46.119944);
        assertEquals(14.815333, gardens.get(0).getLongitude(), 1e-9);
        stored = new Preferences<Object>(app).getLocationOfGarden();
        assertEquals(gardens.get(0).getLatitude(), stored.getLatitude(), 1e-9);
        assertEquals(gardens.get(0).getLongitude(), stored.getLongitude(), 1e-9);
    }

    @Test
    public void confirmWithTheServerDownKeepsTheScreenAndTellsTheUser() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        SetLocationOfGardenActivity a = openLocationScreen();
        View map = mapView(a);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // The server is stopped after the screen has loaded and the tap is made, so only the
        // confirm request fails.
        StubServer.stop();
        a.findViewById(R.id.button_confirm_location).performClick();
        // Waits for any toast, since a failed request leaves the activity open and gives no
        // finishing signal to wait for.
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(a.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A failed save must not write a location into Preferences.
        assertNull(new Preferences<Object>(app).getLocationOfGarden());
    }

    // ---- garden planner

    @Test
    public void plannerFromTheDrawerIsForProUsersOnly() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        MainActivity a = openMain(null);
        drawer(a, NavigationMenuItemTypes.GARDEN_PLAN);
        // Idling runs the drawer's click handling, which for this account opens a dialog instead
        // of the planner.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(a.getString(R.string.utils_planner_pro_only),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // For this account the planner fragment must not be placed in the container.
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GardenPlanFragment);
    }

    // ---- garden sensor

    @Test
    public void registeredSensorShowsTheLastReadingAndHourlyChartsOfItsDay() throws Exception {
        // The sensor row opens its screen only under the Slovenian locale (see
        // sensorIsOfferedOnlyInSlovenian), so the language is switched before the main screen is
        // built.
        LocaleHelper.setLocale(app, "sl");
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // the sensor has been measuring; readings are UTC, the last day (10 May) has a gap at 10 h
        reading("2024-05-09T23:30:00Z", 10, 95, 91);
        reading("2024-05-10T09:10:00Z", 20, 85, 90);
        reading("2024-05-10T09:40:00Z", 22, 83, 90);
        reading("2024-05-10T11:20:00Z", 25, 75, 89);

        MainActivity a = openMain(null);
        drawer(a, NavigationMenuItemTypes.SENSOR);
        AppHost.runMainUntil(() -> a.findViewById(R.id.no_sensor_view).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.add_sensor_button).performClick();
        a.findViewById(R.id.register_sensor_button).performClick(); // no id typed yet
        assertEquals(View.VISIBLE, a.findViewById(R.id.register_sensor_view).getVisibility());
        ((EditText) a.findViewById(R.id.register_sensor_id)).setText("4711");
        a.findViewById(R.id.register_sensor_button).performClick();
        final TextView temperature = a.findViewById(R.id.tempTV);
        // The temperature showing the last reading, 25 °C from 11:20, proves that the registration
        // succeeded and that the readings were fetched; the checks below need both.
        AppHost.runMainUntil(() -> "25.0°C".equals(temperature.getText().toString()));

        assertEquals(1, new SensorClient(API, EMAIL, PASSWORD).getSensorsForUser().size());
        assertEquals("75.0 %", ((TextView) a.findViewById(R.id.humTV)).getText().toString());
        // With moisture at 75 %, the screen must recommend watering for clay and mixed soil and
        // mark sandy soil as critical.
        assertEquals(a.getString(R.string.humidity_watering_recommended), text(a, R.id.clay_soilTV));
        assertEquals(a.getString(R.string.humidity_watering_recommended), text(a, R.id.mix_soilTV));
        assertEquals(a.getString(R.string.humidity_watering_critical), text(a, R.id.sand_soilTV));
        // Charts hold one point per hour of the last day, averaged. Hour 9 gives (20 + 22) / 2 =
        // 21.0 °C, (85 + 83) / 2 = 84.0 % and (90 + 90) / 2 = 90.0. Hour 11 has one reading, hour
        // 10 has none and so no point, and the 9 May reading is not part of the day.
        assertEquals("[21.0, 25.0]", values(a, R.id.tempChart)); // hours 9 and 11
        assertEquals("[84.0, 75.0]", values(a, R.id.humChart));
        assertEquals("[90.0, 89.0]", values(a, R.id.batChart));

        // Unregistering must remove the sensor on the server as well, and the screen falls back to
        // the empty state.
        a.findViewById(R.id.unregister_sensorTV).performClick();
        AppHost.runMainUntil(() -> a.findViewById(R.id.no_sensor_view).getVisibility() == View.VISIBLE);
        assertEquals(0, new SensorClient(API, EMAIL, PASSWORD).getSensorsForUser().size());
    }

    @Test
    public void sensorIsOfferedOnlyInSlovenian() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        MainActivity a = openMain(null);
        drawer(a, NavigationMenuItemTypes.SENSOR);

        // Without switching to "sl", the drawer row only shows a toast and no sensor screen opens.
        assertEquals(a.getString(R.string.utils_coming_soon), ShadowToast.getTextOfLatestToast());
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SensorFragment);
    }

    // ---- monthly tasks

    @Test
    public void monthlyTasksShowTheServersTasksOfTheChosenMonth() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        GeoLocation location = new GeoLocation();
        location.setLatitude(46.05);
        location.setLongitude(14.5);
        // The garden's location is saved in Preferences beforehand, because without it the drawer
        // row refuses to open the tasks (see monthlyTasksNeedTheGardensLocation).
        new Preferences<Object>(app).setLocationOfGarden(location);
        MainActivity a = openMain(null);
        drawer(a, NavigationMenuItemTypes.BY_MONTHS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TaskFragment);

        // forward to March, wrapping over December
        for (int m = new LocalDate().getMonthOfYear(); m != 3; m = m % 12 + 1) {
            // Counting starts at today's month. In October, for example, m runs 10, 11, 12, 1, 2
            // (m % 12 + 1 turns 12 into 1), so there are five clicks; in March there are none.
            a.findViewById(R.id.monthNext).performClick();
        }
        final String sowing = a.getString(R.string.tasks_planting), seedlings = a.getString(R.string.tasks_seedling_planting);
        final String transplanting = a.getString(R.string.tasks_transplanting), other = a.getString(R.string.tasks_other);
        AppHost.runMainUntil(() -> {
            // Each poll advances the main looper's clock by 50 ms, so that posted and delayed work
            // gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Polling stops once the start-of-month list shows the server's March items.
            return rows(a, R.id.listStart).contains("*|pea, spinach, carrot");
        });

        assertEquals("Mar", text(a, R.id.currentMonth));
        // Each list shows the four categories in the same order. A category with no tasks is one
        // row with "/" as its plain text; a category with tasks has empty plain text followed by
        // "*" rows listing them. Here the whole month has only the compost task, the start of
        // March has sowing items, and the end has sowing plus seedling planting.
        assertEquals("[" + sowing + "|/, " + transplanting + "|/, " + seedlings + "|/, " + other + "|, *|Spread compost on the beds]",
                rows(a, R.id.listWhole).toString());
        assertEquals("[" + sowing + "|, *|pea, spinach, carrot, " + transplanting + "|/, " + seedlings + "|/, " + other + "|/]",
                rows(a, R.id.listStart).toString());
        assertEquals("[" + sowing + "|, *|onion, lettuce, " + transplanting + "|/, " + seedlings + "|, *|cabbage, " + other + "|/]",
                rows(a, R.id.listEnd).toString());
    }

    @Test
    public void monthlyTasksNeedTheGardensLocation() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        MainActivity a = openMain(null);
        drawer(a, NavigationMenuItemTypes.BY_MONTHS);

        // Without a stored garden location, the row only shows a toast and no task screen opens.
        assertEquals(a.getString(R.string.utils_location_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TaskFragment);
    }

    // ---- helpers

    private SetLocationOfGardenActivity openLocationScreen() throws Exception {
        SetLocationOfGardenActivity a = Robolectric.buildActivity(SetLocationOfGardenActivity.class).setup().get();
        // the map is handed over on the main thread; the screen then downloads the user's garden
        shadowOf(Looper.getMainLooper()).idle();
        // A no-op is queued behind any work on AsyncTask's serial executor; that executor runs one
        // task at a time in order, so the latch opening means earlier tasks have finished. The 10
        // s limit turns a hang into a test failure.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling again delivers to the main thread what those tasks posted back, so the screen
        // shows the downloaded garden before the test taps.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View mapView(SetLocationOfGardenActivity a) {
        // The map is looked up through the framework getFragmentManager, not the support one; the
        // root view of that fragment is what receives the taps.
        return a.getFragmentManager().findFragmentById(R.id.map_location_of_garden).getView();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and the same time make a tap, not a drag or a long
        // press, for the map's gesture handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private MainActivity openMain(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idles the main looper so that work posted during setup has run before the test
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the drawer row of {@code type}, as the user does. */
    private static void drawer(MainActivity a, NavigationMenuItemTypes type) {
        // Rows are found by their type, not by a fixed position. performItemClick goes through the
        // list's item click listener with no row view, using the index as both position and id.
        ListView list = a.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.equals(((DrawerItem) list.getAdapter().getItem(i)).getType())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no row of that type exists in the drawer's adapter.
        throw new AssertionError("no drawer row " + type);
    }

    /** A reading as the sensor sends it (the stand-in server's own endpoint). */
    private static void reading(String timestamp, double temperature, double moisture, double battery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + "/api/stub/sensor/4711/reading").openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            // Numbers are concatenated with Java's double format, so a temperature of 10 is sent
            // as 10.0.
            out.write(("{\"timestamp\":\"" + timestamp + "\",\"temperature\":" + temperature + ",\"moisture\":" + moisture
                    + ",\"batteryLevel\":" + battery + "}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, and a non-200 answer fails the test
        // here rather than later on the screen.
        assertEquals(200, c.getResponseCode());
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The values a chart writes at its points, in order. */
    private static String values(MainActivity a, int chart) {
        final List<String> out = new ArrayList<>();
        // The chart draws onto a canvas backed by a 1×1 bitmap that records every drawText string
        // in order and keeps nothing else. Because every drawText call is taken, a chart
        // description, when drawn, would appear in the list as well.
        a.findViewById(chart).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out.toString();
    }

    /** The shown rows of a task list as "bold|plain". */
    private static List<String> rows(MainActivity a, int list) {
        RecyclerView rv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        // Only child views are read, which are the rows the RecyclerView has laid out, not every
        // item of its adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.boldText)).getText() + "|" + ((TextView) row.findViewById(R.id.plainText)).getText());
        }
        return out;
    }
}
