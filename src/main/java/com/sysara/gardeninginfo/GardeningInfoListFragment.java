package com.sysara.gardeninginfo;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import java.util.List;

/**
 * Lists the gardening info items of one menu type. A click logs an analytics event, posts an
 * activity record and opens the detail screen.
 */
public class GardeningInfoListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = GardeningInfoListFragment.class.getName();

    private static final String ARG_ITEM_TYPE = "item_type";

    @BindView(R.id.gardening_info_list)
    protected ListView mGardeningInfoList;

    private GardeningInfoListAdapter mAdapter;

    private List<ListItems.ListItem> mListItems;
    ActivityTrackingClient atc;

    /**
     * mListItems is set here and the item type is also kept in the arguments bundle, so a fragment
     * recreated through the empty constructor rebuilds its list in onActivityCreated.
     */
    public static GardeningInfoListFragment newInstance(ListItems.MenuItemType itemType) {
        GardeningInfoListFragment fragment = new GardeningInfoListFragment();
        fragment.mListItems = ListItems.getListItems(itemType);
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM_TYPE, itemType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create the gardening info list view.
     *
     * @param inflater           the layout inflater
     * @param container          the container that contains this view
     * @param savedInstanceState the previous saved instance state, if any
     * @return the gardening info list view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gardening_info_list, container, false);
        ButterKnife.bind(this, view);
        // Credentials are "username:password", or null when no username is stored. Without them
        // the client is created with the partner user id instead.
        String credentials =getUserCredentials();
        if (credentials==null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));

        }else {
            // Split only at the first colon so that passwords may contain colons
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),credentials.split(":", 2)[0],credentials.split(":", 2)[1] );
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);

        if (mListItems == null && getArguments() != null) {
            mListItems = ListItems.getListItems((ListItems.MenuItemType) getArguments().getSerializable(ARG_ITEM_TYPE));
        }

        // Prepare the gardening info list
        prepareGardeningInfoList();
    }

    /**
     * Prepares the gardening info list.
     */
    private void prepareGardeningInfoList() {
        mGardeningInfoList.setOnItemClickListener(this);
        mGardeningInfoList.setDividerHeight(2);
        mGardeningInfoList.setClickable(true);
        // The adapter is built from mListItems, so click positions index that same list in
        // onItemClick.
        mAdapter = GardeningInfoListAdapter.newInstance(getActivity(), mListItems);
        // The binder only loads image assets; the name text is left to SimpleAdapter's default
        // binding.
        mAdapter.setViewBinder(new GardeningInfoListViewBinder());
        mGardeningInfoList.setAdapter(mAdapter);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects objectType, ActivityRecord.ActivityTypes activityType, String page) {
        ActivityRecord activityRecord =
                new ActivityRecord(
                        objectType,
                        activityType,
                        page);
        atc.postActivity(activityRecord);
    }

    /**
     * Displays the details of the gardening info that was clicked upon.
     *
     * @param parent   the view container where the click occurred
     * @param v        the view that was clicked
     * @param position the position of the view that was clicked
     * @param id       the ID of the view that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ListItems.ListItem gardeningInfo  = mListItems.get(position);

        Bundle params = new Bundle();
        params.putString("event_category", "list");
        params.putString("event_action", "open");
        // Lowercasing comes first so the accented capitals are also replaced. For example, "Soil
        // types" becomes "soil_types", and č or ć becomes c, š becomes s, ž becomes z.
        String label = getString(gardeningInfo.getNameResourceId()).toLowerCase();
        label =label.replace(' ','_').replace('\u017e', 'z').replace('\u0161', 's').replace('\u010d', 'c').replace('\u0107', 'c');
        params.putString("event_label", label);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("gardening_info_event",params);

        // Uses the file name without extension from the path template. For example,
        // "gardening_info/general_info/%s/soil_types.html" gives "soil_types", so the language
        // never appears.
        String page = gardeningInfo.getHtmlFilePath().substring(gardeningInfo.getHtmlFilePath().lastIndexOf('/')+1).split("\\.")[0];
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, page);
        startActivity(GardeningInfoDetailActivity.newInstance(getActivity(), gardeningInfo));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns "username:password" only when a username exists, otherwise null.
     */
    private String getUserCredentials(){
        AccountManager am = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), am);
        String username = null;
        String password = null;
        username = tam.getUsername();
        if (username!=null){
            password = tam.getPassword();
            username +=":"+password;
        }
        return username;
    }
}
