package com.sysara.seeds_exchange;

import static com.sysara.seeds_exchange.SeedsApp.await;
import static com.sysara.seeds_exchange.SeedsApp.click;
import static com.sysara.seeds_exchange.SeedsApp.dialog;
import static com.sysara.seeds_exchange.SeedsApp.text;
import static com.sysara.seeds_exchange.SeedsApp.until;
import static com.sysara.seeds_exchange.SeedsApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.seeds_exchange.browse_diversity.BrowseDiversityContainerFragment;
import com.sysara.seeds_exchange.browse_diversity.SingleSeedFragment;
import com.sysara.seeds_exchange.exchanges.BrowseUserSeedsFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsCompletedFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsContainerFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsOngoingFragment;
import com.sysara.seeds_exchange.exchanges.ProfileDetailFragment;
import com.sysara.seeds_exchange.exchanges.SingleExchangeFragment;
import com.sysara.seeds_exchange.exchanges.UserSeedFragment;
import com.sysara.seeds_exchange.my_profile.AddOfferFragment;
import com.sysara.seeds_exchange.my_profile.ProfileMyOfferFragment;
import com.sysara.tools.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Seed exchange: the exchange lists, one exchange through its steps, the notification entry
 * and the rules the app shows on the way. Ann asks Bob for his tomato and offers her pea; each
 * user's side runs in MainActivity with that user signed in, the other side's earlier steps are sent to the server
 * as the other user's app would.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedExchangeStepsTest {
    private static final String ANN = "ann@example.com";
    private static final String BOB = "bob@example.com";

    private long ann;
    private long bob;
    private String tomato;
    private String pea;

    @Before
    public void setUp() throws Exception {
        SeedsApp.start();
        ann = SeedServer.user(ANN, true);
        bob = SeedServer.user(BOB, true);
        tomato = SeedServer.seed(BOB, "Tomato", false);
        pea = SeedServer.seed(ANN, "Pea", false);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    @Test
    public void exchangeListsGroupExchangesByStep() throws Exception {
        SeedServer.request(ANN, tomato, false);                                  // incoming for Bob
        SeedServer.request(BOB, pea, false);                                     // sent by Bob
        String bean = SeedServer.seed(BOB, "Bean", true);
        SeedServer.step(BOB, SeedServer.request(ANN, bean, true), 2);           // accepted
        SeedServer.step(BOB, SeedServer.request(ANN, SeedServer.seed(BOB, "Leek", false), false), 3); // declined
        String corn = SeedServer.request(ANN, SeedServer.seed(BOB, "Corn", true), true);
        SeedServer.step(BOB, corn, 2);
        SeedServer.step(BOB, corn, 4);                                           // completed
        SeedServer.step(BOB, SeedServer.request(BOB, SeedServer.seed(ANN, "Kale", true), true), 5); // canceled

        MainActivity act = signInAndOpen(BOB, bob);
        click(act.findViewById(R.id.navigation_exchange));
        final ExchangeSeedsOngoingFragment ongoing = await(act, ExchangeSeedsOngoingFragment.class);
        final ExchangeSeedsCompletedFragment completed = await(act, ExchangeSeedsCompletedFragment.class);
        until(() -> view(ongoing, R.id.scroll_view_container).getVisibility() == View.VISIBLE
                && view(completed, R.id.scroll_view_container).getVisibility() == View.VISIBLE);

        assertRows(ongoing, R.id.recycle_list_in_requested, "Tomato");
        assertRows(ongoing, R.id.recycle_list_out_requested, "Pea");
        assertRows(ongoing, R.id.recycle_list_accepted, "Bean");
        assertRows(ongoing, R.id.recycle_list_declined, "Leek");
        assertRows(completed, R.id.recycle_list_completed, "Corn");
        assertRows(completed, R.id.recycle_list_canceled, "Kale");
        assertTrue(text(ongoing, R.id.section_label_in_requested).endsWith(" (1)"));
        assertTrue(text(completed, R.id.section_label_canceled).endsWith(" (1)"));
        // each row names the other gardener
        RecyclerView in = (RecyclerView) view(ongoing, R.id.recycle_list_in_requested);
        assertNotNull(SeedsApp.withText(in, "ann"));
        RecyclerView out = (RecyclerView) view(ongoing, R.id.recycle_list_out_requested);
        assertNotNull(SeedsApp.withText(out, "ann"));
    }

    @Test
    public void exchangeShowsBothSeedsAndThePartner() throws Exception {
        SeedServer.request(ANN, tomato, false);

        SingleExchangeFragment ex = openFromList(signInAndOpen(BOB, bob), 0, R.id.recycle_list_in_requested, "Tomato");

        assertEquals(View.VISIBLE, view(ex, R.id.incoming_request).getVisibility());
        assertEquals(View.VISIBLE, view(ex, R.id.decline_accept).getVisibility());
        assertEquals("Tomato", text(ex, R.id.giving_label));
        assertEquals(ex.getString(R.string.tap_to_see, "ann"), text(ex, R.id.receiving_label));
        assertEquals("ann Gardener, Ljubljana", text(ex, R.id.exchanging_with_label));
    }

    @Test
    public void receiverChoosesASeedInReturn() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        SeedServer.available(ANN, SeedServer.seed(ANN, "Bean", false), false);
        MainActivity act = signInAndOpen(BOB, bob);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_in_requested, "Tomato");

        click(view(ex, R.id.receiving_container));
        BrowseUserSeedsFragment offer = await(act, BrowseUserSeedsFragment.class);
        final RecyclerView list = (RecyclerView) view(offer, R.id.recycle_list);
        until(() -> list.getChildCount() > 0);
        assertEquals(java.util.Arrays.asList("Pea"), SeedsApp.titles(list)); // the unavailable bean is left out
        SeedsApp.tapRow(list, "Pea");
        click(view(await(act, UserSeedFragment.class), R.id.save_button));

        until(() -> {
            SingleExchangeFragment s = SeedsApp.shown(act, SingleExchangeFragment.class);
            return s != null && s != ex && "Pea".equals(text(s, R.id.receiving_label));
        });
        assertEquals(pea, SeedServer.exchange(BOB, x).getString("offerSeedId"));
        assertEquals(1, SeedServer.exchange(BOB, x).getInt("step"));
    }

    @Test
    public void receiverGivesTheSeedAsAGift() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        MainActivity act = signInAndOpen(BOB, bob);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_in_requested, "Tomato");

        click(view(ex, R.id.receiving_container));
        click(view(await(act, BrowseUserSeedsFragment.class), R.id.gift_button));

        final String gift = act.getString(R.string.gift_description);
        until(() -> {
            SingleExchangeFragment s = SeedsApp.shown(act, SingleExchangeFragment.class);
            return s != null && gift.equals(text(s, R.id.receiving_label));
        });
        assertTrue(SeedServer.exchange(BOB, x).getBoolean("gift"));
    }

    @Test
    public void exchangeComesBackAfterAndroidEndedTheAppOnThePartnersSeeds() throws Exception {
        SeedServer.request(ANN, tomato, false);
        MainActivity act = signInAndOpen(BOB, bob);
        click(view(openFromList(act, 0, R.id.recycle_list_in_requested, "Tomato"), R.id.receiving_container));
        await(act, BrowseUserSeedsFragment.class);

        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup(AppHost.stateAfterProcessDeath(SeedsApp.controller)).get();

        await(back, SeedsExchangeHomeFragment.class);
    }

    @Test
    public void acceptNeedsASeedInReturnOrAGift() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        SingleExchangeFragment ex = openFromList(signInAndOpen(BOB, bob), 0, R.id.recycle_list_in_requested, "Tomato");

        click(view(ex, R.id.accept_button));
        SeedsApp.settle(500);

        assertEquals(1, SeedServer.exchange(BOB, x).getInt("step"));
        assertEquals(View.VISIBLE, view(ex, R.id.incoming_request).getVisibility());
    }

    @Test
    public void receiverAccepts() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        offer(x, pea);
        final SingleExchangeFragment ex = openFromList(signInAndOpen(BOB, bob), 0, R.id.recycle_list_in_requested, "Tomato");

        click(view(ex, R.id.accept_button));

        until(() -> view(ex, R.id.exchange_finished).getVisibility() == View.VISIBLE);
        assertEquals(2, SeedServer.exchange(BOB, x).getInt("step"));
        assertEquals(View.GONE, view(ex, R.id.incoming_request).getVisibility());
        assertTrue(text(ex, R.id.last_change).matches(ex.getString(R.string.se_last_change) + ": \\d\\d\\. \\d\\d\\. \\d{4}")); // once, after the redraw
        assertEquals(ex.getString(R.string.request_accepted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiverDeclines() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        MainActivity act = signInAndOpen(BOB, bob);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_in_requested, "Tomato");

        click(view(ex, R.id.decline_button));
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        until(() -> SeedsApp.shown(act, SingleExchangeFragment.class) == null);
        assertNotNull(SeedsApp.shown(act, ExchangeSeedsContainerFragment.class));
        assertEquals(3, SeedServer.exchange(BOB, x).getInt("step"));
    }

    @Test
    public void requesterCancelsTheRequest() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        MainActivity act = signInAndOpen(ANN, ann);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_out_requested, "Tomato");
        assertEquals(View.VISIBLE, view(ex, R.id.sent_request).getVisibility());

        click(view(ex, R.id.cancel_button));
        click(dialog().findViewById(R.id.yes_button));

        until(() -> SeedsApp.shown(act, SingleExchangeFragment.class) == null);
        assertEquals(5, SeedServer.exchange(ANN, x).getInt("step"));
    }

    @Test
    public void requesterConfirmsTheDeclineAndBrowses() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        SeedServer.step(BOB, x, 3);
        MainActivity act = signInAndOpen(ANN, ann);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_declined, "Tomato");
        assertEquals(act.getString(R.string.finish_view_all_offers), text(ex, R.id.view_button));

        click(view(ex, R.id.view_button));

        await(act, BrowseDiversityContainerFragment.class);
        until(() -> SeedServer.exchange(ANN, x).getInt("step") == 6);
        assertEquals(R.id.navigation_browse, ((BottomNavigationView) act.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void finishedExchangeAsksForARating() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        offer(x, pea);
        SeedServer.step(BOB, x, 2);
        final SingleExchangeFragment ex = openFromList(signInAndOpen(ANN, ann), 0, R.id.recycle_list_accepted, "Tomato");
        assertEquals("Pea", text(ex, R.id.giving_label)); // the requester gives the seed the receiver chose

        click(view(ex, R.id.finished_button));

        until(() -> view(ex, R.id.rate_exchange).getVisibility() == View.VISIBLE);
        assertEquals(4, SeedServer.exchange(ANN, x).getInt("step"));
        assertEquals(View.GONE, view(ex, R.id.exchange_finished).getVisibility());
    }

    @Test
    public void ratingClosesTheExchange() throws Exception {
        String x = completedExchange();
        MainActivity act = signInAndOpen(BOB, bob);
        SingleExchangeFragment ex = openFromList(act, 1, R.id.recycle_list_completed, "Tomato");

        ((RatingBar) view(ex, R.id.rating_user)).setRating(4);
        ((RatingBar) view(ex, R.id.rating_seed)).setRating(5);
        click(view(ex, R.id.close_button));

        until(() -> SeedsApp.shown(act, SingleExchangeFragment.class) == null);
        JSONObject done = SeedServer.exchange(BOB, x);
        assertEquals(8, done.getInt("step"));
        JSONArray ratings = done.getJSONArray("ratings");
        assertEquals(2, ratings.length());
        for (int i = 0; i < 2; i++) {
            JSONObject r = ratings.getJSONObject(i);
            assertEquals(bob, r.getLong("userId"));
            assertEquals(r.isNull("ratedSeedId") ? 4 : 5, r.getInt("stars"));
            if (!r.isNull("ratedSeedId")) assertEquals(pea, r.getString("ratedSeedId"));
        }
    }

    @Test
    public void exchangeThatDidNotHappenIsRatedWithoutTheSeed() throws Exception {
        String x = completedExchange();
        MainActivity act = signInAndOpen(ANN, ann);
        SingleExchangeFragment ex = openFromList(act, 1, R.id.recycle_list_completed, "Tomato");

        ((CheckBox) view(ex, R.id.checkbox_noexchange)).setChecked(true);
        assertEquals(View.INVISIBLE, view(ex, R.id.rating_seed_container).getVisibility());
        ((RatingBar) view(ex, R.id.rating_user)).setRating(2);
        click(view(ex, R.id.close_button));

        until(() -> SeedsApp.shown(act, SingleExchangeFragment.class) == null);
        JSONObject done = SeedServer.exchange(ANN, x);
        assertEquals(7, done.getInt("step"));
        JSONArray ratings = done.getJSONArray("ratings");
        assertEquals(1, ratings.length());
        assertEquals(ann, ratings.getJSONObject(0).getLong("userId"));
        assertEquals(2, ratings.getJSONObject(0).getInt("stars"));
    }

    @Test
    public void acceptedExchangeShowsThePartnersContacts() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        offer(x, pea);
        SeedServer.step(BOB, x, 2);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:041555666")), dialer);
        MainActivity act = signInAndOpen(ANN, ann);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_accepted, "Tomato");

        click(view(ex, R.id.profile_container));
        ProfileDetailFragment profile = await(act, ProfileDetailFragment.class);

        assertEquals("bob", ((EditText) view(profile, R.id.edit_name)).getText().toString());
        assertEquals(BOB, ((EditText) view(profile, R.id.edit_email)).getText().toString());
        assertEquals("041555666", ((EditText) view(profile, R.id.edit_phone_number)).getText().toString());
        assertEquals("Slovenia", ((EditText) view(profile, R.id.edit_country)).getText().toString());
        click(view(profile, R.id.seed_exchange_call_user));
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:041555666", dial.getDataString());
    }

    @Test
    public void partnersContactsStayHiddenBeforeAcceptance() throws Exception {
        SeedServer.request(ANN, tomato, false);
        MainActivity act = signInAndOpen(ANN, ann);
        SingleExchangeFragment ex = openFromList(act, 0, R.id.recycle_list_out_requested, "Tomato");

        click(view(ex, R.id.profile_container));

        assertEquals(act.getString(R.string.exchange_not_accepted_yet), ShadowToast.getTextOfLatestToast());
        assertNull(SeedsApp.shown(act, ProfileDetailFragment.class));
    }

    @Test
    public void notificationOpensTheExchange() throws Exception {
        final String x = SeedServer.request(ANN, tomato, false);
        SeedsApp.signIn(BOB, bob);
        SeedsApp.prefs().setRegisterSEstate(true); // registered at an earlier start
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "new_seed_exchange").putExtra("exchange_id", x);

        MainActivity act = SeedsApp.main(push);

        final SingleExchangeFragment ex = await(act, SingleExchangeFragment.class);
        until(() -> view(ex, R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        assertEquals(x, ex.getArguments().getString("EXCHANGE_ID"));
        assertEquals(View.VISIBLE, view(ex, R.id.incoming_request).getVisibility());
        assertEquals("Tomato", text(ex, R.id.giving_label));
        // the home's fetches at this start, of the profile (none stored yet) and the countries, leave no spinner up
        until(() -> SeedsApp.prefs().getStoredObject(Preferences.PREF_COUNTRIES_MODEL) != null);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());

        click(act.findViewById(R.id.navigation_browse)); // the notified exchange opens once, not on each visit of the tab
        click(act.findViewById(R.id.navigation_exchange));
        final RecyclerView in = (RecyclerView) view(await(act, ExchangeSeedsOngoingFragment.class), R.id.recycle_list_in_requested);
        until(() -> SeedsApp.withText(in, "Tomato") != null);
        SeedsApp.settle(300);
        assertNull(SeedsApp.shown(act, SingleExchangeFragment.class));

        offer(x, pea); // Bob accepts; Ann's "upgrade_step" notification opens the exchange from her accepted list
        SeedServer.step(BOB, x, 2);
        SeedsApp.signIn(ANN, ann);
        final SingleExchangeFragment up = await(SeedsApp.main(push.putExtra("type", "upgrade_step")), SingleExchangeFragment.class);
        until(() -> view(up, R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(up, R.id.exchange_finished).getVisibility());
    }

    // ---- the rules the app shows

    /** Ann's browse list: the Tomato offer opened, once the app knows whether she offers seeds herself. */
    private static SingleSeedFragment openTomatoFromBrowse(MainActivity act) throws Exception {
        final RecyclerView browse = (RecyclerView) view(await(act, BrowseDiversityContainerFragment.class), R.id.recycle_list);
        until(() -> SeedsApp.withText(browse, "Tomato") != null);
        SeedsApp.tapRow(browse, "Tomato");
        final SingleSeedFragment seed = await(act, SingleSeedFragment.class);
        until(() -> SeedBrowseTest.ownSeedsKnown(seed));
        return seed;
    }

    @Test
    public void requestIsRefusedWith402WhenTheRequesterOffersNoAvailableSeed() throws Exception {
        MainActivity act = signInAndOpen(ANN, ann);
        final SingleSeedFragment seed = openTomatoFromBrowse(act);
        SeedServer.available(ANN, pea, false); // meanwhile, on another device, her only seed is taken off the offer

        click(view(seed, R.id.save_button));
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        until(() -> act.getString(R.string.noseeds_title).equals(SeedsApp.dialogTitle()));
        assertEquals(0, SeedServer.json("GET", "/seed-exchange/exchanges", ANN, null).getJSONArray("requested").length());
        assertNull(SeedsApp.shown(act, SingleExchangeFragment.class));
    }

    @Test
    public void seedInAnExchangeIsNotDeletedAnswering403() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        offer(x, pea);
        MainActivity act = signInAndOpen(ANN, ann);
        click(act.findViewById(R.id.navigation_profile));
        final RecyclerView mine = (RecyclerView) view(await(act, ProfileMyOfferFragment.class), R.id.recycle_list);
        until(() -> mine.getChildCount() == 1);
        SeedsApp.tapRow(mine, "Pea");
        await(act, AddOfferFragment.class);

        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.delete));
        click(SeedsApp.inWindows(R.id.remove_confirm));

        until(() -> act.getString(R.string.exchanges_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SeedServer.json("GET", "/seed-exchange/my-seeds", ANN, null).getJSONArray("seeds").length());
        assertNotNull(SeedsApp.shown(act, AddOfferFragment.class));
    }

    // ---- helpers

    private MainActivity signInAndOpen(String email, long id) throws Exception {
        SeedsApp.signIn(email, id);
        MainActivity act = SeedsApp.openSeedExchange(true);
        await(act, SeedsExchangeHomeFragment.class);
        return act;
    }

    /** Bob, the receiver, picks the seed he gets back (E14a), as his app would. */
    private void offer(String exchangeId, String seedId) throws Exception {
        SeedServer.call("POST", "/seed-exchange/exchanges/" + exchangeId + "/edit", BOB, new JSONObject().put("offerSeedId", seedId).toString());
    }

    private String completedExchange() throws Exception {
        String x = SeedServer.request(ANN, tomato, false);
        offer(x, pea);
        SeedServer.step(BOB, x, 2);
        SeedServer.step(BOB, x, 4);
        return x;
    }

    /** Opens the Exchanges tab, its tab page (0 ongoing, 1 completed), and the exchange in that list showing seedName. */
    private static SingleExchangeFragment openFromList(MainActivity act, int page, int listId, String seedName) throws Exception {
        click(act.findViewById(R.id.navigation_exchange));
        ExchangeSeedsContainerFragment container = await(act, ExchangeSeedsContainerFragment.class);
        ((ViewPager) view(container, R.id.view_pager)).setCurrentItem(page);
        Fragment tab = page == 0 ? await(act, ExchangeSeedsOngoingFragment.class) : await(act, ExchangeSeedsCompletedFragment.class);
        final RecyclerView list = (RecyclerView) view(tab, listId);
        until(() -> SeedsApp.withText(list, seedName) != null);
        SeedsApp.tapRow(list, seedName);
        final SingleExchangeFragment ex = await(act, SingleExchangeFragment.class);
        until(() -> view(ex, R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        return ex;
    }

    private static void assertRows(Fragment tab, int listId, String... names) {
        assertEquals(java.util.Arrays.asList(names), SeedsApp.titles((RecyclerView) view(tab, listId)));
    }
}
