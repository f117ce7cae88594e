/*
 * Browse screen whose list can be narrowed by a search term matched against each seed's common
 * name. The term lives in searchTerm and is kept across recreation through the saved-state bundle.
 * Submitting the search dialog or choosing remove changes the term, then calls sortAndGroup to
 * rebuild the displayed list and updateLabels. updateTitle shows the term or the browse title with
 * a count, then invalidates the menu so onPrepareOptionsMenu shows either search or remove.
 * getBrowsedSeeds switches the panels to the loading state and asks the DAO for JSON.
 */
package com.sysara.seeds_exchange.browse_diversity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sysara.R;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseDiversityContainerFragment  extends BrowseSeedsFragment {

    public static final String TAG = BrowseDiversityContainerFragment.class.getCanonicalName();
    private static final String LOG_TAG = BrowseDiversityContainerFragment.class.getCanonicalName();

    private String searchTerm = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null) {
            // Reads the value written under the same key in onSaveInstanceState, so an active
            // filter survives recreation.
            searchTerm = savedInstanceState.getString("searchTerm");
        }

        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchTerm", searchTerm);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_seed_exchange, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // While the fragment is not visible, delete, search and remove are all hidden; when it is
        // visible, delete stays hidden and only one of the other two shows.
        if(isVisible()) {
            menu.findItem(R.id.delete).setVisible(false);

            // Example: an empty term shows search and hides remove; a term such as "tom" hides
            // search and shows remove.
            if (searchTerm.isEmpty()) {
                menu.findItem(R.id.search).setVisible(true);
                menu.findItem(R.id.remove).setVisible(false);
            } else {
                menu.findItem(R.id.search).setVisible(false);
                menu.findItem(R.id.remove).setVisible(true);
            }
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.remove).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.search:
                // search click
                LayoutInflater layoutInflater = (LayoutInflater)  getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.activity_search_popup, null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setView(popupView);
                final AlertDialog alertDialog = dialog.create();
                alertDialog.show();

                Button searchSubmit = (Button) popupView.findViewById(R.id.search_submit);

                searchSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        EditText searchStr = (EditText)popupView.findViewById(R.id.search_str);

                        // The text is taken as typed: an empty entry leaves the filter off because
                        // every check uses isEmpty, while a lone space becomes a real term.
                        searchTerm = searchStr.getText().toString();

                        sortAndGroup();

                        updateLabels();
                    }
                });

                Button searchCancel = (Button) popupView.findViewById(R.id.search_cancel);

                searchCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                return true;
            case R.id.remove:
                // remove filter click
                searchTerm = "";

                sortAndGroup();

                updateLabels();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected TextView getTitleTextView() {
        Activity activity = getActivity();

        Toolbar toolbar = null;

        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        }

        Field f = null;
        TextView mTitleTextView = null;
        try {
            // The toolbar's title view is not public, read it by reflection
            f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);

            mTitleTextView = (TextView)f.get(toolbar);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Returns null when the field lookup or read fails, because both exceptions are only
        // printed; callers check for null before styling.
        return mTitleTextView;
    }

    protected Typeface getTypeface(TextView tv){
        if(tv!=null) {
            Typeface typeface = tv.getTypeface();
            // Derives the normal-style variant of the title's current typeface, so the family is
            // kept when updateTitle sets italic or normal on it.
            return Typeface.create(typeface, Typeface.NORMAL);
        }
        return null;
    }

    @Override
    protected void updateTitle() {
        final TextView tv = getTitleTextView();
        Typeface tf = getTypeface(tv);

        // Example: with 12 seeds displayed the counter is " (12)", giving a title such as "tom
        // (12)".
        String counter = " (" + mDisplaySeedsList.size() + ")";

        if(!searchTerm.isEmpty()) {
            ScreenUtils.setToolbarTitle(getActivity(), false, searchTerm + counter);
            if (tv != null) {
                tv.setTypeface(tf, Typeface.ITALIC);
            }
        } else {
            ScreenUtils.setToolbarTitle(getActivity(), false, getString(R.string.browse_title_menu) + counter);
            if (tv != null) {
                tv.setTypeface(tf, Typeface.NORMAL);
            }
        }

        // Invalidating the menu makes onPrepareOptionsMenu run again, so search and remove swap to
        // match the new term.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void sortAndGroup() {
        // Works on a copy so that filtering never changes mSeedsList itself.
        ArrayList<SeedModel> tempSeedsList = new ArrayList<>(mSeedsList);

        if(!searchTerm.isEmpty()) {
            tempSeedsList.clear();
            for (SeedModel seed : mSeedsList) {
                // Pattern.quote makes the term literal, so characters like "." match only
                // themselves, and find matches anywhere in the name ignoring case: "tom" matches
                // "Cherry Tomato".
                Pattern pattern = Pattern.compile(Pattern.quote(searchTerm), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(seed.getCommonName());

                if (matcher.find()) {
                    tempSeedsList.add(seed);
                }
            }
        }

        // With radio_available only seeds whose isAvailable is true are kept; any other display
        // value shows the whole filtered list.
        if(display == R.id.radio_available) {
            mDisplaySeedsList.clear();
            for (SeedModel seed: tempSeedsList) {
                if (seed.isAvailable()) {
                    mDisplaySeedsList.add(seed);
                }
            }
        } else {
            mDisplaySeedsList = tempSeedsList;
        }

        // Sorting happens after filtering, with a comparator built from LOCALE, groupBy and
        // orderBy.
        Collections.sort(mDisplaySeedsList, new SeedListComparator(LOCALE, getActivity(), groupBy, orderBy));

        // A fresh adapter from getAdapter is set each time, so the RecyclerView redraws from the
        // rebuilt mDisplaySeedsList.
        adapterBrowseSeeds = getAdapter();
        recyclerView.setAdapter(adapterBrowseSeeds);
    }

    @Override
    public void getBrowsedSeeds() {
        // Only the loading panel is shown while the request runs.
        loadingContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        recyclerContainer.setVisibility(View.GONE);

        try {
            // The URL is the endpoint string, then the browse-seeds path, then the literal "1";
            // any exception while building it or calling the DAO is only printed.
            final String url = getString(R.string.api_end_point) + getString(R.string.api_my_browse_seeds) +
                    "1";
            getDAO().getJsonObject(getActivity(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
