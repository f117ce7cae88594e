/*
 * Hosts a two-tab profile screen, with the user's offers first and an about-me page second, in a
 * ViewPager linked to a TabLayout. On view creation it binds the layout's views and builds an
 * activity tracking client. That client uses the stored account's username and password, or the
 * partner user id when there is no account. It then sets the toolbar title and fills the pager.
 * Views are bound in onCreateView and released in onDestroyView.
 */
package com.sysara.seeds_exchange.my_profile;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.ViewPagerAdapterIntro;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

public class MyProfileContainerFragment extends Fragment {

    private static final String LOG_TAG = MyProfileContainerFragment.class.getCanonicalName();
    @BindView(R.id.view_pager) protected ViewPager viewPager;
    @BindView(R.id.tabs_profile) protected TabLayout tabs_profile;
    ViewPagerAdapterIntro viewPagerAdapterIntro;
    ActivityTrackingClient activityTrackingClient;
    /**
     * Holds the binding made in onCreateView; it is cleared in onDestroyView so the views are
     * released only once.
     */
    private Unbinder unbinder;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_container, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Credentials come as "username:password"; without an account the partner user id is used
        String username = getUserCredentials();
        // getUserCredentials gives null only when no username is stored; otherwise, for example,
        // username u and password p:1 give "u:p:1", which the else branch splits into "u" and
        // "p:1".
        if(username == null){

            activityTrackingClient =
                new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        }
        else {
            // Index 0 is the text before the first colon and index 1 all the text after it.
            activityTrackingClient =
                new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    username.split(":", 2)[0],username.split(":", 2)[1]);
        }

        ScreenUtils.setToolbarTitle(getActivity(),false);

        initView();

        return view;
    }

    private void initView() {

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        viewPagerAdapterIntro = new ViewPagerAdapterIntro(getChildFragmentManager());

        // Insertion order sets the tab order, so offers come first and about me second.
        viewPagerAdapterIntro.addFrag(new ProfileMyOfferFragment(), getString(R.string.my_offer_tab_title));
        viewPagerAdapterIntro.addFrag(new ProfileAboutMeFragment(), getString(R.string.about_me_tab_title));
        viewPager.setAdapter(viewPagerAdapterIntro);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            @Override public void onPageSelected(int i) {
            }

            @Override public void onPageScrollStateChanged(int i) {
            }
        });
        // Called once the adapter is set, so the tabs are built from the pager's pages and follow
        // its page changes.
        tabs_profile.setupWithViewPager(viewPager);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // The null check stops a repeated onDestroyView from calling unbind twice, which would
        // throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects objects, ActivityRecord.ActivityTypes type, String extra_info) {
        ActivityRecord activity = new ActivityRecord(objects, type, extra_info);

        activityTrackingClient.postActivity(activity);
    }

    /**
     * Joins username and password with a colon so onCreateView can split them apart again.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager manager = new SysaraAccountManager(getActivity(), accountManager);
        String userName = manager.getUsername();
        if (userName == null) {
            return userName;
        } else {
            return userName + ":" + manager.getPassword();
        }
    }


}
