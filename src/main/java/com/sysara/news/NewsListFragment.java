/*
 * Lists news items from the sources configured for the device language, lets the user filter them
 * by source name and content type, and opens a tapped item in NewsDetailActivity. onCreateView
 * starts a background load and seeds two filter maps with every name and type set to true; the
 * filter dialog's checkboxes update those maps and the enabled flag on the shared NewsSource
 * objects, and its close button cancels and restarts the load. The load task fetches each enabled
 * source, sorts newest first and hands the list to an ItemAdapter, keeping it in mItems for click
 * handling.
 */
package com.sysara.news;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.ActivityRecord.ActivityObjects;
import com.sysara.utils.FeaturesUtils;

import info.androidhive.fontawesome.FontDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewsListFragment extends ListFragment {

    private static final String LOG_TAG = NewsListFragment.class.getName();
    /**
     * Optional argument; when present, onActivityCreated logs an open and starts the detail screen
     * for that URL immediately.
     */
    private static final String ARG_BLOG_URL = "blog_url";

    public static final String TAG = NewsListFragment.class.getName();
    NewsSource[] newsSources;
    /**
     * Filter state per source name, true meaning shown. Sources that share a name share one entry,
     * so one checkbox covers, say, both the blog and video feeds of one publisher.
     */
    HashMap<String, Boolean> sources = new HashMap<>();
    /**
     * Filter state per content type; a source ends up enabled only when both its name entry and
     * its type entry are true.
     */
    HashMap<String, Boolean> types = new HashMap<>();

    /**
     * The load in flight; it is cancelled and replaced each time the filter dialog's close button
     * is pressed, and cancelled when the view is destroyed.
     */
    private AsyncTask<Void, Void, List<NewsItem>> downloadTask;
    private Intent shareIntent;
    /**
     * The list last delivered by the load task, the same object given to the adapter, so a clicked
     * position indexes the row the user sees.
     */
    private List<NewsItem> mItems;
    private LayoutInflater inflater;
    ActivityTrackingClient atc;
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadTask =
                new SysaraNewsLoadTask(inflater).execute();

        this.inflater = inflater;
        this.newsSources = News.getSources(Locale.getDefault().getLanguage());
        // Existing keys are left alone, so choices made in the dialog survive a view rebuild while
        // this fragment instance lives; new names and types start enabled.
        for(int i = 0; i < newsSources.length; i++) {
            NewsSource item = newsSources[i];
            if(!sources.containsKey(item.getName())) {
                sources.put(item.getName(), true);
            }
            if(!types.containsKey(item.getType())) {
                types.put(item.getType(), true);
            }
        }

        // The ListFragment's own list view is inserted as the first child of the custom layout,
        // which keeps setListAdapter and setEmptyText working on it.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_news_list, container, false);
        viewGroup.addView(rootView, 0);
        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onPostExecute from running, so a load that finishes after the view is
        // gone does not touch the list or progress dialog.
        downloadTask.cancel(true);
        hideProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_news, menu);

        // Each top-level item without a submenu gets a white filter glyph drawn from a font string
        // resource.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem menuItem = menu.getItem(i);
            if (!menuItem.hasSubMenu()) {
                FontDrawable drawable = new FontDrawable(getActivity(), R.string.fa_filter_solid, true, false);
                drawable.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                drawable.setTextSize(22);
                menu.getItem(i).setIcon(drawable);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity().getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.dialog_news_filter, null);

                final LinearLayout sources_group = (LinearLayout) popupView.findViewById(R.id.sources);
                final LinearLayout types_group = (LinearLayout) popupView.findViewById(R.id.contentTypes);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 10);

                // One checkbox per source name, labelled with its first letter uppercased, so
                // names must be non-empty; the tag keeps the raw key for the listener.
                for(String key : sources.keySet()) {
                    AppCompatCheckBox checkbox = new AppCompatCheckBox(getActivity());
                    checkbox.setTag(key);
                    checkbox.setText(key.substring(0, 1).toUpperCase() + key.substring(1));
                    checkbox.setLayoutParams(params);
                    // Checked state mirrors the map, so reopening the dialog shows the earlier
                    // choices.
                    checkbox.setChecked(sources.get(key));
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            // Toggling updates the enabled flags at once, but the list is reloaded
                            // only when the close button is pressed.
                            setFilterParameter(buttonView.getTag().toString(), isChecked);
                        }
                    });
                    sources_group.addView(checkbox);
                }

                for(String key : types.keySet()) {
                    AppCompatCheckBox checkbox = new AppCompatCheckBox(getActivity());
                    checkbox.setTag(key);
                    checkbox.setText(key.substring(0, 1).toUpperCase() + key.substring(1));
                    checkbox.setLayoutParams(params);
                    checkbox.setChecked(types.get(key));
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            setFilterParameter(buttonView.getTag().toString(), isChecked);
                        }
                    });
                    types_group.addView(checkbox);
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setView(popupView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                Button dialogButton = (Button) popupView.findViewById(R.id.close_button);
                // Only this button reloads; closing the dialog another way keeps the new flags
                // without refreshing the list until the next load.
                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The progress dialog shown here is dismissed in onPostExecute or, if the
                        // view goes first, in onDestroyView.
                        showProgressDialog();
                        NewsListFragment.this.downloadTask.cancel(true);
                        NewsListFragment.this.downloadTask =
                                new SysaraNewsLoadTask(inflater).execute();
                    }
                });
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean getFilterParameter(String key) {
        if(sources.containsKey(key)) return sources.get(key);
        if(types.containsKey(key)) types.get(key);
        return true;
    }


    /**
     * The tag is tried as a source name first, then as a type, so a string used as both only ever
     * changes the source entry.
     */
    private void setFilterParameter(String key, boolean value) {
        if(sources.containsKey(key)) sources.put(key, value);
        else if(types.containsKey(key)) types.put(key, value);
        refreshEnabledSources();
    }

    /**
     * Recomputes every source from the two maps; each source has entries because onCreateView
     * filled both maps from this same array. E.g. a name set to true and type "video" set to false
     * disables only that name's video feed.
     */
    private void refreshEnabledSources() {
        for(NewsSource source : newsSources) {
            boolean src = sources.get(source.getName());
            boolean cnt_type = types.get(source.getType());
            source.setEnabled(src && cnt_type);
        }
    }

    public static NewsListFragment newInstance(String articleUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_BLOG_URL, articleUrl);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, R.string.share_app);

        // Credentials arrive as "username:password"; splitting with limit 2 keeps any colon in the
        // password, e.g. "u:p:w" gives "u" and "p:w".
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext ()));
        } else {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point),
                    userCredentials.split(":", 2)[0],
                    userCredentials.split(":", 2)[1]);
        }

        // The NullPointerException catch covers a fragment created without arguments; in that case
        // nothing is logged or opened.
        try {
            if (getArguments().getString(ARG_BLOG_URL) != null) {

                String url = getArguments().getString(ARG_BLOG_URL);
                Bundle params = new Bundle();
                params.putString("event_category", "list");
                params.putString("event_action", "open");
                params.putString("event_label", url);
                FirebaseAnalytics.getInstance(getActivity()).logEvent("blog_event", params);

                trackUserActivity(ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, url);

                startActivity(NewsDetailActivity.newInstance(getActivity(), url));
            }
        } catch(NullPointerException e) {}
    }

    private void trackUserActivity(ActivityObjects activityObject, ActivityRecord.ActivityTypes activityType, String target) {
        ActivityRecord ac = new ActivityRecord(activityObject, activityType, target);
        atc.postActivity(ac);
    }

    private void initNewsList(LayoutInflater inflater, ArrayList<NewsItem> items) {
        setEmptyText(getText(R.string.no_results));
        setListAdapter(null);
        setListAdapter(new ItemAdapter(getContext(), R.layout.news_item, items));
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {

        String url = mItems.get(position).getUrl();
        String source = mItems.get(position).getSource().getName();
        String type = mItems.get(position).getSource().getType();
        String title = mItems.get(position).getTitle();
        // Titles are cut to their first 100 characters before being sent as the event id.
        title = title.length() > 100 ? title.substring(0, 100) : title;

        Bundle params = new Bundle();
        params.putString("event_category", "list");
        params.putString("event_action", "open");
        params.putString("event_label", source + " - " + type);
        params.putString("event_id", title);
        FirebaseAnalytics.getInstance(getActivity()).logEvent("blog_event", params);

        trackUserActivity(ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, url);

        startActivity(NewsDetailActivity.newInstance(getActivity(), url));
    }

    /**
     * Returns "username:password" for the stored account, or null when it has no username, which
     * selects the partner-id tracking client.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager =
                new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            return username + ":" + sysaraAccountManager.getPassword();
        }
        return null;
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.updating));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // After the first call clears the field, further calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    class SysaraNewsLoadTask extends AsyncTask<Void, Void, List<NewsItem>> {

        private LayoutInflater mInflater;

        public SysaraNewsLoadTask(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        protected List<NewsItem> doInBackground(Void... values) {
            List<NewsItem> items = new ArrayList<>();
            // The array is fetched again from News rather than read from the newsSources field,
            // but it is the same shared array, so flags set by refreshEnabledSources apply here.
            NewsSource[] sources = News.getSources(Locale.getDefault().getLanguage());
            for(int i = 0; i < sources.length; i++) {
                NewsSource source = sources[i];
                if(source.getEnabled()) {
                    // Each enabled source's getAll runs here, off the UI thread.
                    items.addAll(source.getAll());
                }
            }
            // newest first
            Collections.sort(items, new Comparator<NewsItem>() {
                @Override
                public int compare(final NewsItem object1, final NewsItem object2)
                {
                    // Arguments are swapped so later dates sort first.
                    return object2.getPublished().compareTo(object1.getPublished());
                }
            });
            return items;
        }

        @Override
        protected void onPostExecute(List<NewsItem> items) {
            hideProgressDialog();
            mItems = items;
            // The cast holds because doInBackground always builds an ArrayList.
            initNewsList(mInflater, (ArrayList<NewsItem>) items);

            super.onPostExecute(items);
        }
    }

}
