/*
 * Shows the vegetable catalogue as either a categorized expandable list or an alphabetical list,
 * and lets the user switch between them from the options menu, remembering the choice in activity
 * preferences. onCreateView binds the two list views and builds the activity-tracking client from
 * stored account credentials or, failing that, a partner user id. onActivityCreated then reads the
 * language, fills both lists, and loads the saved view and pro status. onCreateOptionsMenu must
 * run after that, since restoring the view needs the menu. Item clicks send users to a
 * subscription screen for spices unless they are pro; otherwise the click is logged to analytics
 * and the tracking API, then the detail screen opens.
 */
package com.sysara.vegetableinfo;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.SubscribeActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class VegetableListFragment extends Fragment
    implements ExpandableListView.OnChildClickListener,
        AdapterView.OnItemClickListener {

    private static final String LOG_TAG = VegetableListFragment.class.getName();

    @BindView(R.id.vegetable_list_categorized)
    protected ExpandableListView mVegetableListCategorized;
    @BindView(R.id.vegetable_list_alphabetical)
    protected ListView mVegetableListAlphabetical;

    private VegetableListCategorizedAdapter mAdapterVegetableListCategorized;
    private VegetableListAlphabeticalAdapter mAdapterVegetableListAlphabetical;

    private Menu mMenu;

    /**
     * Preference key for the last shown list; the only values written are "c" (categorized) and
     * "a" (alphabetical).
     */
    String LAST_VIEW = "lastViewedList";
    SharedPreferences prefs;
    String currentListView;
    String language;
    /**
     * Read once in onActivityCreated; both click handlers use it to decide whether spice items are
     * locked.
     */
    boolean isPro;
    /**
     * Built in onCreateView, so every trackUserActivity call depends on onCreateView having run
     * first.
     */
    ActivityTrackingClient atc;

    public VegetableListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vegetable_list, container, false);
        ButterKnife.bind(this, rootView);

        // Null when no account username is stored; otherwise "username:password".
        String userCreds = getUserCredentials();

        if (userCreds == null) {
            // Without an account, activity is attributed to the partner user id instead of to
            // login credentials.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Split only at the first colon so a password containing ':' stays whole
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCreds.split(":", 2)[0], userCreds.split(":", 2)[1]);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called, and the saved list view is never
        // restored.
        setHasOptionsMenu(true);

        language = LocaleHelper.getLanguage(getContext());

        // Both prepare methods read language, so it must be set first; "sl" selects the Slovenian
        // item lists.
        prepareVegetableListCategorized();
        prepareVegetableListAlphabetical();


        prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults to the categorized view when nothing has been saved yet.
        currentListView = prefs.getString(LAST_VIEW, "c");
        Preferences preferences = new Preferences<>(getContext());
        isPro = preferences.getIsProUser();
    }

    private void prepareVegetableListCategorized() {
        mVegetableListCategorized.setOnChildClickListener(this);

        mVegetableListCategorized.setDividerHeight(2);
        mVegetableListCategorized.setClickable(true);
        mVegetableListCategorized.setGroupIndicator(null);

        // The adapter receives the category list for the groups and the full item list, so
        // categories and items must come from the same language.
        mAdapterVegetableListCategorized = new VegetableListCategorizedAdapter(
                getActivity(),
                language.equals("sl") ? ListItems.getListCategoryItemsSi() : ListItems.getListCategoryItems(),
                language.equals("sl") ? ListItems.getListItemsSi() : ListItems.getListItems());
        mVegetableListCategorized.setAdapter(mAdapterVegetableListCategorized);
    }

    private void prepareVegetableListAlphabetical() {
        mVegetableListAlphabetical.setOnItemClickListener(this);
        mVegetableListAlphabetical.setDividerHeight(2);
        mVegetableListAlphabetical.setClickable(true);

        mAdapterVegetableListAlphabetical = VegetableListAlphabeticalAdapter.newInstance(
                getActivity(),
                language.equals("sl") ? ListItems.getListItemsSi() : ListItems.getListItems());
        // The view binder controls how each row of the alphabetical list is filled from its item.
        mAdapterVegetableListAlphabetical.setViewBinder(new VegetableListAlphabeticViewBinder());
        mVegetableListAlphabetical.setAdapter(mAdapterVegetableListAlphabetical);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String objectId) {
        ActivityRecord ac = new ActivityRecord(object, type, objectId);
        // Each call sends one record (object, type, id) through the client made in onCreateView.
        atc.postActivity(ac);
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

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int indexGroup, int indexChild, long l) {
        Log.d(LOG_TAG, String.format("onChildItemClick: groupPosition=%d, childPosition=%d", indexGroup, indexChild));
        ListItems.ListItem listItem = mAdapterVegetableListCategorized.getChild(indexGroup, indexChild);

        // Spice items are locked for non-pro users: the subscription screen opens, and no
        // analytics event, activity record or detail screen follows.
        if (listItem.getCategoryId() == ListItems.CategoryType.SPICES.getId() && !isPro) {
            startActivity(new Intent(getContext(), SubscribeActivity.class));
            return false;
        }

        Bundle params = new Bundle();
        params.putString("event_category", "list");
        params.putString("event_action", "open");
        // The label is the lower-cased display name with spaces turned into underscores and
        // Slovenian letters reduced to ASCII, so "Rdeča pesa" becomes "rdeca_pesa".
        params.putString("event_label", getString(listItem.getNameResourceId())
                    .toLowerCase()
                    .replace(' ', '_')
                    .replace('ž','z')
                    .replace('š','s')
                    .replace('č', 'c')
                    .replace('ć', 'c')
        );
        FirebaseAnalytics.getInstance(getActivity()).logEvent("vegetable_list_event", params);
        // Takes the file name after the last '/' and keeps the text before its first dot, so
        // "content/sl/carrot.html" gives "carrot"; this becomes the tracked content id.
        String fileName = listItem.getHtmlFilePath().substring(listItem.getHtmlFilePath().lastIndexOf('/') + 1).split("\\.")[0];
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, fileName);

        startActivity(VegetableDetailActivity.newInstance(getActivity(), listItem));
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Log.d(LOG_TAG, String.format("onItemClick: position=%d", position));
        ListItems.ListItem listItem = mAdapterVegetableListAlphabetical.getItem(position);

        // Applies the same spice lock as onChildClick, but this listener returns nothing, so there
        // is no click result to report.
        if (listItem.getCategoryId() == ListItems.CategoryType.SPICES.getId() && !isPro) {
            startActivity(new Intent(getContext(), SubscribeActivity.class));
        } else {
            Bundle params = new Bundle();
            params.putString("event_category", "list");
            params.putString("event_action", "open");
            params.putString("event_label", getString(listItem.getNameResourceId())
                    .toLowerCase()
                    .replace(' ', '_')
                    .replace('ž', 'z')
                    .replace('š', 's')
                    .replace('č', 'c')
                    .replace('ć', 'c')
            );
            FirebaseAnalytics.getInstance(getActivity()).logEvent("vegetable_list_event", params);

            String fileName = listItem.getHtmlFilePath().substring(listItem.getHtmlFilePath().lastIndexOf('/') + 1).split("\\.")[0];
            trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, fileName);

            startActivity(VegetableDetailActivity.newInstance(getActivity(), listItem));
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_vegetable_info, menu);
        // Kept so that the show methods can toggle menu groups; calling them before this point
        // would fail on a null menu.
        mMenu = menu;

        // Restores the list saved last time; a stored value other than "c" or "a" leaves both list
        // visibilities as they are.
        if(currentListView.equals("c"))
            showVegetableListCategorized();
        else if(currentListView.equals("a"))
            showVegetableListAlphabetical();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();

        // Returning false for other items lets the rest of the menu chain handle them.
        if (itemId == R.id.menu_item_sort_by_category) {
            showVegetableListCategorized();
        } else if (itemId == R.id.menu_item_sort_by_name) {
            showVegetableListAlphabetical();
        } else
            return false;
        return true;
    }

    private void showVegetableListCategorized() {
        //Firebase analytics
        Bundle params = new Bundle();
        params.putString("event_category", "menu");
        params.putString("event_action", "show");
        params.putString("event_label", "list");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("vegetable_list_event", params);

        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "vegetableListCategorized");

        // Hides the option for the view already on screen and shows the option to switch to the
        // other one.
        mMenu.setGroupVisible(R.id.menu_group_sort_by_category, false);
        mMenu.setGroupVisible(R.id.menu_group_sort_by_name, true);
        mVegetableListAlphabetical.setVisibility(View.GONE);
        mVegetableListCategorized.setVisibility(View.VISIBLE);
        currentListView = "c";

        // commit writes synchronously, so the choice is stored before the method returns.
        prefs.edit().putString(LAST_VIEW, currentListView).commit();
    }

    private void showVegetableListAlphabetical() {

        //Firebase analytics
        Bundle params = new Bundle();
        params.putString("event_category", "menu");
        params.putString("event_action", "show");
        params.putString("event_label", "categories");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("vegetable_list_event", params);

        // The switch itself is tracked, using the view name as the object id.
        trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.VIEW, "vegetableListAlphabetical");

        mMenu.setGroupVisible(R.id.menu_group_sort_by_name, false);
        mMenu.setGroupVisible(R.id.menu_group_sort_by_category, true);
        mVegetableListCategorized.setVisibility(View.GONE);
        mVegetableListAlphabetical.setVisibility(View.VISIBLE);
        currentListView = "a";

        prefs.edit().putString(LAST_VIEW, currentListView).commit();
    }

    /**
     * Looks up the stored account through SysaraAccountManager and joins username and password
     * with ':', which onCreateView splits apart again.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager manager = new SysaraAccountManager(getActivity(), accountManager);
        String username = manager.getUsername();
        if (username != null) return username + ":" + manager.getPassword();
        else return null;
    }
}
