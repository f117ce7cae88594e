/*
 * Robolectric tests that drive the app's activities, its Firebase messaging service and its stored
 * preferences against the local HTTP server that setUp starts. Each test builds activities with
 * Robolectric and then checks which screen was started, which toast or dialog appeared and which
 * preference changed. Network replies arrive asynchronously, so the tests either idle the main
 * looper or poll through AppHost.runMainUntil before asserting. The application context and a
 * fresh Preferences wrapper are shared by the helpers and tests. The two TestAccounts shadows in
 * @Config make every context of one application see the same account store and keep requestSync
 * from failing.
 */
package com.sysara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.RemoteMessage;
import com.sysara.auth.LoginActivity;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.RegisterActivity;
import com.sysara.auth.TestAccounts;
import com.sysara.biodynamiccalendar.BiodynamicCalendarFragment;
import com.sysara.db.model.Note;
import com.sysara.db.services.NoteService;
import com.sysara.diseasesanalysis.PestsDiseasesAnalysisFragment;
import com.sysara.drawer.DrawerItem;
import com.sysara.notification.SysaraFirebaseMessaging;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.seeds_exchange.ProfileModel;
import com.sysara.seeds_exchange.SeedsExchangeHomeFragment;
import com.sysara.stubserver.StubServer;
import com.sysara.task.TaskFragment;
import com.sysara.tools.AppHost;
import com.sysara.utils.LocaleHelper;
import com.sysara.weather.SetLocationOfGardenActivity;
import java.time.Duration;
import java.util.Locale;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Monetisation, settings and the app shell (drawer and overflow menu), push messages and the start-up uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestAccounts.SharedAccounts.class, TestAccounts.SyncRequests.class})
public class AppShellJobsTest {
    // Credentials for every sign-in in this class; each TestAccounts.signIn call registers and
    // confirms this user again before storing the device account.
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "seedling42";

    // Both fields are replaced in setUp for every test, because each test runs with an application
    // of its own.
    private Context app;
    private Preferences prefs;

