/*
 * Shows one page of the AI assistant introduction, chosen by the tag passed to newInstance.
 * onCreateView binds the views, sets the same toolbar title as the container, reads the tag into a
 * static field, builds an activity tracking client, then has setContent fill one shared layout.
 * Page one shows two headings, two texts and a comment. Page two shows a heading, a text and a
 * question-and-answer list. Pages three and four show only the first heading and text.
 */
package com.sysara.aiquery;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

public class AiQueryIntroFragment extends Fragment {

    private static final String LOG_TAG = AiQueryIntroFragment.class.getCanonicalName();

    ActivityTrackingClient atc;

    /**
     * Argument key for the page tag. The four constants below are its expected values and the
     * cases matched in setContent.
     */
    public static final String FRAGMENT_TAG_SELECTED = "FRAGMENT_TAG_SELECTED";
    public static final String FRAGMENT_TAG_INTRO_1 = "FRAGMENT_TAG_INTRO_1";
    public static final String FRAGMENT_TAG_INTRO_2 = "FRAGMENT_TAG_INTRO_2";
    public static final String FRAGMENT_TAG_INTRO_3 = "FRAGMENT_TAG_INTRO_3";
    public static final String FRAGMENT_TAG_INTRO_4 = "FRAGMENT_TAG_INTRO_4";

    /**
     * Static, so one value is shared by all instances. onCreateView writes it and calls setContent
     * within the same call, so the content built depends on the value just read.
     */
    private static String selectedFragment = "";

    @BindView(R.id.intro_heading_1)
    protected TextView headingIntro1;

    @BindView(R.id.intro_text_1)
    protected TextView textIntro1;

    @BindView(R.id.intro_heading_2)
    protected TextView headingIntro2;

    @BindView(R.id.intro_text_2)
    protected TextView textIntro2;

    @BindView(R.id.intro_text_comment)
    protected TextView textIntroComment;

    @BindView(R.id.qa_list)
    protected LinearLayout listQA;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static AiQueryIntroFragment newInstance(String strId) {
        AiQueryIntroFragment fragment = new AiQueryIntroFragment();
        Bundle args = new Bundle();
        args.putString(FRAGMENT_TAG_SELECTED, strId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ai_query_intro, container, false);
        ButterKnife.bind(this, view);

        String toolbarHeading = getString(R.string.ai_assistant);
        toolbarHeading = toolbarHeading + " beta";

        SpannableString s = new SpannableString(toolbarHeading);
        // Italicises (StyleSpan 2 is Typeface.ITALIC) and thins only the last five characters,
        // which are the appended " beta".
        s.setSpan(new StyleSpan(2), toolbarHeading.length() - 5, toolbarHeading.length(), 0);

        s.setSpan(new TypefaceSpan("sans-serif-thin"), toolbarHeading.length() - 5, toolbarHeading.length(), 0);

        ScreenUtils.setToolbarTitle(getActivity(), true, s);

        // Requires creation through newInstance. Without arguments getArguments() is null, and a
        // null tag would make the switch in setContent throw.
        selectedFragment = getArguments().getString(FRAGMENT_TAG_SELECTED);

        String usernameAndPassword = getUserCredentials();
        if (usernameAndPassword == null)
        {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        }
        else
        {
            // Limit 2 splits at the first colon only, so a password containing ':' stays whole.
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), usernameAndPassword.split(":", 2)[0], usernameAndPassword.split(":", 2)[1]);
        }

        initView();

        return view;
    }

    private void initView()
    {
        setContent();
    }

    private void setContent()
    {
        // A tag matching no case leaves the layout's views as inflated.
        switch (selectedFragment)
        {
            // Page one is the only page that shows the second heading, the second text and the
            // comment, and it hides the list.
            case FRAGMENT_TAG_INTRO_1:
                headingIntro1.setText(getString(R.string.ai_intro_1_heading_1));
                textIntro1.setText(getString(R.string.ai_intro_1_text_1));
                headingIntro2.setVisibility(View.VISIBLE);
                headingIntro2.setText(getString(R.string.ai_intro_1_heading_2));
                textIntro2.setVisibility(View.VISIBLE);
                textIntro2.setText(getString(R.string.ai_intro_1_text_2));
                textIntroComment.setVisibility(View.VISIBLE);
                textIntroComment.setText(getString(R.string.ai_intro_1_text_3));
                listQA.setVisibility(View.GONE);
                break;
            case FRAGMENT_TAG_INTRO_2:
                headingIntro1.setText(getString(R.string.ai_intro_2_heading_1));
                textIntro1.setText(getString(R.string.ai_intro_2_text_1));
                headingIntro2.setVisibility(View.GONE);
                textIntro2.setVisibility(View.GONE);
                textIntroComment.setVisibility(View.GONE);
                // Rows are appended to the list as question and answer pairs (q1, a1, q2, a2, q3,
                // a3), six rows in all.
                listQA.setVisibility(View.VISIBLE);

                // With a null parent, the item's own layout_ attributes are not applied, and
                // addView gives each row the list's default layout parameters. The cast requires
                // the item layout's root to be a TextView.
                TextView textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                // Html.fromHtml turns the string resource's markup into styled text.
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_q1)));
                listQA.addView(textNew);

                textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_a1)));
                listQA.addView(textNew);

                textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_q2)));
                listQA.addView(textNew);

                textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_a2)));
                listQA.addView(textNew);

                textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_q3)));
                listQA.addView(textNew);

                textNew = (TextView)getActivity().getLayoutInflater().inflate(R.layout.ai_query_list_item, null);
                textNew.setText(Html.fromHtml(getString(R.string.ai_intro_a3)));
                listQA.addView(textNew);

                break;
            // Pages three and four differ only in their strings: both hide everything except the
            // first heading and text.
            case FRAGMENT_TAG_INTRO_3:
                headingIntro1.setText(getString(R.string.ai_intro_3_heading_1));
                textIntro1.setText(getString(R.string.ai_intro_3_text_1));
                headingIntro2.setVisibility(View.GONE);
                textIntro2.setVisibility(View.GONE);
                textIntroComment.setVisibility(View.GONE);
                listQA.setVisibility(View.GONE);

                break;
            case FRAGMENT_TAG_INTRO_4:
                headingIntro1.setText(getString(R.string.ai_intro_4_heading_1));
                textIntro1.setText(getString(R.string.ai_intro_4_text_1));
                headingIntro2.setVisibility(View.GONE);
                textIntro2.setVisibility(View.GONE);
                textIntroComment.setVisibility(View.GONE);
                listQA.setVisibility(View.GONE);

                break;
        }
    }
    /**
     * Returns "username:password", or null when no username is stored, so the caller falls back to
     * the partner user id.
     */
    private String getUserCredentials()
    {
        AccountManager am = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), am);

        String userName = tam.getUsername();
        if (userName != null)
            return userName + ":" + tam.getPassword();
        else
            return null;
    }
}
