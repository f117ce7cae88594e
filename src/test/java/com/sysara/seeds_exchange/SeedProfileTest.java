/*
 * Drives the seed exchange's "My profile" screens under Robolectric against the test server.
 * Before each test, a user already registered for the exchange signs in and offers one seed. The
 * test then opens the offer list through myOffer, which waits until countries and profile are
 * stored and the list shows the expected row count. Form tests fill fields with type, pickDate and
 * pickPhoto, press save and wait for the success toast. They then read the result back from the
 * server's my-seeds or about-me endpoint or from stored preferences, and check pictures by
 * downloading the served URL and measuring it with size.
 */
package com.sysara.seeds_exchange;

import static com.sysara.seeds_exchange.SeedsApp.await;
import static com.sysara.seeds_exchange.SeedsApp.click;
import static com.sysara.seeds_exchange.SeedsApp.dialog;
import static com.sysara.seeds_exchange.SeedsApp.prefs;
import static com.sysara.seeds_exchange.SeedsApp.text;
import static com.sysara.seeds_exchange.SeedsApp.until;
import static com.sysara.seeds_exchange.SeedsApp.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.seeds_exchange.my_profile.AddOfferFragment;
import com.sysara.seeds_exchange.my_profile.MyProfileContainerFragment;
import com.sysara.seeds_exchange.my_profile.ProfileAboutMeFragment;
import com.sysara.seeds_exchange.my_profile.ProfileMyOfferFragment;
import com.sysara.tools.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Seed exchange, "My profile": the own offers, adding, editing and deleting one, its availability and "About me". */
@RunWith(RobolectricTestRunner.class)
public class SeedProfileTest {
    private static final String ANN = "ann@example.com";

