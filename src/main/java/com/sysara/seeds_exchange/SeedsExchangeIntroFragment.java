/*
 * Shows one of three intro pages, chosen by the string passed to newInstance. FRAGMENT_TAG_INTRO_1
 * shows a full-height image and hides the reference, FRAGMENT_TAG_INTRO_2 shows an image with
 * reference text, and any other value, FRAGMENT_TAG_INTRO_3 included, hides both the image and the
 * reference. On view creation it also builds an activity-tracking client from the stored
 * credentials or the partner user id.
 */
package com.sysara.seeds_exchange;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

public class SeedsExchangeIntroFragment extends Fragment {

    private static final String LOG_TAG = SeedsExchangeIntroFragment.class.getCanonicalName();

    /**
     * Argument key under which newInstance stores the page id that setContent switches on.
     */
    public static final String FRAGMENT_TAG_SELECTED = "FRAGMENT_TAG_SELECTED";
    public static final String FRAGMENT_TAG_INTRO_1 = "FRAGMENT_TAG_INTRO_1";
    public static final String FRAGMENT_TAG_INTRO_2 = "FRAGMENT_TAG_INTRO_2";
    public static final String FRAGMENT_TAG_INTRO_3 = "FRAGMENT_TAG_INTRO_3";

    @BindView(R.id.intro_image)
    protected ImageView imageIntro;

    @BindView(R.id.intro_text_1)
    protected TextView textIntro1;

    @BindView(R.id.intro_text_2)
    protected TextView textIntro2;

    @BindView(R.id.intro_text_reference)
    protected TextView textIntroReference;

    ActivityTrackingClient atc;

    public SeedsExchangeIntroFragment() {
        // Required empty public constructor
    }

    /**
     * Static, so every instance shares it; each onCreateView overwrites it before setContent reads
     * it.
     */
    private static String selectedFragment = "";

    public static SeedsExchangeIntroFragment newInstance(String introNumber) {
        SeedsExchangeIntroFragment fragment = new SeedsExchangeIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FRAGMENT_TAG_SELECTED, introNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seeds_exchange_intro, container, false);

        ButterKnife.bind(this, view);

        ScreenUtils.setToolbarTitle(getActivity(), false);

        // Requires the fragment to be built through newInstance, which is what sets the arguments.
        selectedFragment = getArguments().getString(FRAGMENT_TAG_SELECTED);

        String userCredentials = getUserCredentials();
        if(userCredentials == null){
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Limit 2 splits at the first colon only, so colons inside the password are kept.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        initView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(){
        setContent();
    }

    /**
     * A String switch compares with equals; FRAGMENT_TAG_INTRO_3 and any unknown value both fall
     * to default.
     */
    private void setContent(){
        switch (selectedFragment){
            case FRAGMENT_TAG_INTRO_1:
                imageIntro.setImageResource(R.drawable.biodiversity_potato_1080);
                // Only the first page sets the image to MATCH_PARENT height; the second keeps the
                // layout's height.
                imageIntro.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;;
                textIntro1.setText(getString(R.string.intro_1_text_1));
                textIntro2.setText(getString(R.string.intro_1_text_2));
                textIntroReference.setVisibility(View.GONE);
                textIntroReference.requestLayout();
                break;
            case FRAGMENT_TAG_INTRO_2:
                imageIntro.setImageResource(R.drawable.image_1);
                textIntro1.setText(getString(R.string.intro_2_text_1));
                textIntro2.setText(getString(R.string.intro_2_text_2));
                textIntroReference.setText(getString(R.string.intro_reference));
                break;
            default:
                // The third page hides the image and the reference, so only the two texts remain.
                imageIntro.setVisibility(View.GONE);
                textIntro1.setText(getString(R.string.intro_3_text_1));
                textIntro2.setText(getString(R.string.intro_3_text_2));
                textIntroReference.setVisibility(View.GONE);
                break;
        }
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String text){
        ActivityRecord activityRecord = new ActivityRecord(object, type, text);
        atc.postActivity(activityRecord);
    }

    /**
     * Returns "username:password", or null when no username is stored, which makes the client fall
     * back to the partner user id.
     */
    private String getUserCredentials() {
        String credentials = null;
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager tamanager = new SysaraAccountManager(getActivity(), accountManager);
        String username = tamanager.getUsername();
        if (username != null)
            credentials = username + ":" + tamanager.getPassword();
        return credentials;
    }
}
