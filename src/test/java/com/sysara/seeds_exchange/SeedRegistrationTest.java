/*
 * Covers how the app admits a signed-in user to the seed exchange. Without an account only a toast
 * appears; an unregistered user goes through the intro pages to the registration form, and a
 * registered one reaches the home. Registration tests mark the intro as seen so the form opens at
 * once. They then fill it with fill, press confirm and check the server's about-me data and the
 * stored preferences. Other tests start the app through SeedsApp.main and check that the start
 * stores the registration state and profile, while opening the exchange from the drawer also
 * refreshes the countries.
 */
package com.sysara.seeds_exchange;

import static com.sysara.seeds_exchange.SeedsApp.await;
import static com.sysara.seeds_exchange.SeedsApp.click;
import static com.sysara.seeds_exchange.SeedsApp.prefs;
import static com.sysara.seeds_exchange.SeedsApp.shown;
import static com.sysara.seeds_exchange.SeedsApp.until;
import static com.sysara.seeds_exchange.SeedsApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.tools.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Seed exchange: the account gate, intro, registration and the registration checks. */
@RunWith(RobolectricTestRunner.class)
public class SeedRegistrationTest {
    private static final String ANN = "ann@example.com";

    @Before
    public void setUp() throws Exception {
        // No user is signed in here; each test signs in itself where it needs one.
        SeedsApp.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    @Test
    public void seedExchangeNeedsAnAccount() throws Exception {
        MainActivity act = SeedsApp.openSeedExchange(false);

        // Without a signed-in account, opening the exchange only shows the registered-only toast;
        // neither intro nor home appears.
        assertEquals(act.getString(R.string.utils_registered_only), ShadowToast.getTextOfLatestToast());
        assertNull(shown(act, IntroContainerFragment.class));
        assertNull(shown(act, SeedsExchangeHomeFragment.class));
    }

    @Test
    public void introPagesLeadToRegistration() throws Exception {
        // The user exists but is not registered for the exchange, so the intro opens first.
        SeedsApp.signIn(ANN, SeedServer.user(ANN, false));
        MainActivity act = SeedsApp.openSeedExchange(false);
        IntroContainerFragment intro = await(act, IntroContainerFragment.class);

        // Two taps page through the intro, after which the button reads join now.
        click(view(intro, R.id.intro_button));
        click(view(intro, R.id.intro_button));
        assertEquals(act.getString(R.string.button_text_join_now), SeedsApp.text(intro, R.id.intro_button));
        // The intro counts as seen only after the third tap, which opens registration.
        assertFalse(prefs().getIntroductionScreensState());
        click(view(intro, R.id.intro_button));

        assertNotNull(await(act, RegistrationFragment.class));
        assertTrue(prefs().getIntroductionScreensState());
    }

    @Test
    public void registrationSendsTheFormAndOpensTheHome() throws Exception {
        SeedsApp.signIn(ANN, SeedServer.user(ANN, false));
        // Marking the intro as seen makes the exchange open straight on the registration form.
        prefs().setIntroductionScreensState(true);
        MainActivity act = SeedsApp.openSeedExchange(false);
        final RegistrationFragment reg = await(act, RegistrationFragment.class);
        // The e-mail field is prefilled from the signed-in account.
        assertEquals(ANN, SeedsApp.text(reg, R.id.edit_email));
        // the country spinner is filled from the server's countries, even on this first visit with no stored countries
        until(() -> ((Spinner) view(reg, R.id.spinner_country)).getCount() == 7);

        // fill sets the city to Kranj, which the server later reports.
        fill(reg, "Ann", "041222333");
        ((Spinner) view(reg, R.id.spinner_country)).setSelection(2);
        ((CheckBox) view(reg, R.id.register_checkbox)).setChecked(true);
        click(view(reg, R.id.confirm_register_button));

        await(act, SeedsExchangeHomeFragment.class);
        JSONObject info = SeedServer.json("GET", "/seed-exchange/about-me", ANN, null).getJSONObject("info");
        assertEquals("Ann", info.getString("firstName"));
        assertEquals("Kranj", info.getString("city"));
        // Spinner position 2 arrives on the server as country id 3.
        assertEquals(3, info.getInt("countryId"));
        // Registration also sets the local registered flag and stores the profile the server
        // accepted.
        assertTrue(prefs().getRegisterSEstate());
        ProfileModel stored = (ProfileModel) prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL);
        assertEquals("Ann", stored.getFirstName());
        assertEquals(3, stored.getCountryId());
        assertEquals(act.getString(R.string.register_is_successfull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationIsRefusedOnAShortFieldOrUntickedTerms() throws Exception {
        SeedsApp.signIn(ANN, SeedServer.user(ANN, false));
        prefs().setIntroductionScreensState(true);
        MainActivity act = SeedsApp.openSeedExchange(false);
        final RegistrationFragment reg = await(act, RegistrationFragment.class);
        // Waits only for the spinner to fill, so a country can be selected.
        until(() -> ((Spinner) view(reg, R.id.spinner_country)).getCount() > 0);

        // A four-digit phone is rejected as too short: the error is set on the phone field, not
        // shown as a toast.
        fill(reg, "Ann", "0412");
        ((CheckBox) view(reg, R.id.register_checkbox)).setChecked(true);
        click(view(reg, R.id.confirm_register_button));
        assertEquals(act.getString(R.string.input_is_invalid), ((EditText) view(reg, R.id.edit_phone_number)).getError());

        // Valid fields with unticked terms are refused with a toast instead.
        fill(reg, "Ann", "041222333");
        ((CheckBox) view(reg, R.id.register_checkbox)).setChecked(false);
        click(view(reg, R.id.confirm_register_button));
        assertEquals(act.getString(R.string.accept_terms_of_use), ShadowToast.getTextOfLatestToast());

        // After a settle the server still reports no registration and the form stays open, so
        // neither attempt was sent.
        SeedsApp.settle(300);
        assertFalse(SeedServer.json("GET", "/seed-exchange/check-registration", ANN, null).getBoolean("success"));
        assertNotNull(shown(act, RegistrationFragment.class));
    }

    @Test
    public void unregisteredUserIsAskedToRegisterForTheExchangeTab() throws Exception {
        SeedsApp.signIn(ANN, SeedServer.user(ANN, false));
        prefs().setIntroductionScreensState(true);
        MainActivity act = SeedsApp.openSeedExchange(false);
        RegistrationFragment reg = await(act, RegistrationFragment.class);
        // Later skips registration and opens the home anyway.
        click(view(reg, R.id.later_button));
        SeedsExchangeHomeFragment home = await(act, SeedsExchangeHomeFragment.class);

        // The exchange tab is refused for an unregistered user; the dialog shown instead leads
        // back to registration through its positive button.
        click(view(home, R.id.navigation_exchange));
        assertNull(shown(act, com.sysara.seeds_exchange.exchanges.ExchangeSeedsContainerFragment.class));
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNotNull(await(act, RegistrationFragment.class));
    }

    @Test
    public void startCheckStoresTheRegistrationAndProfile() throws Exception {
        SeedsApp.signIn("bob@example.com", SeedServer.user("bob@example.com", true));
        // Registered on the server, but local preferences do not know it yet.
        assertFalse(prefs().getRegisterSEstate());

        // Starting the app checks registration with the server and stores the result.
        SeedsApp.main(null);

        until(() -> prefs().getRegisterSEstate() && prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL) != null);
        ProfileModel stored = (ProfileModel) prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL);
        // The first name is the e-mail's local part, as SeedServer.user registers it, and the city
        // is the fixed one it sends.
        assertEquals("bob", stored.getFirstName());
        assertEquals("Ljubljana", stored.getCity());
    }

    @Test
    public void homeRefreshesCountriesAndProfile() throws Exception {
        final String bob = "bob@example.com";
        SeedsApp.signIn(bob, SeedServer.user(bob, true));
        MainActivity act = SeedsApp.main(null);
        until(() -> prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL) != null);
        // the profile changes on the server (another device) after this start stored it
        SeedServer.call("POST", "/seed-exchange/about-me", bob, new JSONObject().put("email", bob).put("first_name", "Bob")
                .put("last_name", "Gardener").put("phone", "041555666").put("street", "Vrtna 1").put("city", "Maribor")
                .put("zip", "2000").put("countryId", 1).toString());
        // The start stored the profile but not the countries.
        assertNull(prefs().getStoredObject(Preferences.PREF_COUNTRIES_MODEL));

        ((android.widget.ListView) act.findViewById(R.id.navigation_drawer))
                .performItemClick(null, SeedsApp.DRAWER_SEED_EXCHANGE, SeedsApp.DRAWER_SEED_EXCHANGE);

        // Opening the exchange from the drawer fetches the countries and reloads the profile,
        // picking up the city changed on the server.
        until(() -> prefs().getStoredObject(Preferences.PREF_COUNTRIES_MODEL) != null
                && "Maribor".equals(((ProfileModel) prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL)).getCity()));
        CountriesModel countries = (CountriesModel) prefs().getStoredObject(Preferences.PREF_COUNTRIES_MODEL);
        // The server offers seven countries, Slovenia first.
        assertEquals(7, countries.getCountries().size());
        assertEquals("Slovenia", countries.getCountries().get(0).getName());
    }

    /**
     * Only name and phone vary between calls; the other fields are fixed, with the city always
     * Kranj.
     */
    private static void fill(RegistrationFragment reg, String name, String phone) {
        ((EditText) view(reg, R.id.edit_name)).setText(name);
        ((EditText) view(reg, R.id.edit_surname)).setText("Sower");
        ((EditText) view(reg, R.id.edit_phone_number)).setText(phone);
        ((EditText) view(reg, R.id.edit_street)).setText("Polje 3");
        ((EditText) view(reg, R.id.edit_city)).setText("Kranj");
        ((EditText) view(reg, R.id.edit_zip_code)).setText("4000");
    }
}
