/*
 * Shows one pest or disease analysis: the plant, question and attempted actions as labelled text,
 * a row of photo thumbnails loaded in the background, and either the first diagnosis or a pending
 * notice. The analysis arrives through the constructor and is stored in the argument Bundle, and
 * onCreate reads it back. onCreate also builds the tracking client from the stored account or,
 * when there is none, from the partner user id. onCreateView relies on both, since it posts a
 * tracking record and fills the views in a single pass. A second inner task downloads the
 * diagnosing partner's logo at a reduced size.
 */
package com.sysara.diseasesanalysis;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PestsDiseasesAnalysisDetailFragment extends Fragment {

    public static final String TAG = PestsDiseasesAnalysisDetailFragment.class.getCanonicalName();
    /**
     * Bundle key under which the serialized analysis is stored and read back.
     */
    private static final String ARG_PDA = "pda";

    @BindView(R.id.sent)
    protected TextView sentText;
    @BindView(R.id.plant)
    protected TextView plantText;
    @BindView(R.id.image_container)
    protected LinearLayout imageContainer;
    @BindView(R.id.question)
    protected TextView questionText;
    @BindView(R.id.attempted)
    protected TextView attemptedText;
    @BindView(R.id.received)
    protected TextView receivedText;
    @BindView(R.id.answer_section)
    protected LinearLayout answerSection;
    @BindView(R.id.answering_layout)
    protected LinearLayout answeringLayout;
    @BindView(R.id.answering_logo)
    protected ImageView answeringLogo;
    @BindView(R.id.answering)
    protected TextView answeringText;
    @BindView(R.id.disease_name)
    protected TextView diseaseNameText;
    @BindView(R.id.elements)
    protected TextView elementsText;
    @BindView(R.id.confidence)
    protected TextView confidenceText;
    @BindView(R.id.phase)
    protected TextView phaseText;
    @BindView(R.id.answer)
    protected TextView answerText;
    @BindView(R.id.commercial)
    protected TextView commercialText;
    @BindView(R.id.commercial_link)
    protected Button commercialLinkButton;

    /**
     * Set by the constructor and again from the arguments in onCreate. When it stays null,
     * onCreateView returns the layout without filling it.
     */
    private PestsDiseasesAnalysis mPda;

    // tracking
    ActivityTrackingClient atc;
    /**
     * Read from the account manager in onCreate. A null username chooses the partner-id form of
     * the tracking client.
     */
    private String mUsername;
    private String mPassword;

    public PestsDiseasesAnalysisDetailFragment() {
    }

    /**
     * The analysis is also kept in the arguments. onCreate reads it from there when the system
     * recreates the fragment through the no-argument constructor.
     */
    public PestsDiseasesAnalysisDetailFragment(PestsDiseasesAnalysis pda) {
        mPda = pda;
        Bundle args = new Bundle();
        args.putSerializable(ARG_PDA, pda);
        setArguments(args);
    }

    public static PestsDiseasesAnalysisDetailFragment newInstance(PestsDiseasesAnalysis pda) {
        return new PestsDiseasesAnalysisDetailFragment(pda);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, as after the no-argument constructor, mPda keeps whatever value it
        // already had.
        if (getArguments() != null) {
            mPda = (PestsDiseasesAnalysis) getArguments().getSerializable(ARG_PDA);
        }

        // The credentials must be loaded first, because the branch below picks the client form
        // from mUsername.
        initUserCredentials();
        if (mUsername == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pests_diseases_analysis_detail, container, false);
        ButterKnife.bind(this, v);

        if (mPda != null) {
            // The record is posted with type ADD on every view creation, so a recreated view posts
            // it again for the same analysis id.
            trackUserActivity(ActivityRecord.ActivityObjects.PEST_DISEASE_ANALYSIS, ActivityRecord.ActivityTypes.ADD, Integer.toString(mPda.getId()));

            // Each line is a bold-italic label followed by the raw value. Values are joined as
            // strings, so a null value shows as the word "null".
            plantText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_plant) + "</i></b> " + mPda.getPlantName()));
            sentText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_sent) + "</i></b> " + mPda.getSubmittedString()));
            questionText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_question) + "</i></b> " + mPda.getDescription()));
            attemptedText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_attempted) + "</i></b> " + mPda.getActions()));

            // The file list must be non-null. Each photo gets a 200 by 200 pixel circular view,
            // and every view after the first gets a 20 pixel left margin, which spaces the row.
            for (int i = 0; i < mPda.getFileList().length; i++) {

                CircleImageView imgView = new CircleImageView(getContext());
                LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(200, 200);
                if (i > 0) {
                    lpView.setMargins(20, 0, 0, 0);
                }
                imgView.setBorderColor(Color.parseColor("#ff0000"));
                imgView.setBorderWidth(2);
                imgView.setLayoutParams(lpView);
                // The client is used only to build the image URL: the prepared endpoint followed
                // by the stored file path.
                UserClient client = new UserClient(getString(R.string.api_end_point));
                // The placeholder stays when the download fails, because doInBackground returns
                // null and onPostExecute skips a null bitmap.
                imgView.setImageResource(R.drawable.image_placeholder);
                new AsyncTask<String, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... urls) {
                        try {
                            // Picasso's get() loads synchronously and must not be called on the
                            // main thread, which is why it sits inside doInBackground.
                            return (Bitmap) Picasso.get().load(urls[0]).get();
                        } catch (IOException e) {
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap b) {
                        if (b != null) imgView.setImageBitmap(b);
                    }
                }.execute(client.prepareEndpoint(getString(R.string.api_end_point)) + mPda.getFileList()[i]);

                imageContainer.addView(imgView);
            }

            // The diagnoses array must be non-null. Only the first diagnosis is shown, and any
            // others are ignored.
            if (mPda.getDiagnoses().length > 0) {

                final PestsDiseasesAnalysisDiagnosis diagnosis = mPda.getDiagnoses()[0];
                receivedText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_received) + "</i></b> " + diagnosis.getSubmittedString()));

                answeringLayout.setVisibility(View.VISIBLE);
                answeringText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_answering) + "</i></b><br/> "
                        + diagnosis.getAuthorName() + "<br/>" + diagnosis.getAuthorOrganization()));

                diseaseNameText.setText(
                        Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_disease_name) + "</i></b> "
                                + diagnosis.getPestDiseaseName()));

                elementsText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_elements) + "</i></b> "
                        + diagnosis.getElementName() + diagnosis.getElementProblem()));
                confidenceText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_confidence) + "</i></b> "
                        + getConfidence(diagnosis.getConfidence())));
                phaseText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_phase) + "</i></b> "
                        + getPhase(diagnosis.getPhase())));
                answerText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_answer) + "</i></b> " + diagnosis.getFreetext()));

                commercialText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_commercial) + "</i></b> "
                        + diagnosis.getSuggestedProduct()));
                // The link button is hidden first and shown again only when the product URL below
                // is present.
                commercialLinkButton.setVisibility(View.GONE);

                // A partner id of 0 skips the logo download, and answeringLogo keeps what the
                // layout gives it.
                if (diagnosis.getPartnerId() != 0) {
                    LogoDownloadTask task = new LogoDownloadTask();
                    // For partner 7, this passes "<t4s endpoint>/api/partner/7/logo". The task
                    // then runs it through the shop client's prepareEndpoint before opening it.
                    task.execute(getString(R.string.t4s_api_end_point) + "/api/partner/" + Integer.toString(diagnosis.getPartnerId()) + "/logo");
                }

                // Both null and empty URLs leave the button hidden.
                if (diagnosis.getSuggestedProductUrl() != null && !diagnosis.getSuggestedProductUrl().equals("")) {
                    commercialLinkButton.setVisibility(View.VISIBLE);
                    commercialLinkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PestsDiseasesAnalysisDetailFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(diagnosis.getSuggestedProductUrl())));
                        }
                    });
                }

                answerSection.setVisibility(View.VISIBLE);
            } else { // pending
                answeringLayout.setVisibility(View.GONE);
                receivedText.setText("");
                answeringText.setText("");
                diseaseNameText.setText("");
                elementsText.setText("");
                confidenceText.setText("");
                phaseText.setText("");
                answerText.setText(Html.fromHtml("<b><i>" + getString(R.string.pests_diseases_answer) + "</i></b> <i>" + getString(R.string.pests_diseases_pending_full) + "</i>"));
                commercialText.setText("");
                commercialLinkButton.setVisibility(View.GONE);

                answerSection.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }

    /**
     * Needs an attached activity for the account manager, which holds when this is called from
     * onCreate.
     */
    private void initUserCredentials() {
        android.accounts.AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    /**
     * Builds a record from the object, type and parameter and hands it to the client created in
     * onCreate. atc must therefore be set before this is called.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String parameter) {
        ActivityRecord aRecord = new ActivityRecord(object, type, parameter);
        atc.postActivity(aRecord);
    }

    /**
     * Maps 1, 2 and 3 to the early, intermediate and mature labels. Any other value, such as 0,
     * gives an empty string, so the line shows only its label.
     */
    private String getPhase(int phaseValue) {
        switch (phaseValue) {
            case 1:
                return getString(R.string.phase_early);
            case 2:
                return getString(R.string.phase_intermediate);
            case 3:
                return getString(R.string.phase_mature);
            default:
                return "";
        }
    }

    /**
     * Maps 1, 2 and 3 to low, medium and high. Any other value gives an empty string.
     */
    private String getConfidence(int confidence) {
        switch (confidence) {
            case 1:
                return getString(R.string.confidence_low);
            case 2:
                return getString(R.string.confidence_medium);
            case 3:
                return getString(R.string.confidence_high);
            default:
                return "";
        }
    }

    /**
     * An inner, non-static class, because it reads the fragment's string resources and writes into
     * answeringLogo.
     */
    private class LogoDownloadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Only the width decides the sample size, doubling while half the width divided by it is
         * still at least 92. For a width of 400, half is 200: 200 ≥ 92 gives 2, 100 ≥ 92 gives 4,
         * and 50 stops, so the result is 4 and the decoded width is 100. Widths of 92 or less, and
         * 150 (half 75), keep 1.
         */
        private int calculateSampleSize(BitmapFactory.Options options) {
            int sampleSize = 1;
            int image_height = options.outHeight;
            int image_width = options.outWidth;
            int maxTargetDimens = 92;
            if (image_width > maxTargetDimens) {
                final int half_width = image_width / 2;

                while ((half_width / sampleSize) >= maxTargetDimens) {
                    sampleSize *= 2;
                }
            }

            return sampleSize;
        }

        /**
         * Reads the whole response into memory with a 1,024,000-byte buffer. It then decodes
         * twice: first only the bounds, to choose the sample size, then the scaled bitmap.
         */
        private Bitmap decodeSmallImg(URL url) throws IOException {
            ByteArrayOutputStream ous = null;
            InputStream ios = null;
            try {
                ous = new ByteArrayOutputStream();
                ios = new BufferedInputStream(url.openStream());
                byte[] data_buffer = new byte[1024 * 1000];

                for (int amount_read ; (amount_read = ios.read(data_buffer)) > 0;) {
                     ous.write(data_buffer, 0, amount_read);
                }
                ios.close();
                // Setting it to null after the close stops the finally block from closing it a
                // second time. On a read failure, the finally block does the closing instead.
                ios = null;
            } catch (IOException e) {
                System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
                e.printStackTrace();
                // The error is printed and then rethrown, so doInBackground's catch turns it into
                // a null logo.
                throw e;
            } finally {
                if (ios != null) {
                    ios.close();
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode, decodeByteArray returns no bitmap but fills outWidth and
            // outHeight, which calculateSampleSize reads.
            options.inJustDecodeBounds = true;

            int _byte_array_size = ous.size();
            byte[] byte_array = ous.toByteArray();
            BitmapFactory.decodeByteArray(byte_array, 0, _byte_array_size, options);
            options.inSampleSize = calculateSampleSize(options);

            options.inJustDecodeBounds = false;
            // Returns null when the bytes are not a decodable image, and onPostExecute then leaves
            // the logo unchanged.
            return   BitmapFactory.decodeByteArray(byte_array, 0, _byte_array_size, options);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Sysara4ShopsClient t4sClient = new Sysara4ShopsClient(getString(R.string.t4s_api_end_point));
            // The shop client is used only to turn the built URL into the final address.
            String api_url = t4sClient.prepareEndpoint(urls[0]);
            Bitmap logo = null;
            try {
                logo = decodeSmallImg(new URL(api_url));
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // Errors raised while setting the bitmap are logged here, not passed to the caller.
            try {
                if (b != null) answeringLogo.setImageBitmap(b);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
