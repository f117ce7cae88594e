/*
 * Screen for biodynamic chores. It inflates its layout, binds the toolbar and installs it as the
 * action bar with an up button, and wraps its base context through LocaleHelper. It also builds a
 * tracking client for posting activity records, from stored credentials or, without them, a
 * partner user id.
 */
package com.sysara.biodynamics;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;

public class BiodynamicsChoresActivity extends AppCompatActivity {

    private static final String LOG_TAG = BiodynamicsChoresActivity.class.getName();

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    private ActivityTrackingClient atc;

    /**
     * The intent carries no extras, and onCreate reads none.
     */
    public static Intent newInstance(Context context) {
        Intent intent = new Intent(context, BiodynamicsChoresActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biodynamic_chores);
        // Binding must come after setContentView, because the toolbar is looked up in the inflated
        // content.
        ButterKnife.bind(this);

        String usernameWithPassword = getUserCredentials();
        if (usernameWithPassword == null) {
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
        } else {
            // A split with limit 2 leaves any colons after the first inside the password.
            atc = new ActivityTrackingClient(getString(R.string.api_end_point), usernameWithPassword.split(":", 2)[0], usernameWithPassword.split(":", 2)[1]);
        }

        if (toolbar != null) {
            toolbar.setTitle(R.string.app_title);
            setSupportActionBar(toolbar);
        }

        // Runs after setSupportActionBar, so the up arrow applies to the toolbar when one was
        // installed.
        setupActionBar();
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects ao, ActivityRecord.ActivityTypes at, String tag) {
        ActivityRecord ar = new ActivityRecord(ao, at, tag);
        atc.postActivity(ar);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Wraps the context before the activity is created, so resources loaded in onCreate follow the
     * locale chosen by LocaleHelper.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Gives "username:password", or null when no username is stored.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager manager = new SysaraAccountManager(this, accountManager);
        String userName = manager.getUsername();
        if (userName != null) {
            return userName + ":" + manager.getPassword();
        } else {
            return null;
        }
    }
}
