/*
 * Shows the user's seed exchanges in four grids (incoming requests, outgoing requests, accepted
 * and declined) filled from the exchanges endpoint. onCreateView binds the views and builds an
 * activity tracking client from the stored account or the partner user id. It then reads the
 * exchange id and notification type from the arguments, may start the request, and creates the
 * adapters in initView. getExchangesRequest switches between the loading, error and list views
 * and, on success, refills the four lists and their section labels. The notification type and
 * exchange id decide which adapter, if any, is given the exchange id as its seed id.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.content.Context;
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
import com.sysara.ApplicationController;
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

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link ExchangeSeedsOngoingFragment.TabTitleOngoingUpdate}
 * interface.
 */
public class ExchangeSeedsOngoingFragment extends ExchangeSeedsFragment {
    public final static String TAG = ExchangeSeedsOngoingFragment.class.getCanonicalName();
    private final static String LOG_TAG = TAG;

    /**
     * Host activity cast in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached.
     */
    TabTitleOngoingUpdate tabTitleOngoingUpdate;
    /**
     * Created in initView; the network success callback calls setSeedId and notifyDataSetChanged
     * on them, so they must exist before a response is handled.
     */
    ExchangeSeedsAdapter adapterInRequested;
    ExchangeSeedsAdapter adapterOutRequested;
    ExchangeSeedsAdapter adapterAccepted;
    ExchangeSeedsAdapter adapterDeclined;
    /**
     * Built in onCreateView and used by trackUserActivity, so tracking only works once the view
     * has been created.
     */
    ActivityTrackingClient atc;

    /**
     * These fields are set by the generated binding during ButterKnife.bind in onCreateView and
     * set to null again by its unbind, so none may be touched before onCreateView.
     */
    @BindView(R.id.recycle_list_in_requested)
    RecyclerView recycleInRequested;
    @BindView(R.id.recycle_list_out_requested)
    RecyclerView recycleOutRequested;
    @BindView(R.id.recycle_list_accepted)
    RecyclerView recycleAccepted;
    @BindView(R.id.recycle_list_declined)
    RecyclerView recycleDeclined;
    @BindView(R.id.section_label_in_requested)
    TextView inRequestedLabel;
    @BindView(R.id.section_label_out_requested)
    TextView outRequestedLabel;
    @BindView(R.id.section_label_accepted)
    TextView acceptedLabel;
    @BindView(R.id.section_label_declined)
    TextView declinedLabel;
    /**
     * getExchangesRequest and each of its two callbacks leave exactly one of loadingContainer,
     * errorContainer and scrollViewContainer visible.
     */
    @BindView(R.id.loading_container)
    LinearLayout loadingContainer;
    @BindView(R.id.error_container)
    LinearLayout errorContainer;
    @BindView(R.id.in_requested_seeds_container)
    LinearLayout inRequestedRecyclerContainer;
    @BindView(R.id.out_requested_seeds_container)
    LinearLayout outRequestedRecyclerContainer;
    @BindView(R.id.accepted_seeds_container)
    LinearLayout acceptedRecyclerContainer;
    @BindView(R.id.declined_seeds_container)
    LinearLayout declinedRecyclerContainer;
    @BindView(R.id.try_again_button)
    Button tryAgainButton;
    @BindView(R.id.scroll_view_container)
    ScrollView scrollViewContainer;


    /**
     * Backing lists for the four adapters; they are passed in at initView and are cleared and
     * refilled in place by the success callback, followed by notifyDataSetChanged on the matching
     * adapter.
     */
    List<ExchangeDetailsModel> inRequestedDetailsList = new ArrayList<>();
    List<ExchangeDetailsModel> outRequestedDetailsList = new ArrayList<>();
    List<ExchangeDetailsModel> acceptedDetailsList = new ArrayList<>();
    List<ExchangeDetailsModel> declinedDetailsList = new ArrayList<>();
    /**
     * Added to by the five-argument fetchSection and reset to 0 at the start of each successful
     * response.
     */
    int exchangesCount = 0;
    /**
     * Both start empty and are overwritten in onCreateView from the arguments bundle.
     */
    private String id = "";
    private String notificationType = "";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExchangeSeedsOngoingFragment() {
    }

