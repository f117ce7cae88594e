/*
 * Collects a user's name, phone, address and country and registers them with the seed exchange
 * service, then swaps the container to SeedsExchangeHomeFragment. onCreateView binds the layout,
 * builds an ActivityTrackingClient from the stored account (or from the partner user id when there
 * is no account) and calls initView. initView starts the countries request, pre-fills the email
 * and wires the checkbox and the two buttons. The country list passes through preferences: the
 * request callback stores it and setCountries reads it back into the spinner. Both network calls
 * share one progress dialog field, which is shown before the request and hidden in its success and
 * error callbacks.
 */
package com.sysara.seeds_exchange;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.ApplicationController;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.utils.ScreenUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment {

    private static final String LOG_TAG = RegistrationFragment.class.getName();
    /**
     * The bound view fields are assigned by ButterKnife.bind in onCreateView and stay null until
     * then, so every method that touches them needs the view to exist first.
     */
    @BindView(R.id.edit_name)
    protected EditText editName;
    @BindView(R.id.edit_surname)
    protected EditText editSurname;
    @BindView(R.id.edit_email)
    protected EditText editEmail;
    @BindView(R.id.edit_phone_number)
    protected EditText editPhoneNumber;
    @BindView(R.id.edit_street)
    protected EditText editStreet;
    @BindView(R.id.edit_city)
    protected EditText editCity;
    @BindView(R.id.edit_zip_code)
    protected EditText editZipcode;
    @BindView(R.id.spinner_country)
    protected Spinner spinnerCountry;
    @BindView(R.id.register_checkbox)
    protected CheckBox checkbox_terms_accept;
    @BindView(R.id.later_button)
    protected TextView laterButton;
    @BindView(R.id.confirm_register_button)
    protected Button buttonConfirm;
    /**
     * Holds the dialog from the latest showProgressDialog call and is null again once
     * hideProgressDialog has run.
     */
    ProgressDialog progressDialog;
    /**
     * Set by setCountries from preferences each time it runs; the getCountries callback builds its
     * own local list and does not use this field.
     */
    CountriesModel countriesData;
    /**
     * Root of the inflated layout, kept so the registration callback can hide the keyboard after
     * navigating away.
     */
    View view;
    /**
     * Client that trackUserActivity posts through; it is built in onCreateView, so it is null
     * before that runs.
     */
    ActivityTrackingClient atc;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RegistrationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_registration, container, false);
        ButterKnife.bind(this, view);
        ScreenUtils.setToolbarTitle(getActivity(), false);

        // Null means there is no stored account, and the client is then keyed by the partner user
        // id instead of by a login.
        String xAuth = getUserCredentials();
        if (xAuth == null)
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        else {
            // The limit of 2 splits only at the first colon, so a password that contains colons
            // stays whole: "user:p:w" gives "user" and "p:w".
            String xUsername = xAuth.split(":", 2)[0];
            String xPassword = xAuth.split(":", 2)[1];
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    xUsername, xPassword);
        }

        // Must come after ButterKnife.bind, because initView reads and wires the bound views.
        initView();
        return view;
    }

    private void initView() {
        // get countries, set in spinner
        getCountries();

        //set register edit text default data
        AccountManager accountManager = AccountManager.get(getActivity());
        // Pre-fills the email with the stored account's username; isDataValid never checks this
        // field, so whatever it holds is what gets sent.
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        editEmail.setText(sysaraAccountManager.getUsername());

        // The checkbox only recolours the confirm button. The button stays clickable, which is why
        // its click handler checks isChecked again.
        checkbox_terms_accept.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    buttonConfirm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sysara_alternative_color));
                    buttonConfirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                } else {
                    buttonConfirm.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.register_button_background_grey_color));
                    buttonConfirm.setTextColor(ContextCompat.getColor(getActivity(), R.color.register_button_text_grey_color));
                }

            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field validation runs before the terms check. Invalid input shows a field error
                // and no toast; only valid input with the box unchecked gets the terms toast.
                if (isDataValid())
                    if (checkbox_terms_accept.isChecked()) registerSEUser();
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.accept_terms_of_use), Toast.LENGTH_LONG).show();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state, at the cost of that transaction not being part of the saved
                // state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SeedsExchangeHomeFragment(), SeedsExchangeHomeFragment.TAG).commitAllowingStateLoss();
                ScreenUtils.hideKeyboardFrom(getActivity(), v);
            }
        });

        setCountries();
    }

    private void setCountries() {
        // The spinner is filled from the stored list: from initView with a list stored by an
        // earlier visit, and from the getCountries callback once the request started there answers.
        countriesData = (CountriesModel) ApplicationController.getInstance().getTommapoPreferencesManager().getStoredObject(Preferences.PREF_COUNTRIES_MODEL);
        // When nothing is stored yet, the spinner gets no adapter, so getSelectedItem is null and
        // isDataValid rejects the form until a list arrives.
        if (countriesData != null) {
            List<CountryModel> mCountries = countriesData.getCountries();
            CountryModel[] countries = mCountries.toArray(new CountryModel[mCountries.size()]);
            CountryAdapter adapter = new CountryAdapter(getContext(),
                    countries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);

            // The app language picks the default country id: "sl" gives 2, "de" gives 3, and "it"
            // or any other language keeps 1.
            String lang = LocaleHelper.getLanguage(getContext());
            int country_id = 1;
            if (lang.equals("sl")) country_id = 2;
            else if (lang.equals("it")) country_id = 1;
            else if (lang.equals("de")) country_id = 3;

            // Selects the first position whose id matches. If no country has that id, the spinner
            // keeps the selection it got from setAdapter.
            for (int i = 0; i < countries.length; i++) {
                CountryModel d = countries[i];
                if (d.getId() == country_id) {
                    spinnerCountry.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, putting the error and
     * focus on that field only. For example, a four-digit phone such as "1234" fails the
     * five-character minimum.
     */
    public boolean isDataValid() {
        if (editName.getText().length() < 2) {
            editName.setError(getString(R.string.input_is_invalid));
            editName.requestFocus();
            return false;
        }
        if (editSurname.getText().length() < 2) {
            editSurname.setError(getString(R.string.input_is_invalid));
            editSurname.requestFocus();
            return false;
        }

        if (editPhoneNumber.getText().length() < 5) {
            editPhoneNumber.setError(getString(R.string.input_is_invalid));
            editPhoneNumber.requestFocus();
            return false;
        }
        if (editStreet.getText().length() < 2) {
            editStreet.setError(getString(R.string.input_is_invalid));
            editStreet.requestFocus();
            return false;
        }
        if (editCity.getText().length() < 2) {
            editCity.setError(getString(R.string.input_is_invalid));
            editCity.requestFocus();
            return false;
        }
        if (editZipcode.getText().length() < 2) {
            editZipcode.setError(getString(R.string.input_is_invalid));
            editZipcode.requestFocus();
            return false;
        }
        // A null selection (no list loaded) or an id below 1 fails. No error text is set here;
        // only the focus moves to the spinner.
        if (((CountryModel) spinnerCountry.getSelectedItem() == null || ((CountryModel) spinnerCountry.getSelectedItem()).getId() < 1)) {
            spinnerCountry.requestFocus();
            return false;
        }

        return true;
    }

    //============== services ==================

    public void getCountries() {
        // The countries fetch uses the same dialog and message as registration.
        showProgressDialog();
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    // The parsed list is stored, then put into the spinner.
                    JSONArray jsonArray = jsonObject.getJSONArray("countries");
                    // Country names are built for the current app language, and that language's
                    // version is what gets stored.
                    String lang = LocaleHelper.getLanguage(getContext());
                    CountriesModel countriesData = new CountriesModel(jsonArray, lang);
                    // Storing must come before setCountries, because setCountries reads the list
                    // back from preferences rather than taking this local one.
                    ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(countriesData, Preferences.PREF_COUNTRIES_MODEL);
                    setCountries();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthFail() {

            }

            @Override
            public void onNetworkDAOError(VolleyError jsonObject) throws JSONException {
                // Every Volley error gets the same generic toast; the error object is not read.
                hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });
        try {
            // Only the request setup can throw into this catch; results arrive through the
            // listener above.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_countries));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSEUser() {
        // The confirm handler calls this only after isDataValid and the terms check pass, which
        // ensures a non-null country selection for the body below.
        showProgressDialog();
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject jsonObject) {
                hideProgressDialog();

                try {
                    // isNull is true both for a missing key and for a JSON null. Either case skips
                    // saving the profile and the registered flag but still goes to the home
                    // screen.
                    if (!jsonObject.isNull("info")) {
                        JSONObject jo = jsonObject.getJSONObject("info");
                        // Each field is copied only when its key is present, so absent fields keep
                        // ProfileModel's defaults; countryId is read as an int and the rest as
                        // strings.
                        ProfileModel userProfile = new ProfileModel();
                        if (jo.has("firstName")) userProfile.setFirstName(jo.getString("firstName"));
                        if (jo.has("lastName")) userProfile.setLastName(jo.getString("lastName"));
                        if (jo.has("phone")) userProfile.setPhone(jo.getString("phone"));
                        if (jo.has("email")) userProfile.setEmail(jo.getString("email"));
                        if (jo.has("city")) userProfile.setCity(jo.getString("city"));
                        if (jo.has("street")) userProfile.setStreet(jo.getString("street"));
                        if (jo.has("country")) userProfile.setCountry(jo.getString("country"));
                        if (jo.has("zip")) userProfile.setZip(jo.getString("zip"));
                        if (jo.has("createdAt")) userProfile.setCreatedAt(jo.getString("createdAt"));
                        if (jo.has("imageUrl")) userProfile.setImageUrl(jo.getString("imageUrl"));
                        if (jo.has("countryId")) userProfile.setCountryId(jo.getInt("countryId"));
                        // The profile and the registered flag are both written before the replace
                        // transaction is committed.
                        ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(userProfile, Preferences.PREF_PROFILE_MODEL);

                        Toast.makeText(getActivity(), getActivity().getString(R.string.register_is_successfull), Toast.LENGTH_LONG).show();

                        ApplicationController.getInstance().getTommapoPreferencesManager().setRegisterSEstate(true);

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SeedsExchangeHomeFragment(), SeedsExchangeHomeFragment.TAG).commitAllowingStateLoss();
                    } else
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new SeedsExchangeHomeFragment(), SeedsExchangeHomeFragment.TAG).commitAllowingStateLoss();
                    // Runs after either branch, using the root view kept in onCreateView.
                    ScreenUtils.hideKeyboardFrom(getActivity(), view);
                } catch (Exception e) {
                    // A JSON type mismatch, such as a non-numeric countryId, lands here after the
                    // dialog is already hidden and before any navigation, so the user stays on
                    // this form.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthFail() {

            }

            @Override
            public void onNetworkDAOError(VolleyError jsonObject) throws JSONException {
                hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });
        try {
            // The body keys mix styles: the names use snake_case while countryId is camelCase.
            // Every text value is trimmed before sending.
            JSONObject postJson = new JSONObject();
            postJson.put("email", editEmail.getText().toString().trim());
            postJson.put("first_name", editName.getText().toString().trim());
            postJson.put("last_name", editSurname.getText().toString().trim());
            postJson.put("phone", editPhoneNumber.getText().toString().trim());
            postJson.put("street", editStreet.getText().toString().trim());
            postJson.put("city", editCity.getText().toString().trim());
            // The cast and getId rely on isDataValid having already rejected a null selection.
            postJson.put("countryId", ((CountryModel) spinnerCountry.getSelectedItem()).getId());
            postJson.put("zip", editZipcode.getText().toString().trim());

            Log.e("POST_JSON", postJson.toString());

            // This overload takes a body and sends postJson to the register path appended to the
            // API base.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_end_point_register), postJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //============== Track activity ======================

    private void trackUserActivity(ActivityRecord.ActivityObjects objects, ActivityRecord.ActivityTypes types, String details) {
        // Relies on atc having been built in onCreateView.
        ActivityRecord activityRecord = new ActivityRecord(objects, types, details);
        atc.postActivity(activityRecord);
    }

    //================ Dialog =======================

    public void showProgressDialog() {
        // Each call creates a new dialog, and the field then refers only to the newest one.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.registering_user));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // The null check makes extra calls, such as a second callback, do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * Returns "username:password" joined by one colon, or null when the account has no username;
     * onCreateView splits it back at the first colon.
     */
    private String getUserCredentials() {
        final AccountManager accountManager = AccountManager.get(getActivity());
        final SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String name = sysaraAccountManager.getUsername();
        if (name != null) {
            // The password is read only when a username exists.
            String pass = sysaraAccountManager.getPassword();
            return (name + ":" + pass);
        }else return null;
    }


}
