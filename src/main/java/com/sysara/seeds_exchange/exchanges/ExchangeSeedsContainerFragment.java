/*
 * Hosts the two exchange tabs, ongoing first and completed second, in a ViewPager with a
 * TabLayout. onCreateView reads the exchange id and notification type, maps "upgrade_step" to the
 * upgrade type, then initView decides which tab receives the id. When the type concerns a
 * completed exchange, initView also opens the completed tab. Child tabs report their counts back
 * through updateTitle, and refresh makes every child tab reload. An activity-tracking client is
 * built from the stored account or, failing that, the partner user id.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.seeds_exchange.ViewPagerAdapterIntro;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.ScreenUtils;

import java.util.List;

/**
 * Implementing the ongoing fragment's title callback lets that child push both tab counts into
 * this container's TabLayout.
 */
public class ExchangeSeedsContainerFragment extends Fragment implements ExchangeSeedsOngoingFragment.TabTitleOngoingUpdate{
    public static final String TAG = ExchangeSeedsContainerFragment.class.getCanonicalName();
    private static final String LOG_TAG = ExchangeSeedsContainerFragment.class.getCanonicalName();


    @BindView(R.id.view_pager) protected ViewPager viewPager;
    @BindView(R.id.tabs) protected TabLayout tabs;

    ViewPagerAdapterIntro viewPagerAdapterIntro;

    /**
     * Both fields decide in initView which child tab gets the exchange id, so they must be read
     * from the arguments before initView runs.
     */
    private String id = "";
    private String notificationType = "";
    ActivityTrackingClient atc;
    public static ExchangeSeedsContainerFragment newInstance(String id, String notificationType) {

        ExchangeSeedsContainerFragment fragment = new ExchangeSeedsContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("exchange_id",id);
        bundle.putString("type",notificationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_seeds_container, container, false);
        ButterKnife.bind(this, view);

        ScreenUtils.setToolbarTitle(getActivity(), false);
        // Missing arguments make getArguments return null and the lookup throw; the catch then
        // resets only the id.
        try {
            final Bundle mArgs = getArguments();
            id =  mArgs.getString("exchange_id");
            notificationType =  mArgs.getString("type");
            // A step upgrade is looked up in the ongoing lists as any other upgrade.
            if ("upgrade_step".equals(notificationType)) notificationType = "seed_exchange_upgrade";
            Log.d(TAG, "onCreateView: \n\n\n ID "+id+"\n\n\n+");
        }catch (NullPointerException e){
            id = "";
        }

        // initView runs after the arguments are read because it chooses the tabs and the starting
        // page from id and notificationType.
        initView();

        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext())
            );
        } else {
            // Splitting with limit 2 keeps colons inside the password, e.g. "ann:pa:ss" gives
            // "ann" and "pa:ss".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    userCredentials.split(":", 2)[0],
                    userCredentials.split(":", 2)[1]);
        }

        return view;
    }

    /**
     * Reloads the exchanges of every child tab.
     *
     * @param id unused
     * @param isToReset whether the toolbar title is reset first
     */
    public void refresh(String id, Boolean isToReset) {
        if (isToReset)  {
            ScreenUtils.setToolbarTitle(getActivity(), false);

        }

        // Only child fragments currently held by the child fragment manager are reloaded; other
        // fragment types in that list are skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if(fragment instanceof ExchangeSeedsCompletedFragment){
                ((ExchangeSeedsCompletedFragment) fragment).getExchangesRequest();
            }else if(fragment instanceof ExchangeSeedsOngoingFragment){
                ((ExchangeSeedsOngoingFragment) fragment).getExchangesRequest();
            }
        }

    }

    private void initView(){
        viewPagerAdapterIntro = new ViewPagerAdapterIntro(getChildFragmentManager());

        // Only ongoing-type notifications with a non-empty id pass the id on; otherwise the
        // ongoing tab is created with no arguments and defaults to an empty id.
        if(!id.equals("") && (notificationType.equals("new_seed_exchange")
                || notificationType.equals("seed_exchange_upgrade") || notificationType.equals("seed_exchange_reminder"))) {
            viewPagerAdapterIntro.addFrag(ExchangeSeedsOngoingFragment.newInstance(id, notificationType), getString(R.string.exchange_on_going));
        }else{
            viewPagerAdapterIntro.addFrag(new ExchangeSeedsOngoingFragment(), getString(R.string.exchange_on_going));
        }

        // Same rule for the completed tab, with the complete and review-reminder types.
        if(!this.id.equals("") && (notificationType.equals("seed_exchange_complete")
                || notificationType.equals("seed_exchange_review_reminder"))) {
            viewPagerAdapterIntro.addFrag(ExchangeSeedsCompletedFragment.newInstance(id, notificationType), getString(R.string.exchange_completed));
        }else{
            viewPagerAdapterIntro.addFrag(new ExchangeSeedsCompletedFragment(), getString(R.string.exchange_completed));
        }

        // The adapter must be set before setCurrentItem and setupWithViewPager, which both act on
        // its pages.
        viewPager.setAdapter(viewPagerAdapterIntro);

        if(!this.id.equals("") && (notificationType.equals("seed_exchange_complete")
                || notificationType.equals("seed_exchange_review_reminder"))) {
            // Page 1 is the completed tab because it was added second.
            viewPager.setCurrentItem(1);
        }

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

        // Tabs are built from the adapter, so their order follows the addFrag calls above.
        tabs.setupWithViewPager(viewPager);

    }

    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject, ActivityRecord.ActivityTypes ActivityType, String tag) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, ActivityType, tag);
        atc.postActivity(activityRecord);
    }


    @Override
    public void updateTitle(int ongoingSize, int completedSize) {
        // Index 0 is the ongoing tab and 1 the completed tab; both are rewritten in full each
        // time, e.g. "Ongoing (4)".
        tabs.getTabAt(0).setText(getString(R.string.exchange_on_going)+" ("+ongoingSize+")");
        tabs.getTabAt(1).setText(getString(R.string.exchange_completed)+" ("+completedSize+")");
    }

    /**
     * Returns "username:password" from the stored account, or null when none is stored, which
     * selects the partner-id client.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String userName = sysaraAccountManager.getUsername();
        if (userName != null) {
            return userName + ":" + sysaraAccountManager.getPassword();
        } else {
            return null;
        }
    }
}
