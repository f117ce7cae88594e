/*
 * Lists the seeds that one user offers in an exchange by reusing the base seed-browsing screen,
 * and lets the viewer turn that exchange into a gift. onCreate reads the exchange id, user id and
 * user name from the fragment arguments. getAdapter, updateTitle, getBrowsedSeeds and
 * setExchangeGift all read those fields, so they rely on onCreate having run first.
 * setExchangeGift sends its own edit request and, on success, replaces the screen with the
 * single-exchange view.
 */
package com.sysara.seeds_exchange.exchanges;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sysara.ApplicationController;
import com.sysara.R;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.seeds_exchange.browse_diversity.BrowseSeedsFragment;
import com.sysara.utils.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseUserSeedsFragment extends BrowseSeedsFragment {
    public static final String TAG = BrowseUserSeedsFragment.class.getName();
    private String exchangeId;
    private String userId;
    private String userName;

    /**
     * The system recreates the fragment through this constructor. onCreate then reads the ids from
     * the arguments that the other constructor sets.
     */
    public BrowseUserSeedsFragment() {
    }

    /**
     * Stores the values in fields and also in the arguments bundle, so onCreate can restore the
     * same three values after the system rebuilds the fragment through the empty constructor.
     */
    public BrowseUserSeedsFragment(String exchangeId, String userId, String userName) {
        this.exchangeId = exchangeId;
        this.userId = userId;
        this.userName = userName;
        Bundle args = new Bundle();
        args.putString("exchangeId", exchangeId);
        args.putString("userId", userId);
        args.putString("userName", userName);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeId = getArguments().getString("exchangeId");
        userId = getArguments().getString("userId");
        userName = getArguments().getString("userName");
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The adapter receives the exchange id together with the inherited list of seeds to
        // display.
        return new UserSeedsAdapter(exchangeId, mDisplaySeedsList, getActivity());
    }

    @Override
    protected void updateTitle() {
        // The user name fills the placeholder of the is_offering string to form the toolbar title.
        ScreenUtils.setToolbarTitle(getActivity(), true, getString(R.string.is_offering, userName));
    }

    @Override
    public void initView() {
        super.initView();
        // After the base setup, this fixes the display choice to the available-seeds radio id and
        // shows the controls row that holds the gift and back buttons.
        display = R.id.radio_available;
        controls.setVisibility(View.VISIBLE);
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setExchangeGift();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void getBrowsedSeeds() {
        // Switches to the loading state and hides the empty, error and list containers before the
        // request starts.
        loadingContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        recyclerContainer.setVisibility(View.GONE);

        try {
            // The URL is the API end point followed by the user-seeds path formatted with userId;
            // an exception here is only printed.
            getDAO().getJsonObject(
                    getActivity(),
                    getString(R.string.api_end_point) + getString(R.string.api_user_seeds, userId)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setExchangeGift() {
        ScreenUtils.showProgressDialog(getActivity(), getString(R.string.sending_request_generic), false);

        // Uses its own DAO and listener instead of getDAO, so the gift result is handled
        // separately from the seed-list response.
        RestNetworkDAO dao = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject object) {
                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.request_success_generic), Toast.LENGTH_LONG).show();
                // The exchange id and step for the next screen come from the preferences manager,
                // not from the exchangeId field. commitAllowingStateLoss lets the replace go
                // through even after the activity has saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(
                        R.id.frag_container,
                        SingleExchangeFragment.newInstance(ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeId(),
                                ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeStep()),
                        SingleExchangeFragment.TAG)
                        .commitAllowingStateLoss();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                ScreenUtils.hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });

        try {
            JSONObject gift = new JSONObject();
            // The request body is the single pair gift = 1.
            gift.put("gift", 1);

            // The edit URL joins the end point, the exchanges-update path, the exchange id and
            // "/edit", and the gift body is sent with it.
            dao.getJsonObject(
                    getActivity(),
                    getString(R.string.api_end_point) + getString(R.string.api_exchanges_update) + exchangeId + "/edit",
                    gift
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
