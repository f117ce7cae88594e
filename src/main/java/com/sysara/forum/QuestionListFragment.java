/*
 * Downloads a remote RSS feed off the main thread, lists the item titles, and opens the tapped
 * item in QuestionDetailActivity. onCreateView starts SysaraAdviceLoadTask. Its onPostExecute
 * stores the parsed entries in mGardeningAdvice and builds an adapter of their titles in the same
 * order, so a list position indexes straight into mGardeningAdvice. onActivityCreated builds the
 * tracking client that onListItemClick uses, along with Firebase Analytics, to record each open.
 * StackOverflowAdviceLoadTask runs the same steps for an Atom feed, reading entry elements and
 * href links.
 */
package com.sysara.forum;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import androidx.fragment.app.ListFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QuestionListFragment extends ListFragment{
    /**
     * Entries from the last finished load. The field is null until a load task completes, and its
     * order matches the adapter rows.
     */
    private List<GardeningAdvice> mGardeningAdvice;

    private final static String LOG_TAG = QuestionListFragment.class.getName();

    ShareActionProvider mShare;
    Intent shareIntent;
    /**
     * Built in onActivityCreated; onListItemClick needs it to post the open record.
     */
    ActivityTrackingClient atc;

    public QuestionListFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new load starts each time the view is created, and the list stays empty until the task
        // delivers its result. Returning super's view gives the stock ListFragment layout.
        new SysaraAdviceLoadTask(inflater).execute();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, R.string.share_app);

        // Uses the same scheme as QuestionDetailActivity: "email:password" is split on its first
        // ':', or the partner user id is used when there is no account.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(this.getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // limit the split so that a password containing ':' stays whole
            atc = new ActivityTrackingClient(this.getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String value){
        ActivityRecord ar = new ActivityRecord(object, type, value);
        atc.postActivity(ar);
    }

    /**
     * Maps entries to titles one for one, so row i shows adviceList.get(i). An empty list produces
     * an empty list view.
     */
    private void initAdviceList(LayoutInflater inflater, List<GardeningAdvice> adviceList){
        List<String> titles = new ArrayList<String>();
        for (GardeningAdvice a: adviceList){
            titles.add(a.getTitle());
        }
        setListAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.forum_question_list_item, titles));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position always fits, because the rows were built from the same list that was stored
        // in mGardeningAdvice.
        String url = mGardeningAdvice.get(position).getUrl();
        Bundle bundle = new Bundle();
        bundle.putString("event_category", "list");
        bundle.putString("event_action", "open");
        bundle.putString("event_label", url);
        FirebaseAnalytics.getInstance(this.getActivity()).logEvent("forum_event", bundle);

        trackUserActivity(ActivityRecord.ActivityObjects.FORUM, ActivityRecord.ActivityTypes.OPEN, url);
        startActivity(QuestionDetailActivity.newInstance(getActivity(), url));
    }

    /**
     * doInBackground does the network fetch and parsing off the UI thread, and onPostExecute runs
     * on the UI thread, where changing the list adapter is allowed.
     */
    class SysaraAdviceLoadTask extends AsyncTask<Void, Void, List<GardeningAdvice>>{
        private LayoutInflater mInflater;

        public SysaraAdviceLoadTask(LayoutInflater inflater){
            this.mInflater = inflater;
        }

        @Override
        protected List<GardeningAdvice> doInBackground(Void... voids) {
            return loadAdviceFromSysara();
        }

        @Override
        protected void onPostExecute(List<GardeningAdvice> result) {
            // Stored before the adapter is set, so any row that can be tapped already has its
            // matching entry.
            mGardeningAdvice = result;
            initAdviceList(mInflater, result);
            super.onPostExecute(result);
        }

        /**
         * Each item element becomes one entry: the title is the text of its first title child, and
         * the URL is the text of its first link child with a fixed address part rewritten. Any
         * exception, whether network, parse or a missing element, is logged and the list built so
         * far is returned. For example, if a feed's third item has no title, the result holds the
         * first two entries.
         */
        private List<GardeningAdvice> loadAdviceFromSysara(){
            List<GardeningAdvice> gardeningList = new ArrayList<GardeningAdvice>();
            try {
                URL url = new URL("http://garden-feed.example/index.php/feed/qa.rss");

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // keep external entities of the remote feed from being resolved
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc;
                // try-with-resources closes the connection stream once parsing ends, including
                // when parse throws.
                try (InputStream in = url.openStream()) {
                    doc = db.parse(new InputSource(in));
                }
                // normalize merges adjacent text nodes, so item(0) of a title's children holds the
                // whole text.
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("item");

                for (int i = 0; i < nodeList.getLength(); i++) {
                    GardeningAdvice advice = new GardeningAdvice();
                    Element e = (Element) nodeList.item(i);
                    advice.setTitle(((Element) e.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue());
                    // The fixed address part of each link is replaced with the feed's host name,
                    // so the detail page loads from that host.
                    advice.setUrl(((Element) e.getElementsByTagName("link").item(0)).getChildNodes().item(0).getNodeValue().replace("203.0.113.10/qa", "garden-feed.example"));
                    gardeningList.add(advice);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "garden-feed.example advice RSS parsing failed: " + e.getMessage(), e);
            }
            return gardeningList;
        }
    }

    /**
     * This is the Atom variant: entries are entry elements, and the URL is the href attribute of
     * the first link element rather than its text.
     */
    class StackOverflowAdviceLoadTask extends AsyncTask<Void, Void, List<GardeningAdvice>>{
        private LayoutInflater mInflater;

        public StackOverflowAdviceLoadTask(LayoutInflater inflater){
            this.mInflater = inflater;
        }

        @Override
        protected List<GardeningAdvice> doInBackground(Void... voids) {
            return loadAdviceFromSysara();
        }

        @Override
        protected void onPostExecute(List<GardeningAdvice> result) {
            mGardeningAdvice = result;
            initAdviceList(mInflater, result);
            super.onPostExecute(result);
        }

        private List<GardeningAdvice> loadAdviceFromSysara(){
            List<GardeningAdvice> gardeningList = new ArrayList<GardeningAdvice>();
            try {
                URL url = new URL("http://gardening.stackexchange.com/feeds");

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // keep external entities of the remote feed from being resolved
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("entry");

                // As in the RSS loader, an exception part way through keeps the entries already
                // added.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    GardeningAdvice advice = new GardeningAdvice();
                    Element e = (Element) nodeList.item(i);
                    advice.setTitle(((Element) e.getElementsByTagName("title").item(0)).getChildNodes().item(0).getNodeValue());
                    advice.setUrl(((Element) e.getElementsByTagName("link").item(0)).getAttribute("href"));
                    gardeningList.add(advice);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "StackOverflow advice RSS parsing failed: " + e.getMessage(), e);
            }
            return gardeningList;
        }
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns "email:password" from the stored account, or null when there is no username. It
     * needs getActivity(), so it is only called while attached, from onActivityCreated.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String email = sysaraAccountManager.getUsername();
        if (email != null) {
            return email + ":" + sysaraAccountManager.getPassword();
        }
        return null;
    }
}
