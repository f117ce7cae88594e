/*
 * Drives the pests/diseases screens of MainActivity end to end under Robolectric against the local
 * StubServer. Each test starts the server, builds the activity and signs a fresh user in through
 * FeatureTestHost. Problems are seeded either straight through MultipartUtility with submitDirect
 * or by walking the wizard UI, and expert answers come through the server's stub diagnosis
 * endpoint. Clicks run on the paused main looper, so the tests idle it or poll with
 * AppHost.runMainUntil until server calls have updated the views. The counters behind the tab
 * titles and the LIMIT panel come from the server's allowance of three free questions.
 */
package com.sysara.diseasesanalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.biodynamiccalendar.BiodynamicCalendarFragment;
import com.sysara.rest.MultipartUtility;
import com.sysara.stubserver.StubServer;
import com.sysara.tools.AppHost;
import com.sysara.vegetableinfo.ListItems;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pests/diseases analysis in MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PestsDiseasesJobsTest {
    /**
     * The same address is the server user, the Basic-auth name and the device account, so signIn,
     * activate and the restart must all use it.
     */
    private static final String EMAIL = "grower@example.com";
    /**
     * Row position clicked in the navigation drawer list to open the pests/diseases screen.
     */
    private static final int DRAWER_PESTS_DISEASES = 7;

    /**
     * controller and activity are replaced by restartAfterProcessDeath, so helpers read these
     * fields each time instead of holding the old activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Server id from registration, needed to store the device account again for a restarted
     * activity.
     */
    private long userId;

    @Before
    public void setUp() throws Exception {
        // Runs before any wizard asks FileProvider for a camera file URI in this test's new
        // folders.
        FeatureTestHost.forgetFileProviderRoots();
        AppHost.createProviders();
        StubServer.start();
        // setup() takes the activity through create, start and resume before a user exists, so
        // every test first shows the signed-out state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Sign-in comes after setup because the account is stored on the built activity's context,
        // which the app reads.
        userId = FeatureTestHost.signIn(activity, EMAIL);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    /** The terms come back on every opening until agreed; "exit" returns to the calendar. */
    @Test
    public void agreementIsAskedUntilAccepted() throws Exception {
        Preferences<?> prefs = new Preferences<>(activity);
        // With the agreement cleared, opening the screen must show the terms dialog.
        prefs.setPestAnalysisAgreement(false);
        openPestsDiseases();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(activity.getString(R.string.agreement_text), ((TextView) terms.findViewById(R.id.dialog_content)).getText().toString());
        // The negative button is "exit": it goes back to the calendar and leaves the agreement
        // unset.
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the fragment change commit before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BiodynamicCalendarFragment);
        assertFalse(prefs.getPestAnalysisAgreement());

        openPestsDiseases();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different, showing dialog proves the terms were asked again rather than the old dialog
        // kept.
        assertTrue(again != terms && again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getPestAnalysisAgreement());
        assertFalse(again.isShowing());
        // After agreeing, the container holds the analysis screen that opened behind the dialog,
        // not a replaced one.
        assertSame(home(), activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** The drawer opens the new-question tab, titled from the server's counters; the history lists the day with the question, still unanswered. */
    @Test
    public void eligibilityTitlesAndHistory() throws Exception {
        // Seeded before opening so the first load counts one used question and one history entry.
        submitDirect("Quince", "Leaves curl up");
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        assertEquals(0, ((ViewPager) home.getView().findViewById(R.id.view_pager)).getCurrentItem());
        // Titles read "<label> (used/allowance)" for the new-question tab and "<label> (count)"
        // for history, here 1 of 3 and 1.
        assertEquals(activity.getString(R.string.pests_diseases_new_question) + " (1/3)", tabTitle(home, 0));
        assertEquals(activity.getString(R.string.pests_diseases_history) + " (1)", tabTitle(home, 1));

        View item = historyItem(home);
        // The row's text is filled after the view exists, so wait until the question has text.
        AppHost.runMainUntil(() -> ((TextView) item.findViewById(R.id.question)).getText().length() > 0);
        // The question shows the plant name in brackets before the description.
        assertTrue(((TextView) item.findViewById(R.id.question)).getText().toString().contains("[Quince] Leaves"));
        assertTrue(((TextView) item.findViewById(R.id.answer)).getText().toString().contains(activity.getString(R.string.pests_diseases_pending)));
    }

    /** The wizard from plant to send; the server gets every field, the photos and the account's auth. */
    @Test
    public void wizardSendsTheProblemAsMultipart() throws Exception {
        // The garden must exist on the server before the wizard loads, so the garden step can show
        // it.
        FeatureTestHost.call("POST", "/garden/create", EMAIL, "{\"latitude\":46.05,\"longitude\":14.5,\"name\":\"Backyard\"}");
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        PestsDiseasesNewAnalysisFragment wizard = wizard(home);
        View root = wizard.getView();

        ListView plants = root.findViewById(R.id.vegetable_list_alphabetical);
        int tomato = plantPosition(plants, "Tomato");
        // The list item's id is kept to compare with the plant id the server stored.
        long tomatoId = ((ListItems.ListItem) plants.getAdapter().getItem(tomato)).getId();
        // Choosing a listed plant moves straight to part selection.
        plants.performItemClick(null, tomato, tomato);
        assertVisible(root, R.id.parts_select_layout);
        root.findViewById(R.id.parts_roots).performClick();
        root.findViewById(R.id.parts_fruit).performClick();
        root.findViewById(R.id.parts_select_continue).performClick();

        assertVisible(root, R.id.images_select_layout);
        // Photo slots: the two chosen parts by their Organs id, then slots 7 and 8, which the
        // wizard asks for with any part choice.
        long[] slots = {Organs.ROOT.getId(), Organs.FRUIT.getId(), 7, 8};
        // a long press on a slot of a part with no photo yet has nothing to delete: no dialog, the wizard goes on
        int dialogs = ShadowDialog.getShownDialogs().size();
        // true means the long press was handled, even though with no photo it opens no dialog.
        assertTrue(root.findViewById(R.id.images_select_table).findViewWithTag(slots[0]).findViewWithTag("image1").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        File[] photos = new File[slots.length];
        // Continue stays disabled until every slot has a photo; it is checked before each of the
        // four, so it may only turn on after the last.
        for (int i = 0; i < slots.length; i++) {
            assertFalse(root.findViewById(R.id.images_select_continue).isEnabled());
            photos[i] = takePhoto(wizard, slots[i]);
        }
        root.findViewById(R.id.images_select_continue).performClick();

        assertVisible(root, R.id.garden_details_layout);
        // The garden name comes from a server call, so wait for it before going on.
        AppHost.runMainUntil(() -> ((TextView) root.findViewById(R.id.selected_garden)).getText().toString().contains("Backyard"));
        // Two weather choices; the server reports them as the list [1,4] checked below.
        root.findViewById(R.id.weather_hot).performClick();
        root.findViewById(R.id.weather_rainy).performClick();
        root.findViewById(R.id.garden_details_continue).performClick();

        assertVisible(root, R.id.problem_details_layout);
        // Send is disabled until the description is filled in.
        assertFalse(root.findViewById(R.id.problem_details_send).isEnabled());
        ((EditText) root.findViewById(R.id.problem_description)).setText("Brown spots on the fruit");
        ((EditText) root.findViewById(R.id.problem_actions)).setText("Removed the worst ones");
        root.findViewById(R.id.problem_details_send).performClick();

        // First the success panel, then the refreshed counters: 1 of 3 used and 1 in history.
        AppHost.runMainUntil(() -> root.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        AppHost.runMainUntil(() -> tabTitle(home, 0).endsWith("(1/3)") && tabTitle(home, 1).endsWith("(1)"));

        // what the server stored from the multipart body; it lists problems of the Basic-auth user only
        JSONArray mine = new JSONArray(FeatureTestHost.call("GET", "/problem", EMAIL, null));
        // Only one problem belongs to this user, the one the wizard just sent.
        assertEquals(1, mine.length());
        JSONObject p = mine.getJSONObject(0);
        assertEquals(tomatoId, p.getJSONObject("plant").getLong("id"));
        assertEquals("Brown spots on the fruit", p.getString("description"));
        assertEquals("Removed the worst ones", p.getString("actions"));
        assertEquals("Backyard", p.getString("gardenPlan")); // from garden_id
        assertEquals("[1,4]", p.getJSONArray("weather").toString());
        JSONArray parts = p.getJSONArray("problemPlantPart");
        assertEquals(2, parts.length());
        // Parts come back in the order they were chosen: roots, then fruit.
        assertEquals(Organs.ROOT.getId(), parts.getJSONObject(0).getJSONObject("plantPart").getLong("id"));
        assertEquals(Organs.FRUIT.getId(), parts.getJSONObject(1).getJSONObject("plantPart").getLong("id"));
        JSONArray own = p.getJSONArray("files");
        // The extra slots are stored as the problem's own files, typed 7 and 8.
        assertEquals(7, own.getJSONObject(0).getInt("type"));
        assertEquals(8, own.getJSONObject(1).getInt("type"));
        // every photo arrives byte for byte as the wizard wrote it (the server numbers files by part: 3, 6, 7, 8)
        for (int i = 0; i < photos.length; i++) {
            // Files are fetched without auth through bytes(); index i + 1 matches the order the
            // photos were taken.
            assertArrayEquals(Files.readAllBytes(photos[i].toPath()), FeatureTestHost.bytes("/problem/" + p.getLong("id") + "/file/" + (i + 1)));
        }
    }

    /** The third free question (a custom plant, typed after going back from a listed one) uses up the allowance;
     *  "new question" then shows the LIMIT panel. */
    @Test
    public void allowanceUsedUpShowsTheLimitPanel() throws Exception {
        // Two questions are seeded, so the wizard's question is the third and last free one.
        submitDirect("Quince", "Leaves curl up");
        submitDirect("Fig", "No fruit");
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        assertEquals(activity.getString(R.string.pests_diseases_new_question) + " (2/3)", tabTitle(home, 0));
        View root = wizard(home).getView();
        ListView plants = root.findViewById(R.id.vegetable_list_alphabetical);
        // Picking a listed plant and going back checks that the custom-plant path still works
        // after leaving a listed plant.
        plants.performItemClick(null, plantPosition(plants, "Chard"), 0);
        root.findViewById(R.id.parts_select_back).performClick();
        sendCustomPlantProblem(wizard(home), "Medlar", "Bark splits");
        AppHost.runMainUntil(() -> root.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        AppHost.runMainUntil(() -> tabTitle(home, 0).endsWith("(3/3)"));
        // Index 2 is the third problem; a custom plant is stored by name with a null plant.
        JSONObject third = new JSONArray(FeatureTestHost.call("GET", "/problem", EMAIL, null)).getJSONObject(2);
        assertEquals("Medlar", third.getString("plantName"));
        assertTrue(third.isNull("plant"));

        // Asking for a new question after the allowance is used shows the LIMIT panel instead of
        // the plant list.
        root.findViewById(R.id.new_question_button).performClick();
        assertVisible(root, R.id.limit_layout);
        assertEquals(View.GONE, root.findViewById(R.id.vegetable_select_layout).getVisibility());
        // not pro: the offer texts, "buy" and "go pro"
        assertVisible(root, R.id.discover_text);
        assertEquals(View.GONE, root.findViewById(R.id.limit_text).getVisibility());
        assertVisible(root, R.id.buy_button);
        assertVisible(root, R.id.gopro_button);
        // the history stays usable
        assertEquals(3, ((ViewGroup) historyItem(home).getParent()).getChildCount());
    }

    /** The wizard's error path: the server refuses a question beyond the allowance (sent from another device meanwhile); the form stays. */
    @Test
    public void sendRefusedByTheServerShowsAnError() throws Exception {
        submitDirect("Quince", "Leaves curl up");
        submitDirect("Fig", "No fruit");
        // The screen opens with 2 of 3 used, then a third is seeded behind it, so the app still
        // lets the wizard send and the server refuses.
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        submitDirect("Olive", "Black scale");
        View root = wizard(home).getView();
        // Cleared so the wait below sees only a toast from this send.
        ShadowToast.reset();
        sendCustomPlantProblem(wizard(home), "Medlar", "Bark splits");
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertVisible(root, R.id.problem_details_layout);
        assertEquals(View.GONE, root.findViewById(R.id.success_layout).getVisibility());
        // The refused question was not stored: the server still holds three.
        assertEquals(3, new JSONArray(FeatureTestHost.call("GET", "/problem", EMAIL, null)).length());
    }

    /** The detail of a problem an expert answered (through the server's stub endpoint), opened from the history. */
    @Test
    public void answeredProblemShowsTheExpertsAnswer() throws Exception {
        long id = submitDirect("Quince", "White coating on leaves");
        // The answer exists before the screen opens, so the history loads the problem already
        // answered.
        diagnose(id);
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        historyItem(home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = detail().getView();

        // The answering line is built from the author and partner sent in diagnose().
        assertTrue(text(detail, R.id.answering).contains("Maja, agronomist"));
        assertTrue(text(detail, R.id.answering).contains("Green Corner d.o.o."));
        // endsWith because each value follows a label in the same text view.
        assertTrue(text(detail, R.id.disease_name).endsWith("Powdery mildew"));
        // The element description and the problem are joined without a space, so "Air" and
        // "humidity" give "Airhumidity".
        assertTrue(text(detail, R.id.elements).endsWith("Airhumidity"));
        // The diagnosis's confidence 3 and phase 2 show as the high-confidence and
        // intermediate-phase strings.
        assertTrue(text(detail, R.id.confidence).endsWith(activity.getString(R.string.confidence_high)));
        assertTrue(text(detail, R.id.phase).endsWith(activity.getString(R.string.phase_intermediate)));
        assertTrue(text(detail, R.id.answer).endsWith("Spray with sulphur in the evening."));
        assertTrue(text(detail, R.id.commercial).endsWith("Sulphur spray"));
        assertVisible(detail, R.id.answering_layout);
        assertVisible(detail, R.id.commercial_link);
        // Two images, one for each photo file submitDirect sent.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.image_container)).getChildCount());
        AppHost.runMainUntil(() -> ((ImageView) detail.findViewById(R.id.answering_logo)).getDrawable() != null); // the partner's logo
    }

    /** A problem's detail through a calendar entry (MainActivity.openDiseasesPestsAnalysis): the detail opens over the history tab, its link opens the product page. */
    @Test
    public void calendarEntryOpensTheAnalysisAndItsProductLink() throws Exception {
        long id = submitDirect("Quince", "White coating on leaves");
        diagnose(id);
        // Agreement set ahead so no terms dialog stands between the call and the detail.
        new Preferences<>(activity).setPestAnalysisAgreement(true);
        activity.openDiseasesPestsAnalysis(id);
        AppHost.runMainUntil(() -> detail() != null && detail().getView() != null);
        // The detail opens over the history tab, so the home pager sits on page 1.
        assertEquals(1, ((ViewPager) home().getView().findViewById(R.id.view_pager)).getCurrentItem());
        detail().getView().findViewById(R.id.commercial_link).performClick();
        // The product link leaves the app as an ACTION_VIEW intent carrying the URL from the
        // diagnosis.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shop.example/sulphur", web.getDataString());
        // the detail's photo and logo downloads (one after another) end within this test, not in the next one's start
        AppHost.runMainUntil(() -> ((ImageView) detail().getView().findViewById(R.id.answering_logo)).getDrawable() != null);
    }

    /** On the unpaid path "buy" opens the pack purchase, billing is unavailable, and the server refuses an activation. */
    @Test
    public void packPurchaseIsRefused() throws Exception {
        // Three seeded questions use up the allowance, so the wizard opens on the LIMIT panel.
        for (int i = 0; i < 3; i++) submitDirect("Quince", "Question " + i);
        PestsDiseasesAnalysisFragment home = openPestsDiseases();
        View root = wizard(home).getView();
        assertVisible(root, R.id.limit_layout);
        root.findViewById(R.id.buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment purchase = activity.getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisPurchaseFragment.TAG);
        assertNotNull(purchase);
        // Billing is unavailable here, so the error toast shows at once, without waiting.
        purchase.getView().findViewById(R.id.button_buy).performClick();
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Runs the screen's activation task as after a Play purchase; the server refuses and the
        // error toast follows asynchronously.
        activate(purchase, "token-of-a-pack");
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // The refusal leaves the same home fragment in place.
        assertSame(home, home());
    }

    /** Both screens come back with their content when the user returns after Android ended the app in the background. */
    @Test
    public void screensComeBackAfterAndroidEndedTheApp() throws Exception {
        long id = submitDirect("Quince", "White coating on leaves");
        diagnose(id);
        openPestsDiseases();
        // Rebuilt from saved state while the home screen shows; its pages must be recreated.
        restartAfterProcessDeath();
        AppHost.runMainUntil(() -> home() != null && home().getView() != null);
        assertVisible(wizard(home()).getView(), R.id.vegetable_list_alphabetical);

        historyItem(home()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Second restart while the detail shows; it must reload the same problem.
        restartAfterProcessDeath();
        AppHost.runMainUntil(() -> detail() != null && detail().getView() != null);
        assertTrue(text(detail().getView(), R.id.plant).endsWith("Quince"));
        assertTrue(text(detail().getView(), R.id.disease_name).endsWith("Powdery mildew"));
    }

    /** "go pro" on the LIMIT panel opens the subscription screen. */
    @Test
    public void goProOpensTheSubscription() throws Exception {
        for (int i = 0; i < 3; i++) submitDirect("Quince", "Question " + i);
        View root = wizard(openPestsDiseases()).getView();
        root.findViewById(R.id.gopro_button).performClick();
        // Only the started intent is checked; the subscription screen itself is not launched here.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private void restartAfterProcessDeath() throws Exception {
        // Saves the activity's state as Android would before ending the process, then builds a new
        // activity from it.
        Bundle state = AppHost.stateAfterProcessDeath(controller);
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        // Accounts are kept per context, so the new activity needs the account before setup(state)
        // runs its lifecycle.
        new SysaraAccountManager(activity, AccountManager.get(activity)).update(EMAIL, FeatureTestHost.PASSWORD, userId); // the device's account
        controller.setup(state);
    }

    private PestsDiseasesAnalysisFragment openPestsDiseases() throws Exception {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Item id and position are both the drawer row; the screen then loads its pager adapter
        // asynchronously.
        drawer.performItemClick(null, DRAWER_PESTS_DISEASES, DRAWER_PESTS_DISEASES);
        AppHost.runMainUntil(() -> home() != null && home().getView() != null
                && ((ViewPager) home().getView().findViewById(R.id.view_pager)).getAdapter() != null);
        // A last idle runs tasks queued once the adapter is set, so tab titles are ready for the
        // caller.
        shadowOf(Looper.getMainLooper()).idle();
        return home();
    }

    private PestsDiseasesAnalysisFragment home() {
        return (PestsDiseasesAnalysisFragment) activity.getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisFragment.TAG);
    }

    private PestsDiseasesAnalysisDetailFragment detail() {
        return (PestsDiseasesAnalysisDetailFragment) activity.getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisDetailFragment.TAG);
    }

    /**
     * The wizard is one of the home screen's child fragments; it exists once the pager has created
     * its first page.
     */
    private static PestsDiseasesNewAnalysisFragment wizard(PestsDiseasesAnalysisFragment home) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof PestsDiseasesNewAnalysisFragment) return (PestsDiseasesNewAnalysisFragment) f;
        }
        throw new AssertionError("no new-analysis page");
    }

    /** The first analysis in the history tab. */
    private static View historyItem(PestsDiseasesAnalysisFragment home) throws Exception {
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The history list fills after a server call, so wait for its first row.
        ListView list = home.getView().findViewById(R.id.list_problems);
        AppHost.runMainUntil(() -> list.getChildCount() > 0);
        // Each row is a day; its singleDay group holds that day's questions, and the first is
        // returned.
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.singleDay)).getChildAt(0);
    }

    private static String tabTitle(PestsDiseasesAnalysisFragment home, int i) {
        TabLayout tabs = home.getView().findViewById(R.id.tabs);
        return String.valueOf(tabs.getTabAt(i).getText());
    }

    private int plantPosition(ListView plants, String name) {
        // Stops before the last row, which is the custom-plant row that sendCustomPlantProblem
        // clicks.
        for (int i = 0; i < plants.getCount() - 1; i++) {
            ListItems.ListItem item = (ListItems.ListItem) plants.getAdapter().getItem(i);
            if (activity.getString(item.getNameResourceId()).equals(name)) return i;
        }
        throw new AssertionError("no plant " + name);
    }

    /** Walks the wizard with a plant of its own name (the "other" row), the stem, the required photos and dry weather, and sends. */
    private void sendCustomPlantProblem(PestsDiseasesNewAnalysisFragment wizard, String plant, String description) throws Exception {
        View root = wizard.getView();
        ListView plants = root.findViewById(R.id.vegetable_list_alphabetical);
        // The last row opens the custom plant form instead of part selection.
        plants.performItemClick(null, plants.getCount() - 1, 0);
        assertVisible(root, R.id.custom_plant_layout);
        ((EditText) root.findViewById(R.id.custom_plant_name)).setText(plant);
        root.findViewById(R.id.custom_plant_continue).performClick();
        root.findViewById(R.id.parts_stems).performClick();
        root.findViewById(R.id.parts_select_continue).performClick();
        // The stem photo plus the two extra slots fills every slot needed for continue.
        for (long part : new long[] {Organs.STEM.getId(), 7, 8}) takePhoto(wizard, part);
        root.findViewById(R.id.images_select_continue).performClick();
        root.findViewById(R.id.weather_dry).performClick();
        root.findViewById(R.id.garden_details_continue).performClick();
        ((EditText) root.findViewById(R.id.problem_description)).setText(description);
        root.findViewById(R.id.problem_details_send).performClick();
    }

    /** The camera path: tap the part's first slot, choose the camera, and the camera app writes a JPEG to the wizard's file. */
    private File takePhoto(PestsDiseasesNewAnalysisFragment wizard, long part) throws Exception {
        // Granted on every call so the camera choice is never stopped by a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        wizard.getView().findViewById(R.id.images_select_table).findViewWithTag(part).findViewWithTag("image1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The wizard must pass an output URI, which the camera would write to.
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the file the camera app would have written, shaded by the part so each photo
        // differs, for example part 8 gives red 200.
        writeJpeg(wizard.photoFile, (int) part);
        // Returning RESULT_OK makes the wizard take the written file for the tapped slot.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return wizard.photoFile;
    }

    private static void writeJpeg(File file, int shade) throws Exception {
        // A small 64 by 48 bitmap of one colour, saved as JPEG at quality 95.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(25 * shade, 120, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** A problem sent straight to the server as the signed-in user (photos of the whole plant and its surroundings). */
    private long submitDirect(String plantName, String description) throws Exception {
        // One file in the cache folder serves both photo parts; it is rewritten on each call.
        File photo = new File(activity.getCacheDir(), "direct.jpg");
        writeJpeg(photo, 1);
        // The utility is built with the activity, so the request goes as the signed-in user; the
        // response's id is returned.
        MultipartUtility m = new MultipartUtility(StubServer.BASE + "/api/problem", activity);
        m.addFormField("plantName", plantName);
        // No parts are chosen, so the problem has only the two extra files.
        m.addFormField("plantParts", "");
        m.addFormField("weather", "3");
        m.addFormField("description", description);
        m.addFormField("actions", "");
        m.addFilePart("plantpartfile-7-0", photo);
        m.addFilePart("plantpartfile-8-0", photo);
        return new JSONObject(m.finish()).getLong("id");
    }

    /** An expert's answer, added through the server's stub endpoint. */
    private static void diagnose(long problemId) throws Exception {
        // Every field here is read back by the detail tests: text, product and link, disease,
        // element and problem, phase, confidence and author.
        JSONObject body = new JSONObject()
                .put("freetext", "Spray with sulphur in the evening.")
                .put("suggestedProduct", "Sulphur spray")
                .put("suggestedProductUrl", "https://shop.example/sulphur")
                .put("pestDisease", new JSONObject().put("description", new JSONArray().put(new JSONObject().put("language", "en").put("name", "Powdery mildew"))))
                .put("envElement", new JSONObject().put("description", new JSONArray().put(new JSONObject().put("language", "en").put("description", "Air"))))
                .put("envProblem", "humidity")
                .put("phase", 2)
                .put("confidence", 3)
                .put("author", new JSONObject().put("firstname", "Maja").put("title", "agronomist").put("partnerId", 1));
        // The stub endpoint is called without auth.
        FeatureTestHost.call("POST", "/stub/problem/" + problemId + "/diagnosis", null, body.toString());
    }

    /** What the purchase screen runs once Play reports a purchase: the token goes to the server's activation endpoint. */
    @SuppressWarnings("unchecked")
    private static void activate(Fragment purchase, String token) throws Exception {
        // The task is an inner class of the purchase screen, so its constructor takes the screen
        // as the outer instance.
        Constructor<?> c = Class.forName(purchase.getClass().getName() + "$ActivatePurchaseTask").getDeclaredConstructor(purchase.getClass());
        c.setAccessible(true);
        ((AsyncTask<String, Void, Intent>) c.newInstance(purchase)).execute(EMAIL, FeatureTestHost.PASSWORD, token);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertVisible(View root, int id) {
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
    }
}