    // The order matters: the server and providers come up before anything reads them, and
    // Preferences is built on the current test's application.
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppHost.createProviders();
        app = RuntimeEnvironment.getApplication();
        prefs = new Preferences(app);
        // Grants the runtime notification permission so the notification posted in
        // firebaseTokenIsKeptAndAMessageOpensItsScreen is not blocked on API levels that require
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with AppHost.createProviders in setUp.
        AppHost.finish();
    }

    // Robolectric runs posted main-thread work, such as fragment transactions and dialog click
    // handlers, only when the looper is idled, so the helpers call this before they read the
    // result.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Returns the class name of the next started activity, or null when nothing was started or the
    // intent is implicit with no component; reading the intent consumes it from the shadow's
    // queue.
    private static String nextActivity(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    // Scans the adapter linearly and compares each DrawerItem's name with the label resolved in
    // the activity's current locale; returns -1 when the entry is absent, as News is in an English
    // app.
    private static int drawerPosition(MainActivity main, int nameRes) {
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (main.getString(nameRes).equals(((DrawerItem) drawer.getAdapter().getItem(i)).getItemName())) return i;
        }
        return -1;
    }

    private static void tapDrawer(MainActivity main, int nameRes) {
        ListView drawer = main.findViewById(R.id.navigation_drawer);
        int position = drawerPosition(main, nameRes);
        // performItemClick needs a row view, so the adapter is asked to build one; the position is
        // also passed as the item id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    // Idles first so a pending fragment transaction is committed before the container is looked
    // up; otherwise the previous fragment would be returned.
    private static Fragment shown(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // The subscription needs a stored login; without Play Billing nothing is bought and the user stays unpaid
    @Test
    public void subscribingNeedsALoginAndWithoutBillingStaysUnpaid() {
        // With the skipped-login flag set, SubscribeActivity sends the user to PreLoginActivity
        // and clears the flag, which the next two assertions check.
        prefs.setSkippedLogin(true);
        SubscribeActivity anonymous = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        assertEquals(PreLoginActivity.class.getName(), nextActivity(anonymous));
        assertFalse(prefs.getSkippedLogin());

        TestAccounts.signIn(app, EMAIL, PASSWORD);
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Lets posted and delayed main-thread tasks that fall within one second run before the
        // views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, subscribe.findViewById(R.id.code_applied).getVisibility());
        // Called with a null view; without billing the screen shows the fixed error toast, stays
        // open and leaves the pro flag false.
        subscribe.startPurchase(null);
        assertEquals("Prislo je do napake, poizkusite ponovno.", ShadowToast.getTextOfLatestToast());
        assertFalse(subscribe.isFinishing());
        assertFalse(prefs.getIsProUser());
    }

    // The licence server decides at every start; a cached pro flag it refuses is dropped
    @Test
    public void licenceCheckAtStartDropsAProFlagTheServerRefuses() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // The pro flag is cached before MainActivity starts, so clearing it can only come from the
        // start-up licence check.
        prefs.setIsProUser(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runMainUntil(() -> !prefs.getIsProUser());
        // Once the flag is dropped, the Go Pro entry is present in the drawer and the
        // licence-expiry menu item is hidden.
        assertTrue(drawerPosition(main, R.string.menu_go_pro) > 0);
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.licence_valid_until_value).isVisible());
    }

    // Promo code typed in, or delivered by a notification (with its id)
    @Test
    public void promoCodeOpensItsOfferOrSaysWhyNot() throws Exception {
        // A valid typed code finishes the screen and starts SubscribeActivity with the offer id
        // and the code as extras.
        final UpdatePromoCodeActivity promo = Robolectric.buildActivity(UpdatePromoCodeActivity.class).setup().get();
        ((EditText) promo.findViewById(R.id.promoCodeEditText)).setText("SPRING25");
        promo.findViewById(R.id.enterBtn).performClick();
        AppHost.runMainUntil(promo::isFinishing);
        Intent offer = shadowOf(promo).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("spring-25-percent", offer.getStringExtra("offerId"));
        assertEquals("SPRING25", offer.getStringExtra("discountCode"));

        // An expired code and an unknown code each leave their own toast; the toast is reset
        // between cases so the wait inside enterPromoCode sees the new one and not the old one.
        UpdatePromoCodeActivity expired = enterPromoCode("WINTER2020");
        assertEquals(expired.getString(R.string.promo_code_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(expired.isFinishing());

        ShadowToast.reset();
        UpdatePromoCodeActivity unknown = enterPromoCode("NOSUCHCODE");
        assertEquals(unknown.getString(R.string.wrong_promo_code), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // The notification path passes the code and its id as extras; the field is prefilled and
        // the code is checked without a click, so the wait is on the toast alone.
        Intent fromNotification = new Intent(app, UpdatePromoCodeActivity.class).putExtra("code", "GARDENCLUB").putExtra("id", 3L);
        UpdatePromoCodeActivity used = Robolectric.buildActivity(UpdatePromoCodeActivity.class, fromNotification).setup().get();
        assertEquals("GARDENCLUB", ((EditText) used.findViewById(R.id.promoCodeEditText)).getText().toString());
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(used.getString(R.string.promo_code_used), ShadowToast.getTextOfLatestToast());

        // Signing in switches the check to the user's own activations, so a code the user already
        // has gives the used-code toast.
        TestAccounts.signIn(app, EMAIL, PASSWORD); // a code this user has already activated
        ShadowToast.reset();
        UpdatePromoCodeActivity activated = enterPromoCode("WELCOME10");
        assertEquals(activated.getString(R.string.promo_code_used), ShadowToast.getTextOfLatestToast());
        // Reuses the offer intent from the first case; its extras make the applied-code label
        // visible, whereas a SubscribeActivity started without them keeps it GONE.
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, offer).setup().get();
        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.code_applied).getVisibility());
    }

    // Builds the screen, types the code, presses enter and waits until any toast exists; callers
    // must reset ShadowToast beforehand, otherwise an earlier toast ends the wait at once.
    private static UpdatePromoCodeActivity enterPromoCode(String code) throws Exception {
        UpdatePromoCodeActivity screen = Robolectric.buildActivity(UpdatePromoCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.promoCodeEditText)).setText(code);
        screen.findViewById(R.id.enterBtn).performClick();
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    // The language list restarts the app, which then speaks Slovenian (News is only for sl and it)
    @Test
    public void choosingSlovenianInSettingsRestartsTheAppInSlovenian() {
        // Signed out, so the notification options are hidden; the language list has four entries,
        // with German at index 1 and Slovenian at index 3.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.notificationConstraintLayout).getVisibility());
        ListView languages = settings.findViewById(R.id.language_options);
        assertEquals(4, languages.getAdapter().getCount());
        assertEquals("Deutsch", languages.getAdapter().getItem(1));
        assertEquals("slovenščina", languages.getAdapter().getItem(3));
        languages.performItemClick(null, 3, 3);

        // Picking a language restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the
        // settings screen.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // The restarted MainActivity reads "sl" both from LocaleHelper and from the JVM default
        // locale, and the News entry that an English app lacks is now in the drawer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("sl", LocaleHelper.getLanguage(main));
        assertEquals("sl", Locale.getDefault().getLanguage());
        assertTrue(drawerPosition(main, R.string.menu_news) > 0);
        tapDrawer(main, R.string.menu_news);
        assertTrue(shown(main) instanceof com.sysara.news.NewsListFragment);
    }

    // A switch uploads the options and keeps the server's answer; promotions can't be changed without Pro
    @Test
    public void notificationSwitchesUploadTheOptionsAndPromotionsNeedPro() throws Exception {
        // Signed in, so the notification section is visible; the News switch starts on.
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notificationConstraintLayout).getVisibility());
        Switch news = settings.findViewById(R.id.pushNewsSwitch);
        assertTrue(news.isChecked());
        news.performClick();
        // The wait ends once the server's answer has been stored (GENERAL only appears in it);
        // NEWS is then off while CALENDAR, untouched, stays on.
        AppHost.runMainUntil(() -> prefs.containsEmailNotificationState("GENERAL"));
        assertFalse(prefs.getNotificationState("NEWS"));
        assertTrue(prefs.getNotificationState("CALENDAR"));

        Switch promotions = settings.findViewById(R.id.pushPromotionsSwitch);
        // A raw down/up touch sequence is sent instead of performClick, so the switch's touch
        // handling runs; for a non-Pro user it shows the Pro-only toast and leaves both the switch
        // and the stored option on.
        long t = SystemClock.uptimeMillis();
        promotions.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        promotions.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(settings.getString(R.string.pro_feature_only), ShadowToast.getTextOfLatestToast());
        assertTrue(promotions.isChecked());
        assertTrue(prefs.getNotificationState("PROMOTIONS"));
    }

    @Test
    public void rateAndSharePromptsComeAfterEnoughLaunchesAndDays() {
        // One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000.
        final long day = 24L * 60 * 60 * 1000;
        SharedPreferences rater = app.getSharedPreferences("app_rater", 0);
        // These launch counts and a first launch four days back make MainActivity's start show the
        // rate dialog.
        rater.edit().putLong("launch_count_rate", 6).putLong("launch_count_share", 6)
                .putLong("date_first_launch", System.currentTimeMillis() - 4 * day).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.share_rate_dialog_text), ((TextView) rate.findViewById(R.id.rate_content)).getText());
        // The rate button opens the store page for the app's package and records
        // dont_show_again_rate, so a later check can skip rating.
        rate.findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=si.posadi"), store.getData());
        assertTrue(rater.getBoolean("dont_show_again_rate", false));

        // With the share count raised to 8 and the first launch eight days back, calling
        // app_launched again shows a second dialog for sharing, not the rate one.
        rater.edit().putLong("launch_count_share", 8).putLong("date_first_launch", System.currentTimeMillis() - 8 * day).commit();
        AppRating.app_launched(main);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != rate);
        share.findViewById(R.id.share_button).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The overflow menu of MainActivity (signed out) and About
    @Test
    public void overflowMenuItemsOpenTheirScreens() throws Exception {
        // Signed out: Login is visible and Change password hidden, yet clickMenuItem still
        // dispatches a hidden item, so every row of the table starts its activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.login).isVisible());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.change_password).isVisible());
        Object[][] items = {{R.id.login, LoginActivity.class}, {R.id.register, RegisterActivity.class},
                {R.id.settings, SettingsActivity.class}, {R.id.update_promo_code, UpdatePromoCodeActivity.class},
                {R.id.action_set_location_of_garden, SetLocationOfGardenActivity.class},
                {R.id.change_password, com.sysara.auth.ChangePasswordActivity.class},
                {R.id.menu_item_about_application, AboutUsActivity.class}};
        // After the loop this holds the About intent, the last row, which is reused to build
        // AboutUsActivity.
        Intent last = null;
        for (Object[] item : items) {
            assertTrue(shadowOf(main).clickMenuItem((Integer) item[0]));
            last = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), last.getComponent().getClassName());
        }
        // An unsynced note with id 32 is stored before About opens; recreating the providers
        // afterwards and finding the note by the inserted URI's last path segment shows the About
        // screen left it in place.
        Uri note = NoteService.insert(app.getContentResolver(), new Note(32L, "Order seeds", null)); // not yet synced
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, last).setup().get();
        assertEquals("24.12.1 (5241201)", ((TextView) about.findViewById(R.id.buildNumberFeedback)).getText().toString());
        AppHost.createProviders(); // the app's next start still has the note
        assertNotNull(NoteService.findById(app.getContentResolver(), Long.valueOf(note.getLastPathSegment())));

        assertTrue(shadowOf(main).clickMenuItem(R.id.share));
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // MainActivity's drawer and share
    @Test
    public void drawerOpensItsItems() {
        // The controller is kept so a configuration change can be applied to the same activity
        // later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // In an English app the News entry is absent, and the first fragment shown is the
        // biodynamic calendar.
        assertEquals(-1, drawerPosition(main, R.string.menu_news));
        Fragment calendar = shown(main);
        assertTrue(calendar instanceof BiodynamicCalendarFragment);

        tapDrawer(main, R.string.menu_share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // After rotating to landscape the activity is not finishing and the container still holds
        // the same Fragment instance, so the change did not replace the shown screen.
        RuntimeEnvironment.setQualifiers("+land"); // the device is turned after the share
        controller.configurationChange();
        assertFalse(main.isFinishing());
        assertSame(calendar, shown(main));

        tapDrawer(main, R.string.menu_rate);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // The skipped-login flag is set after start-up; Go Pro then asks to register, and the
        // positive button leads to PreLoginActivity and clears the flag.
        prefs.setSkippedLogin(true);
        tapDrawer(main, R.string.menu_go_pro);
        AlertDialog register = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.must_register), shadowOf(register).getMessage());
        register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PreLoginActivity.class.getName(), nextActivity(main));
        assertFalse(prefs.getSkippedLogin());
    }

    // A new token is kept for upload; a message becomes a notification that opens its screen
    @Test
    public void firebaseTokenIsKeptAndAMessageOpensItsScreen() {
        // Starting MainActivity once creates the notification channel that the posted notification
        // needs.
        Robolectric.buildActivity(MainActivity.class).setup(); // an app opened once: its notification channel exists
        SysaraFirebaseMessaging messaging = Robolectric.buildService(SysaraFirebaseMessaging.class).create().get();
        // The update flag is cleared first, so onNewToken is shown to both store the token and set
        // it again.
        prefs.setNeedUpdate(false);
        messaging.onNewToken("token-2");
        assertEquals("token-2", prefs.getNotificationToken());
        assertTrue(prefs.getNeedToUpdate());

        // A new_promo_code message becomes a notification titled from the title field, on a
        // channel that exists.
        messaging.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("type", "new_promo_code")
                .addData("code", "SPRING25").addData("id", "7").addData("title", "A gift").addData("body", "25 % off Pro").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("A gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // The notification's content intent opens MainActivity, which forwards to
        // UpdatePromoCodeActivity; the id, sent as the string "7", arrives as the long 7.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent promo = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatePromoCodeActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("SPRING25", promo.getStringExtra("code"));
        assertEquals(7L, promo.getLongExtra("id", 0));
    }

    // A message and the promo deep link
    @Test
    public void notificationsAndLinksOpenTheirScreens() {
        // The deep link's path carries the code and the id: /app/promo/SPRING25/4 gives code
        // SPRING25 and id 4.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.garden-app.example/app/promo/SPRING25/4"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = controller.get();
        Intent promo = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatePromoCodeActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("SPRING25", promo.getStringExtra("code"));
        assertEquals(4L, promo.getLongExtra("id", 0));

        // Later intents go through newIntent on the same activity; shown() idles so the fragment
        // each one selects has been committed.
        controller.newIntent(new Intent().putExtra("type", "problem_diagnosys").putExtra("id", 12L));
        Fragment diagnosis = shown(main);
        assertTrue(diagnosis instanceof PestsDiseasesAnalysisFragment);
        assertEquals(12L, diagnosis.getArguments().getLong("id"));

        // The exchange id is sent as a string here; the test checks only that the seed-exchange
        // home screen is shown.
        controller.newIntent(new Intent().putExtra("type", "new_seed_exchange").putExtra("exchange_id", "5"));
        assertTrue(shown(main) instanceof SeedsExchangeHomeFragment);

        controller.newIntent(new Intent().putExtra("type", "monthly_tasks"));
        assertTrue(shown(main) instanceof TaskFragment);

        // The blog post's locale is sl while the app is English, so the screen stays on the
        // TaskFragment from the previous intent.
        controller.newIntent(new Intent().putExtra("type", "new_blog").putExtra("locale", "sl").putExtra("blog_url", "http://blog.seedbed.example/p/1"));
        assertTrue(shown(main) instanceof TaskFragment); // a Slovenian post is not shown in an English app

        // A new_link message opens its URL with ACTION_VIEW instead of showing a fragment.
        controller.newIntent(new Intent().putExtra("type", "new_link").putExtra("link_url", "https://www.garden-app.example/spring"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.garden-app.example/spring", view.getDataString());
    }

    // A signed-in start uploads the push token and the options with the app language
    @Test
    public void signedInStartUploadsTheTokenAndTheOptions() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // Storing a token alone sets the need-to-update flag, and the local-update flag starts
        // false; the start-up uploads are expected to flip both.
        prefs.setNotificationToken("token-5");
        assertTrue(prefs.getNeedToUpdate());
        assertFalse(prefs.isLocalUpdate());
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runMainUntil(() -> !prefs.getNeedToUpdate() && prefs.isLocalUpdate());
        // SEEDEXCHANGE in the stored options shows that the server's answer to the upload was
        // saved.
        assertTrue(prefs.containsEmailNotificationState("SEEDEXCHANGE"));
    }

    // The seed-exchange registration and profile are fetched at a signed-in start
    @Test
    public void signedInStartChecksTheSeedExchangeRegistration() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // A one-element array lets the anonymous listener set a value that the lambda below can
        // poll.
        final boolean[] registered = {false};
        JSONObject profile = new JSONObject().put("first_name", "Ann").put("last_name", "Gardener").put("phone", "0123456")
                .put("street", "Vrtna 1").put("city", "Ljubljana").put("zip", "1000").put("email", EMAIL).put("countryId", 1);
        // Registers the seed-exchange profile directly through the REST client before the app
        // starts, so the server knows the user while preferences still say unregistered.
        new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                registered[0] = true;
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
            }

            @Override
            public void onAuthFail() {
            }
        }).getJsonObject(app, TestAccounts.API + app.getString(R.string.api_end_point_register), profile);
        AppHost.runMainUntil(() -> registered[0]);
        assertFalse(prefs.getRegisterSEstate());

        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's start fetches the registration and profile; the wait ends when the
        // ProfileModel has been stored, after which the register flag is true and the fields match
        // those sent, such as countryId 1.
        AppHost.runMainUntil(() -> prefs.getStoredObject(Preferences.PREF_PROFILE_MODEL) != null);
        assertTrue(prefs.getRegisterSEstate());
        ProfileModel stored = (ProfileModel) prefs.getStoredObject(Preferences.PREF_PROFILE_MODEL);
        assertEquals("Ann", stored.getFirstName());
        assertEquals(1, stored.getCountryId());
    }
}
