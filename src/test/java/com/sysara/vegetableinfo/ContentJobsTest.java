/*
 * Robolectric tests that open screens from MainActivity's navigation drawer and check what they
 * show, the intents they start and the reports that PartnersHandler counts. Each test gets the
 * manifest's providers and a running StubServer in setUp. tearDown calls AppHost.finish, which
 * waits up to ten seconds for AsyncTask and loader work and then stops the server; tearDown then
 * restores the JVM default locale, because some tests switch the language with LocaleHelper.
 * Robolectric does not start the activities that a screen asks for. So tests take the intent with
 * getNextStartedActivity and build that activity themselves. The helpers find drawer rows by type,
 * click children of expandable lists and read TextView text.
 */
package com.sysara.vegetableinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.drawer.DrawerItem;
import com.sysara.drawer.NavigationMenuItemTypes;
import com.sysara.forum.QuestionDetailActivity;
import com.sysara.gardeninginfo.GardeningInfoDetailActivity;
import com.sysara.news.News;
import com.sysara.news.NewsDetailActivity;
import com.sysara.news.NewsSource;
import com.sysara.partners.LocalPartnerDetailsActivity;
import com.sysara.partners.PromotivityStatsReporter;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.stubserver.PartnersHandler;
import com.sysara.stubserver.StubServer;
import com.sysara.SubscribeActivity;
import com.sysara.tools.AppHost;
import com.sysara.utils.FileUtils;
import com.sysara.utils.LocaleHelper;

