/*
 * Drives MainActivity's AI assistant under Robolectric, with a server started before each test and
 * one user signed in. Helpers open the assistant from the navigation drawer and run the main
 * looper until the home fragment, its view and its pager adapter exist. They then read tab titles,
 * the new-question page and the history list from the views. Other helpers call the server
 * directly through FeatureTestHost.call, either to add questions behind the UI's back or to read
 * the stored queries back. The checks then compare what the UI shows with what the server holds.
 */
package com.sysara.aiquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.diseasesanalysis.FeatureTestHost;
import com.sysara.stubserver.StubServer;
import com.sysara.tools.AppHost;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The AI assistant in MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AiAssistantJobsTest {
    /**
     * The sign-in and every direct server call use this address. Questions added with askDirect
     * and questions asked in the UI therefore count against the same user.
     */
    private static final String EMAIL = "asker@example.com";
    /**
     * Index of the assistant entry in the drawer list, passed as both position and id to
     * performItemClick.
     */
    private static final int DRAWER_AI_ASSISTANT = 3;

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Providers and the server are set up before the activity is built and signed in, so each
        // test gets a fresh activity.
        AppHost.createProviders();
        StubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FeatureTestHost.signIn(activity, EMAIL);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    /** "skip" keeps the intro unless "don't show again" is ticked; finishing the last page always skips it from then on. */
    @Test
    public void introSkipAndLastPage() throws Exception {
        Preferences<?> prefs = new Preferences<>(activity);
        // Clearing the flag makes the drawer open the intro rather than the home screen.
        prefs.setAiIntroSkip(false);
        View intro = openIntro();
        intro.findViewById(R.id.ob_skip_button).performClick();
        waitForHome();
        // Skipping without ticking "don't show again" returns home but leaves the flag false, so
        // the intro shows again next time.
        assertFalse(prefs.getAiIntroSkip());

        intro = openIntro();
        ViewPager pages = intro.findViewById(R.id.view_pager);
        // Pages are zero-based: three clicks move the pager to pages 1, 2 and 3, and the fourth
        // click, on the last page, finishes the intro.
        for (int page = 1; page <= 3; page++) {
            intro.findViewById(R.id.intro_button).performClick();
            assertEquals(page, pages.getCurrentItem());
        }
        intro.findViewById(R.id.intro_button).performClick();
        waitForHome();
        assertTrue(prefs.getAiIntroSkip());

        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, DRAWER_AI_ASSISTANT, DRAWER_AI_ASSISTANT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AiQueryHomeFragment);
    }

    /** Tab titles from the server's counters; the history lists the day with the question and its answer. */
    @Test
    public void eligibilityTitlesAndHistory() throws Exception {
        // The question is added before home opens, so the counters home reads already include it:
        // one of three used, and one history entry.
        askDirect("How deep do I sow beans?");
        AiQueryHomeFragment home = openHome();
        assertEquals(activity.getString(R.string.ai_new_question) + " (1/3)", tabTitle(home, 0));
        assertEquals(activity.getString(R.string.ai_history) + " (1)", tabTitle(home, 1));
        View item = historyItem(home);
        assertTrue(((TextView) item.findViewById(R.id.question)).getText().toString().endsWith("How deep do I sow beans?"));
        assertTrue(((TextView) item.findViewById(R.id.answer)).getText().toString().contains("Your question is about sowing."));
    }

    /** A question goes to the server, whose answer (derived from the question) is shown; counters and history follow. */
    @Test
    public void askingShowsTheServersAnswer() throws Exception {
        AiQueryHomeFragment home = openHome();
        View page = newQuestion(home).getView();
        // With nothing asked yet, the available count reads 3.
        assertTrue(((TextView) page.findViewById(R.id.text_available)).getText().toString().endsWith(" 3"));
        ask(page, "When should I harvest tomatoes?");

        assertEquals(View.GONE, page.findViewById(R.id.question).getVisibility());
        String answer = ((TextView) page.findViewById(R.id.text_answer)).getText().toString();
        assertTrue(answer, answer.contains("Your question is about harvest."));
        assertTrue(answer, answer.contains("Tomato: "));
        assertTrue(((TextView) page.findViewById(R.id.text_question)).getText().toString().endsWith("When should I harvest tomatoes?"));
        assertEquals(activity.getString(R.string.ai_new_question) + " (1/3)", tabTitle(home, 0));
        assertEquals(activity.getString(R.string.ai_history) + " (1)", tabTitle(home, 1));
        // Index 0 of the server's list is this question, which shows the UI sent it to the server.
        assertEquals("When should I harvest tomatoes?", serverQueries().getJSONObject(0).getString("question"));
        assertTrue(((TextView) historyItem(home).findViewById(R.id.question)).getText().toString().endsWith("When should I harvest tomatoes?"));
    }

    /** Each rating tap and the inappropriate box are sent at once (PUT), kept by the server and
     *  thanked for; the next question's answer starts unrated and unticked. */
    @Test
    public void ratingAndInappropriateAreSent() throws Exception {
        View page = newQuestion(openHome()).getView();
        ask(page, "Which pests eat my cabbage?");
        page.findViewById(R.id.text_grade4).performClick();
        // The rating is sent asynchronously. The test polls the server until the stored rating is
        // 4, then waits for the confirmation toast.
        AppHost.runMainUntil(() -> serverQueries().getJSONObject(0).optInt("rating") == 4);
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.ai_updated), ShadowToast.getTextOfLatestToast());
        CheckBox inappropriate = page.findViewById(R.id.checkbox_inappropriate);
        inappropriate.setChecked(true);
        AppHost.runMainUntil(() -> serverQueries().getJSONObject(0).getBoolean("inappropriate"));
        // The later inappropriate update leaves the earlier rating of 4 in place.
        assertEquals(4, serverQueries().getJSONObject(0).getInt("rating"));

        page.findViewById(R.id.btn_new).performClick();
        ask(page, "When do I sow carrots?");
        assertFalse(inappropriate.isChecked());
        // The grade shown in the alternative color is the unrated look, which means the new
        // answer's rating was reset.
        assertEquals(activity.getResources().getColor(R.color.sysara_alternative_color), ((TextView) page.findViewById(R.id.text_grade4)).getCurrentTextColor());
        inappropriate.setChecked(true);
        AppHost.runMainUntil(() -> serverQueries().getJSONObject(1).getBoolean("inappropriate"));
        // Indexes follow the order the questions were asked: the second query has no rating, and
        // the first keeps its flag.
        assertTrue(serverQueries().getJSONObject(1).isNull("rating"));
        assertTrue(serverQueries().getJSONObject(0).getBoolean("inappropriate"));
    }

    /** The third free question uses up the allowance; the next question can't be submitted, here and on reopening. */
    @Test
    public void allowanceUsedUpDisablesSubmit() throws Exception {
        // Two questions are added first, so the third, asked through the UI, uses up the allowance
        // of three.
        askDirect("How deep do I sow beans?");
        askDirect("How often do I water lettuce?");
        View page = newQuestion(openHome()).getView();
        assertTrue(page.findViewById(R.id.btn_submit).isEnabled());
        ask(page, "When do I pick peppers?");
        page.findViewById(R.id.btn_new).performClick();
        assertFalse(page.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(((TextView) page.findViewById(R.id.text_available)).getText().toString().endsWith(" 0"));

        // Reopening reads the counters from the server again, giving 3/3 and a disabled submit
        // button.
        AiQueryHomeFragment home = openHome();
        assertEquals(activity.getString(R.string.ai_new_question) + " (3/3)", tabTitle(home, 0));
        assertFalse(newQuestion(home).getView().findViewById(R.id.btn_submit).isEnabled());
    }

    /** A question's error path: the server refuses a question beyond the allowance (asked from another device meanwhile). */
    @Test
    public void questionRefusedByTheServerShowsAnError() throws Exception {
        askDirect("How deep do I sow beans?");
        askDirect("How often do I water lettuce?");
        // Home opens with two questions used, and a third is then added directly. The UI still
        // believes one is left, so submit stays enabled and the server has to refuse.
        AiQueryHomeFragment home = openHome();
        askDirect("When do I pick peppers?");
        View page = newQuestion(home).getView();
        ((EditText) page.findViewById(R.id.edit_question)).setText("Why do my roses get black spots?");
        page.findViewById(R.id.btn_submit).performClick();
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // On refusal no result is shown, the tab title keeps its stale 2/3, and the server still
        // holds only three queries.
        assertEquals(View.GONE, page.findViewById(R.id.result).getVisibility());
        assertEquals(activity.getString(R.string.ai_new_question) + " (2/3)", tabTitle(home, 0));
        assertEquals(3, serverQueries().length());
    }

    /** "top-up" opens the pack purchase; billing is unavailable and the server refuses an activation. */
    @Test
    public void topUpIsRefused() throws Exception {
        AiQueryHomeFragment home = openHome();
        newQuestion(home).getView().findViewById(R.id.text_topup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment purchase = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(purchase instanceof AiQueryPurchaseFragment);
        purchase.getView().findViewById(R.id.button_buy).performClick();
        // The error toast is checked straight after the click, without waiting on the looper.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        // Clearing the toast lets the next wait see only the activation's result.
        ShadowToast.reset();
        activate(purchase, "token-of-a-pack");
        AppHost.runMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        // After the refused activation, the purchase fragment is still in the container.
        assertSame(purchase, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** "go pro" (shown to a user who is not pro) opens the subscription screen. */
    @Test
    public void goProOpensTheSubscription() throws Exception {
        View page = newQuestion(openHome()).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_gopro).getVisibility());
        page.findViewById(R.id.text_gopro).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A calendar entry (MainActivity.openAiQuery) opens the assistant on its history tab. */
    @Test
    public void calendarEntryOpensTheHistory() throws Exception {
        // The id comes from the server's response to the direct question.
        long id = askDirect("How deep do I sow beans?").getLong("id");
        activity.openAiQuery(id);
        // Opening from the calendar is asynchronous, so the test waits for the same readiness as
        // waitForHome.
        AppHost.runMainUntil(() -> home() != null && home().getView() != null && pager(home()).getAdapter() != null);
        // Pager item 1 is the history tab.
        assertEquals(1, pager(home()).getCurrentItem());
        assertNotNull(historyItem(home()));
    }

    // ---- helpers

    private View openIntro() throws Exception {
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, DRAWER_AI_ASSISTANT, DRAWER_AI_ASSISTANT);
        // Idling the main looper lets the drawer's fragment transaction commit before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment intro = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(intro instanceof AiQueryIntroContainerFragment);
        return intro.getView();
    }

    private AiQueryHomeFragment openHome() throws Exception {
        // Setting the skip flag first makes the drawer entry open home instead of the intro.
        new Preferences<>(activity).setAiIntroSkip(true);
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, DRAWER_AI_ASSISTANT, DRAWER_AI_ASSISTANT);
        return waitForHome();
    }

    private AiQueryHomeFragment waitForHome() throws Exception {
        // The test polls until the fragment is found by its tag, has a view, and its pager has an
        // adapter. It then idles once more so pending main-thread work is flushed.
        AppHost.runMainUntil(() -> home() != null && home().getView() != null && pager(home()).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return home();
    }

    private AiQueryHomeFragment home() {
        return (AiQueryHomeFragment) activity.getSupportFragmentManager().findFragmentByTag(AiQueryHomeFragment.TAG);
    }

    private static ViewPager pager(AiQueryHomeFragment home) {
        return home.getView().findViewById(R.id.view_pager);
    }

    private static AiQueryNewQuestionFragment newQuestion(AiQueryHomeFragment home) {
        // The new-question page is one of home's child fragments. If the pager has not created it
        // yet, an AssertionError is thrown.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof AiQueryNewQuestionFragment) return (AiQueryNewQuestionFragment) f;
        }
        throw new AssertionError("no new-question page");
    }

    private static String tabTitle(AiQueryHomeFragment home, int i) {
        TabLayout tabs = home.getView().findViewById(R.id.tabs);
        // A null tab text becomes the string "null" rather than failing here.
        return String.valueOf(tabs.getTabAt(i).getText());
    }

    /** The first question in the history tab. */
    private static View historyItem(AiQueryHomeFragment home) throws Exception {
        // The history list fills asynchronously after switching to tab 1. Each row is a day, and
        // its singleDay group holds that day's questions, so the first child is the first
        // question.
        pager(home).setCurrentItem(1);
        ListView list = home.getView().findViewById(R.id.list_queries);
        AppHost.runMainUntil(() -> list.getChildCount() > 0);
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.singleDay)).getChildAt(0);
    }

    private static void ask(View page, String question) throws Exception {
        ((EditText) page.findViewById(R.id.edit_question)).setText(question);
        page.findViewById(R.id.btn_submit).performClick();
        // The test returns once the result view is visible, meaning the answer has been shown.
        AppHost.runMainUntil(() -> page.findViewById(R.id.result).getVisibility() == View.VISIBLE);
    }

    /** A question sent straight to the server as the signed-in user. */
    private static JSONObject askDirect(String question) throws Exception {
        // The POST body is the question as JSON. The parsed response includes the query's "id".
        return new JSONObject(FeatureTestHost.call("POST", "/ai/query/", EMAIL, new JSONObject().put("question", question).toString()));
    }

    private static JSONArray serverQueries() throws Exception {
        return new JSONArray(FeatureTestHost.call("GET", "/ai/query", EMAIL, null));
    }

    /** What the purchase screen runs once Play reports a purchase: the token goes to the server's activation endpoint. */
    @SuppressWarnings("unchecked")
    private static void activate(Fragment purchase, String token) throws Exception {
        // ActivatePurchaseTask is an inner class, so its constructor takes the enclosing fragment.
        // It runs with email, password and token, the same as after a Play purchase.
        Constructor<?> c = Class.forName(purchase.getClass().getName() + "$ActivatePurchaseTask").getDeclaredConstructor(purchase.getClass());
        c.setAccessible(true);
        ((AsyncTask<String, Void, Intent>) c.newInstance(purchase)).execute(EMAIL, FeatureTestHost.PASSWORD, token);
    }
}
