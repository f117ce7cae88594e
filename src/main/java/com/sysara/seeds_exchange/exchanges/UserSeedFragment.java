/*
 * Shows one of the user's seeds, using the display logic inherited from SeedFragment, and lets the
 * user offer that seed in an existing exchange. newInstance stores the exchange id and seed model
 * as arguments. onCreateView reads them back, wires the buttons and fills in seed data only when a
 * model is present, then builds the activity-tracking client. Select posts the seed id to the
 * exchange's edit endpoint and, on success, replaces the screen with SingleExchangeFragment for
 * the id the server returns. Cancel returns to BrowseDiversityContainerFragment, reusing an
 * instance found by its tag.
 */
package com.sysara.seeds_exchange.exchanges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.R;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.browse_diversity.BrowseDiversityContainerFragment;
import com.sysara.seeds_exchange.browse_diversity.SeedFragment;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSeedFragment extends SeedFragment {

    protected static final String LOG_TAG = UserSeedFragment.class.getName();
    @BindView(R.id.cancel_button)
    TextView cancelButton;
    @BindView(R.id.save_button)
    Button selectButton;
    public static final String TAG = UserSeedFragment.class.getName();
    /**
     * Read from the arguments in onCreateView and inserted into the request path in
     * selectForExchange.
     */
    private String exchangeId;

    /**
     * The keys "exchange_id" and "seed_model" must match the ones read in onCreateView; a String
     * can be stored with putSerializable because String is Serializable.
     */
    public static UserSeedFragment newInstance(String exchangeId, SeedModel seedModel) {
        UserSeedFragment userSeedFragment = new UserSeedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("exchange_id", exchangeId);
        bundle.putSerializable("seed_model", seedModel);
        userSeedFragment.setArguments(bundle);
        return userSeedFragment;
    }


    @Override
    public void initView() {
        // Runs SeedFragment's setup first. A view holds only one click listener, so the listeners
        // set below replace any earlier listener on these two buttons.
        super.initView();
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectForExchange();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Reuses the container already registered under its tag, so its state is kept; a
                // new one is created only when none is found.
                Fragment fragment = fm.findFragmentByTag(BrowseDiversityContainerFragment.TAG);
                if (fragment == null) {
                    fragment = new BrowseDiversityContainerFragment();
                }
                FragmentTransaction ft = fm.beginTransaction();
                // commitAllowingStateLoss does not throw if the activity state was already saved,
                // but the change may be lost if that state is later restored.
                ft.replace(R.id.frag_container, fragment, BrowseDiversityContainerFragment.TAG)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_seed, container, false);
        ButterKnife.bind(this, view);
        ScreenUtils.setToolbarTitle(getActivity(), true);
        // Both arguments are read here, which is why initView is called from this method and not
        // earlier.
        seedModelEdit = (SeedModel) getArguments().getSerializable("seed_model");
        exchangeId = (String) getArguments().getSerializable("exchange_id");


        // Without a seed model, initView never runs, so neither button gets a listener.
        if (seedModelEdit != null) {
            initView();
            initSeedData();
        }
        // Same credential choice as ProfileDetailFragment: account name and password split at the
        // first colon, or the partner user id when no account exists.
        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    credentials.split(":", 2)[0],
                    credentials.split(":", 2)[1]);
        }
        return view;
    }

    public void selectForExchange() {
        // The dialog is hidden in both the success and the error callbacks.
        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);


        RestNetworkDAO restClient = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                ScreenUtils.hideProgressDialog();
                try {
                    Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();
                    // The new screen needs the "id" field of the response. If that field is
                    // missing, the exception is caught below and the current screen stays in
                    // place.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frag_container, SingleExchangeFragment.newInstance(response.getString("id"), Integer.parseInt("1")), SingleExchangeFragment.TAG).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError e) throws JSONException {
                ScreenUtils.hideProgressDialog();
                // Every network error shows the same generic message; the VolleyError is not
                // inspected.
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {
            }
        });
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body carries only the offered seed's id under "offerSeedId".
            jsonObject.put("offerSeedId", seedModelEdit.getSeedId());
            // The URL is the API base, then the exchanges-update path, then the exchange id, then
            // "/edit"; the response arrives in the listener above.
            restClient.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_update) + exchangeId + "/edit", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
