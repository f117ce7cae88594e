/*
 * Shows a grid of seeds fetched from a REST service and lets the user group, order and filter them
 * through three radio-button dialogs. onCreateView binds the views, builds an activity-tracking
 * client from stored credentials or a partner id, wires the dialogs through initView and asks for
 * data through getBrowsedSeeds. The listener built in getDAO parses the JSON reply into mSeedsList
 * and switches between the loading, empty, error and list containers. sortAndGroup derives
 * mDisplaySeedsList from mSeedsList using the display filter and SeedListComparator, then rebuilds
 * the adapter. The groupBy, orderBy and display selections are radio-button ids, kept across
 * recreation through the saved-instance bundle.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.sysara.seeds_exchange.SeedImages;
import com.sysara.seeds_exchange.SeedInfoModel;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.seeds_exchange.UserModel;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseSeedsFragment extends Fragment {

    protected final static String[] AVAILABLE_LOCALES = {"en_GB", "sl_SI", "de_DE", "it_IT"};
    /**
     * Uses the device locale only when its text exactly matches an entry of AVAILABLE_LOCALES,
     * otherwise the first entry; for example a default of de_DE is kept, while fr_FR or a bare de
     * falls back to en_GB. It is computed once when the class loads, so a later change of the
     * device locale is not picked up.
     */
    protected static final String LOCALE = Arrays.asList(AVAILABLE_LOCALES).indexOf(Locale.getDefault().toString()) == -1 ? AVAILABLE_LOCALES[0] : Locale.getDefault().toString();

    /**
     * Replaced by getAdapter on every sortAndGroup, because mDisplaySeedsList may then be a new
     * list object.
     */
    RecyclerView.Adapter adapterBrowseSeeds;
    /**
     * Every seed parsed from the last successful reply, in server order; sorting and filtering
     * work on copies and never reorder this list.
     */
    protected List<SeedModel> mSeedsList = new ArrayList<>();
    /**
     * The filtered and sorted list that the adapter shows.
     */
    protected List<SeedModel> mDisplaySeedsList = new ArrayList<>();

    @BindView(R.id.recycle_list)
    protected RecyclerView recyclerView;
    @BindView(R.id.loading_container)
    protected LinearLayout loadingContainer;
    @BindView(R.id.error_container)
    protected LinearLayout errorContainer;
    @BindView(R.id.empty_container)
    protected LinearLayout emptyContainer;
    @BindView(R.id.try_again_button)
    protected Button tryAgainButton;
    @BindView(R.id.recycler_container)
    protected LinearLayout recyclerContainer;
    @BindView(R.id.sorting_container)
    protected LinearLayout sortingContainer;
    @BindView(R.id.controls)
    protected LinearLayout controls;
    @BindView(R.id.gift_button)
    protected Button giftButton;
    @BindView(R.id.back_button)
    protected Button backButton;
    /**
     * These three hold radio-button ids chosen in the dialogs; the same ids are the switch keys in
     * SeedListComparator and updateLabels.
     */
    protected int groupBy;
    protected int orderBy;
    protected int display;
    /**
     * Set in onCreateView; trackUserActivity relies on it being built first.
     */
    protected ActivityTrackingClient atc;

    // Orders by the chosen grouping first, then by the chosen order
    protected static class SeedListComparator implements Comparator<SeedModel> {

        /**
         * PRIMARY strength makes comparisons ignore case and accents, so "Basil" and "basil"
         * compare equal and fall through to the second level.
         */
        private Collator languageCollator;
        private Context mContext;
        /**
         * Group-by id; only radio_variety and radio_user compare anything, so any other id leaves
         * the first level at 0.
         */
        private int mFirstLevel;
        /**
         * Order-by id; radio_name and radio_date are handled, and any other id leaves ties as they
         * are.
         */
        private int mSecondLevel;

        public SeedListComparator(String locale, Context context, int first, int second) {
            // Splits at most once on the underscore: "sl_SI" gives language sl and country SI,
            // while a value without an underscore gives a language-only Locale.
            String[] parts = locale.split("_", 2);
            languageCollator = Collator.getInstance(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
            languageCollator.setStrength(Collator.PRIMARY);
            mContext = context;
            mFirstLevel = first;
            mSecondLevel = second;
        }

        @Override
        public int compare(SeedModel lhs, SeedModel rhs) {

            int result = 0;
            switch (mFirstLevel) {
                case R.id.radio_variety:


                    result = languageCollator.compare(lhs.getCommonName(), rhs.getCommonName());
                    break;
                case R.id.radio_user:

                    // The parser sets the user model and seed info only when the JSON has non-null
                    // "user" and "seedInfo"; a seed without them sorts with an empty name.
                    result = languageCollator.compare(firstNameOf(lhs), firstNameOf(rhs));
                    break;
                default:
                    break;
            }

            // A non-zero first-level result decides; ties, including every pair when no grouping
            // is chosen, go on to the second level.
            if (0 != result) {
                return result;
            }

            switch (mSecondLevel) {
                case R.id.radio_name:
                    result = languageCollator.compare(lhs.getCommonName(), rhs.getCommonName());
                    break;
                case R.id.radio_date:
                    // The arguments are swapped so creation times sort in descending order,
                    // putting the newest seeds first.
                    result = rhs.getCreated_at().compareTo(lhs.getCreated_at());
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * Returns the owner's first name, or an empty string when the user, its seed info or the
         * first name is missing, so the collator never gets null; empty names sort ahead of any
         * non-empty name.
         */
        static String firstNameOf(SeedModel seed) {
            UserModel user = seed.getUserModel();
            if (user == null || user.getSeedInfoModel() == null || user.getSeedInfoModel().getFirstName() == null) {
                return "";
            }
            return user.getSeedInfoModel().getFirstName();
        }
    }

    //region onCreate
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This callback runs after onCreateView, so values restored here overwrite the defaults
        // that initView sets; the keys must match those written in onSaveInstanceState.
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            groupBy = savedInstanceState.getInt("groupBy");
            orderBy = savedInstanceState.getInt("orderBy");
            display = savedInstanceState.getInt("display");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    //region ------------- Lifecycle --------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the selected radio-button ids under the keys that onActivityCreated reads back.
        savedInstanceState.putInt("groupBy", groupBy);
        savedInstanceState.putInt("orderBy", orderBy);
        savedInstanceState.putInt("display", display);
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_browse_diversity, container, false);
        ButterKnife.bind(this, view);

        // Null when no account username is stored; the client is then built from a partner user id
        // instead of a login.
        String credentials = getUserCredentials();
        if (credentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Credentials have the form name:password; the split limit of 2 keeps any further
            // colons in the password, so "user:pa:ss" gives "user" and "pa:ss".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), credentials.split(":", 2)[0], credentials.split(":", 2)[1]);
        }

        ScreenUtils.setToolbarTitle(getActivity(), false);
        // initView must run before getBrowsedSeeds, since the response handler uses the adapter,
        // the recycler view and the sort selections that initView sets.
        initView();
        getBrowsedSeeds();

        return view;
    }
    //endregion

    protected RecyclerView.Adapter getAdapter() {
        // Gives the adapter the current mDisplaySeedsList object; because sortAndGroup may replace
        // that list, a new adapter is made after each re-sort.
        return new BrowseDiversityAdapter(mDisplaySeedsList, getActivity());
    }

    //region View Helper
    public void initView() {

        adapterBrowseSeeds = getAdapter();
        // Three-column grid; the loading container stays visible until a handler in getDAO hides
        // it.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapterBrowseSeeds);

        loadingContainer.setVisibility(View.VISIBLE);

        // catch event on tryAgainButton button
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recall the network request again
                getBrowsedSeeds();
            }
        });

        // catch event on group by selector
        sortingContainer.findViewById(R.id.group_by).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.activity_groupby_popup, null);
                final RadioGroup radioGroup = popupView.findViewById(R.id.radio_group);
                // Preselects the current choice before the listener is attached, so this call does
                // not fire it.
                radioGroup.check(groupBy);
                AlertDialog.Builder popupWindow = new AlertDialog.Builder(getActivity());

                popupWindow.setView(popupView);
                final AlertDialog alertDialog = popupWindow.create();
                alertDialog.show();

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the id from the group rather than using checkedId; both name the
                        // newly checked button. Re-sorting and relabeling happen at once, and the
                        // dialog closes on the first change.
                        groupBy = radioGroup.getCheckedRadioButtonId();
                        alertDialog.dismiss();
                        sortAndGroup();
                        updateLabels();
                    }
                });
            }
        });

        // catch event on order by selector
        sortingContainer.findViewById(R.id.order_by).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.activity_orderby_popup, null);
                final RadioGroup radioGroup = popupView.findViewById(R.id.radio_order);
                radioGroup.check(orderBy);
                AlertDialog.Builder popupWindow = new AlertDialog.Builder(getActivity());

                popupWindow.setView(popupView);
                final AlertDialog alertDialog = popupWindow.create();
                alertDialog.show();

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Same flow as the group-by dialog: store the new order id, close, re-sort
                        // and relabel.
                        orderBy = radioGroup.getCheckedRadioButtonId();
                        alertDialog.dismiss();
                        sortAndGroup();
                        updateLabels();
                    }
                });
            }
        });

        // catch event on display filter selector
        sortingContainer.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.activity_display_popup, null);
                final RadioGroup radioGroup = popupView.findViewById(R.id.radio_display);
                radioGroup.check(display);
                AlertDialog.Builder popupWindow = new AlertDialog.Builder(getActivity());

                popupWindow.setView(popupView);
                final AlertDialog alertDialog = popupWindow.create();
                alertDialog.show();

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Picking radio_available makes sortAndGroup drop seeds whose isAvailable
                        // flag is false.
                        display = radioGroup.getCheckedRadioButtonId();
                        alertDialog.dismiss();
                        sortAndGroup();
                        updateLabels();
                    }
                });
            }
        });

        // -- Sort
        groupBy = R.id.radio_none;
        // Defaults are no grouping, newest first and all seeds; onActivityCreated may then replace
        // them with saved values.
        orderBy = R.id.radio_date;
        display = R.id.radio_all;
    }
    //endregion

    public void wakeUp() {
        // Refreshes only the labels and title; the list itself is left as it is.
        updateLabels();
    }

    /**
     * Turns each selection id into its label text; an id without a case gives an empty label, so
     * radio_none as groupBy shows nothing beside the group-by selector.
     */
    protected void updateLabels() {
        Activity activity = getActivity();

        // updateTitle has an empty body in this class, so the title changes only where it is
        // overridden.
        updateTitle();

        String group = "";
        switch (groupBy) {
            case R.id.radio_user:
                group = activity.getString(R.string.user);
                break;
            case R.id.radio_variety:
                group = activity.getString(R.string.variety);
                break;
            default:
                break;
        }
        TextView selectedGroupBy = sortingContainer.findViewById(R.id.selected_group_by);
        selectedGroupBy.setText(group);

        String order = "";
        switch (orderBy) {
            case R.id.radio_date:
                order = activity.getString(R.string.date);
                break;
            case R.id.radio_name:
                order = activity.getString(R.string.order_by_name);
                break;
            case R.id.radio_none:
            default:
        }
        TextView selectedOrderBy = sortingContainer.findViewById(R.id.selected_order_by);
        selectedOrderBy.setText(order);

        String dispaly = "";
        switch (display) {
            case R.id.radio_all:
                dispaly = activity.getString(R.string.all);
                break;
            case R.id.radio_available:
                dispaly = activity.getString(R.string.available);
                break;
            default:
        }
        TextView selectedDisplay = sortingContainer.findViewById(R.id.selected_display);
        selectedDisplay.setText(dispaly);
    }

    public void sortAndGroup() {
        // Works on a copy so neither filtering nor sorting touches mSeedsList.
        ArrayList<SeedModel> seedModels = new ArrayList<>(mSeedsList);
        // With the available filter the display list is cleared and refilled in place; otherwise
        // it is replaced by the copy. Five seeds with two unavailable give three entries.
        if (display == R.id.radio_available) {
            mDisplaySeedsList.clear();
            for (SeedModel seedModel : seedModels) {
                if (seedModel.isAvailable()) {
                    mDisplaySeedsList.add(seedModel);
                }
            }
        } else {
            mDisplaySeedsList = seedModels;
        }
        // A new comparator is built each time so it uses the current groupBy and orderBy;
        // Collections.sort is stable, so seeds equal on both levels keep server order.
        Collections.sort(mDisplaySeedsList, new SeedListComparator(LOCALE, getActivity(), groupBy, orderBy));
        // A fresh adapter is needed because the list reference may have changed above.
        adapterBrowseSeeds = getAdapter();
        recyclerView.setAdapter(adapterBrowseSeeds);
    }

    protected void updateTitle() {
    }

    protected void trackUserActivity(final ActivityRecord.ActivityObjects activityObject, final ActivityRecord.ActivityTypes activityType, final String params) {

        ActivityRecord ar = new ActivityRecord(activityObject, activityType, params);
        // Requires atc from onCreateView; each call posts one record built from the three
        // arguments.
        atc.postActivity(ar);
    }

    //region ---------- API Calls ----------
    protected String getUserCredentials() {
        // A null username means no stored login and the method returns null; the password is read
        // only when a username exists.
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String passwd = sysaraAccountManager.getPassword();
            return username + ":" + passwd;
        }
        return null;
    }

    protected RestNetworkDAO getDAO() {

        // Returns a DAO whose listener drives the container visibility; building it does not start
        // a request.
        return new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {

                // Assumes the list will show; the empty and error branches below override these
                // settings.
                loadingContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.GONE);
                recyclerContainer.setVisibility(View.VISIBLE);
                try {
                    // Only a reply with success true is parsed; otherwise only the visibility
                    // above changes and the grid keeps its previous contents.
                    if (!response.isNull("success") && response.getBoolean("success")) {

                        // Cleared before parsing so a reload replaces the earlier seeds instead of
                        // adding to them.
                        mSeedsList.clear();
                        if (!response.isNull("seeds")) {
                            JSONArray seedsArray = response.getJSONArray("seeds");
                            // An empty array switches to the empty container; the loop then does
                            // nothing and sortAndGroup still runs, giving an empty grid.
                            if (seedsArray.length() == 0) {

                                loadingContainer.setVisibility(View.GONE);
                                emptyContainer.setVisibility(View.VISIBLE);
                                errorContainer.setVisibility(View.GONE);
                                recyclerContainer.setVisibility(View.GONE);
                            }

                            for (int k = 0; k < seedsArray.length(); k++) {
                                JSONObject obj = seedsArray.getJSONObject(k);
                                SeedModel model = new SeedModel();

                                // Keys absent from the object leave the model's defaults in place.
                                if (obj.has("id")) {
                                    model.setSeedId(obj.getString("id"));
                                }

                                if (obj.has("userId")) {
                                    model.setUserId(obj.getString("userId"));
                                }
                                if (obj.has("commonName")) {
                                    model.setCommonName(obj.get("commonName"));
                                }
                                if (obj.has("latinName")) {
                                    model.setLatinName(obj.get("latinName"));
                                }
                                if (obj.has("varietyName")) {
                                    model.setVarietyName(obj.get("varietyName"));
                                }
                                // has is true for an explicit JSON null, which getString returns
                                // as the text "null"; this comparison skips such values, as do the
                                // checks for percentage and notes.
                                if (obj.has("germination") && !obj.getString("germination").equals("null")) {
                                    model.setGermination(obj.getString("germination"));
                                }
                                if (obj.has("percentage") && !obj.getString("percentage").equals("null")) {
                                    model.setPercentage(obj.getString("percentage"));
                                }
                                if (obj.has("storageDate")) {
                                    model.setStorageDate(obj.getString("storageDate"));
                                }
                                if (obj.has("isAvailable")) {
                                    model.setAvailable(obj.getBoolean("isAvailable"));
                                }
                                if (obj.has("willExchange")) {
                                    model.setWillExchange(obj.getBoolean("willExchange"));
                                }
                                if (obj.has("willGift")) {
                                    model.setWillGift(obj.getBoolean("willGift"));
                                }
                                if (obj.has("plants")) {
                                    model.setPlantsNumber(obj.getString("plants"));
                                }
                                if (obj.has("difficulty")) {
                                    model.setDifficulty(obj.getString("difficulty"));
                                }
                                if (obj.has("notes") && !obj.getString("notes").equals("null")) {
                                    model.setNotes(obj.getString("notes"));
                                }
                                if (obj.has("createdAt")) {
                                    model.setCreated_at(obj.getString("createdAt"));
                                }
                                // isNull is true both for a missing key and for JSON null, so
                                // images and user are read only when they hold a value.
                                if (!obj.isNull("images")) {
                                    JSONObject imagesObj = obj.getJSONObject("images");
                                    SeedImages images = new SeedImages();
                                    if (!imagesObj.isNull("seed_img")) {
                                        images.setSeedImage(imagesObj.getString("seed_img"));
                                    }
                                    if (!imagesObj.isNull("plant_img")) {
                                        images.setPlantImage(imagesObj.getString("plant_img"));
                                    }
                                    if (!imagesObj.isNull("edible_part_img")) {
                                        images.setEdiblePartImage(imagesObj.getString("edible_part_img"));
                                    }
                                    model.setImages(images);
                                }
                                if (!obj.isNull("user")) {
                                    JSONObject userObject = obj.getJSONObject("user");
                                    UserModel userModel = new UserModel();
                                    // email and the four seedInfo fields use getString, which
                                    // throws when a key is absent; the outer catch then shows the
                                    // error container for the whole reply.
                                    userModel.setUserEmail(userObject.getString("email"));
                                    if (!userObject.isNull("seedInfo")) {
                                        JSONObject seedInfoObject = userObject.getJSONObject("seedInfo");
                                        SeedInfoModel seedInfoModel = new SeedInfoModel();
                                        seedInfoModel.setUserId(seedInfoObject.getString("userId"));
                                        seedInfoModel.setFullName(seedInfoObject.getString("fullName"));
                                        seedInfoModel.setFirstName(seedInfoObject.getString("firstName"));
                                        seedInfoModel.setLastName(seedInfoObject.getString("lastName"));
                                        userModel.setSeedInfoModel(seedInfoModel);
                                    }
                                    model.setUserModel(userModel);
                                }

                                // A seed counts as exchanging when any exchange has a step below
                                // 3, so steps 3 and 1 give true while steps 3 and 4 give false;
                                // with no exchanges value the flag is left unset.
                                if (!obj.isNull("exchanges")) {
                                    JSONArray exchanges = obj.getJSONArray("exchanges");
                                    boolean isExchanging = false;
                                    for (int j = 0; j < exchanges.length(); j++) {
                                        JSONObject exchange = exchanges.getJSONObject(j);
                                        // The cast expects an integer; any other value type throws
                                        // and sends the reply to the error container.
                                        int step = (int) exchange.get("step");
                                        if (step < 3) {
                                            isExchanging = true;
                                        }
                                    }
                                    model.setExchanging(isExchanging);
                                }
                                mSeedsList.add(model);
                            }
                            // Sorting and labeling run once, after every seed has been parsed.
                            sortAndGroup();
                            updateLabels();
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or parsing failure hides the list and shows the error container,
                    // whose try-again button calls getBrowsedSeeds.
                    e.printStackTrace();
                    loadingContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    recyclerContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                // Network errors show the same error container as parse failures.
                loadingContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                recyclerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAuthFail() {

            }
        });
    }

    /**
     * Has an empty body in this class, so onCreateView and the try-again button send no request
     * unless it is overridden.
     */
    public void getBrowsedSeeds() {
    }
    //endregion
}
