/*
 * Shows a panel that opens the chores screen for pro users and shows a pro-only message to
 * everyone else. The panel view is bound in onCreateView and released in onDestroyView.
 * onActivityCreated, which runs between the two, loads the preferences, builds the tracking client
 * and attaches the click handler. Each click logs an analytics event and posts an activity record
 * before it checks the pro flag.
 */
package com.sysara.biodynamics;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

public class BiodynamicsFragment extends Fragment {

    private static final String LOG_TAG = BiodynamicsFragment.class.getName();
    /**
     * Null until onActivityCreated; the click handler posts through it.
     */
    ActivityTrackingClient atc;
    Preferences pref;
    private static final String APP_PNAME = "si.posadi";

    @BindView(R.id.biodynamics_list_of_chores)
    protected FrameLayout choresList;

    /**
     * Held so onDestroyView can clear the bound field, and set to null after that.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_biodynamics, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws on a second call, so the binder is dropped after use and this check skips
        // any later call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Displaying support us activity.");
        super.onActivityCreated(savedInstanceState);

        pref = new Preferences(getContext());

        String usernameWithPassword = getUserCredentials();
        if (usernameWithPassword == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // With limit 2, "user:pa:ss" splits into "user" and "pa:ss".
            String[] credentials = usernameWithPassword.split(":", 2);
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), credentials[0], credentials[1]);
        }

        choresList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("event_category", "button");
                params.putString("event_action", "share");
                params.putString("event_label", APP_PNAME);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                firebaseAnalytics.logEvent("support_us_event", params);

                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "share");
                // The pro flag is read on every click rather than once when the handler is
                // attached.
                if (pref.getIsProUser()) {
                    startActivity(new Intent(getContext(), BiodynamicsChoresActivity.class));
                } else {
                    FeaturesUtils.proOnlyToast(getContext());
                }
            }
        });
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects ao, ActivityRecord.ActivityTypes at, String tag) {
        ActivityRecord ar = new ActivityRecord(ao, at, tag);
        atc.postActivity(ar);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager manager = new SysaraAccountManager(getActivity(), accountManager);
        String userName = manager.getUsername();
        if (userName != null) {
            return userName + ":" + manager.getPassword();
        } else {
            return null;
        }
    }
}
