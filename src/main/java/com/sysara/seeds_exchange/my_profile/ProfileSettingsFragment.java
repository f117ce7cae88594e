/*
 * Shows three checkboxes that mirror three settings flags held by the application's preferences
 * manager. onCreateView inflates and binds the layout, builds an activity tracking client from the
 * stored account or the partner user id, then for each box reads the stored flag into the box
 * before attaching a listener that writes every later toggle back. The preference manager holds
 * the state; the fragment keeps none of its own.
 */
package com.sysara.seeds_exchange.my_profile;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.ApplicationController;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

public class ProfileSettingsFragment extends Fragment {

    private static final String LOG_TAG = ProfileSettingsFragment.class.getCanonicalName();
    /**
     * Set in onCreateView from either the stored account credentials or the partner user id; used
     * by trackUserActivity.
     */
    ActivityTrackingClient atc;

    @BindView(R.id.settings_1)
    CheckBox checkBox1;

    @BindView(R.id.settings_2)
    CheckBox checkBox2;

    @BindView(R.id.settings_3)
    CheckBox checkBox3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);

        // Null means no stored username, which selects the partner-id constructor below.
        String userCredentials = getUserCredentials();
        if (userCredentials == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // Credentials are "username:password"; the password may itself contain ':'
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    userCredentials.split(":", 2)[0],
                    userCredentials.split(":", 2)[1]);
        }

        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a write back to preferences.
        checkBox1.setChecked(ApplicationController.getInstance().getTommapoPreferencesManager().getSettingsState1());
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved immediately; there is no separate save step.
                ApplicationController.getInstance().getTommapoPreferencesManager().setSettingsStatus1(isChecked);
            }
        });

        // Same read-then-listen order as the first box, for the second flag.
        checkBox2.setChecked(ApplicationController.getInstance().getTommapoPreferencesManager().getSettingsState2());
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationController.getInstance().getTommapoPreferencesManager().setSettingsStatus2(isChecked);
            }
        });

        // Same read-then-listen order again, for the third flag.
        checkBox3.setChecked(ApplicationController.getInstance().getTommapoPreferencesManager().getSettingsState3());
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationController.getInstance().getTommapoPreferencesManager().setSettingsStatus3(isChecked);
            }
        });

        return view;
    }


    /**
     * Builds an ActivityRecord from the object, type and name and posts it through atc, which
     * exists only after onCreateView.
     */
    private void trackUserActivity(ActivityRecord.ActivityObjects object,
                                   ActivityRecord.ActivityTypes type,
                                   String name) {
        ActivityRecord activityRecord = new ActivityRecord(object, type, name);
        atc.postActivity(activityRecord);
    }

    /**
     * Returns "username:password" when a username is stored, else null; the password is appended
     * without a null check.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);

        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            return username + ":" + password;
        }
        return null;
    }
}
