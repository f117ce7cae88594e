/*
 * Hosts the seed-exchange screen, where a bottom navigation bar swaps browse, exchange and profile
 * container fragments into frag_container, starting on browse. On view creation it builds an
 * activity-tracking client from the stored account credentials, or from a partner user id when
 * there are none. It then fetches the country list and, if the stored registration flag is set,
 * the user profile, and caches each as a stored preference object. The exchange and profile tabs
 * check that flag and otherwise show a registration dialog. An exchange id and type passed to
 * newInstance are handed on by the first exchange-tab selection and then cleared.
 */
package com.sysara.seeds_exchange;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sysara.ApplicationController;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.browse_diversity.BrowseDiversityContainerFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsContainerFragment;
import com.sysara.seeds_exchange.my_profile.MyProfileContainerFragment;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeedsExchangeHomeFragment extends Fragment {
    public static final String TAG = SeedsExchangeHomeFragment.class.getCanonicalName();

    private static final String LOG_TAG = SeedsExchangeHomeFragment.class.getCanonicalName();

    /**
     * Exchange id taken from the arguments; empty means no particular exchange should be opened.
     */
    private String id = "";
    /**
     * Passed with id to ExchangeSeedsContainerFragment.newInstance and read only when id is
     * non-empty.
     */
    private String notificationType = "";

    @BindView(R.id.navigation)
    BottomNavigationView navigation;

    /**
     * Built in onCreateView and used only by trackUserActivity.
     */
    ActivityTrackingClient atc;

    /**
     * The progress dialog currently shown, or null; both network fetches share it.
     */
    ProgressDialog progressDialog;

    /**
     * Set in initView from the stored registration state and read by the exchange and profile
     * tabs; stays false until initView runs.
     */
    boolean isUserRegistered = false;

    public SeedsExchangeHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values under "exchange_id" and "type", the keys onCreateView looks for; passing
     * any exchange id makes the fragment open on the exchange tab.
     */
    public static SeedsExchangeHomeFragment newInstance(String exchangeId, String type) {
        SeedsExchangeHomeFragment fragment = new SeedsExchangeHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("exchange_id", exchangeId);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seeds_exchange_home, container, false);

        // Fills navigation through the binding class, so it must run before initView, which uses
        // navigation.
        ButterKnife.bind(this, view);

        ScreenUtils.setToolbarTitle(getActivity(), false);

        // Credentials come back as "username:password", or null when no username is stored, which
        // selects the partner-user-id client.
        String userCredentials = getUserCredentials();
        if(userCredentials == null){
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Limit 2 splits at the first colon only, so a password containing colons stays whole:
            // "user:p:w" gives "user" and "p:w".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        // initView installs the navigation listener and sets isUserRegistered, and both must be in
        // place before the argument check below selects the exchange tab.
        initView();

        Bundle bundle = getArguments();
        if(bundle != null) {
            if (bundle.containsKey("exchange_id")) {
                Log.d(TAG, "onCreateView: \n\n\n Exchange id: " + bundle.getString("exchange_id"));
                id = bundle.getString("exchange_id");
                notificationType = bundle.getString("type");
                // Selecting the item runs mOnNavigationItemSelectedListener, which reads id and
                // notificationType, so both are assigned first.
                navigation.setSelectedItemId(R.id.navigation_exchange);
            }
        }

        return view;
    }

    /**
     * Goes through the navigation listener, so the browse container replaces whatever is in
     * frag_container.
     */
    public void setBrowsing() {
        navigation.setSelectedItemId(R.id.navigation_browse);
    }


    /**
     * commitAllowingStateLoss does not throw if the activity's state has already been saved; the
     * same holds for every transaction in this class.
     */
    public void initView(){
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frag_container, new BrowseDiversityContainerFragment(), BrowseDiversityContainerFragment.TAG)
                .commitAllowingStateLoss();

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(R.id.navigation_browse);

        // The assignment inside the condition both stores the registration state in
        // isUserRegistered and decides whether the profile is fetched.
        if(isUserRegistered = ApplicationController.getInstance().getTommapoPreferencesManager().getRegisterSEstate()) {
            getUserDetails();
        }

        // Countries are fetched on every view creation, whether or not the user is registered.
        getCountries();

    }

    /**
     * On success the "countries" array is turned into a CountriesModel for the device language and
     * stored under PREF_COUNTRIES_MODEL. Parse or store failures are only printed, and both
     * callbacks hide the dialog before doing anything else.
     */
    public void getCountries() {
        showProgressDialog();
        RestNetworkDAO netDao = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    JSONArray array = jsonObject.getJSONArray("countries");
                    String deviceLanguage = LocaleHelper.getLanguage(getContext());
                    CountriesModel countries = new CountriesModel(array,deviceLanguage);
                    ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(countries , Preferences.PREF_COUNTRIES_MODEL);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                hideProgressDialog();
                Toast.makeText(getActivity(),getString(R.string.unknown_error),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {
            }
        });

        // Exceptions thrown while starting the request are printed and swallowed.
        try {
            netDao.getJsonObject(getActivity(), getString(R.string.api_end_point)+getString(R.string.api_countries));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog appears only when no profile is cached yet, so a user with a stored
     * profile is not blocked while it is refreshed from the about-me endpoint.
     */
    public void getUserDetails() {
        if(ApplicationController.getInstance().getTommapoPreferencesManager().getStoredObject(Preferences.PREF_PROFILE_MODEL) == null) showProgressDialog();

        RestNetworkDAO netDao = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    Boolean success = jsonObject.getBoolean("success");

                    // Only a true "success" with a non-null "info" replaces the cached profile;
                    // any other response leaves the stored one unchanged.
                    if(success && !jsonObject.isNull("info")) {
                        JSONObject profile = jsonObject.getJSONObject("info");
                        ProfileModel profileModel = new ProfileModel();

                        // Each field is copied only when its key is present, so absent keys keep
                        // ProfileModel's defaults.
                        if(profile.has("firstName"))
                            profileModel.setFirstName(profile.getString("firstName"));
                        if(profile.has("lastName"))
                            profileModel.setLastName(profile.getString("lastName"));

                        if(profile.has("phone"))
                            profileModel.setPhone(profile.getString("phone"));

                        if(profile.has("email"))
                            profileModel.setEmail(profile.getString("email"));

                        if(profile.has("city"))
                            profileModel.setCity(profile.getString("city"));

                        if(profile.has("street"))
                            profileModel.setStreet(profile.getString("street"));

                        if(profile.has("country"))
                            profileModel.setCountry(profile.getString("country"));

                        if(profile.has("zip"))
                            profileModel.setZip(profile.getString("zip"));

                        if(profile.has("createdAt"))
                            profileModel.setCreatedAt(profile.getString("createdAt"));

                        if(profile.has("imageUrl"))
                            profileModel.setImageUrl(profile.getString("imageUrl"));

                        // getInt throws JSONException for a non-numeric value; the catch below
                        // then skips storing the whole profile.
                        if(profile.has("countryId"))
                            profileModel.setCountryId(profile.getInt("countryId"));

                        ApplicationController.getInstance()
                                .getTommapoPreferencesManager()
                                .storeSingleObject(profileModel, Preferences.PREF_PROFILE_MODEL);
                    }
            } catch (Exception e){
                        e.printStackTrace();
                    }

            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                hideProgressDialog();
                Toast.makeText(getActivity(),getString(R.string.unknown_error),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {
            }
        });

        try {
            netDao.getJsonObject(getActivity(), getString(R.string.api_end_point)+getString(R.string.api_about_me));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exchange and profile return true even when the registration dialog opens instead, so the tab
     * is still shown as selected; an unknown item id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_exchange:
                    if(isUserRegistered){
                        // A non-empty id, from newInstance, opens the exchange container at that
                        // exchange with its notification type, once.
                        if(!id.equals("")) getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frag_container, ExchangeSeedsContainerFragment.newInstance(id, notificationType), ExchangeSeedsContainerFragment.TAG)
                                    .commitAllowingStateLoss();
                                else getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.frag_container, new ExchangeSeedsContainerFragment(), ExchangeSeedsContainerFragment.TAG)
                                    .commitAllowingStateLoss();
                        id = "";
                        } else {
                        openRegisterAlertDialog();
                    }
                    return true;
                case R.id.navigation_browse:
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frag_container, new BrowseDiversityContainerFragment(), BrowseDiversityContainerFragment.TAG)
                            .commitAllowingStateLoss();
                    return true;
                case R.id.navigation_profile:
                    if(isUserRegistered){
                        // Added without a tag, unlike the browse and exchange containers, so it
                        // cannot be looked up by tag.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.frag_container, new MyProfileContainerFragment())
                                .commitAllowingStateLoss();
                    } else {
                        openRegisterAlertDialog();
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * The profile and countries fetches can both show it. A dialog still shown is closed first, so
     * the field always holds the one on screen.
     */
    public void showProgressDialog() {
        hideProgressDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.fetching_user_data));
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog is up, which lets every callback call it; nulling the field lets
     * showProgressDialog tell whether a dialog is still showing.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * The positive button sends a user with no stored username to PreLoginActivity and finishes
     * this activity. Otherwise RegistrationFragment replaces the content of R.id.container, not
     * frag_container.
     */
    private void openRegisterAlertDialog(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle((getString(R.string.not_registered)));
        alert.setMessage(getString(R.string.registration_is_needed));
        alert.setPositiveButton(R.string.register_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AccountManager  mAccountManager = AccountManager.get(getActivity());
                        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), mAccountManager);
                        // A null username and an empty one are treated the same.
                        if(tam.getUsername() == null || tam.getUsername().equals("")) {
                            Intent i = new Intent(getActivity(), PreLoginActivity.class);
                            startActivity(i);
                            getActivity().finish();
                        } else {
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, new RegistrationFragment())
                                    .commitAllowingStateLoss();
                        }
                    }

        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alert.create().dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Selecting by id goes through the navigation listener, so
     * setMenuActive(R.id.navigation_profile) applies the same registration check as a tap.
     */
    public void setMenuActive(int navigationItem) {
        navigation.setSelectedItemId(navigationItem);
    }

    /**
     * Wraps the three values in an ActivityRecord and posts it with the client built in
     * onCreateView.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String text){
        ActivityRecord activityRecord = new ActivityRecord(object, type, text);
        atc.postActivity(activityRecord);
    }

    private String getUserCredentials() {
        String credentials = null;
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager tamanager = new SysaraAccountManager(getActivity(), accountManager);
        String username = tamanager.getUsername();
        if (username != null)
            credentials = username + ":" + tamanager.getPassword();
        return credentials;
    }
}
