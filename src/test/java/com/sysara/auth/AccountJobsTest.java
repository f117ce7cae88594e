/*
 * Robolectric tests that drive the splash, onboarding, register, login, password, logout and
 * authenticator code against the StubServer started before each test, then check the intents,
 * device account, preferences and server answers they leave behind. A flow is followed one screen
 * at a time: a click or handler call runs, the next started intent is read from the activity's
 * shadow, and the next screen is built from that intent. Asynchronous work is waited for either by
 * advancing the main looper's clock with idle or by AppHost.runMainUntil with a condition. The
 * class-level Config installs the TestAccounts shadows, so every context sees one account store
 * and periodic sync requests are recorded. TestAccounts.signIn and registerConfirmed create users
 * directly through UserClient.
 */
package com.sysara.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.sysara.FeaturesNotificationActivity;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.SplashScreenActivity;
import com.sysara.UpdatePromoCodeActivity;
import com.sysara.biodynamiccalendar.BiodynamicCalendarFragment;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.UserJson;
import com.sysara.stubserver.PartnersHandler;
import com.sysara.stubserver.StubServer;
import com.sysara.tools.AppHost;
import com.sysara.utils.LocaleHelper;
import com.sysara.weather.GeoLocation;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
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
import retrofit.RetrofitError;

