/*
 * Lists the user's finished seed exchanges as two three-column grids. The completed grid is filled
 * from the "completed" and "confirmed_completed" sections of one server response. The canceled
 * grid is filled from "canceled", "confirmed_declined" and "didnthappen". onCreateView binds the
 * views, builds the activity-tracking client, reads the exchange id and type from the arguments,
 * wires the adapters in initView and then starts getExchangesRequest. The list fields are shared
 * between the adapters and the network callback, which clears and refills them in place on every
 * load. The retry button and the container's refresh call getExchangesRequest again.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSeedsCompletedFragment extends ExchangeSeedsFragment {

    public static final String TAG = ExchangeSeedsCompletedFragment.class.getCanonicalName();
    private static final String LOG_TAG = ExchangeSeedsCompletedFragment.class.getCanonicalName();

    @BindView(R.id.section_label_completed) TextView completedLabel;
    @BindView(R.id.section_label_canceled) TextView canceledLabel;

    @BindView(R.id.recycle_list_completed) RecyclerView recycleCompleted;
    @BindView(R.id.recycle_list_canceled) RecyclerView recycleCanceled;

    @BindView(R.id.loading_container) LinearLayout loadingContainer;
    @BindView(R.id.error_container) LinearLayout errorContainer;

    @BindView(R.id.try_again_button) Button tryAgainButton;
    @BindView(R.id.scroll_view_container) ScrollView scrollViewContainer;

    /**
     * Both adapters are built once in initView over the list fields below, so they only see new
     * data when those same list objects change and notifyDataSetChanged is called.
     */
    ExchangeSeedsAdapter adapterCompleted;
 ExchangeSeedsAdapter adapterCanceled;
    /**
     * These lists are owned by the fragment and handed to the adapters; they must be mutated in
     * place, never reassigned, or the adapters would keep showing the old list.
     */
    List<ExchangeDetailsModel> completedDetailsList = new ArrayList<>();
    List<ExchangeDetailsModel> canceledDetailsList = new ArrayList<>();

    /**
     * Exchange id taken from the arguments; any loaded item whose request id equals it is passed
     * to its adapter through setSeedId.
     */
    private String id = "";
    private String notificationType = "";

    ActivityTrackingClient atc;


    /**
     * Stores the id under "exchange_id" and the type under "type", the keys onCreateView reads
     * back.
     */
    public static ExchangeSeedsCompletedFragment newInstance(String id, String notificationType) {
        ExchangeSeedsCompletedFragment fragment = new ExchangeSeedsCompletedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("exchange_id",id);
        bundle.putString("type",notificationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_seeds_completed, container, false);
        ButterKnife.bind(this, view);

        // A null result means no stored account, so the client is built from the partner user id
        // instead of a username and password.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext())
            );
        } else {
            // The credentials string is "username:password"; the second split with limit 2 keeps
            // any further colons in the password, e.g. "ann:pa:ss" gives "ann" and "pa:ss".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    userCredentials.split(":")[0],
                    userCredentials.split(":", 2)[1]);
        }

        final Bundle mArgs = getArguments();

        // When the fragment was created without arguments, getArguments returns null and the first
        // getString throws, so the catch falls back to empty id and type.
        try {
            Log.d(TAG, "+\n\n\nonCreateView: " + mArgs.getString("exchange_id") + " \n\n\n");
            id =  mArgs.getString("exchange_id");
            // A null or empty type both end up as "", so later comparisons never see null.
            notificationType = mArgs.getString("type") != null && !mArgs.getString("type").equals("") ? mArgs.getString("type") : "";
        }catch (NullPointerException e){
            id = "";
            notificationType = "";
        }

        // initView must run before the request, because the response callback uses the adapters it
        // creates.
        initView();

        getExchangesRequest();

        return view;
    }

    private void initView() {
        adapterCompleted = new ExchangeSeedsAdapter(completedDetailsList, getActivity(), "");
        // Each grid gets its own GridLayoutManager; a layout manager can be attached to only one
        // RecyclerView.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        recycleCompleted.setLayoutManager(layoutManager);
        recycleCompleted.setAdapter(adapterCompleted);

        adapterCanceled = new ExchangeSeedsAdapter(canceledDetailsList, getActivity(), "");
        RecyclerView.LayoutManager layoutManager2 = new GridLayoutManager(getActivity(),3);
        recycleCanceled.setLayoutManager(layoutManager2);
        recycleCanceled.setAdapter(adapterCanceled);

        loadingContainer.setVisibility(View.VISIBLE);

        // Retrying reruns the whole request, which clears both lists before refilling them.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getExchangesRequest();
            }
        });
    }

    /**
     * Shows only the loading view, then fetches the exchanges endpoint and switches to either the
     * scroll view with both grids or the error view. The response callback rebuilds both lists
     * from scratch, so calling this again gives the same result as a first load rather than
     * appending.
     */
    public void getExchangesRequest(){

        loadingContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        scrollViewContainer.setVisibility(View.GONE);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response)
            {
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.GONE);
                scrollViewContainer.setVisibility(View.VISIBLE);
                try{

                    // Clearing first keeps a reload from duplicating items already shown.
                    completedDetailsList.clear();
                    canceledDetailsList.clear();

                    JSONArray serviceResponses = fetchSection(response,"completed");

                    for (int position = 0; position < serviceResponses.length(); position++){
                        ExchangeDetailsModel exchangeDetails = getExchangeDetails(serviceResponses.getJSONObject(position));
                        completedDetailsList.add(exchangeDetails);
                        // Matches the id from the arguments against each item, so an item opened
                        // from a notification is passed to the adapter; if several sections
                        // contain it, the last match wins.
                        if(id.equals(exchangeDetails.getRequestId())) adapterCompleted.setSeedId(exchangeDetails.getRequestId());
                    }
                    adapterCompleted.notifyDataSetChanged();
                    // Items from "confirmed_completed" are appended after the "completed" ones in
                    // the same list, so one grid shows both.
                    serviceResponses = fetchSection(response,"confirmed_completed");
                    for (int position = 0; position < serviceResponses.length(); position++){
                        ExchangeDetailsModel exchangeDetails = getExchangeDetails(serviceResponses.getJSONObject(position));
                        completedDetailsList.add(exchangeDetails);
                        if(id.equals(exchangeDetails.getRequestId())) adapterCompleted.setSeedId(exchangeDetails.getRequestId());
                    }
                    adapterCompleted.notifyDataSetChanged();
                    // The label shows the combined size; e.g. 2 completed plus 3
                    // confirmed_completed turns "Completed (1)" into "Completed (5)", with the old
                    // count stripped by formatLabelText.
                    completedLabel.setText(formatLabelText(completedLabel.getText(), completedDetailsList.size()));

                    // The three canceled-side sections are appended to one list and notified once,
                    // after the last of them.
                    serviceResponses = fetchSection(response,"canceled");

                    for (int position = 0; position < serviceResponses.length(); position++){
                        ExchangeDetailsModel exchangeDetails = getExchangeDetails(serviceResponses.getJSONObject(position));
                        canceledDetailsList.add(exchangeDetails);
                        if(id.equals(exchangeDetails.getRequestId())) adapterCanceled.setSeedId(exchangeDetails.getRequestId());
                    }

                    serviceResponses = fetchSection(response,"confirmed_declined");

                    for (int position = 0; position < serviceResponses.length(); position++){
                        ExchangeDetailsModel exchangeDetails = getExchangeDetails(serviceResponses.getJSONObject(position));
                        canceledDetailsList.add(exchangeDetails);
                        if(id.equals(exchangeDetails.getRequestId())) adapterCanceled.setSeedId(exchangeDetails.getRequestId());
                    }

                    serviceResponses = fetchSection(response,"didnthappen");

                    for (int position = 0; position < serviceResponses.length(); position++){
                        ExchangeDetailsModel exchangeDetails = getExchangeDetails(serviceResponses.getJSONObject(position));
                        canceledDetailsList.add(exchangeDetails);
                        if(id.equals(exchangeDetails.getRequestId())) adapterCanceled.setSeedId(exchangeDetails.getRequestId());
                    }
                    adapterCanceled.notifyDataSetChanged();
                    canceledLabel.setText(formatLabelText(canceledLabel.getText(), canceledDetailsList.size()));

                }catch (Exception e){
                    e.printStackTrace();
                    completedDetailsList.clear();
                    canceledDetailsList.clear();
                    adapterCompleted.notifyDataSetChanged();
                    adapterCanceled.notifyDataSetChanged();
                    errorContainer.setVisibility(View.VISIBLE);
                    scrollViewContainer.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                // A network failure hides the loading and content views and shows the error view
                // with its retry button.
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                scrollViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAuthFail() {
            }
        });
        try {
            // The URL is the API base followed by the exchanges path; an exception thrown here is
            // printed and not routed to onNetworkDAOError.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_request));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject, ActivityRecord.ActivityTypes ActivityType, String tag) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, ActivityType, tag);
        atc.postActivity(activityRecord);
    }

    /**
     * Returns "username:password" from the stored account, or null when no username is stored.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String userName = sysaraAccountManager.getUsername();
        if (userName != null) {
            return userName + ":" + sysaraAccountManager.getPassword();
        } else {
            return null;
        }
    }

}