    /**
     * Stores id under "exchange_id" and type under "type"; onCreateView reads back those same
     * keys, so renaming one side breaks the other.
     */
    public static ExchangeSeedsOngoingFragment newInstance(String id, String type) {
        ExchangeSeedsOngoingFragment fragment = new ExchangeSeedsOngoingFragment();
        Bundle args = new Bundle();
        args.putString("exchange_id", id);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_seeds_ongoing, container, false);
        // Must run before any bound field is used, since initView and getExchangesRequest both
        // depend on it.
        ButterKnife.bind(this, view);
        String userCredentials = this.getUserCredentials();
        // Without a stored account, the tracking client is keyed by the partner user id instead of
        // a username and password.
        if(userCredentials==null){
            this.atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        }
        else{
            // Split at the first ':' only; the rest, possibly empty, is passed as the password.
            this.atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        Bundle bundle = this.getArguments();

        // getArguments returns null when the fragment was created without newInstance; the
        // resulting NullPointerException is caught and both values fall back to empty strings.
        try {
            Log.d(TAG, "+\n\n\nonCreateView: " + bundle.getString("exchange_id") + " \n\n\n");
            this.id = bundle.getString("exchange_id");
            // A null or empty type becomes "", so notificationType itself is not null after this
            // line.
            this.notificationType = (bundle.getString("type") != null && !bundle.getString("type").equals("")) ? bundle.getString("type") : "";

        } catch (NullPointerException npe) {
            this.id = "";
            this.notificationType = "";
        }
        // The request only starts when the stored flag is true. It is issued before initView
        // creates the adapters, so its success callback, which uses them, must not be delivered
        // before initView has run.
        if (ApplicationController.getInstance().getTommapoPreferencesManager().getRegisterSEstate())
            getExchangesRequest();
        this.initView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Make sure that container activity implement the callback interface
        try {
            // The cast enforces the host contract named in the class comment; any other host fails
            // at once with a message naming it.
            tabTitleOngoingUpdate = (TabTitleOngoingUpdate) context;
        } catch (ClassCastException ce) {
            throw new ClassCastException(context.toString()
                    + " must implement TabTitleOngoingUpdate");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the reference keeps the fragment from holding on to the activity after
        // detaching.
        tabTitleOngoingUpdate = null;
        super.onDetach();
    }

    private void initView() {


        // For a new exchange or reminder notification, only the incoming requests adapter receives
        // the exchange id. Every other case, including the upgrade type handled in the success
        // callback, starts with an empty id.
        if (this.notificationType.equals("new_seed_exchange") || this.notificationType.equals("seed_exchange_reminder")) {
            Log.d(TAG, "initView: \n\n\n Notification type "+this.notificationType+" SeedId: "+this.id+"\n\n\n+");
            adapterInRequested = new ExchangeSeedsAdapter(inRequestedDetailsList, getActivity(), this.id);
        } else {
            adapterInRequested = new ExchangeSeedsAdapter(inRequestedDetailsList, getActivity(), "");

        }

        // Each section lays out its items in a three-column grid.
        recycleInRequested.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycleInRequested.setAdapter(adapterInRequested);


        adapterOutRequested = new ExchangeSeedsAdapter(outRequestedDetailsList, getActivity(), "");
        recycleOutRequested.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycleOutRequested.setAdapter(adapterOutRequested);

        adapterAccepted = new ExchangeSeedsAdapter(acceptedDetailsList, getActivity(), "");
        recycleAccepted.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycleAccepted.setAdapter(adapterAccepted);

        adapterDeclined = new ExchangeSeedsAdapter(declinedDetailsList, getActivity(), "");
        recycleDeclined.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recycleDeclined.setAdapter(adapterDeclined);


        // The loading view stays up until a request callback hides it, including when onCreateView
        // did not start a request.
        loadingContainer.setVisibility(View.VISIBLE);

        // Retrying calls getExchangesRequest directly, without the preference check made in
        // onCreateView.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getExchangesRequest();
            }
        });
    }

    /**
     * Switches to the loading state, then issues a GET for the exchanges and fills the four
     * sections from the response in the callbacks below.
     */
    public void getExchangesRequest() {

        loadingContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        scrollViewContainer.setVisibility(View.GONE);


        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject object) {

                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.GONE);
                scrollViewContainer.setVisibility(View.VISIBLE);

                exchangesCount = 0;

                try {
                    // All four lists are cleared before any is refilled, so a retry does not
                    // duplicate entries even if a later section then fails to parse.
                    inRequestedDetailsList.clear();
                    outRequestedDetailsList.clear();
                    acceptedDetailsList.clear();
                    declinedDetailsList.clear();
                    // The inherited two-argument fetchSection supplies the "requested" array;
                    // isMine sends each entry either to the outgoing list (mine) or to the
                    // incoming list.
                    JSONArray jsonArray = fetchSection(object, "requested");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject innerObject = jsonArray.getJSONObject(i);
                        ExchangeDetailsModel exchangeDetailsModel = getExchangeDetails(innerObject);
                        if (exchangeDetailsModel.isMine()) {
                            outRequestedDetailsList.add(exchangeDetailsModel);
                            // For an upgrade notification, the entry whose request id equals the
                            // exchange id is passed to its section's adapter as the seed id. For
                            // example, with id "42", an entry of mine with request id "42" sets it
                            // on adapterOutRequested.
                            if (notificationType.equals("seed_exchange_upgrade")) {
                                if (id.equals(exchangeDetailsModel.getRequestId()))
                                    adapterOutRequested.setSeedId(exchangeDetailsModel.getRequestId());
                            }
                        } else {
                            inRequestedDetailsList.add(exchangeDetailsModel);
                            if (notificationType.equals("seed_exchange_upgrade")) {
                                if (id.equals(exchangeDetailsModel.getRequestId()))
                                    adapterInRequested.setSeedId(exchangeDetailsModel.getRequestId());
                            }
                        }
                    }

                    adapterInRequested.notifyDataSetChanged();
                    // The label's current text and the list size go through formatLabelText to
                    // build the title that is shown.
                    inRequestedLabel.setText(formatLabelText(inRequestedLabel.getText(), inRequestedDetailsList.size()));


                    adapterOutRequested.notifyDataSetChanged();
                    outRequestedLabel.setText(formatLabelText(outRequestedLabel.getText(), outRequestedDetailsList.size()));


                    // Accepted and declined entries are not split by owner, but the same upgrade
                    // match is applied within each section.
                    JSONArray jsonArray2 = fetchSection(object, "accepted");
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject innerObject = jsonArray2.getJSONObject(i);
                        ExchangeDetailsModel exchangeDetailsModel = getExchangeDetails(innerObject);
                        acceptedDetailsList.add(exchangeDetailsModel);
                        if (notificationType.equals("seed_exchange_upgrade")) {
                            if (id.equals(exchangeDetailsModel.getRequestId()))
                                adapterAccepted.setSeedId(exchangeDetailsModel.getRequestId());
                        }
                    }
                    adapterAccepted.notifyDataSetChanged();
                    acceptedLabel.setText(formatLabelText(acceptedLabel.getText(), acceptedDetailsList.size()));

                    JSONArray jsonArray3 = fetchSection(object, "declined");
                    for (int i = 0; i < jsonArray3.length(); i++) {
                        JSONObject innerObject = jsonArray3.getJSONObject(i);
                        ExchangeDetailsModel exchangeDetailsModel = getExchangeDetails(innerObject);
                        declinedDetailsList.add(exchangeDetailsModel);
                        if (notificationType.equals("seed_exchange_upgrade")) {
                            if (id.equals(exchangeDetailsModel.getRequestId()))
                                adapterDeclined.setSeedId(exchangeDetailsModel.getRequestId());
                        }
                    }

                    adapterDeclined.notifyDataSetChanged();
                    declinedLabel.setText(formatLabelText(declinedLabel.getText(), declinedDetailsList.size()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                // Shows the error view, whose try again button repeats the request.
                loadingContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                scrollViewContainer.setVisibility(View.GONE);


            }

            @Override
            public void onAuthFail() {

            }
        });

        try {
            // The URL is the API end point string followed by the exchanges path. If issuing the
            // request throws, the error is only printed and the loading view remains.
            restNetworkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + getString(R.string.api_exchanges_request));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fills one section from object[key] in a single pass: it clears the list, appends the entry
     * count in parentheses to the label's current text, adds that count to exchangesCount and
     * notifies the adapter. For example, label "Accepted" with two entries becomes "Accepted (2)"
     * and exchangesCount rises by 2. A missing or JSON-null key appends " (0)" and leaves the list
     * untouched.
     */
    public void fetchSection(JSONObject object, String key, ExchangeSeedsAdapter adapter_in_requested, List<ExchangeDetailsModel> details_in_requested, TextView label_in_requested) {
        try {
            if (!object.isNull(key)) {
                JSONArray jsonArray = object.getJSONArray(key);

                details_in_requested.clear();
                label_in_requested.setText(label_in_requested.getText() + " (" + jsonArray.length() + ")");
                exchangesCount += jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innerObject = jsonArray.getJSONObject(i);
                    ExchangeDetailsModel exchangeDetailsModel = getExchangeDetails(innerObject);
                    details_in_requested.add(exchangeDetailsModel);
                }

                adapter_in_requested.notifyDataSetChanged();
            } else {
                label_in_requested.setText(label_in_requested.getText() + " (0)");
            }
        } catch (
                Exception e) {
            // Errors are only printed, so the section can be left partly filled with its label
            // already updated.
            e.printStackTrace();
        }
    }


    /*
     * Track activities for this page
     * */
    private void trackUserActivity(ActivityRecord.ActivityObjects type, ActivityRecord.ActivityTypes action, String id) {
        // Posts one record, built from the object type, action and id, through the client created
        // in onCreateView.
        ActivityRecord activityRecord = new ActivityRecord(type, action, id);
        atc.postActivity(activityRecord);
    }

    /**
     * Returns "username:password" for the stored account, or null when it has no username; the
     * password is looked up only once a username exists.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        String password = null;
        if (username != null) {
            password = sysaraAccountManager.getPassword();
            return username + ":" + password;
        }
        return null;
    }

    /**
     * Contract the host activity must implement, checked in onAttach; it takes a tab position and
     * a count.
     */
    public interface TabTitleOngoingUpdate {
        void updateTitle(int position, int count);
    }
}
