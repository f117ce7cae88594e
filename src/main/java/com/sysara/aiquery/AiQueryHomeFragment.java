/*
 * Hosts the assistant screen: a two-tab pager for asking a new question and for browsing history,
 * fed by two sources that meet in the shared history adapter. onCreate starts a database loader
 * for calendar days, and onCreateView creates the adapter and requests eligibility and past
 * queries from the server. Whichever result arrives calls updateHistoryAdapter, which pairs the
 * latest days with the latest parsed queries. The server reply also sets the quota fields and
 * builds the tabs through initView, so the tab titles show server values only after that reply is
 * handled.
 */
package com.sysara.aiquery;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.db.model.CalendarDay;
import com.sysara.db.services.CalendarDayService;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiQueryHomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = com.sysara.aiquery.AiQueryHomeFragment.class.getName();
    private static final int LOADER_ID_CALENDAR_DAY = 0;
    public static final String TAG = com.sysara.aiquery.AiQueryHomeFragment.class.getName();

    private List<CalendarDay> mCalendarDays = new ArrayList<>();
    public  AiQueryHistoryAdapter mQueriesAdapter;
    /**
     * The adapter holds this same list object. parseSingleQuery appends to it, and each server
     * reply clears it first.
     */
    public ArrayList<AiQuery> aiQueryList;

    ProgressDialog progressDialog;
    ActivityTrackingClient atc;

    @BindView(R.id.view_pager)
    protected ViewPager viewPager;

    @BindView(R.id.tabs)
    protected TabLayout tabs;

    /**
     * Defaults that stay until a server reply overwrites them: allowance starts at 3 and the
     * counters at 0.
     */
    public Boolean eligible = false;
    public int allowance = 3;
    public int currentYear = 0;
    public int total = 0;
    public Boolean isPro = false;

    com.sysara.seeds_exchange.ViewPagerAdapterIntro viewPagerAdapterIntro;

    public static AiQueryHomeFragment newInstance(String param1, String param2) {
        AiQueryHomeFragment fragment = new AiQueryHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aiQueryList = new ArrayList<>();
        startDatabaseLoader(LOADER_ID_CALENDAR_DAY, new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View View = inflater.inflate(R.layout.fragment_ai_query_home, container, false);
        ButterKnife.bind(this, View);

        // Toolbar title with a thin italic "beta" suffix
        String title = getString(R.string.ai_assistant);
        SpannableString spanString = new SpannableString(title + " beta");
        // The spans cover only the appended text. For a 12-character title they style characters
        // 12 through 16, which are the space and "beta".
        spanString.setSpan(new StyleSpan(Typeface.ITALIC), title.length(), title.length() + 5, 0);
        spanString.setSpan(new TypefaceSpan("sans-serif-thin"), title.length(), title.length() + 5, 0);
        ScreenUtils.setToolbarTitle(getActivity(), true, spanString);

        // Load query history
        mQueriesAdapter = new AiQueryHistoryAdapter(getActivity());

        // Check Eligibility
        getEligibility();

        // Initiate Activity Tracking
        String authCase = getUserCredentials();
        // With no stored username, tracking identifies the user by the partner user id. Otherwise
        // the credentials are split at the first colon only, so "user:a:b" gives "user" and "a:b".
        if(authCase == null){
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        }else{
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), authCase.split(":", 2)[0], authCase.split(":", 2)[1]);
        }

        return View;

    }

    /**
     * Runs from the server reply handler, so the tabs and their counts are built only after
     * eligibility data is known. Each call creates a new pager adapter.
     */
    private void initView() {

        viewPagerAdapterIntro = new com.sysara.seeds_exchange.ViewPagerAdapterIntro(getChildFragmentManager());
        viewPagerAdapterIntro.addFrag(new AiQueryNewQuestionFragment(), getString(R.string.ai_new_question) + " (" + currentYear + "/" + allowance +")");
        viewPagerAdapterIntro.addFrag(new AiQueryHistoryFragment(), getString(R.string.ai_history) + " (" + total + ")");

        viewPager.setAdapter(viewPagerAdapterIntro);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabs.setupWithViewPager(viewPager);

        // Opens the history tab immediately when the arguments carry a positive "id".
        if (getArguments().getLong("id", 0) > 0) {
            viewHistory();
        }
    }

    /**
     * Uses the same title format as initView, and needs initView to have run first because it sets
     * viewPagerAdapterIntro. For example, currentYear 2 and allowance 3 give "(2/3)".
     */
    public void updateTabTitles() {
        viewPagerAdapterIntro.setPageTitle(0, getString(R.string.ai_new_question) + " (" + currentYear + "/" + allowance +")");
        viewPagerAdapterIntro.setPageTitle(1, getString(R.string.ai_history) + " (" + total + ")");
        viewPagerAdapterIntro.notifyDataSetChanged();
    }

    /**
     * Expects millisecond precision and a trailing Z. The Z is matched as literal text, not as a
     * zone, and both conversions use the device's default zone, so the result is the date part as
     * written in the string. Returns null on any parse failure.
     */
    public LocalDate parseIsoDate(String rawTimestamp) {

        // Create a SimpleDateFormat object with the format of the input timestamp
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        try {
            // Parse the timestamp using the input format
            Date date = inputFormat.parse(rawTimestamp);

            // Convert the Date object to a Joda LocalDateTime object
            LocalDateTime localDateTime = LocalDateTime.fromDateFields(date);

            // Convert the LocalDateTime to LocalDate
            LocalDate localDate = localDateTime.toLocalDate();

            return localDate;

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Adds the parsed query to aiQueryList and also returns it. If id, queryDate, question, answer
     * or invalid is missing, it prints the stack trace, adds nothing and returns null. A queryDate
     * that is present but badly formatted is still added, with a null date.
     */
    public AiQuery parseSingleQuery(JSONObject single) {

        AiQuery singleQuery = null;

        try {

            // For these optional fields, an absent key and a JSON null both become Java null
            // instead of throwing.
            Integer rating = single.has("rating") && !single.isNull("rating") ? single.getInt("rating") : null;
            Boolean inappropriate = single.has("inappropriate") && !single.isNull("inappropriate") ? single.getBoolean("inappropriate") : null;

            singleQuery = new AiQuery(
                single.getInt("id"),
                parseIsoDate(single.getString("queryDate")),
                single.getString("question"),
                single.getString("answer"),
                single.getBoolean("invalid"),
                rating,
                inappropriate
            );

            aiQueryList.add(singleQuery);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return singleQuery;

    }

    /**
     * Shows a progress dialog, then requests the "/ai/" path. The success handler reads the quota
     * fields and the queries, refreshes the adapter and builds the tabs. A network error only
     * hides the dialog and shows a toast.
     */
    public void getEligibility() {

        showProgressDialog();

        // Create and configure a RestNetworkDAO object
        RestNetworkDAO networkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {

                hideProgressDialog();

                try {

                    // A missing key throws, and the catch below skips the remaining steps, so
                    // neither the adapter nor the tabs are updated for that reply. Fields assigned
                    // before the failing key keep their new values.
                    eligible = result.getBoolean("eligible");
                    isPro = result.getBoolean("pro");
                    currentYear = result.getInt("currentYear");
                    total = result.getInt("total");
                    allowance = result.getInt("allowance");

                    JSONArray queriesArray = result.getJSONArray("queries");

                    // The list is rebuilt from each response, so a view created again does not
                    // list the queries twice.
                    aiQueryList.clear();

                    for (int i = 0; i < queriesArray.length(); i++) {
                        JSONObject queryAnswerObj = queriesArray.getJSONObject(i);
                        parseSingleQuery(queryAnswerObj);
                    }

                    // initView reads total, currentYear and allowance, set above, for the tab
                    // titles.
                    updateHistoryAdapter();
                    initView();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                hideProgressDialog();
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {
            }

        });

        try {
            networkDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + "/ai/");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns "username:password" of the stored account, or null if there is no username.
     *
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager userManager = new SysaraAccountManager(getActivity(), accountManager);

        String userCredentials = null;
        String username = userManager.getUsername();
        if (username != null) {
            userCredentials = username + ":" + userManager.getPassword();
        }

        return userCredentials;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Only LOADER_ID_CALENDAR_DAY is handled. Any other id logs an error and returns a null
        // loader.
        switch (id) {

            case LOADER_ID_CALENDAR_DAY:
                Log.d(LOG_TAG, "CalendarDay loader.");
                loader =  CalendarDayService.createCursorLoaderGet(getActivity());
                break;

            default:
                Log.e(LOG_TAG, "Undefined database loader id: " + id);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        int loaderId = loader.getId();

        Log.d(LOG_TAG, "Loader finished: loaderId=" + loaderId);

        if (loaderId == LOADER_ID_CALENDAR_DAY) {
            Log.d(LOG_TAG, "CalendarDay loader.");


            List<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
            // Reads every remaining cursor row into a CalendarDay.
            while (cursor.moveToNext()) {
                CalendarDay calendarDay = CalendarDay.fromSQLiteCursor(cursor);
                calendarDays.add(calendarDay);
            }

            // An empty result keeps the previous days instead of clearing them.
            if (calendarDays.size() > 0) {

                // Refresh the query history list
                mCalendarDays = calendarDays;
                updateHistoryAdapter();

            }

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        int loaderId = loader.getId();

        if (loaderId == LOADER_ID_CALENDAR_DAY) {
            // Empties the adapter when the loader's data is released, so no rows are shown for
            // discarded days.
            mQueriesAdapter.invalidate();
        } else {
            Log.e(LOG_TAG, "Undefined database loader id: " + loaderId);
        }

    }

    private void startDatabaseLoader(int loaderId, Bundle args) {

        Loader<?> loader = LoaderManager.getInstance(this).getLoader(loaderId);
        // An existing live loader is restarted so the data is read again; initLoader on it would
        // only deliver its last result.
        if (loader == null || loader.isReset()) {
            LoaderManager.getInstance(this).initLoader(loaderId, args, this);
        } else {
            LoaderManager.getInstance(this).restartLoader(loaderId, args, this);
        }

    }

    public void showProgressDialog() {

        // Each call creates a new dialog and replaces the reference held in the field.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.ai_fetching));
        progressDialog.show();

    }

    public void hideProgressDialog(){

        // Does nothing when no dialog is held, and clears the field so that a second call is a
        // no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
        
    }

    /**
     * Called from both the loader and the server reply. The call that comes second produces the
     * full pairing, since the adapter lists only days that have queries.
     */
    public void updateHistoryAdapter() {

        mQueriesAdapter.updateData(mCalendarDays, aiQueryList);

    }

    public void viewHistory() {
        // Index 1 is the history tab, because initView adds it second.
        viewPager.setCurrentItem(1);
    }

}