    /**
     * Id of the seed created in setUp; the edit test checks that saving keeps this id.
     */
    private String pea;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        SeedsApp.start();
        // The second argument registers the user for the exchange, so a profile exists before the
        // app opens, and the following seed gives every test exactly one own offer to start with.
        SeedsApp.signIn(ANN, SeedServer.user(ANN, true));
        pea = SeedServer.seed(ANN, "Pea", false);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.finish();
    }

    @Test
    public void myOfferListsOwnSeedsWithTheirAvailability() throws Exception {
        // Bean is a second own seed switched to unavailable, and a seed from another user is added
        // so the list must show only the signed-in user's offers.
        SeedServer.available(ANN, SeedServer.seed(ANN, "Bean", false), false);
        SeedServer.user("bob@example.com", true);
        SeedServer.seed("bob@example.com", "Tomato", false);

        RecyclerView list = myOffer(2);

        // Rows follow creation order, Pea from setUp before Bean; the seed helper sleeps between
        // creations so their created times differ.
        assertEquals(java.util.Arrays.asList("Pea", "Bean"), SeedsApp.titles(list));
        assertTrue(availability(list, "Pea").isChecked());
        assertFalse(availability(list, "Bean").isChecked());
    }

    @Test
    public void addSeedSendsTheFormAndItsPhoto() throws Exception {
        myOffer(1);
        click(act.findViewById(R.id.add_seed_button));
        AddOfferFragment add = await(act, AddOfferFragment.class);
        type(add, R.id.edit_common_name, "Lettuce");
        type(add, R.id.edit_variety_name, "Butterhead");
        type(add, R.id.edit_days, "10");
        // The screen caps the germination percentage: 150 is shown back as 100, and 100 is what
        // reaches the server.
        type(add, R.id.edit_percentage, "150");
        assertEquals("100", text(add, R.id.edit_percentage));
        type(add, R.id.edit_seed_save_from, "3");
        ((CheckBox) view(add, R.id.checkbox_difficult)).setChecked(true);
        ((CheckBox) view(add, R.id.checkbox_gift)).setChecked(true);
        // Android date pickers count months from zero, so month 7 is August and the server
        // receives 2024-08-15.
        pickDate(add, 2024, 7, 15);
        pickPhoto(view(add, R.id.seed_image), 800, 600);
        pickPhoto(view(add, R.id.plant_image), 600, 800); // within the same second: each keeps its own copy

        click(view(add, R.id.save_button));

        await(act, MyProfileContainerFragment.class);
        // Saving runs in the background; until polls for the create-success toast before the
        // server is queried.
        until(() -> act.getString(R.string.seed_create_success).equals(ShadowToast.getTextOfLatestToast()));
        // Index 1, because setUp's Pea is the first seed in the list.
        JSONObject lettuce = mySeeds().getJSONObject(1);
        assertEquals("Lettuce", lettuce.getString("commonName"));
        assertEquals("Butterhead", lettuce.getString("varietyName"));
        assertEquals("10", lettuce.getString("germination"));
        assertEquals("100", lettuce.getString("percentage"));
        assertEquals("2024-08-15", lettuce.getString("storageDate"));
        assertEquals("3", lettuce.getString("plants"));
        assertEquals("3", lettuce.getString("difficulty")); // as the seed screen shows it: 1 easy, 2 medium, 3 difficult
        assertTrue(lettuce.getBoolean("willGift"));
        // An 800 x 600 photo scaled down to 450 wide gives a height of 337.5, served as 338; the
        // portrait photo gives 338 x 450 the same way.
        assertEquals("450x338", size(lettuce.getJSONObject("images").getString("seed_img"))); // fits 450 x 450
        assertEquals("338x450", size(lettuce.getJSONObject("images").getString("plant_img")));
    }

    @Test
    public void addSeedNeedsAStorageDate() throws Exception {
        myOffer(1);
        click(act.findViewById(R.id.add_seed_button));
        AddOfferFragment add = await(act, AddOfferFragment.class);
        type(add, R.id.edit_common_name, "Lettuce");
        type(add, R.id.edit_seed_save_from, "3");

        click(view(add, R.id.save_button));

        assertEquals(act.getString(R.string.no_date_picked), ShadowToast.getTextOfLatestToast());
        // The refusal toast appears at once, so a short settle gives any stray request time to
        // reach the server before checking that only Pea exists.
        SeedsApp.settle(300);
        assertEquals(1, mySeeds().length());
    }

    @Test
    public void editSeedSavesTheChange() throws Exception {
        SeedsApp.tapRow(myOffer(1), "Pea");
        AddOfferFragment edit = await(act, AddOfferFragment.class);
        assertEquals("Pea", text(edit, R.id.edit_common_name));
        // The form shows the stored 2023-09-01 in a long local format, and after the edit the
        // server still holds the same ISO date, so the date round-trips unchanged.
        assertEquals("01. September 2023", text(edit, R.id.edit_date_of_storage));
        // 5 is the plant count the seed helper sends for every seed.
        assertEquals("5", text(edit, R.id.edit_seed_save_from));

        type(edit, R.id.edit_common_name, "Snow pea");
        click(view(edit, R.id.save_button));

        until(() -> act.getString(R.string.seed_edit_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject seed = mySeeds().getJSONObject(0);
        assertEquals("Snow pea", seed.getString("commonName"));
        assertEquals("2023-09-01", seed.getString("storageDate"));
        // Editing updates the existing seed rather than creating a new one, so the id still
        // matches setUp's.
        assertEquals(pea, seed.getString("id"));
    }

    @Test
    public void deleteSeedAfterConfirming() throws Exception {
        SeedsApp.tapRow(myOffer(1), "Pea");
        await(act, AddOfferFragment.class);

        // The delete action is fired straight through the activity's menu callback with a fake
        // menu item instead of tapping a rendered menu.
        act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.delete));
        // The confirmation dialog's button is looked up across open windows; nothing is deleted
        // until it is pressed.
        click(SeedsApp.inWindows(R.id.remove_confirm));

        await(act, MyProfileContainerFragment.class);
        until(() -> act.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        // Pea was the only seed, so an empty list shows it was removed on the server.
        assertEquals(0, mySeeds().length());
    }

    @Test
    public void checkboxTogglesAvailability() throws Exception {
        final RecyclerView list = myOffer(1);
        final CheckBox box = availability(list, "Pea");

        // The row holding the checkbox is clicked, not the box itself; the box changes only once
        // the toggle has gone through, hence the polling.
        click((View) box.getParent());
        until(() -> !box.isChecked());
        assertFalse(mySeeds().getJSONObject(0).getBoolean("isAvailable"));

        // A second click turns availability back on, so the toggle is checked in both directions.
        click((View) box.getParent());
        until(box::isChecked);
        assertTrue(mySeeds().getJSONObject(0).getBoolean("isAvailable"));
    }

    @Test
    public void aboutMeSavesContactDataAndCountry() throws Exception {
        final ProfileAboutMeFragment me = aboutMe();
        // Ljubljana comes from the profile registered in setUp.
        assertEquals("Ljubljana", ((EditText) view(me, R.id.edit_city)).getText().toString());
        type(me, R.id.edit_email, "ann@garden.example"); // an e-mail-only change is sent too
        click(view(me, R.id.save_changes_button));
        until(() -> act.getString(R.string.profile_is_updated).equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait cannot be satisfied by the first save's identical toast.
        ShadowToast.reset();
        type(me, R.id.edit_city, "Celje");
        ((Spinner) view(me, R.id.spinner_country)).setSelection(2); // Austria, id 3

        click(view(me, R.id.save_changes_button));

        until(() -> act.getString(R.string.profile_is_updated).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject info = SeedServer.json("GET", "/seed-exchange/about-me", ANN, null).getJSONObject("info");
        assertEquals("Celje", info.getString("city"));
        assertEquals("ann@garden.example", info.getString("email"));
        assertEquals(3, info.getInt("countryId"));
        // Besides the server, the profile stored in preferences is updated, and the spinner keeps
        // the chosen country after saving.
        ProfileModel stored = (ProfileModel) prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL);
        assertEquals("Celje", stored.getCity());
        assertEquals(3, stored.getCountryId());
        assertEquals(3, ((CountryModel) ((Spinner) view(me, R.id.spinner_country)).getSelectedItem()).getId());
    }

    @Test
    public void aboutMeUploadsAProfilePicture() throws Exception {
        ProfileAboutMeFragment me = aboutMe();

        pickPhoto(view(me, R.id.profile_image), 800, 600);
        click(view(me, R.id.save_changes_button));

        until(() -> act.getString(R.string.image_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        String url = SeedServer.json("GET", "/seed-exchange/about-me", ANN, null).getJSONObject("info").getString("imageUrl");
        // Same scaling as offer photos: 800 x 600 is served as 450 x 338.
        assertEquals("450x338", size(url));
        // The stored profile takes over the server's picture URL.
        assertEquals(url, ((ProfileModel) prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL)).getImageUrl());
    }

    // ---- helpers

    /** Opens "My profile" once the home has stored the countries and the start its profile; returns the offer list. */
    private RecyclerView myOffer(final int rows) throws Exception {
        act = SeedsApp.openSeedExchange(true);
        await(act, SeedsExchangeHomeFragment.class);
        // Waits for both preferences before switching tabs, so the profile screen opens with
        // countries and profile already stored.
        until(() -> prefs().getStoredObject(Preferences.PREF_COUNTRIES_MODEL) != null
                && prefs().getStoredObject(Preferences.PREF_PROFILE_MODEL) != null);
        click(act.findViewById(R.id.navigation_profile));
        final RecyclerView list = (RecyclerView) view(await(act, ProfileMyOfferFragment.class), R.id.recycle_list);
        // The list fills asynchronously; rows is the expected number of own seeds, and polling
        // continues until the list shows that many children.
        until(() -> list.getChildCount() == rows);
        return list;
    }

    private ProfileAboutMeFragment aboutMe() throws Exception {
        myOffer(1);
        ((ViewPager) act.findViewById(R.id.view_pager)).setCurrentItem(1);
        return await(act, ProfileAboutMeFragment.class);
    }

    private static JSONArray mySeeds() throws Exception {
        // Reads the signed-in user's seeds straight from the server, bypassing the app's screens.
        return SeedServer.json("GET", "/seed-exchange/my-seeds", ANN, null).getJSONArray("seeds");
    }

    private static CheckBox availability(RecyclerView list, String name) {
        // Finds the row by its title text and takes the availability checkbox from that title's
        // parent view.
        return (CheckBox) ((View) SeedsApp.withText(list, name).getParent()).findViewById(R.id.checkbox_available);
    }

    private static void type(androidx.fragment.app.Fragment f, int id, String value) {
        ((EditText) view(f, id)).setText(value);
    }

    private static void pickDate(AddOfferFragment add, int year, int month, int day) {
        // Tapping the date container opens a DatePickerDialog; the date is set on it and confirmed
        // with its positive button.
        click(view(add, R.id.pick_date_container));
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps a picture slot, chooses the gallery and returns a picked JPEG of that size to the screen. */
    private void pickPhoto(View slot, int width, int height) throws Exception {
        // Granted before the tap, so the slot does not have to ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(slot);
        SeedsApp.dialogButton(DialogInterface.BUTTON_POSITIVE); // gallery
        // The gallery choice must start a pick intent for a result; it is captured here and
        // answered below.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Every pick writes this same cache file, overwriting the previous picture.
        File photo = new File(act.getCacheDir(), "garden.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank bitmap of the requested size, written as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Gives the screen time to take in the picked picture before the next step.
        SeedsApp.settle(100);
    }

    /** Width x height of a picture the server serves. */
    private static String size(String url) throws Exception {
        // Downloads the picture from its served URL and decodes it to read its dimensions.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            return picture.getWidth() + "x" + picture.getHeight();
        }
    }
}
