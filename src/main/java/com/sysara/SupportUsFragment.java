/*
 * Shows a screen with two tappable areas: one opens the system share chooser with the app title
 * and a share message, the other opens the store details page for APP_PNAME. onCreateView inflates
 * the layout and binds both views. onActivityCreated then builds the activity-tracking client and
 * attaches the click listeners, so the views must already be bound when it runs. Each tap logs a
 * "support_us_event" to Firebase Analytics, posts an activity record through the shared client,
 * and only then starts its intent.
 */
package com.sysara;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

/**
 * Fragment to display Support us. It gives
 * a user ways to share app with friends and rate app on Google play store.
 * These are only two ways of "support" for application.
 */

public class SupportUsFragment extends Fragment {
    private static final String LOG_TAG = SupportUsFragment.class.getName();
    private static final String APP_PNAME = "si.posadi";
    @BindView(R.id.share_placeholder)
    protected RelativeLayout shareButton;
    @BindView(R.id.rate_placeholder)
    protected RelativeLayout rateButton;

    /**
     * Assigned in onActivityCreated before either click listener is attached, so trackUserActivity
     * finds it set.
     */
    ActivityTrackingClient atc;

    public SupportUsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_support_us, container, false);
        // Fills shareButton and rateButton from the inflated view, and onActivityCreated
        // dereferences both.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "Displaying support us activity.");
        super.onActivityCreated(savedInstanceState);

        // Null when the account has no username, otherwise "username:password".
        String userCredentials = getUserCredentials();

        // Without a stored account the client is built from the partner user id, and with one,
        // from the username and password.
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // A limit of 2 splits only at the first colon, so "user1:pa:ss" gives "user1" and
            // "pa:ss".
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), userCredentials.split(":", 2)[0], userCredentials.split(":", 2)[1]);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log event to Analytics
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "button");
                bundle.putString("event_action", "share");
                bundle.putString("event_label", "si.posadi");
                FirebaseAnalytics.getInstance(getContext()).logEvent("support_us_event", bundle);
                // Activity tracking

                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "share");

                // Send intent
                startActivity(getShareIntent());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log event to Analytics
                Bundle bundle = new Bundle();
                bundle.putString("event_category", "button");
                bundle.putString("event_action", "rate");
                bundle.putString("event_label", "si.posadi");
                FirebaseAnalytics.getInstance(getContext()).logEvent("support_us_event", bundle);

                // Activity tracking
                trackUserActivity(ActivityRecord.ActivityObjects.CONTENT, ActivityRecord.ActivityTypes.OPEN, "rate");

                // Send intent
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
            }
        });
    }

    /**
     * Both buttons send object CONTENT and type OPEN, so only metaData ("share" or "rate") tells
     * the two taps apart on the server. No result is returned.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject,
                                   ActivityRecord.ActivityTypes activityType,
                                   String metaData) {
        ActivityRecord activityRecord = new ActivityRecord(activityObject, activityType, metaData);
        atc.postActivity(activityRecord);
    }


    /**
     * ACTION_SEND with type text/plain lets any app that accepts plain text receive the subject
     * and body strings.
     */
    public Intent getShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_title));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A null username yields null, so the caller falls back to the partner id. Otherwise the
     * username and password are joined with a single colon.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String partyUserId = sysaraAccountManager.getUsername();
        if (partyUserId != null) {
            return partyUserId + ":" + sysaraAccountManager.getPassword();
        } else {
            return null;
        }
    }
}
