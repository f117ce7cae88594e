/*
 * Shows the AI assistant introduction as four swipeable pages, then hands over to the assistant
 * home screen. onCreateView binds the views, sets the toolbar title, builds an activity tracking
 * client and calls initView, which fills the pager and wires the buttons. Both the skip button and
 * the intro button on the last page end in home(). Finishing the pages always stores the skip
 * preference, while skipping stores it only when the box is ticked.
 */
package com.sysara.aiquery;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.seeds_exchange.ViewPagerAdapterIntro;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

public class AiQueryIntroContainerFragment extends Fragment {

    public static final String TAG = AiQueryIntroContainerFragment.class.getCanonicalName();

    ActivityTrackingClient atc;

    @BindView(R.id.view_pager)
    protected ViewPager viewPager;

    @BindView(R.id.ob_skip_button)
    protected Button skipButton;

    @BindView(R.id.intro_button)
    protected Button introButton;

    @BindView(R.id.dontShowAgain)
    protected CheckBox skipCheckBox;

    ViewPagerAdapterIntro viewPagerAdapterIntro;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static AiQueryIntroContainerFragment newInstance(String strId) {
        AiQueryIntroContainerFragment fragment = new AiQueryIntroContainerFragment();
        Bundle args = new Bundle();
        args.putString(AiQueryIntroFragment.FRAGMENT_TAG_SELECTED, strId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ai_query_intro_container, container, false);
        // Fills the @BindView fields, and initView uses them, so initView must run after this
        // call.
        ButterKnife.bind(this, view);

        String toolbarHeading = getString(R.string.ai_assistant);
        toolbarHeading = toolbarHeading + " beta";

        SpannableString s = new SpannableString(toolbarHeading);
        // StyleSpan(2) is Typeface.ITALIC. Starting at length - 5 styles only the appended "
        // beta", space included. For example, a 12-character heading becomes 17 characters, and
        // indices 12 to 17 are styled.
        s.setSpan(new StyleSpan(2), toolbarHeading.length() - 5, toolbarHeading.length(), 0);

        s.setSpan(new TypefaceSpan("sans-serif-thin"), toolbarHeading.length() - 5, toolbarHeading.length(), 0);

        ScreenUtils.setToolbarTitle(getActivity(), true, s);

        // Null means no username is stored, and the client is then keyed by the partner user id
        // instead of by account credentials.
        String usernameAndPassword = getUserCredentials();
        if (usernameAndPassword == null)
        {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        }
        else
        {
            // Limit 2 splits at the first colon only, so "user:a:b" gives "user" and the password
            // "a:b".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), usernameAndPassword.split(":", 2)[0], usernameAndPassword.split(":", 2)[1]);
        }

        initView();

        return view;
    }

    private void initView()
    {
        viewPagerAdapterIntro = new ViewPagerAdapterIntro(getChildFragmentManager());

        // Pages sit at indices 0 to 3 in this order, and the bound of 3 in nextPage assumes
        // exactly these four.
        viewPagerAdapterIntro.addFrag(AiQueryIntroFragment.newInstance(AiQueryIntroFragment.FRAGMENT_TAG_INTRO_1), "intro 1");
        viewPagerAdapterIntro.addFrag(AiQueryIntroFragment.newInstance(AiQueryIntroFragment.FRAGMENT_TAG_INTRO_2), "intro 2");
        viewPagerAdapterIntro.addFrag(AiQueryIntroFragment.newInstance(AiQueryIntroFragment.FRAGMENT_TAG_INTRO_3), "intro 3");
        viewPagerAdapterIntro.addFrag(AiQueryIntroFragment.newInstance(AiQueryIntroFragment.FRAGMENT_TAG_INTRO_4), "intro 4");

        viewPager.setAdapter(viewPagerAdapterIntro);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written only when the box is ticked, but the intro is left
                // either way.
                if (skipCheckBox.isChecked())
                    new Preferences<>(getContext()).setAiIntroSkip(true);
                home();
            }
        });

        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int pos) {}

            @Override
            public void onPageScrolled(int pos, float f0, int f1) {}

            @Override
            public void onPageScrollStateChanged(int pos) {}
        });
    }

    public void home(){
        // Replaces the content of R.id.container in the activity. commitAllowingStateLoss lets
        // this run even after the activity has saved its state, but then the swap is not kept if
        // that state is restored.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new AiQueryHomeFragment(), AiQueryHomeFragment.TAG).commitAllowingStateLoss();
    }

    public void nextPage()
    {
        // Indices below 3 advance one page, for example from 2 to 3. On index 3, the last page,
        // the intro counts as seen, so the preference is set regardless of the checkbox and home
        // is shown.
        if (viewPager.getCurrentItem() < 3)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        else
        {
            new Preferences<>(getContext()).setAiIntroSkip(true);
            home();
        }
    }

    /**
     * Returns "username:password" from the account manager, or null when no username is stored.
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
