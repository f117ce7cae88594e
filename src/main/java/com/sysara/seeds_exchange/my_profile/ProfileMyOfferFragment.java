/*
 * Shows the signed-in user's own seed offers in a two-column grid, loaded from the REST API.
 * onCreateView inflates and binds the layout, builds an activity tracking client from the stored
 * account (or from a partner user id when there is none), then calls initView and only after that
 * getMySeedList, whose callbacks rely on the adapter and views that initView prepares.
 * getMySeedList switches between loading, empty, error and list views, requests the first page,
 * and on success refills mSeedsList in place, the same list instance the adapter renders. The add
 * button swaps the fragment container to the add-offer screen, and the retry button repeats the
 * fetch.
 */
package com.sysara.seeds_exchange.my_profile;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.MyOfferSeedsAdapter;
import com.sysara.seeds_exchange.SeedImages;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMyOfferFragment extends Fragment {

    private static final String LOG_TAG = ProfileMyOfferFragment.class.getCanonicalName();
    /**
     * Backing list handed to adapterMySeeds; it is cleared and refilled rather than reassigned, so
     * the adapter keeps reading the same instance.
     */
    List<SeedModel> mSeedsList = new ArrayList<>();
    MyOfferSeedsAdapter adapterMySeeds;

    @BindView(R.id.add_seed_button)
    FloatingActionButton addSeedButton;
    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;

    @BindView(R.id.loading_container)
    LinearLayout loadingContainer;
    @BindView(R.id.error_container)
    LinearLayout errorContainer;
    @BindView(R.id.empty_container)
    LinearLayout emptyContainer;
    @BindView(R.id.try_again_button)
    Button tryAgainButton;

    /**
     * Assigned in onCreateView; trackUserActivity dereferences it, so it is only usable after the
     * view has been created.
     */
    ActivityTrackingClient atc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_offer, container, false);
        ButterKnife.bind(this, view);

        ScreenUtils.setToolbarTitle(getActivity(), false);

        // Null when the account manager has no username; otherwise the joined "username:password"
        // string from getUserCredentials.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            // No stored account: the tracking client is keyed by the partner user id instead of
            // credentials.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Credentials are "username:password"; the password may itself contain ':'
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    userCredentials.split(":", 2)[0],
                    userCredentials.split(":", 2)[1]);
        }

        // initView must run first, because getMySeedList's response handler notifies
        // adapterMySeeds, which initView creates.
        initView();
        getMySeedList();

        return view;
    }

    /**
     * Wires the grid to mSeedsList through a new adapter and attaches the click handlers for
     * adding a seed and retrying.
     */
    public void initView() {
        adapterMySeeds = new MyOfferSeedsAdapter(mSeedsList, getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapterMySeeds);

        // The loading view starts visible; getMySeedList sets it again and the response handlers
        // hide it.
        loadingContainer.setVisibility(View.VISIBLE);

        addSeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragMgr = getActivity().getSupportFragmentManager();
                FragmentTransaction trans = fragMgr.beginTransaction();
                // Replaces whatever is in frag_container with the add-offer fragment under the tag
                // "ADD_OFFER_FRAG"; commitAllowingStateLoss lets the commit go through even after
                // the activity has saved its state, accepting that the change may be lost on
                // restore.
                trans.replace(R.id.frag_container, AddOfferFragment.newInstance(true, null), "ADD_OFFER_FRAG").commitAllowingStateLoss();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry simply reruns the whole fetch, which resets the visible state to loading.
                getMySeedList();
            }
        });
    }

    /**
     * Hides the empty, error and list views and shows loading, then issues a GET for page 1 of the
     * user's seeds; the listener below decides which view ends up visible.
     */
    public void getMySeedList() {

        loadingContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onAuthFail() {
            }

            @Override
            public void onNetworkDAOSuccess(JSONObject jsonResponse) {
                // Any successful response shows the list first; the empty-array branch below may
                // switch to the empty view afterwards.
                loadingContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                JSONObject object = jsonResponse;
                try {
                    // Only a non-null, true "status" replaces the data; with a missing or false
                    // status the old items stay in mSeedsList untouched.
                    if (!object.isNull("status") && object.getBoolean("status")) {
                        // Clearing and notifying before parsing keeps the adapter's item count in
                        // step with the now-empty list.
                        mSeedsList.clear();
                        adapterMySeeds.notifyDataSetChanged();
                        if (!object.isNull("seeds")) {
                            JSONArray jsonArray = object.getJSONArray("seeds");
                            // An empty array switches to the empty view; the loop below then runs
                            // zero times, so the list stays empty.
                            if (jsonArray.length() == 0) {
                                loadingContainer.setVisibility(View.GONE);
                                emptyContainer.setVisibility(View.VISIBLE);
                                errorContainer.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject seedObj = jsonArray.getJSONObject(i);
                                SeedModel seedModel = new SeedModel();
                                // Each field is copied only when its key is present, so absent
                                // keys leave the SeedModel's own defaults.
                                if (seedObj.has("id"))
                                    seedModel.setSeedId(seedObj.getString("id"));

                                if (seedObj.has("userId"))
                                    seedModel.setUserId(seedObj.getString("userId"));

                                // A non-string value such as JSON null is stored as an empty name
                                // rather than skipped.
                                if (seedObj.has("commonName")) {
                                    if (seedObj.get("commonName") instanceof String)
                                        seedModel.setCommonName(seedObj.getString("commonName"));
                                    else
                                        seedModel.setCommonName("");
                                }

                                if (seedObj.has("latinName")) {
                                    if (seedObj.get("latinName") instanceof String)
                                        seedModel.setLatinName(seedObj.getString("latinName"));
                                    else
                                        seedModel.setLatinName("");
                                }

                                if (seedObj.has("varietyName")) {
                                    if (seedObj.get("varietyName") instanceof String)
                                        seedModel.setVarietyName(seedObj.getString("varietyName"));
                                    else
                                        seedModel.setVarietyName("");
                                }

                                // getString turns a JSON null into the text "null", so this check
                                // keeps such values from being stored as germination.
                                if (seedObj.has("germination") && !seedObj.getString("germination").equals("null"))
                                    seedModel.setGermination(seedObj.getString("germination"));

                                if (seedObj.has("percentage") && !seedObj.getString("percentage").equals("null"))
                                    seedModel.setPercentage(seedObj.getString("percentage"));

                                if (seedObj.has("storageDate"))
                                    seedModel.setStorageDate(seedObj.getString("storageDate"));

                                // getBoolean throws for values that are neither booleans nor
                                // "true"/"false" strings, which ends the loop in the catch block
                                // below.
                                if (seedObj.has("isAvailable"))
                                    seedModel.setAvailable(seedObj.getBoolean("isAvailable"));

                                if (seedObj.has("willExchange"))
                                    seedModel.setWillExchange(seedObj.getBoolean("willExchange"));

                                if (seedObj.has("willGift"))
                                    seedModel.setWillGift(seedObj.getBoolean("willGift"));

                                if (seedObj.has("plants"))
                                    seedModel.setPlantsNumber(seedObj.getString("plants"));

                                if (seedObj.has("difficulty"))
                                    seedModel.setDifficulty(seedObj.getString("difficulty"));

                                if (seedObj.has("notes") && !seedObj.getString("notes").equals("null")) {
                                    seedModel.setNotes(seedObj.getString("notes"));
                                }

                                if (seedObj.has("createdAt"))
                                    seedModel.setCreated_at(seedObj.getString("createdAt"));

                                // isNull is true both for a missing "images" key and an explicit
                                // null, so seeds without images get no SeedImages object.
                                if (!seedObj.isNull("images")) {
                                    JSONObject imageObj = seedObj.getJSONObject("images");
                                    SeedImages seedImages = new SeedImages();
                                    if (!imageObj.isNull("seed_img"))
                                        seedImages.setSeedImage(imageObj.getString("seed_img"));
                                    if (!imageObj.isNull("plant_img"))
                                        seedImages.setPlantImage(imageObj.getString("plant_img"));
                                    if (!imageObj.isNull("edible_part_img"))
                                        seedImages.setEdiblePartImage(imageObj.getString("edible_part_img"));

                                    seedModel.setImages(seedImages);
                                }
                                mSeedsList.add(seedModel);
                            }
                            // Redraws again after the whole array has been parsed.
                            adapterMySeeds.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // Any JSON failure stops parsing here; seeds added before the failing entry
                    // remain in mSeedsList.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {

                // A network or HTTP failure shows only the error view, whose retry button calls
                // getMySeedList again.
                loadingContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }
        });

        try {
            // Only the first page is requested; the URL is the API endpoint plus the my-seeds path
            // with a fixed "?page=1".
            String mySeedUrl = getString(R.string.api_end_point) + getString(R.string.api_my_seeds_list) + "?page=1";
            restNetworkDAO.getJsonObject(getActivity(), mySeedUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Wraps the object, type and name in an ActivityRecord and posts it through atc.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object,
                                   ActivityRecord.ActivityTypes type,
                                   String name) {
        ActivityRecord activityRecord = new ActivityRecord(object, type, name);
        atc.postActivity(activityRecord);
    }

    /**
     * Joins the stored username and password with ':' for onCreateView to split again; returns
     * null when no username is stored, without checking the password.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);

        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            return username + ":" + password;
        }
        return null;
    }

}