import info.androidhive.fontawesome.FontDrawable;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Local partner, promotivity statistics, partner banner, forum, news, gardening info, vegetable encyclopedia. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Base URL given to Sysara4ShopsClient; its calls return data directly on the test thread,
     * from what StubServer serves.
     */
    private static final String T4S = "http://127.0.0.1:8089";

    private Application app;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // Saved before anything can change it, so tearDown can put the same default back.
        locale = Locale.getDefault();
        app = RuntimeEnvironment.getApplication();
        AppHost.createProviders();
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
        Locale.setDefault(locale);
    }

    // ---- local partner (shop)

    @Test
    public void shopShowsTheLocalPartnerAndDialsIt() throws Exception {
        // the partner near the garden, stored as the splash screen (id) and the calendar (details) store it
        Sysara4ShopsClient client = new Sysara4ShopsClient(T4S);
        // Looks the partner up by latitude and longitude, then stores the id and details in
        // preferences before MainActivity is built, so the screen finds a local partner when it
        // opens.
        Long id = client.getPartnerId(46.05, 14.5);
        Preferences<Object> prefs = new Preferences<>(app);
        prefs.setT4SPartnerId(id);
        prefs.setT4sPartner(client.getPartner(id));

        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.SHOPS);
        // Takes the intent the drawer tap queued; a second call would return the next one or null.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalPartnerDetailsActivity.class.getName(), next.getComponent().getClassName());
        // final so the wait below can capture it.
        final Activity shop = Robolectric.buildActivity(LocalPartnerDetailsActivity.class, next).setup().get();

        assertEquals("Green Corner Garden Shop", text(shop.findViewById(R.id.store_name)));
        assertEquals("Vrtna ulica 12, 1000 Ljubljana", text(shop.findViewById(R.id.store_address)));
        assertEquals("Seeds, Seedlings, Tools.", text(shop.findViewById(R.id.store_categories)));
        // The first row of the opening hours is Monday; in it, child 0 holds the day and child 1
        // the hours, and the check joins them with a space.
        LinearLayout monday = (LinearLayout) ((LinearLayout) shop.findViewById(R.id.store_opening_hours)).getChildAt(0);
        assertEquals("Mon 08:00-12:00 / 13:00-19:00", text(monday.getChildAt(0)) + " " + text(monday.getChildAt(1)));
        // The logo loads asynchronously, so the main looper is run until a drawable is set, for at
        // most 15 seconds.
        AppHost.runMainUntil(() -> ((ImageView) shop.findViewById(R.id.store_logo)).getDrawable() != null);

        shop.findViewById(R.id.store_phone).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer with the shop's number, without placing a
        // call.
        assertEquals(Uri.parse("tel:+386 1 555 0101"), dial.getData());
    }

    @Test
    public void shopWithoutALocalPartnerOpensTheNoPartnerPage() {
        // No partner id is stored in this test, so the shops row must go to the page for having no
        // local partner.
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.SHOPS);
        Intent next = shadowOf(main).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(main.getString(R.string.no_local_partner_url)), next.getData());
        assertEquals("https", next.getData().getScheme()); // a browser can't read the app's own files
    }

    // ---- promotivity statistics

    @Test
    public void promotivityViewsClicksOpensAndSplashViewsReachThePartnerServer() throws Exception {
        Sysara4ShopsClient client = new Sysara4ShopsClient(T4S);
        // The first promotion of partner 1, fetched from the server so that its id and target URL
        // match what the server counts.
        PromotivityJson promotivity = client.getPromotivitiesForLocalPartner(1L).get(0);
        MainActivity main = openMain();
        // Only the activity is passed; the other arguments are null and -1L.
        PromotivityStatsReporter reporter = new PromotivityStatsReporter(null, null, -1L, main);

        reporter.reportView(promotivity);
        reporter.reportClick(promotivity, promotivity.getTargetUrl());
        reporter.reportOpen(promotivity, true, promotivity.getName());
        reporter.reportSplashView(client.getPartner(1L));
        // The wait ends once the splash report is counted; the other three counts are read right
        // after it.
        AppHost.runMainUntil(() -> PartnersHandler.count("partner/1/splash-viewed") == 1);

        // For example, a promotion with id 3 gives keys such as promotivity/3/viewed.
        String key = "promotivity/" + promotivity.getId() + "/";
        assertEquals(1, PartnersHandler.count(key + "viewed"));
        assertEquals(1, PartnersHandler.count(key + "clicked"));
        assertEquals(1, PartnersHandler.count(key + "opened"));
    }

    // ---- partner banner under the calendar

    @Test
    public void calendarBannerShowsTheNotifiedPromotivityThenThePartnersAndReportsThem() throws Exception {
        // the partner and its promotions, as the splash screen and the sync store them
        Preferences<Object> prefs = new Preferences<>(app);
        // The partner and its promotions are stored before the activity is built, as the calendar
        // reads them on start.
        prefs.setT4SPartnerId(1L);
        prefs.setT4SLocalPartnerPromotivities(new Sysara4ShopsClient(T4S).getPromotivitiesForLocalPartner(1L));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHost.runMainUntil(() -> !prefs.getT4SBrandPartnersAllPromotivities().isEmpty()); // the calendar fetched the brands'

        // newIntent delivers the extras to the running activity through onNewIntent, as a
        // notification tap would, here naming promotion 2.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("type", "new_promotivity").putExtra("promotivity_id", 2L));
        View banner = banner(main);
        assertEquals("Grafting workshop", text(banner.findViewById(R.id.promotivity_line_1)));
        assertTrue(banner.findViewById(R.id.promotivity_line_1).isShown());
        // The banner was reported as viewed when it showed; tapping it adds the click report.
        banner.performClick();
        AppHost.runMainUntil(() -> PartnersHandler.count("promotivity/2/clicked") == 1);
        assertEquals(1, PartnersHandler.count("promotivity/2/viewed"));

        // Opening the calendar again shows the banner anew, with a promotion the test does not
        // pick.
        drawer(main, NavigationMenuItemTypes.BIODYNAMIC_CALENDAR_AND_NOTES);
        String shown = text(banner(main).findViewById(R.id.promotivity_line_1));
        String[] promotivities = {"Seedlings week", "Grafting workshop", "Spring leaflet", "Bean seeds 2 for 1", "Compost starter"};
        // The shown title's place in this list plus one gives its id, so Seedlings week is 1 and
        // Compost starter is 5. A title not in the list gives 0 and fails the next check, with the
        // title as the message.
        int id = java.util.Arrays.asList(promotivities).indexOf(shown) + 1;
        assertTrue(shown, id > 0);
        // Promotion 2 was already viewed once from the notification, so its count must reach 2;
        // any other promotion reaches 1.
        AppHost.runMainUntil(() -> PartnersHandler.count("promotivity/" + id + "/viewed") == (id == 2 ? 2 : 1));
    }

    private static View banner(MainActivity main) {
        // Idling first lets pending fragment transactions commit, so the container and its banner
        // child exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The banner is the child fragment tagged banner inside the fragment in R.id.container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("banner").getView();
    }

    // ---- forum

    @Test
    public void forumListsTheQuestionsAndOpensOne() throws Exception {
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.FORUM);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = main.findViewById(android.R.id.list);
        // The adapter is filled after a network fetch, so the test waits until it holds both
        // questions the server returns.
        AppHost.runMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Why do my cucumber leaves turn yellow?", text(list.getChildAt(0)));

        // Clicking row 0 queues the intent for QuestionDetailActivity, which is then built from
        // it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(QuestionDetailActivity.class, next).setup().get().findViewById(R.id.question_details);
        // ShadowWebView records the last URL given to loadUrl, which is the question's own page.
        assertEquals("http://garden-feed.example/index.php/12/why-do-my-cucumber-leaves-turn-yellow", shadowOf(page).getLastLoadedUrl());
    }

    // ---- news

    @Test
    public void newsListsTheFeedOfTheLanguageAndOpensAnArticle() throws Exception {
        // The language is set before MainActivity is built, so the news screen loads the Italian
        // feed.
        LocaleHelper.setLocale(app, "it");
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.NEWS);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = main.findViewById(android.R.id.list);
        AppHost.runMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("Seminare l'aglio", text(first.findViewById(R.id.newsTitle)));
        assertEquals("L'aglio si pianta in autunno, con la punta verso l'alto, a circa cinque centimetri di profondità.",
                text(first.findViewById(R.id.newsDescription)));
        Date published = Date.from(Instant.parse("2024-11-15T07:30:00Z"));
        // The expected date is formatted in the JVM's default time zone, so the check holds in any
        // zone.
        assertEquals("Rowcrop.example, " + new SimpleDateFormat("dd.MM.yyyy").format(published), text(first.findViewById(R.id.date)));

        list.performItemClick(first, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity article = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        WebView web = article.findViewById(R.id.news_details);
        assertEquals("http://blog.rowcrop.example/seminare-aglio/?utm_source=seedbed&utm_medium=app&utm_campaign=blogFeed",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void newsFilterHidesADeselectedSource() throws Exception {
        LocaleHelper.setLocale(app, "it");
        // The finally block runs even when a check fails, so the sources are always enabled again.
        try {
            MainActivity main = openMain();
            drawer(main, NavigationMenuItemTypes.NEWS);
            shadowOf(Looper.getMainLooper()).idle();
            final ListView list = main.findViewById(android.R.id.list);
            AppHost.runMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

            MenuItem filter = shadowOf(main).getOptionsMenu().findItem(R.id.filter);
            // The filter menu item's icon must be a FontDrawable.
            assertTrue(filter.getIcon() instanceof FontDrawable);
            shadowOf(main).clickMenuItem(R.id.filter);
            Dialog dialog = ShadowDialog.getLatestDialog();
            LinearLayout sources = dialog.findViewById(R.id.sources);
            CheckBox rowcrop = (CheckBox) sources.getChildAt(0);
            assertEquals("Rowcrop.example", rowcrop.getText().toString());
            // Unticks the first source; after close, both items are gone, so both came from that
            // source.
            rowcrop.performClick();
            dialog.findViewById(R.id.close_button).performClick();
            AppHost.runMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
        } finally {
            // the sources are shared statics: the next screen in this process would keep the filter
            for (NewsSource source : News.getSources("it")) source.setEnabled(true);
        }
    }

    // ---- gardening info

    @Test
    public void gardeningInfoArticleOpensItsPageInEnglishWhenTheLanguageHasNone() throws Exception {
        // Slovenian is set so that, per this test's name, the article falls back to the English
        // page.
        LocaleHelper.setLocale(app, "sl");
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.GENERAL);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.gardening_info_list);
        // The general gardening list holds seven articles.
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity page = Robolectric.buildActivity(GardeningInfoDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The page is loaded with loadDataWithBaseURL, and ShadowWebView keeps its base URL and
        // data.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.gardening_info_details)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/gardening_info/general_info/en/", loaded.baseUrl);
        // The loaded data must equal the whole English asset file of the article in row 1.
        assertEquals(FileUtils.readFileAsString(app.getAssets().open("gardening_info/general_info/en/soil_types.html")), loaded.data);
    }

    // ---- vegetable encyclopedia

    @Test
    public void vegetableOpensItsPage() throws Exception {
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.VEGETABLE_INFO);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = main.findViewById(R.id.vegetable_list_categorized);
        // The first child of the first group is read before the click, so its file path can be
        // checked afterwards.
        ListItems.ListItem vegetable = (ListItems.ListItem) list.getExpandableListAdapter().getChild(0, 0);

        clickChild(list, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VegetableDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(VegetableDetailActivity.class, next).setup().get();

        // getHtmlFilePath is a format pattern whose placeholder takes the language code, filled
        // here with en.
        String file = String.format(vegetable.getHtmlFilePath(), "en");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.vegetable_info_details)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/vegetable_info/content/en/", loaded.baseUrl);
        assertEquals(FileUtils.readFileAsString(app.getAssets().open(file)), loaded.data);
    }

    @Test
    public void herbsAreForProUsersInBothLists() {
        MainActivity main = openMain();
        drawer(main, NavigationMenuItemTypes.VEGETABLE_INFO);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView categorized = main.findViewById(R.id.vegetable_list_categorized);
        int herbs = 0;
        // Finds the first group whose first child is in the SPICES category. getChild would fail
        // on a position out of range if no group matched.
        while (((ListItems.ListItem) categorized.getExpandableListAdapter().getChild(herbs, 0)).getCategoryId()
                != ListItems.CategoryType.SPICES.getId()) herbs++;

        clickChild(categorized, herbs, 0);
        // A herb tap on an account without a subscription starts SubscribeActivity instead of the
        // page.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the A-Z list, which the screen remembers
        shadowOf(main).clickMenuItem(R.id.menu_item_sort_by_name);
        ListView alphabetical = main.findViewById(R.id.vegetable_list_alphabetical);
        assertEquals(View.VISIBLE, alphabetical.getVisibility());
        // getPreferences(0) is the activity's private preference file, where the A-Z choice is
        // stored as a.
        assertEquals("a", main.getPreferences(0).getString("lastViewedList", null));
        int basil = 0;
        while (((ListItems.ListItem) alphabetical.getAdapter().getItem(basil)).getNameResourceId() != R.string.basil) basil++;
        alphabetical.performItemClick(null, basil, basil);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private MainActivity openMain() {
        // Idling lets the start-up work posted during setup run before the test taps anything.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the drawer row of {@code type}, as the user does. */
    private static void drawer(MainActivity a, NavigationMenuItemTypes type) {
        ListView list = a.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row is matched by its DrawerItem type, not by its position; the first match is
            // tapped.
            if (type.equals(((DrawerItem) list.getAdapter().getItem(i)).getType())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no row has that type.
        throw new AssertionError("no drawer row " + type);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // The group is expanded first, because a child of a collapsed group has no place in the
        // flat list and could not be clicked.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        assertNotNull(list.getExpandableListAdapter().getChild(group, child));
        // The flat position is what ExpandableListView uses to route a click to its child
        // listener; the id passed is 0.
        list.performItemClick(null, flat, 0);
    }

    private static String text(View v) {
        // Fails with a ClassCastException when the view is not a TextView.
        return ((TextView) v).getText().toString();
    }
}
