/*
 * Shows three intro pages in a ViewPager with one button that advances pages and, on the last
 * page, finishes the intro. onCreateView inflates and binds the views, then builds an
 * activity-tracking client from the stored account credentials or, with no account, from a partner
 * user id, and initView attaches the pages and listeners. Index 2 is hard-wired as the last page
 * both in the button label logic and in nextPage, so adding or removing a page means changing
 * both. Finishing marks the intro screens as seen and replaces the container with a registration
 * or home fragment.
 */
package com.sysara.seeds_exchange;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.ApplicationController;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

public class IntroContainerFragment extends Fragment {
    private static final String LOG_TAG = IntroContainerFragment.class.getName();
    ActivityTrackingClient atc;
    @BindView(R.id.view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.intro_button)
    protected Button introButton;
    ViewPagerAdapterIntro viewPagerAdapterIntro;

    public IntroContainerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seeds_exchange, container, false);
        ButterKnife.bind(this, view);
        ScreenUtils.setToolbarTitle(getActivity(), false);

        // Credentials come as "username:password"; splitting with limit 2 keeps any colon inside
        // the password, so "u:p:q" gives user "u" and password "p:q".
        String userCredentials = getUserCredentials();

        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }
        initView();

        return view;
    }

    /**
     * Page order follows the addFrag calls, so the third intro fragment sits at index 2.
     */
    private void initView() {
        viewPagerAdapterIntro = new ViewPagerAdapterIntro(getChildFragmentManager());
        viewPagerAdapterIntro.addFrag(SeedsExchangeIntroFragment.newInstance("FRAGMENT_TAG_INTRO_1"), "intro 1");
        viewPagerAdapterIntro.addFrag(SeedsExchangeIntroFragment.newInstance("FRAGMENT_TAG_INTRO_2"), "intro 2");
        viewPagerAdapterIntro.addFrag(SeedsExchangeIntroFragment.newInstance("FRAGMENT_TAG_INTRO_3"), "intro 3");
        viewPager.setAdapter(viewPagerAdapterIntro);

        //button next listener
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        // onPageSelected keeps the button in step with swipes as well as button presses: pages 0
        // and 1 show the next label in the base color, page 2 the join label in the alternative
        // color.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position < 2) {
                    introButton.setText(getString(R.string.button_text_next));
                    introButton.setBackgroundColor
                            (ContextCompat.getColor(getActivity(), R.color.sysara_base_color));
                } else {
                    introButton.setText(getString(R.string.button_text_join_now));
                    introButton.setBackgroundColor
                            (ContextCompat.getColor(getActivity(), R.color.sysara_alternative_color));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * On pages 0 and 1 this moves one page forward; on page 2 it records that the intro was seen
     * before leaving. commitAllowingStateLoss lets the replace run even after the activity saved
     * its state, with the transaction possibly lost on restore.
     */
    public void nextPage() {
        if (viewPager.getCurrentItem() < 2) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            ApplicationController.getInstance().getTommapoPreferencesManager().setIntroductionScreensState(true);
            AccountManager manager = AccountManager.get(getActivity());
            SysaraAccountManager tam = new SysaraAccountManager(getActivity(), manager);
            String username = tam.getUsername();

            // A non-empty stored username leads to the registration fragment; a null or empty one
            // leads to the seeds exchange home fragment.
            if (username != null && !username.equals("")) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new RegistrationFragment())
                        .commitAllowingStateLoss();
            } else {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new SeedsExchangeHomeFragment())
                        .commitAllowingStateLoss();
            }
        }
    }


    /**
     * Wraps object, type and target in an ActivityRecord and posts it through the client created
     * in onCreateView, so it must not run before that.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String target) {
        ActivityRecord record = new ActivityRecord(object, type, target);
        atc.postActivity(record);
    }

    //Returns user credentials as "username:password" or null if not logged in
    private String getUserCredentials() {
        AccountManager manager = AccountManager.get(getActivity());
        SysaraAccountManager tam = new SysaraAccountManager(getActivity(), manager);
        String clientId = tam.getUsername();

        // Only the username decides whether credentials are returned; the password is read only
        // when a username exists.
        if (clientId != null) {
            String clientPass = tam.getPassword();
            return (clientId + ":" + clientPass);
        } else {
            return null;
        }
    }
}
