package com.sysara.seeds_exchange;

import static com.sysara.seeds_exchange.SeedsApp.await;
import static com.sysara.seeds_exchange.SeedsApp.click;
import static com.sysara.seeds_exchange.SeedsApp.dialog;
import static com.sysara.seeds_exchange.SeedsApp.text;
import static com.sysara.seeds_exchange.SeedsApp.titles;
import static com.sysara.seeds_exchange.SeedsApp.until;
import static com.sysara.seeds_exchange.SeedsApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sysara.MainActivity;
import com.sysara.R;
import com.sysara.seeds_exchange.browse_diversity.BrowseDiversityContainerFragment;
import com.sysara.seeds_exchange.browse_diversity.SingleSeedFragment;
import com.sysara.seeds_exchange.exchanges.SingleExchangeFragment;
import com.sysara.seeds_exchange.my_profile.AddOfferFragment;
import com.sysara.tools.AppHost;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Seed exchange: browsing the offers, one seed and asking for it. */
@RunWith(RobolectricTestRunner.class)
public class SeedBrowseTest {
    private static final String ANN = "ann@example.com";
    private static final String BOB = "bob@example.com";

    private String tomato;

    @Before
    public void setUp() throws Exception {
        SeedsApp.start();
        SeedsApp.signIn(ANN, SeedServer.user(ANN, true));
        SeedServer.user(BOB, true);
        tomato = SeedServer.seed(BOB, "Tomato", true);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    @Test
    public void browseShowsEveryOfferNewestFirst() throws Exception {
        SeedServer.seed(BOB, "Bean", false);
        SeedServer.seed(ANN, "Pea", false);
        MainActivity act = SeedsApp.openSeedExchange(true);
        final RecyclerView list = (RecyclerView) view(await(act, BrowseDiversityContainerFragment.class), R.id.recycle_list);
        until(() -> list.getChildCount() == 3);

        assertEquals(Arrays.asList("Pea", "Bean", "Tomato"), titles(list));
        TextView tomatoRow = SeedsApp.withText(list, "Tomato");
        assertEquals("Early", ((TextView) ((View) tomatoRow.getParent()).findViewById(R.id.title_variety_name)).getText().toString());
        assertEquals("bob", ((TextView) ((View) tomatoRow.getParent()).findViewById(R.id.user_name)).getText().toString());
        assertEquals(act.getString(R.string.browse_title_menu) + " (3)", ((Toolbar) act.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void browseGroupsOrdersFiltersAndSearches() throws Exception {
        SeedServer.user("cid@example.com", true);
        SeedServer.seed("cid@example.com", "Apple", false);
        SeedServer.seed(BOB, "Bean", false);
        SeedServer.available("cid@example.com", SeedServer.seed("cid@example.com", "Cherry tomato", false), false);
        MainActivity act = SeedsApp.openSeedExchange(true);
        BrowseDiversityContainerFragment browse = await(act, BrowseDiversityContainerFragment.class);
        final RecyclerView list = (RecyclerView) view(browse, R.id.recycle_list);
        until(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Cherry tomato", "Bean", "Apple", "Tomato"), titles(list));

        choose(view(browse, R.id.order_by), R.id.radio_order, R.id.radio_name);
        assertEquals(Arrays.asList("Apple", "Bean", "Cherry tomato", "Tomato"), titles(list));
        choose(view(browse, R.id.group_by), R.id.radio_group, R.id.radio_user); // first names: bob, cid
        assertEquals(Arrays.asList("Bean", "Tomato", "Apple", "Cherry tomato"), titles(list));
        choose(view(browse, R.id.filter), R.id.radio_display, R.id.radio_available);
        assertEquals(Arrays.asList("Bean", "Tomato", "Apple"), titles(list));
        assertEquals(act.getString(R.string.available), text(browse, R.id.selected_display));

        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.search));
        Dialog search = dialog();
        ((EditText) search.findViewById(R.id.search_str)).setText("TOM");
        click(search.findViewById(R.id.search_submit));
        assertEquals(Arrays.asList("Tomato"), titles(list));
        assertEquals("TOM (1)", ((Toolbar) act.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void seedDetailShowsTheOffer() throws Exception {
        SingleSeedFragment seed = openSeed("Tomato");

        assertEquals("Tomato", text(seed, R.id.edit_common_name));
        assertEquals("Early", text(seed, R.id.edit_variety_name));
        assertEquals("7 " + seed.getString(R.string.days_2), text(seed, R.id.edit_days));
        assertEquals("01. September 2023", text(seed, R.id.edit_date_of_storage));
        assertEquals("5 " + seed.getString(R.string.plants), text(seed, R.id.edit_seed_save_from));
        assertEquals(seed.getString(R.string.easy), text(seed, R.id.edit_difficulty));
        assertEquals(View.VISIBLE, view(seed, R.id.gift_container).getVisibility());
        assertEquals(View.GONE, view(seed, R.id.notes_container).getVisibility());
    }

    @Test
    public void requestExchangeCreatesTheExchange() throws Exception {
        SeedServer.seed(ANN, "Pea", false);
        final SingleSeedFragment seed = openSeed("Tomato");
        until(() -> ownSeedsKnown(seed));

        click(view(seed, R.id.save_button));
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        SingleExchangeFragment ex = await(seed.requireActivity(), SingleExchangeFragment.class);
        JSONArray sent = SeedServer.json("GET", "/seed-exchange/exchanges", ANN, null).getJSONArray("requested");
        assertEquals(1, sent.length());
        JSONObject x = sent.getJSONObject(0);
        assertEquals(tomato, x.getString("seedId"));
        assertFalse(x.getBoolean("gift"));
        assertTrue(x.getBoolean("is_mine"));
        until(() -> view(ex, R.id.sent_request).getVisibility() == View.VISIBLE);
        assertEquals("Tomato", text(ex, R.id.receiving_label));
    }

    @Test
    public void requestWithoutOwnSeedsOffersToAddOne() throws Exception {
        SingleSeedFragment seed = openSeed("Tomato");
        MainActivity act = (MainActivity) seed.requireActivity();
        SeedsApp.settle(300); // its own-seeds lookup answers: none

        click(view(seed, R.id.save_button));
        assertEquals(act.getString(R.string.noseeds_title), SeedsApp.dialogTitle());
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNotNull(await(act, AddOfferFragment.class));
        assertEquals(R.id.navigation_profile, ((BottomNavigationView) act.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(0, SeedServer.json("GET", "/seed-exchange/exchanges", ANN, null).getJSONArray("requested").length());
    }

    @Test
    public void requestAsGiftNeedsNoOwnSeeds() throws Exception {
        SingleSeedFragment seed = openSeed("Tomato");

        click(view(seed, R.id.request_gift_button));
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        await(seed.requireActivity(), SingleExchangeFragment.class);
        JSONObject x = SeedServer.json("GET", "/seed-exchange/exchanges", ANN, null).getJSONArray("requested").getJSONObject(0);
        assertEquals(tomato, x.getString("seedId"));
        assertTrue(x.getBoolean("gift"));
    }

    @Test
    public void ownSeedOrSeedNotGivenAsGiftCannotBeRequested() throws Exception {
        SeedServer.seed(BOB, "Bean", false);
        SeedServer.seed(ANN, "Pea", false);
        SingleSeedFragment bean = openSeed("Bean");
        MainActivity act = (MainActivity) bean.requireActivity();
        String unavailable = act.getString(R.string.request_exchange_unavailable);

        click(view(bean, R.id.request_gift_button));
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        click(view(bean, R.id.cancel_button));
        BrowseDiversityContainerFragment browse = await(act, BrowseDiversityContainerFragment.class);
        final RecyclerView list = (RecyclerView) view(browse, R.id.recycle_list);
        until(() -> list.getChildCount() == 3);
        SeedsApp.tapRow(list, "Pea");
        final SingleSeedFragment pea = await(act, SingleSeedFragment.class);
        until(() -> ownSeedsKnown(pea));
        ShadowToast.reset();
        click(view(pea, R.id.save_button));
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());

        assertEquals(0, SeedServer.json("GET", "/seed-exchange/exchanges", ANN, null).getJSONArray("requested").length());
    }

    private SingleSeedFragment openSeed(String name) throws Exception {
        MainActivity act = SeedsApp.openSeedExchange(true);
        final RecyclerView list = (RecyclerView) view(await(act, BrowseDiversityContainerFragment.class), R.id.recycle_list);
        until(() -> SeedsApp.withText(list, name) != null);
        SeedsApp.tapRow(list, name);
        return await(act, SingleSeedFragment.class);
    }

    /** Whether the screen's own-seeds lookup has answered with an available seed. */
    static boolean ownSeedsKnown(SingleSeedFragment seed) throws Exception {
        Field f = seed.getClass().getSuperclass().getDeclaredField("haveOwnSeeds");
        f.setAccessible(true);
        return f.getBoolean(seed);
    }

    /** Opens a sorting popup and picks one of its radio buttons. */
    private static void choose(View opener, int group, int radio) {
        click(opener);
        ((RadioGroup) dialog().findViewById(group)).check(radio);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