/** Splash, onboarding, account and the server's user rules through the app's clients. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestAccounts.SharedAccounts.class, TestAccounts.SyncRequests.class})
public class AccountJobsTest {
    // PASSWORD mixes letters and a digit and passes the register screen's password rule, while the
    // all-letter "seedlings" in the weak-password test is refused; tests that need a wrong
    // password change only its last digit.
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "seedling42";

    // The Robolectric application of the current test, set in setUp; account(app) and new
    // Preferences(app) read the same device-wide state the screens write.
    private Context app;

    // The server is started before AppHost creates the providers, and the application is read only
    // after both, so screens built by a test find both ready.
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppHost.createProviders();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    // Moves the main looper's clock forward by millis and runs every posted task that falls due in
    // that time; idle(0) runs only what is already due, such as a ViewPager page change.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Account account(Context context) {
        // The first account of the app's type, or null when the device has none; tests that expect
        // no account rely on the null.
        Account[] accounts = AccountManager.get(context).getAccountsByType(SysaraAuthConstants.ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }

    private static AlertDialog latestDialog() {
        // Casts without a check, so it is used only after a screen has shown an AlertDialog; any
        // other latest dialog would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // The error text an EditText shows, or null when it has none; tests wait on a non-null value
    // to know an async check has finished.
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** The last onboarding page, where login, register and skip are. */
    private PreLoginActivity onboardingAtLastPage() {
        // setup() runs create, start and resume, so the pager and its buttons exist before the
        // page is changed.
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        ((ViewPager) pre.findViewById(R.id.slidingPane)).setCurrentItem(9, false);
        // The page change only takes effect, and its page listener only runs, once the main looper
        // is idled.
        idle(0);
        return pre;
    }

    // The launcher path, the new-features screen until "don't show again", a push's data through it
    @Test
    public void splashOpensFeaturesThenOnboardingWhenSignedOutAndTheCalendarWhenSignedIn() {
        // With no account and no earlier choice, the splash opens the new-features screen after
        // its delay.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 2400 ms is not yet enough and 2400 + 100 ms is, so the splash waits more than 2400 and
        // at most 2500 ms before starting the next screen.
        idle(2400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FeaturesNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The features screen is built from the splash's own intent, so it gets the same extras.
        FeaturesNotificationActivity features = Robolectric.buildActivity(FeaturesNotificationActivity.class, next).setup().get();
        features.closeClick(null);
        next = shadowOf(features).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(features.isFinishing());
        PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class, next).setup().get();
        assertFalse(pre.isFinishing());
        // A fresh onboarding opens on page 0.
        assertEquals(0, ((ViewPager) pre.findViewById(R.id.slidingPane)).getCurrentItem());

        // signed in, a push's launch passes the features screen and reaches the calendar's handling
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // A launch carrying a push message: google.message_id marks it as a notification, and type
        // and code are the data that must reach MainActivity.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m-1")
                .putExtra("type", "new_promo_code").putExtra("code", "SPRING");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        idle(2500);
        next = shadowOf(splash).getNextStartedActivity();
        features = Robolectric.buildActivity(FeaturesNotificationActivity.class, next).setup().get();
        ((CheckBox) features.findViewById(R.id.dontShowAgain)).setChecked(true);
        // Closing with dontShowAgain checked both continues to MainActivity and stores the choice
        // that the last block of this test checks.
        features.closeClick(null);
        next = shadowOf(features).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The push extras are passed through the features screen unchanged.
        assertEquals("m-1", next.getStringExtra("google.message_id"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BiodynamicCalendarFragment);
        // MainActivity reads the new_promo_code push and opens UpdatePromoCodeActivity with the
        // code.
        Intent promo = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdatePromoCodeActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("SPRING", promo.getStringExtra("code"));

        // "don't show again": the next launch goes straight to the calendar
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(2500);
        // After "don't show again" the splash goes straight to MainActivity, skipping the features
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // The partner near the stored garden, its logo on the splash
    @Test
    public void splashFindsThePartnerNearTheGardenAndShowsItsLogo() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // The garden location stored before the splash runs; the splash uses it to look up a
        // partner on the server.
        GeoLocation ljubljana = new GeoLocation();
        ljubljana.setLatitude(46.05);
        ljubljana.setLongitude(14.51);
        new Preferences(app).setLocationOfGarden(ljubljana);

        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The partner container turns visible only once the lookup has answered and the logo is
        // shown, which happens off the main thread.
        AppHost.runMainUntil(() -> splash.findViewById(R.id.t4sPartnerContainer).getVisibility() == View.VISIBLE);
        // The partner found near the stored location has id 1.
        assertEquals(Long.valueOf(1), new Preferences(app).getT4SPartnerId());
        // The splash reports one view of partner 1's splash logo to the server.
        AppHost.runMainUntil(() -> PartnersHandler.count("partner/1/splash-viewed") == 1);

        // a partner from the install referrer comes first
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(SplashScreenActivity.REFERRAL_PARTNER_ID, 2).commit();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(Long.valueOf(2), new Preferences(app).getT4SPartnerId());
    }

    // Without Play Store the referrer service is unavailable: nothing is stored, the next launch asks again
    @Test
    public void installReferrerUnavailableLeavesNoPartnerAndIsAskedAgain() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The referrer check runs on the splash's private executor; it is read by reflection so
        // the test can wait for the check to end.
        java.lang.reflect.Field field = SplashScreenActivity.class.getDeclaredField("backgroundExecutor");
        field.setAccessible(true);
        ExecutorService referrerCheck = (ExecutorService) field.get(splash);
        // shutdown lets the queued check finish, and awaitTermination returns true only when it
        // has done so within five seconds.
        referrerCheck.shutdown();
        assertTrue(referrerCheck.awaitTermination(5, TimeUnit.SECONDS));

        // The "checked" flag stays false, so the next splash will ask the referrer service again.
        assertFalse(splash.getPreferences(Context.MODE_PRIVATE).getBoolean("checkedInstallReferrer", false));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(prefs.contains(SplashScreenActivity.REFERRAL_PARTNER_ID));
        assertFalse(prefs.contains(SplashScreenActivity.PARTNER_USER_ID));
        // -1 is what Preferences returns when no partner is stored.
        assertEquals(Long.valueOf(-1), new Preferences(app).getT4SPartnerId());
        idle(2500);
        // The failed referrer check does not block the splash from going on to its next screen.
        assertNotNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onboardingSavesItsStepAndRestartsInTheChosenLanguage() {
        ActivityController<PreLoginActivity> first = Robolectric.buildActivity(PreLoginActivity.class).setup();
        PreLoginActivity pre = first.get();
        // Pressing next moves to page 1 and stores 1 as the onboarding step.
        pre.findViewById(R.id.nextButton).performClick();
        idle(0);
        assertEquals(1, new Preferences(app).getOnboardingStep());

        // Choosing Slovenian stores "sl" right away and restarts onboarding after a delay.
        pre.findViewById(R.id.lang_si).performClick();
        assertEquals("sl", LocaleHelper.getLanguage(app));
        idle(500);
        Intent restart = shadowOf(pre).getNextStartedActivity();
        assertEquals(PreLoginActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart replace the old task rather than stack on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(pre.isFinishing());

        PreLoginActivity again = Robolectric.buildActivity(PreLoginActivity.class, restart).setup().get();
        assertEquals("sl", Locale.getDefault().getLanguage());
        assertEquals("sl", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewPager pager = again.findViewById(R.id.slidingPane);
        // The restarted onboarding reopens on the stored step, here page 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(9, false);
        idle(0);
        // Reaching the last page clears the first-time flag and hides the next button.
        assertFalse(new Preferences(app).getFirstTimeOnboarding());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.nextButton).getVisibility());

        first.destroy(); // on a later change of language only the open screen restarts, not a finished one
        LocaleHelper.setLocale(app, "en");
        idle(500);
        // Only the screen still open, again, is restarted by the later language change; the
        // destroyed first screen starts nothing.
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertNull(shadowOf(pre).getNextStartedActivity());
    }

    @Test
    public void skippingLoginOpensTheAppAndLaterLaunchesGoStraightToIt() {
        PreLoginActivity pre = onboardingAtLastPage();
        // Skip opens MainActivity, finishes onboarding and stores the skipped-login flag.
        pre.findViewById(R.id.skip_login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pre.isFinishing());
        assertTrue(new Preferences(app).getSkippedLogin());

        // With skipped-login stored, a new onboarding goes straight on to MainActivity and
        // finishes itself.
        PreLoginActivity later = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());

        // a login from the menu after the app was opened: the next start runs the first sync
        Robolectric.buildActivity(MainActivity.class).setup();
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // The MainActivity started after the sign-in shows the "sync started" toast of the first
        // sync.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.sync_data_started)));
    }

    // Register from the onboarding, then log in with the same e-mail and password
    @Test
    public void registeringCreatesTheUserAndOpensLoginPrefilled() throws Exception {
        PreLoginActivity pre = onboardingAtLastPage();
        pre.findViewById(R.id.onboarding_register_button).performClick();
        Intent toRegister = shadowOf(pre).getNextStartedActivity();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.email, EMAIL);
        type(register, R.id.password, PASSWORD);
        type(register, R.id.passwordConfirm, PASSWORD);
        // Submit stays disabled until the agreement box is checked, even with every field filled
        // in.
        assertFalse(register.findViewById(R.id.submit).isEnabled());
        register.findViewById(R.id.agreementCheckbox).performClick();
        assertTrue(register.findViewById(R.id.submit).isEnabled());
        register.findViewById(R.id.submit).performClick();

        // Registration calls the server off the main thread; its success dialog shows when the
        // answer is handled.
        AppHost.runMainUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(register.getString(R.string.registration_success_title), shadowOf(latestDialog()).getTitle());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertNull(account(app)); // registering stores no account

        // The register result, with its e-mail and password, is handed back to onboarding, which
        // opens the login screen with both filled in.
        shadowOf(pre).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        Intent toLogin = shadowOf(pre).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    // The password rule and a taken e-mail
    @Test
    public void registerRefusesAWeakPasswordAndATakenEmail() throws Exception {
        TestAccounts.registerConfirmed(EMAIL, PASSWORD);
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.agreementCheckbox).performClick();
        type(register, R.id.email, EMAIL);
        type(register, R.id.password, "seedlings");
        type(register, R.id.passwordConfirm, "seedlings");
        register.findViewById(R.id.submit).performClick();
        // The weak password is refused without a server call: the error is there right after the
        // click.
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password).toString());

        type(register, R.id.password, PASSWORD);
        type(register, R.id.passwordConfirm, PASSWORD);
        register.findViewById(R.id.submit).performClick();
        // A taken e-mail is known only after the server answers, so the test waits for the error.
        AppHost.runMainUntil(() -> error(register, R.id.email) != null);
        assertEquals(register.getString(R.string.error_registration_failed_user_exists), error(register, R.id.email).toString());
        // No success dialog is shown when registration is refused.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Log in from the onboarding: the device account, its sync, the server's notification settings
    @Test
    public void loggingInStoresTheAccountAndTheServersNotificationSettings() throws Exception {
        Long userId = TestAccounts.registerConfirmed(EMAIL, PASSWORD);
        PreLoginActivity pre = onboardingAtLastPage();
        pre.findViewById(R.id.onboarding_login_button).performClick();
        Intent toLogin = shadowOf(pre).getNextStartedActivity();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.email, EMAIL);
        type(login, R.id.password, PASSWORD);
        // loginSubmit is the login button's handler; the null is the unused view argument.
        login.loginSubmit(null);
        Thread.sleep(500); // a busy main thread: the login task has long returned when its result is handled
        AppHost.runMainUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account account = account(app);
        assertEquals(EMAIL, account.name);
        assertEquals(PASSWORD, AccountManager.get(app).getPassword(account));
        // The server's user id is kept in the account's user data as a string.
        assertEquals(String.valueOf(userId), AccountManager.get(app).getUserData(account, SysaraAuthConstants.ARG_USER_ID));
        final Preferences prefs = new Preferences(app);
        // The notification settings arrive from the server after the login, so the test waits
        // until GENERAL is stored.
        AppHost.runMainUntil(() -> prefs.containsEmailNotificationState("GENERAL"));
        assertTrue(prefs.getNotificationState("PROMOTIONS"));
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.sysara"));
        // The account's periodic sync runs every 600 seconds.
        assertEquals(600, ContentResolver.getPeriodicSyncs(account, "com.sysara").get(0).period);

        // Onboarding gets the login's OK result, opens MainActivity and finishes itself.
        shadowOf(pre).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pre.isFinishing());
    }

    // 401 and 404
    @Test
    public void loginSaysWhetherThePasswordIsWrongOrTheUserUnknown() throws Exception {
        TestAccounts.registerConfirmed(EMAIL, PASSWORD);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, EMAIL);
        // A wrong password gets 401 from the server, shown as an error on the password field.
        type(login, R.id.password, "seedling43");
        login.loginSubmit(null);
        AppHost.runMainUntil(() -> error(login, R.id.password) != null);
        assertEquals(login.getString(R.string.error_bad_username_or_password), error(login, R.id.password).toString());

        // An unknown e-mail gets 404, shown as an error on the e-mail field; the screen stays open
        // and no account is stored.
        type(login, R.id.email, "bob@example.com");
        login.loginSubmit(null);
        AppHost.runMainUntil(() -> error(login, R.id.email) != null);
        assertEquals(login.getString(R.string.error_user_not_found), error(login, R.id.email).toString());
        assertFalse(login.isFinishing());
        assertNull(account(app));
    }

    // 403 until confirmed; the dialog resends the confirmation link
    @Test
    public void unconfirmedLoginOffersToResendTheConfirmationLink() throws Exception {
        // Registered but never confirmed, so the login is answered with 403.
        new UserClient(TestAccounts.API).register(new UserJson(EMAIL, PASSWORD, "", null));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, EMAIL);
        type(login, R.id.password, PASSWORD);
        login.loginSubmit(null);
        AppHost.runMainUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The not-confirmed error is set on the e-mail field before the resend dialog opens.
        assertEquals(login.getString(R.string.error_user_not_confirmed), error(login, R.id.email).toString());
        assertEquals(login.getString(R.string.resend_confirmation_link_title), shadowOf(latestDialog()).getTitle());

        // The negative button is the one that resends the confirmation link.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Link resent with success. Check your email.", ShadowToast.getTextOfLatestToast());

        // On this server a resent link confirms the user, as registerConfirmed also relies on, so
        // the same login now succeeds.
        login.loginSubmit(null);
        AppHost.runMainUntil(login::isFinishing);
        assertEquals(EMAIL, account(app).name);
    }

    // The Facebook page can't be reached here; both screens hand over to it and stay usable
    @Test
    public void facebookSignInLeavesTheLoginAndRegisterScreensUsable() {
        // The same Facebook checks run for both screens; register first needs its agreement box
        // checked.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, RegisterActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            if (screen == RegisterActivity.class) activity.findViewById(R.id.agreementCheckbox).performClick();
            activity.findViewById(R.id.login_button).performClick();
            Intent facebook = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
            // A cancelled Facebook result must leave the screen open, without a toast and with its
            // e-mail field still enabled.
            shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
            idle(0);
            assertFalse(activity.isFinishing());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(activity.findViewById(R.id.email).isEnabled());
        }
        assertNull(account(app));
    }

    @Test
    public void passwordResetAsksFirstThenSaysTheMailIsOnItsWay() throws Exception {
        TestAccounts.registerConfirmed(EMAIL, PASSWORD);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, EMAIL);
        login.resetPassword(null);
        // resetPassword first shows a confirmation dialog; no request is sent until its positive
        // button is pressed.
        final AlertDialog confirm = latestDialog();
        assertEquals(login.getString(R.string.reset_password_confirm), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server answer replaces the confirmation with a new dialog, so the test waits for the
        // latest dialog to change.
        AppHost.runMainUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(login.getString(R.string.password_reset_line_1) + "\n" + login.getString(R.string.password_reset_line_2),
                shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void changingThePasswordKeepsTheUserAndSwitchesToTheNewPassword() throws Exception {
        Long userId = TestAccounts.signIn(app, EMAIL, PASSWORD);
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.password, "compost77");
        type(change, R.id.passwordConfirm, "compost78");
        change.changePasswordSubmit(null);
        // Different passwords are refused on the screen without a server call.
        assertEquals(change.getString(R.string.pass_not_equal), error(change, R.id.password).toString());

        type(change, R.id.passwordConfirm, "compost77");
        change.changePasswordSubmit(null);
        AppHost.runMainUntil(change::isFinishing);
        // After the server accepts the change, the screen shows a toast and finishes.
        assertEquals(change.getString(R.string.pass_changed), ShadowToast.getTextOfLatestToast());
        Account account = account(app);
        // The device account keeps its user id and now stores the new password.
        assertEquals("compost77", AccountManager.get(app).getPassword(account));
        assertEquals(String.valueOf(userId), AccountManager.get(app).getUserData(account, SysaraAuthConstants.ARG_USER_ID));
        // The server accepts the new password and refuses the old one with 401.
        assertEquals(userId, new UserClient(TestAccounts.API, EMAIL, "compost77").login());
        assertEquals(401, status(() -> new UserClient(TestAccounts.API, EMAIL, PASSWORD).login()));
    }

    @Test
    public void loggingOutFromTheMenuRemovesTheAccount() {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.logout).isVisible());
        assertEquals(EMAIL, shadowOf(main).getOptionsMenu().findItem(R.id.logged_in_as_2).getTitle().toString());
        assertTrue(shadowOf(main).clickMenuItem(R.id.logout));
        idle(0);
        assertNull(account(app));
        // The menu is rebuilt only when invalidated, so the login and logout items show the state
        // after logout.
        main.invalidateOptionsMenu();
        idle(0);
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.login).isVisible());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.logout).isVisible());
    }

    @Test
    public void authenticatorChecksTheStoredPasswordAndElseAsksForALogin() throws Exception {
        TestAccounts.signIn(app, EMAIL, PASSWORD);
        // The service returns the authenticator's binder for the standard AccountAuthenticator
        // action.
        assertNotNull(Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator")));
        SysaraAuthenticator authenticator = new SysaraAuthenticator(app);
        Account account = account(app);

        // With the stored password still right, getAuthToken returns the account's name and type.
        Bundle ok = authenticator.getAuthToken(null, account, "full", null);
        assertEquals(EMAIL, ok.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("si.posadi", ok.getString(AccountManager.KEY_ACCOUNT_TYPE));

        // Once the stored password no longer matches the server's, getAuthToken returns a login
        // intent instead of the account, and addAccount always answers with the same login screen.
        AccountManager.get(app).setPassword(account, "outdated1");
        Intent relogin = authenticator.getAuthToken(null, account, "full", null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        Intent add = authenticator.addAccount(null, "si.posadi", null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
    }

    // A call that may throw RetrofitError, so status can catch it.
    private interface Call {
        Object run();
    }

    // The HTTP status of a call the server refuses, or -1 when the error has no response.
    private static int status(Call call) {
        try {
            call.run();
        } catch (RetrofitError e) {
            return e.getResponse() == null ? -1 : e.getResponse().getStatus();
        }
        // fail throws, so the return after it is never reached.
        fail("the server accepted the call");
        return 0;
    }
}
