/*
 * Runs the pests-and-diseases home screen, which has a new-question page and a history page.
 * onCreate starts a database loader for calendar days, and onCreateView binds the views and sends
 * an eligibility request. On success, parseEligibilityResponse stores the counters and rebuilds
 * pdaList from the returned problems, and then initView builds the tabs. The history adapter gets
 * both calendar days and analyses through updateHistoryAdapter whenever either source changes, so
 * the shared fields pdaList, mCalendarDays and mAnalysesAdapter must exist before any callback
 * arrives. refreshEligibility repeats the request later and only updates data and tab titles.
 */
package com.sysara.diseasesanalysis;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.sysara.seeds_exchange.ViewPagerAdapterIntro;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PestsDiseasesAnalysisFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = PestsDiseasesAnalysisFragment.class.getName();
    private static final String LOG_TAG = PestsDiseasesAnalysisFragment.class.getName();

    /**
     * Dialog shown by showProgressDialog; set back to null by hideProgressDialog.
     */
    ProgressDialog progressDialog;

    /**
     * Created in onCreateView; updateHistoryAdapter and onLoaderReset both work through this
     * reference.
     */
    public PestsDiseasesAnalysisHistoryAdapter mAnalysesAdapter;
    /**
     * Replaced only by a non-empty loader result, so an empty table keeps the previous list.
     */
    private List<CalendarDay> mCalendarDays = new ArrayList<>();

    private ViewGroup container;

    ActivityTrackingClient atc;

    private static final int LOADER_ID_CALENDAR_DAY = 0;

    /**
     * These defaults hold until parseEligibilityResponse overwrites all five from the server;
     * currentYear and allowance form the first tab's count, and total forms the second tab's
     * count.
     */
    public Boolean eligible = false;
    public int allowance = 3;
    public int currentYear = 0;

    public int total = 0;

    public Boolean isPro = false;

    /**
     * Created in onCreate; parseSingleProblem appends to it, and parseEligibilityResponse clears
     * it before each refill.
     */
    public ArrayList<PestsDiseasesAnalysis> pdaList;

    public PestsDiseasesAnalysisFragment() {

    }

    /**
     * Filled by ButterKnife.bind in onCreateView; initView and updateTabTitles require it to be
     * bound.
     */
    @BindView(R.id.view_pager)
    protected ViewPager viewPager;

    @BindView(R.id.tabs)
    protected TabLayout tabs;

    /**
     * Sets an empty arguments bundle, so initView reads the default id 0 and opens no history
     * entry.
     */
    public static PestsDiseasesAnalysisFragment newInstance(String param1, String param2) {
        PestsDiseasesAnalysisFragment fragment = new PestsDiseasesAnalysisFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pdaList is created before the loader starts and before onCreateView sends its request,
        // because the loader callback and the response parser both use it.
        super.onCreate(savedInstanceState);

        // Create PestsDiseasesAnalysis list
        pdaList = new ArrayList<>();
        // load calendar days from database
        startDatabaseLoader(LOADER_ID_CALENDAR_DAY,new Bundle());
    }

    /**
     * Null until the first updateTabTitles call builds the pages.
     */
    ViewPagerAdapterIntro viewPagerAdapterIntro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.container = container;

        View rootView = inflater.inflate(R.layout.fragment_pests_diseases_analysis_home, container, false);
        // Must run before initView, which uses viewPager and tabs.
        ButterKnife.bind(this, rootView);

        String title = getString(R.string.pest_diseases_title_actionbar);
        SpannableString ss2= new SpannableString(title);
        ScreenUtils.setToolbarTitle(getActivity(), true, ss2);

        // Created before getEligibility so that the success callback's updateHistoryAdapter call
        // has an adapter to fill.
        mAnalysesAdapter = new PestsDiseasesAnalysisHistoryAdapter(getActivity());

        // The request is asynchronous: the tabs are built only in its success callback, after this
        // method has already returned.
        getEligibility();

        // Either "username:password" or null when no account username is stored.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            // Without stored credentials, the client is identified by the partner user id.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // split(":", 2) breaks at the first colon only, so a password containing colons stays
            // whole; "u:p:w" gives "u" and "p:w".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }



        return rootView;
    }

    private void initView() {

        // On the first call this creates both pages and sets the adapter, which setupWithViewPager
        // needs.
        updateTabTitles();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onPageSelected(int position) { }
        });

        // Runs after the adapter is set, so the tabs take the adapter's page titles.
        tabs.setupWithViewPager(viewPager);

        // This reads the arguments bundle that newInstance() always sets. A positive id selects the
        // history tab and opens that analysis through the adapter.
        Bundle normalBundle = getArguments();
        long id = normalBundle.getLong("id", 0);

        if (id>0) {
            viewHistory();
            // Selecting the history page first shows the page where the adapter opens the entry.
            mAnalysesAdapter.click(normalBundle.getLong("id", 0));
        }
    }

    public void updateTabTitles() {
        // The first call for each view creates both pages; later calls only retitle them. Page 0
        // shows used/allowed, e.g. currentYear 2 and allowance 3 give "(2/3)". Page 1 shows total.
        if (viewPagerAdapterIntro==null || viewPager.getAdapter()==null) {
            // The child fragment manager is used because the pages are fragments nested inside
            // this one.
            viewPagerAdapterIntro = new ViewPagerAdapterIntro(getChildFragmentManager());
            // The new-question page receives this fragment so it can reach its state and methods.
            viewPagerAdapterIntro.addFrag(new PestsDiseasesNewAnalysisFragment(this), getString(R.string.pests_diseases_new_question) + " ("+currentYear+"/"+allowance+")");
            viewPagerAdapterIntro.addFrag(PestsDiseasesAnalysisHistoryFragment.newInstance(0), getString(R.string.pests_diseases_history) + " ("+total+")");
            viewPager.setAdapter(viewPagerAdapterIntro);

        } else {
            // Indexes 0 and 1 follow the order in which addFrag added the pages above.
            viewPagerAdapterIntro.setPageTitle(0, getString(R.string.pests_diseases_new_question) + " ("+currentYear+"/"+allowance+")");
            viewPagerAdapterIntro.setPageTitle(1, getString(R.string.pests_diseases_history) + " ("+total+")");
            // Lets the pager, and the tabs set up on it, pick up the new titles.
            viewPagerAdapterIntro.notifyDataSetChanged();
        }
    }

    public LocalDate parseIsoDate(String s) {
        // The Z is matched as literal text, so the time is read in the device's default zone and
        // only its date part is kept; text without exactly three millisecond digits throws
        // ParseException, and the method then returns null.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        LocalDate date = null;
        try {
            date = LocalDateTime.fromDateFields(iso8601Format.parse(s)).toLocalDate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private String getLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // The device code "sl" is sent as "si" when matching description languages; every other
        // code passes through unchanged.
        String language = defaultLanguage.equals("sl") ? "si" : defaultLanguage;
        return language;
    }

    public PestsDiseasesAnalysis parseSingleProblem(JSONObject root) {
        PestsDiseasesAnalysis pda = null;
        try {
            // The top-level name is the fallback, and a localized plant description replaces it
            // when one matches the language.
            String plantName = root.getString("plantName");
            if (!root.isNull("plant")) {
                JSONObject plant = root.getJSONObject("plant");
                JSONArray descriptions = plant.getJSONArray("description");
                // The loop does not stop at a match, so the last matching description wins.
                for (int i = 0; i < descriptions.length(); i++) {
                    JSONObject description = descriptions.getJSONObject(i);
                    String language = getLanguage();
                    if (description.getString("language").equals(language)) {
                        plantName = description.getString("name");
                    }
                }
            }
            JSONArray files = root.getJSONArray("files");
            ArrayList<String> fileUrlArray = new ArrayList<>();
            // Builds relative paths; problem id 12 with file id 5 gives "/problem/12/file/5".
            for (int i=0; i<files.length(); i++) {
                fileUrlArray.add("/problem/"+root.getString("id")+"/file/"+files.getJSONObject(i).getInt("id"));
            }
            // Files attached to plant parts follow the top-level files, and parts with a null file
            // add nothing.
            JSONArray problemParts = root.getJSONArray("problemPlantPart");

            for (int i=0; i<problemParts.length(); i++) {
                if (!problemParts.getJSONObject(i).isNull("file")) {
                    fileUrlArray.add("/problem/" + root.getString("id") + "/file/" + problemParts.getJSONObject(i).getJSONObject("file").getInt("id"));
                }
            }

            pda = new PestsDiseasesAnalysis(
                    root.getInt("id"),
                    root.getString("gardenPlan"),
                    root.getString("description"),
                    parseIsoDate(root.getString("submitted")),
                    root.getString("actions"),
                    plantName,
                    fileUrlArray.toArray(new String[fileUrlArray.size()]),
                    parseDiagnoses(root.getJSONArray("diagnoses")));
            // Appending here is a side effect that parseEligibilityResponse relies on; if any
            // required key is missing, nothing is added and null is returned.
            pdaList.add(pda);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pda;
    }

    /**
     * Each diagnosis has its own try block, so a malformed entry is skipped while the others are
     * kept, in server order.
     */
    public PestsDiseasesAnalysisDiagnosis[] parseDiagnoses(JSONArray list) {
        List<PestsDiseasesAnalysisDiagnosis> returnList = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject root = list.getJSONObject(i);

                // A localized pest or disease name is preferred, with the summary as fallback; the
                // result is empty when neither exists or no description matches the language.
                String pestDiseaseName = "";
                if (!root.isNull("pestDisease")) {
                    JSONArray descriptions = root.getJSONObject("pestDisease").getJSONArray("description");
                    for (int j = 0; j < descriptions.length(); j++) {
                        JSONObject description = descriptions.getJSONObject(j);
                        String language = getLanguage();
                        if (description.getString("language").equals(language)) {
                            pestDiseaseName = description.getString("name");
                        }
                    }
                } else if (!root.isNull("summary")) {
                    pestDiseaseName = root.getString("summary");
                }

                String elementName = "";
                if (!root.isNull("envElement")) {
                    JSONArray descriptions = root.getJSONObject("envElement").getJSONArray("description");
                    for (int j = 0; j < descriptions.length(); j++) {
                        JSONObject description = descriptions.getJSONObject(j);
                        String language = getLanguage();
                        if (description.getString("language").equals(language)) {
                            elementName = description.getString("description");
                        }
                    }
                }

                String elementProblem = "";
                if (!root.isNull("envProblem")) {
                    JSONObject envProblem = root.getJSONObject("envProblem");
                    elementProblem = envProblem.getString("type");
                }

                // Author is required: without it the JSONException drops this whole diagnosis.
                JSONObject author = root.getJSONObject("author");
                String authorName = author.getString("firstname");

                String authorOrganization = "";
                int authorOranginationId = 0;
                // A title makes the name read "F, T" for firstname F and title T, and also
                // requires a partner object; without a title the organization stays "" and its id
                // 0.
                if (!author.isNull("title")) {
                    authorName += ", " + author.getString("title");
                    JSONObject partner = author.getJSONObject("partner");
                    authorOrganization = partner.getString("legalName");
                    authorOranginationId = partner.getInt("id");
                }

                PestsDiseasesAnalysisDiagnosis pdad = new PestsDiseasesAnalysisDiagnosis(
                        root.getInt("id"),
                        root.getString("freetext"),
                        root.getString("suggestedProduct"),
                        root.isNull("suggestedProductUrl") ? null : root.getString("suggestedProductUrl"),
                        pestDiseaseName,
                        elementName,
                        elementProblem,
                        authorName,
                        authorOrganization,
                        authorOranginationId,
                        root.getInt("phase"),
                        root.getInt("confidence"),
                        parseIsoDate(root.getString("submitted"))
                );
                returnList.add(pdad);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnList.toArray(new PestsDiseasesAnalysisDiagnosis[0]);
    }

    /**
     * Sends the same request as getEligibility but skips initView, so it only refreshes data and
     * tab titles.
     */
    public void refreshEligibility() {
        showProgressDialog();

        RestNetworkDAO wsNDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                try {
                    // The titles are updated only after parsing, so they show the new counters.
                    parseEligibilityResponse(response);
                    updateTabTitles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) throws JSONException {
                hideProgressDialog();
                // On failure the previous data and titles stay as they are, and only a toast is
                // shown.
                Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthFail() {

            }
        });
        try {
            wsNDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + "/problem/eligibility");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All scalar keys are read before the list is cleared, so a response missing any of them
     * throws and leaves the old pdaList untouched.
     */
    private void parseEligibilityResponse(JSONObject response) throws JSONException {
        eligible = response.getBoolean("eligible");
        isPro = response.getBoolean("pro");
        currentYear = response.getInt("currentYear");
        total = response.getInt("total");
        allowance = response.getInt("allowance");

        JSONArray problems = response.getJSONArray("problems");

        // Clearing first makes each response replace the history instead of adding duplicates.
        pdaList.clear();

        for (int i=0; i<problems.length(); i++) {
            JSONObject singleProblem = problems.getJSONObject(i);
            parseSingleProblem(singleProblem);
        }

        // Pushes the rebuilt list to the adapter together with the current calendar days.
        updateHistoryAdapter();
    }

    public void getEligibility() {
        showProgressDialog();

        RestNetworkDAO wsNDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject response) {
                hideProgressDialog();
                try {
                    parseEligibilityResponse(response);

                    // Builds the tabs on the first response; the updateTabTitles call that follows
                    // only retitles the existing pages.
                    initView();

                    updateTabTitles();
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
            wsNDAO.getJsonObject(getActivity(), getString(R.string.api_end_point) + "/problem/eligibility");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored account; returns null when there is no username, even if a password exists.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), accountManager);
        String email = tam.getUsername();

        if (email != null) {
            return email + ":" + tam.getPassword();
        }
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only LOADER_ID_CALENDAR_DAY is handled; any other id returns null after logging.
        switch (id) {
            case LOADER_ID_CALENDAR_DAY: {
                Log.d(LOG_TAG, "CalendarDay loader.");
                return CalendarDayService.createCursorLoaderGet(getActivity());
            }
            default: {
                Log.e(LOG_TAG, "Undefined database loader id: " + id);
                return null;
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int loaderId = loader.getId();
        Log.d(LOG_TAG, "Loader finished: loaderId=" + loaderId);
        switch (loaderId) {
            case LOADER_ID_CALENDAR_DAY:
                Log.d(LOG_TAG, "CalendarDay loader.");
                List<CalendarDay> newCalendarDays = new ArrayList<>();
                // moveToNext starts from the cursor's current position, which is before the first
                // row for a new cursor.
                while (cursor.moveToNext()) {
                    CalendarDay calendarDay = CalendarDay.fromSQLiteCursor(cursor);
                    newCalendarDays.add(calendarDay);
                }
                // An empty result neither replaces the stored days nor refreshes the adapter.
                if (newCalendarDays.size() > 0) {
                    mCalendarDays = newCalendarDays;
                    updateHistoryAdapter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_ID_CALENDAR_DAY:
                // The cursor is no longer valid here, so the adapter is told to drop what it
                // derived from it.
                this.mAnalysesAdapter.invalidate();
                break;

            default:
                Log.e(LOG_TAG, "Undefined database loader id: " + loaderId);
        }
    }

    private void startDatabaseLoader(int loaderId, Bundle bundle) {
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(loaderId);
        // An existing, non-reset loader is restarted to force a fresh query; otherwise initLoader
        // creates it or reattaches to it.
        if ((loader != null) && !loader.isReset()) {
            LoaderManager.getInstance(this).restartLoader(loaderId, bundle, this);
        } else {
            LoaderManager.getInstance(this).initLoader(loaderId, bundle, this);
        }
    }

    public void showProgressDialog() {
        // Each call creates a new dialog and stores only the latest in progressDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.ai_fetching));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // A second call does nothing, because the field is null after the first.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    public void updateHistoryAdapter() {
        // mCalendarDays stays empty until the database loader delivers at least one row.
        mAnalysesAdapter.updateData(mCalendarDays, pdaList);
    }

    public void viewHistory() {
        // Index 1 is the history page added second in updateTabTitles.
        viewPager.setCurrentItem(1);
    }
}
