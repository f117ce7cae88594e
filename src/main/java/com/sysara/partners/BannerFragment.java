/*
 * Android fragment that fills a partner banner and opens the matching content when the banner is
 * tapped. onCreateView picks the content in one of three ways: a promotion whose id the hosting
 * MainActivity passed through promoId, a random active local-partner promotion, or a random active
 * brand-partner promotion, with fixed default banners when none qualifies. The banner image is
 * fetched in two background steps: BannerUrlTask works out which server file to show, then
 * ImgDownloadTask downloads and decodes it. The chosen promotion, the showPartner flag, the
 * preferences and the stats reporter are kept in fields so that onClick can route the tap to a
 * browser, a file viewer or a dialog and report it. onCreateView must run before onClick, because
 * it creates the reporter and preferences that onClick uses.
 */
package com.sysara.partners;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sysara.MainActivity;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.biodynamiccalendar.CalendarNotesAdapter;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.PromotivityJson;
import com.sysara.utils.FeaturesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends Fragment implements View.OnClickListener, AsyncResponse{

    /**
     * Tap target for the whole banner, looked up and given this fragment as listener at the end of
     * onCreateView.
     */
    View bannerButton;
    /**
     * Account credentials loaded by initUserCredentials; with mUserId they are passed to the stats
     * reporter, and getT4SClient uses them to decide whether to build an authenticated client.
     */
    private String mUsername;
    private String mPassword;
    private Long mUserId;
    private Preferences mPreferences;
    /**
     * Promotion currently on the banner. It is set by the promoId path, by the random pick or by
     * processFinish, and stays null while a default banner is shown; onClick picks its branch from
     * this null check.
     */
    private PromotivityJson mPromotivity;
    /**
     * Preference flag read in onCreateView; together with mPromotivity it decides which onClick
     * branch runs.
     */
    private boolean showPartner;
    private static final String LOG_TAG = BannerFragment.class.getName();
    /**
     * Created in onCreateView, so every show and click method that reports stats depends on the
     * view having been created first.
     */
    private PromotivityStatsReporter reporter;
    /**
     * Activity-tracking client built in onCreate; only trackUserActivity uses it.
     */
    private ActivityTrackingClient atc;

    public BannerFragment() {
        super();
    }

    /**
     * Builds the tracking client before any view exists. With stored credentials of the form
     * user:password, split(":", 2) breaks the string only at the first colon, so "ann:a:b" gives
     * user "ann" and password "a:b". Without credentials the client is keyed by the partner user
     * id from FeaturesUtils instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String userCredentials = getUserCredentials();
        if(userCredentials == null)
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        else
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
    }

    /**
     * Inflates the banner and chooses its content. The promoId path takes priority; otherwise a
     * local partner id other than -1 together with showPartner selects local-partner promotions,
     * and every other case uses brand-partner promotions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_banner, container, false);

        // Credentials have to be loaded here because the reporter built on the next line receives
        // them.
        initUserCredentials();

        reporter = new PromotivityStatsReporter(mUsername, mPassword, mUserId, getActivity());

        Long partnerid;
        mPreferences = new Preferences(getContext());
        partnerid = mPreferences.getT4SPartnerId();
        showPartner = mPreferences.getShouldShowLocalPartnerPromotivity();


        Long activityId = null;

        // promoId is read and then cleared on the activity, so a later creation of this view does
        // not reopen the same promotion.
        if(getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            activityId = mainActivity.promoId;
            mainActivity.promoId = null;
        }
        // A requested promotion is looked up by id among the local partner's active promotions,
        // shown, and opened at once. Type 1 with a target URL goes to the browser, type 3 with a
        // file goes to a view intent, and anything else goes to the notes dialog. If no id
        // matches, nothing fills the banner.
        if(activityId != null) {
            List<PromotivityJson> alp = mPreferences.getT4SLocalPartnerActivePromotivities();
            for (int i = 0; i < alp.size(); i++) {
                    // equals compares the Long ids by value; == would compare the boxed objects
                    // instead.
                    if (alp.get(i).getId().equals(activityId)) {
                        mPromotivity = alp.get(i);
                        showSelectedPromoBanner(view);
                        if (mPromotivity.getType() == 1 && mPromotivity.getTargetUrl() != null) {
                            viewTargetUrl(mPromotivity.getTargetUrl());
                        } else if(mPromotivity.getType() == 3 ) {
                            Activity currentActivity = getActivity();
                            Long fileId = mPromotivity.getFile();
                            if (fileId != null) {
                                // The file URL is the prepared shop endpoint plus the partner and
                                // file ids, so partner 7 with file 42 gives endpoint +
                                // "/api/partner/7/file/42".
                                String downloadEndpoint = new Sysara4ShopsClient(currentActivity.getString(R.string.t4s_api_end_point)).prepareEndpoint(currentActivity.getString(R.string.t4s_api_end_point));
                                String url = downloadEndpoint + "/api/partner/" + mPromotivity.getPartner() + "/file/" + fileId;
                                // A PDF gets an explicit application/pdf MIME type so a PDF viewer
                                // can claim the intent; other files are sent with only the URI.
                                if(mPromotivity.isFilePDF(currentActivity)) {
                                    reporter.reportOpen(mPromotivity, false, url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                                    currentActivity.startActivity(intent);
                                }else{
                                    reporter.reportOpen(mPromotivity, false, url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    currentActivity.startActivity(intent);
                                }
                            } else
                                CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
                        } else {
                            CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
                        }
                        // The search stops after the first match, so a duplicate id is never
                        // opened twice.
                        break;
                    }

            }
        } else
        if (partnerid.longValue() != -1L && showPartner) {
            Log.d(LOG_TAG, "Showing local partner banner");
            List<PromotivityJson> alp = mPreferences.getT4SLocalPartnerActivePromotivities();
            showPromotivityBanner(view,alp);
        }
        else {
            Log.d(LOG_TAG, "Showing brand partner banner");
            List<PromotivityJson> bap = mPreferences.getT4SBrandPartnersActivePromotivities();
            showPromotivityBanner(view, bap);
        }
        // The click listener is attached on every path, including the promoId path and the default
        // banners.
        bannerButton = view.findViewById(R.id.banner_button);
        bannerButton.setOnClickListener(this);
        return view;
    }

    /**
     * Replaces the current promotion without changing any view, so only the next onClick sees the
     * new value.
     */
    public void processFinish(PromotivityJson output){
        mPromotivity = output;
    }


    /**
     * Makes the partner layout visible and drops types 4 and 5. If nothing is left, a default
     * banner is shown: the local-partner banner when showPartner is set, otherwise the brand
     * banner. Otherwise one promotion is picked at random and displayed.
     */
    private void showPromotivityBanner(View view, List<PromotivityJson> activePromotivities)
    {
        View layoutPartner = view.findViewById(R.id.ad_partner_layout);
        layoutPartner.setVisibility(View.VISIBLE);

        List<PromotivityJson> activeLinesList= new ArrayList<>();
        for(PromotivityJson pj: activePromotivities)
            if(pj.getType()!=4 && pj.getType()!=5) // promotivity types 4 and 5 are not shown as banners
                activeLinesList.add(pj);

        if (activeLinesList.size() == 0 && showPartner) {
            showDefaultLocalPartnerBanner(view, mPreferences.getT4SPartner());
        } else if(activeLinesList.size() == 0){
            showDefaultBrandPartnersBanner(view);
        }
        else {
            // Math.random() lies in [0, 1), so with 3 candidates the product lies in [0, 3) and
            // truncation yields 0, 1 or 2, always a valid index.
            int bannerIdx = (int) (Math.random() * activeLinesList.size());
            Log.d(LOG_TAG, "active:" + activeLinesList.size() + ", idx:" + bannerIdx);
            mPromotivity = activeLinesList.get(bannerIdx);
            showSelectedPromoBanner(view);
        }
    }

    /**
     * Hides the image with INVISIBLE, which keeps its layout space, until the background tasks
     * supply a bitmap. It swaps the partner text lines for the promotion's name and description
     * and records a view. The parameter receives the fragment's root view.
     */
    private void showSelectedPromoBanner(View layoutPartner){
        ImageView partnerImage = (ImageView) layoutPartner.findViewById(R.id.partner_image);
        partnerImage.setVisibility(View.INVISIBLE);
        // BannerUrlTask resolves the image URL off the main thread and then calls downloadBanner
        // with it.
        new BannerUrlTask(this).execute(mPromotivity);
        layoutPartner.findViewById(R.id.partner_line_1).setVisibility(View.GONE);
        layoutPartner.findViewById(R.id.partner_line_2).setVisibility(View.GONE);
        TextView promotivityLine1 = (TextView) layoutPartner.findViewById(R.id.promotivity_line_1);
        TextView promotivityLine2 = (TextView) layoutPartner.findViewById(R.id.promotivity_line_2);
        promotivityLine1.setText(mPromotivity.getName());
        promotivityLine2.setText(mPromotivity.getDescription());
        promotivityLine1.setVisibility(View.VISIBLE);
        promotivityLine2.setVisibility(View.VISIBLE);
        reporter.reportView(mPromotivity);
    }

    /**
     * Runs on the main thread from BannerUrlTask.onPostExecute. getView() is null once the view
     * has been destroyed in the meantime, and then no download starts.
     */
    public void downloadBanner(String bannerUrl){
        View view = getView();
        if(view != null) {
            ImageView partnerImage = (ImageView) view.findViewById(R.id.partner_image);
            new ImgDownloadTask(partnerImage).execute(bannerUrl);
        }
    }

    /**
     * Downloads one image URL and decodes it to a bitmap off the main thread. Any exception is
     * logged and yields null.
     */
    private class ImgDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImgDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String imgUrl = urls[0];
            Bitmap imgBitmap = null;

            try {
                try (InputStream in = new java.net.URL(imgUrl).openStream()) {
                    imgBitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Image retrieval failed.", e);

            }
            return imgBitmap;
        }

        /**
         * The image view is made visible even when the result is null, so the slot that the
         * callers hid reappears with whatever drawable it already had.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                imageView.setImageBitmap(result);
            imageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Decides which server image the banner shows. The fragment is held only weakly, so a pending
     * task does not keep it alive. An empty string comes back when the fragment has been collected
     * or its activity is gone or finishing.
     */
    private class BannerUrlTask extends AsyncTask<PromotivityJson, Void, String> {
        private WeakReference<BannerFragment> bannerFragmentWeakReference;

        BannerUrlTask(BannerFragment fragment){
            bannerFragmentWeakReference = new WeakReference<BannerFragment>(fragment);
        }

        @Override
        protected String doInBackground(PromotivityJson ... params) {
            BannerFragment bannerFragment = bannerFragmentWeakReference.get();
            if(bannerFragment == null)
                return "";

            Activity bannerActivity = bannerFragment.getActivity();
            if(bannerActivity == null || bannerActivity.isFinishing())
                return "";

            Sysara4ShopsClient client = new Sysara4ShopsClient(bannerFragment.getActivity().getString(R.string.t4s_api_end_point));
            PromotivityJson promotivityJson = params[0];
            String bannerUrl = "";

                String fileUrl;
                // A promotion with a file has its Content-Type probed first. The file becomes the
                // banner only when that type mentions image; otherwise the partner logo is used.
                if(promotivityJson.getFile() != null){

                    String fileEndpoint = client.prepareEndpoint(bannerFragment.getActivity().getString(R.string.t4s_api_end_point)) + "/api/partner/" + promotivityJson.getPartner() + "/file/" + promotivityJson.getFile();
                    // the file is used as banner only when it is an image, otherwise the partner logo is used
                    String contentType;
                    try {
                        // If the URL is malformed, url stays null and openConnection throws a
                        // NullPointerException, which the outer catch turns into an empty content
                        // type.
                        URL url = null;
                        try {
                            url = new URL(fileEndpoint);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        contentType = "";
                        try {
                            URLConnection connection = url.openConnection();
                            try {
                                // Reading the header makes the connection send its request. The
                                // finally block disconnects HTTP connections whether or not the
                                // read succeeds.
                                contentType = connection.getHeaderField("Content-Type");
                            } finally {
                                if (connection instanceof HttpURLConnection)
                                    ((HttpURLConnection) connection).disconnect();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A missing header comes back as null; turning it into "" lets contains
                        // run without throwing.
                        if(contentType == null)
                            contentType = "";

                    } catch(Exception e){
                        e.printStackTrace();
                        contentType = "";
                    }

                    // The check is a substring test: "image/png" selects the file path, while
                    // "application/pdf" or "" falls back to "/api/partner/<id>/logo".
                    if(contentType.contains("image"))
                        fileUrl = "/api/partner/" + promotivityJson.getPartner() + "/file/" + promotivityJson.getFile();
                    else
                        fileUrl = "/api/partner/" + promotivityJson.getPartner() + "/logo";
                } else {
                    fileUrl = "/api/partner/" + promotivityJson.getPartner() + "/logo";
                }

                try {
                    // The relative path is appended to the prepared endpoint to form the absolute
                    // URL handed to downloadBanner.
                    bannerUrl = client.prepareEndpoint(bannerFragment.getActivity().getString(R.string.t4s_api_end_point)) + fileUrl;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            return bannerUrl;
        }
        @Override
        protected void onPostExecute(String bannerUrl){
            super.onPostExecute(bannerUrl);
            BannerFragment bannerFragment = bannerFragmentWeakReference.get();
            if(bannerFragment == null)
                return;

            bannerFragment.downloadBanner(bannerUrl);
        }
    }


    /**
     * Default local-partner banner: it loads the partner logo from the raw shop endpoint using the
     * partner JSON's "id" and shows the partner text lines instead of the promotion lines. The
     * name is set only when the JSON has one, and a default-banner view is reported.
     */
    private void showDefaultLocalPartnerBanner(View layoutPartner, JsonObject partner) {
        ImageView partnerImage = (ImageView) layoutPartner.findViewById(R.id.partner_image);
        partnerImage.setVisibility(View.INVISIBLE);
        new ImgDownloadTask(partnerImage).execute(getString(R.string.t4s_api_end_point) + "/api/partner/" + partner.get("id").getAsString() + "/logo");
        layoutPartner.findViewById(R.id.promotivity_line_1).setVisibility(View.GONE);
        layoutPartner.findViewById(R.id.promotivity_line_2).setVisibility(View.GONE);
        layoutPartner.findViewById(R.id.partner_line_1).setVisibility(View.VISIBLE);
        TextView partnerLine2 = (TextView) layoutPartner.findViewById(R.id.partner_line_2);
        partnerLine2.setVisibility(View.VISIBLE);
        if(partner.get("name") != null)
            partnerLine2.setText(partner.get("name").getAsString());
        reporter.reportDefaultBannerView(partner);
    }

    /**
     * Default brand banner made entirely of local resources, with the launcher icon and two fixed
     * strings; it downloads nothing and reports nothing. mPromotivity stays null here, so a tap
     * with showPartner off lands in onClick's final branch.
     */
    private void showDefaultBrandPartnersBanner(View layoutPartner) {
        ImageView partnerImage = (ImageView) layoutPartner.findViewById(R.id.partner_image);
        partnerImage.setImageResource(R.drawable.ic_launcher);
        layoutPartner.findViewById(R.id.promotivity_line_1).setVisibility(View.GONE);
        layoutPartner.findViewById(R.id.promotivity_line_2).setVisibility(View.GONE);
        TextView partnerLine1 = (TextView) layoutPartner.findViewById(R.id.partner_line_1);
        partnerLine1.setVisibility(View.VISIBLE);
        partnerLine1.setText(R.string.brands_wanted_line1);
        TextView partnerLine2 = (TextView) layoutPartner.findViewById(R.id.partner_line_2);
        partnerLine2.setVisibility(View.VISIBLE);
        partnerLine2.setText(R.string.brands_wanted_line2);

    }


    /**
     * Reads username, password and user id from the app's account manager into fields; any of them
     * can come back null.
     */
    private void initUserCredentials() {
        AccountManager am = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), am);
        mUsername = tam.getUsername();
        mPassword = tam.getPassword();
        mUserId = tam.getUserId();
    }

    /**
     * Returns an authenticated shop client only when both username and password are present, and
     * an anonymous one otherwise.
     */
    private Sysara4ShopsClient getT4SClient() {
        Sysara4ShopsClient t4sClient;
        if (mUsername != null && mPassword != null) {

            t4sClient = new Sysara4ShopsClient(getString(R.string.t4s_api_end_point), mUsername, mPassword);
        } else {
            t4sClient = new Sysara4ShopsClient(getString(R.string.t4s_api_end_point));
        }
        return t4sClient;
    }

    /**
     * Wraps the object, type and content in an ActivityRecord and posts it through the client
     * built in onCreate.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects objects, ActivityRecord.ActivityTypes types, String content) {
        ActivityRecord ar = new ActivityRecord(objects, types, content);
        atc.postActivity(ar);
    }

    /**
     * Branches on showPartner and whether a promotion is set. With a promotion, both flag values
     * open it the same way and report the click. With showPartner on and no promotion, it opens
     * the partner's website if the JSON has one. With neither, it opens the shop landing page.
     */
    @Override
    public void onClick(View view) {
        // location stays null for file opens and dialogs, so reportClick receives null in those
        // cases.
        String location = null;
        if(showPartner && mPromotivity != null) {
            if (mPromotivity.getType() == 1 && mPromotivity.getTargetUrl() != null) {
                location = mPromotivity.getTargetUrl();
                viewTargetUrl(location);
            } else if(mPromotivity.getType() == 3 ) {
                Activity currentActivity = getActivity();
                Long fileId = mPromotivity.getFile();
                if (fileId != null) {
                    String downloadEndpoint = new Sysara4ShopsClient(currentActivity.getString(R.string.t4s_api_end_point)).prepareEndpoint(currentActivity.getString(R.string.t4s_api_end_point));
                    String url = downloadEndpoint + "/api/partner/" + mPromotivity.getPartner() + "/file/" + fileId;
                    if(mPromotivity.isFilePDF(currentActivity)){
                        reporter.reportOpen(mPromotivity, false, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "application/pdf");
                        currentActivity.startActivity(intent);
                    }else{
                        reporter.reportOpen(mPromotivity, false, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        currentActivity.startActivity(intent);
                    }
                } else
                    CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
            } else {
                CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
            }
            // For type-3 files this click report comes after the reportOpen call above, so both
            // events are recorded.
            reporter.reportClick(mPromotivity, location);
        } else if(showPartner && mPromotivity==null){
            JsonObject partner = mPreferences.getT4SPartner();
            // Without a "website" entry the tap does nothing and nothing is reported.
            if(partner.get("website")!=null) {
                location = partner.get("website").getAsString();
                viewTargetUrl(location);
                reporter.reportPartnerClick(partner, location);
            }
        } else if(!showPartner && mPromotivity != null){
            if (mPromotivity.getType() == 1 && mPromotivity.getTargetUrl() != null) {
                location = mPromotivity.getTargetUrl();
                viewTargetUrl(location);
            } else if(mPromotivity.getType() == 3 ) {
                Activity currentActivity = getActivity();
                Long fileId = mPromotivity.getFile();
                if (fileId != null) {
                    String downloadEndpoint = new Sysara4ShopsClient(currentActivity.getString(R.string.t4s_api_end_point)).prepareEndpoint(currentActivity.getString(R.string.t4s_api_end_point));
                    String url = downloadEndpoint + "/api/partner/" + mPromotivity.getPartner() + "/file/" + fileId;
                    if(mPromotivity.isFilePDF(currentActivity)){
                        reporter.reportOpen(mPromotivity, false, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "application/pdf");
                        currentActivity.startActivity(intent);
                    }else{
                        reporter.reportOpen(mPromotivity, false, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        currentActivity.startActivity(intent);
                    }
                } else
                    CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
            } else {
                CalendarNotesAdapter.showDialog(getActivity(), mPromotivity, null, null, null, null, null);
            }
            reporter.reportClick(mPromotivity, location);
        } else{
            location = getString(R.string.t4s_landing);
            viewTargetUrl(location);
            // mPromotivity is null in this branch, so the click is reported without a promotion.
            reporter.reportClick(mPromotivity, location);
        }
    }

    private void viewTargetUrl(String location) {

        String url = location;
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browseIntent);
    }

    /**
     * Only delegates to the superclass; no state is set up on attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Only delegates to the superclass; the fields are left as they are on detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * Returns "username:password" for onCreate to split, or null when no username is stored. A
     * null password still yields a string, because concatenation renders it as "null".
     */
    @Nullable
    private String getUserCredentials() {
        AccountManager am = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), am);

        String username = tam.getUsername();
        if (username != null) {
            return username + ":" + tam.getPassword();
        }
        return null;
    }


}
