/*
 * Hosts the app's main screen. A navigation drawer lists features, and selectItem turns a drawer
 * position into a fragment in the main container or into an action such as opening another
 * activity, a share sheet or a toast. Garden plan needs a login and a PRO licence, and several
 * other features need a login. Along the way it logs an analytics event and posts an activity
 * record. On creation it loads the stored account, starts background tasks that fetch licence
 * validity and expiry, runs the first sync or a version check, routes notification intents and
 * deep links to screens, and activates any unacknowledged subscription purchase. Several fields
 * are shared between lifecycle callbacks: fragment, mReqCode, validLicense, expiryDate and
 * mMenuItems. When a screen needs a different orientation, selectItem requests the rotation and
 * onConfigurationChanged commits the stored fragment. The sync-finished receiver is registered in
 * onResume and unregistered in onPause.
 */
package com.sysara;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.aiquery.AiQueryHomeFragment;
import com.sysara.aiquery.AiQueryIntroContainerFragment;
import com.sysara.auth.ChangePasswordActivity;
import com.sysara.auth.LoginActivity;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.RegisterActivity;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.biodynamiccalendar.BiodynamicCalendarFragment;
import com.sysara.biodynamiccalendar.ExplanationActivity;
import com.sysara.diseasesanalysis.PestsDiseasesAnalysisDetailFragment;
import com.sysara.diseasesanalysis.PestsDiseasesAnalysisFragment;
import com.sysara.diseasesanalysis.PestsDiseasesAnalysisPurchaseFragment;
import com.sysara.drawer.CustomDrawerAdapter;
import com.sysara.drawer.DrawerItem;
import com.sysara.drawer.NavigationMenuItemTypes;
import com.sysara.forum.QuestionListFragment;
import com.sysara.gardeninginfo.GardeningInfoListFragment;
import com.sysara.gardeninginfo.ListItems.MenuItemType;
import com.sysara.gardenplan.GardenPlanError;
import com.sysara.gardenplan.GardenPlanFragment;
import com.sysara.news.NewsListFragment;
import com.sysara.partners.LocalPartnerDetailsActivity;
import com.sysara.rest.RestNetworkDAO;
import com.sysara.rest.RestNetworkDaoObjectListener;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.UserClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.ActivityRecord.ActivityObjects;
import com.sysara.rest.model.ActivityRecord.ActivityTypes;
import com.sysara.seeds_exchange.IntroContainerFragment;
import com.sysara.seeds_exchange.ProfileModel;
import com.sysara.seeds_exchange.RegistrationFragment;
import com.sysara.seeds_exchange.SeedsExchangeHomeFragment;
import com.sysara.seeds_exchange.browse_diversity.BrowseDiversityContainerFragment;
import com.sysara.seeds_exchange.browse_diversity.SingleSeedFragment;
import com.sysara.seeds_exchange.exchanges.BrowseUserSeedsFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsContainerFragment;
import com.sysara.seeds_exchange.exchanges.ExchangeSeedsOngoingFragment;
import com.sysara.seeds_exchange.exchanges.ProfileDetailFragment;
import com.sysara.seeds_exchange.exchanges.SingleExchangeFragment;
import com.sysara.seeds_exchange.exchanges.UserSeedFragment;
import com.sysara.seeds_exchange.my_profile.MyProfileContainerFragment;
import com.sysara.sensor.SensorFragment;
import com.sysara.sync.SyncUtils;
import com.sysara.task.TaskFragment;
import com.sysara.utils.FeaturesUtils;
import com.sysara.utils.LocaleHelper;
import com.sysara.vegetableinfo.VegetableListFragment;
import com.sysara.weather.SetLocationOfGardenActivity;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ongoing-exchanges title callback so that fragment can reach the exchange
 * container through updateTitle.
 */
public class MainActivity extends AppCompatActivity implements ExchangeSeedsOngoingFragment.TabTitleOngoingUpdate {

	private static final String TAG = "MainActivity";
	private static final String LOG_TAG = MainActivity.class.getCanonicalName();
	/**
	 * Identifies the notification permission request in onRequestPermissionsResult; results with
	 * any other code are passed to the superclass.
	 */
	private static final int POST_NOTIFICATIONS_REQUEST = 111;
	/**
	 * Preferences wrapper created in onCreate and read by the sync receiver, the menus and the
	 * license tasks; the receiver is registered only in onResume, so it always sees this set.
	 */
	Preferences prefs;
	private AccountManager mAccountManager;
	private FragmentManager frgManager;
	private Toolbar toolbar, toolbarSE;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	/**
	 * Rebuilt every time mMenuItems is rebuilt (onResume and the license info task), because the
	 * adapter is constructed over a specific list instance.
	 */
	CustomDrawerAdapter adapter;
	private Intent shareIntent;
	/**
	 * Starts true but is overwritten from the stored PRO flag in onCreate before loadMenuItems
	 * runs, so the Go PRO entry reflects the stored state. It is later updated by the license info
	 * task, the activation task and onResume.
	 */
	private boolean validLicense = true;
	/**
	 * Licence expiry text in dd.MM.yyyy form shown in the options menu; stays empty until
	 * LicenseExpiryDownloadTask finishes.
	 */
	private String expiryDate = "";
	/**
	 * Created in onCreate with the account credentials or, without an account, with a partner user
	 * id; every trackUserActivity call goes through it.
	 */
	ActivityTrackingClient atc;
	/**
	 * Read once from the account manager in onCreate; both are null when no account exists, and a
	 * null username makes the license tasks skip the server entirely.
	 */
	private String mUsername, mPassword;
	/**
	 * Holds the activation task started for an unacknowledged purchase; the task clears it itself
	 * when it finishes or is cancelled.
	 */
	private ActivateLicenseTask mActivateLicenseTask;
	/**
	 * Stored by selectItem whenever it picks a fragment; onConfigurationChanged reads it to decide
	 * whether to start a follow-up activity after the rotation.
	 */
	private int mReqCode;
	/**
	 * Set in onPause when the screen is no longer interactive, so that a configuration change
	 * delivered while the screen is off does not re-commit the fragment; onResume resets it.
	 */
	private boolean mScreenLock;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Last fragment chosen by selectItem, a notification or an open* method.
	 * onConfigurationChanged commits it after a requested rotation, and onBackPressed decides by
	 * its class whether back returns to the calendar.
	 */
	private Fragment fragment;
	private BillingClient mBillingClient;
	/**
	 * Set from a new_promotivity notification just before the calendar fragment is shown; null
	 * until such a notification arrives.
	 */
	public Long promoId = null;

	// widget
	private ProgressBar progressBarSync;

	// request codes handled after an orientation change
	public static final int OPEN_GARDEN_PLAN_HTML = 1;
	/**
	 * Passed to selectItem as reqCode. Any other value, such as the 0 that every call in this
	 * class passes, starts nothing extra after rotation.
	 */
	public static final int OPEN_GARDEN_PLAN_LOCATION = 2;

	// constants
	public static final String ACTION_FINISHED_SYNC = "com.sysara.ACTION_FINISHED_SYNC";

	/**
	 * Matches only the sync-finished action, so the receiver below gets nothing else.
	 */
	private static IntentFilter mSyncIntentFilter = new IntentFilter(ACTION_FINISHED_SYNC);
	/**
	 * Receives the sync-finished broadcast while the activity is resumed. On error it only hides
	 * the spinner. On success it also shows the calendar. If no garden location is stored and the
	 * ask flag is still set, it schedules the location prompt one second later.
	 */
	private BroadcastReceiver mSyncBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does data synchronization results in an error?
			if (intent.hasExtra("ERROR")) {
				// An ERROR extra of any value counts as a failed sync; the extra's content is not
				// read.
				Toast.makeText(context,
						context.getString(R.string.sync_data_error),
						Toast.LENGTH_LONG).show();
				progressBarSync.setVisibility(ProgressBar.GONE);
			} else {
				Log.d(LOG_TAG, "Synchronization finished successfully!");
				Toast.makeText(context,
						getString(R.string.sync_succeeded),
						Toast.LENGTH_LONG).show();
				progressBarSync.setVisibility(ProgressBar.GONE);
				// Show the Biodynamics Calendar after synchronization is finished
				selectItem(1, 0);
				if (prefs.getLocationOfGarden() == null && prefs.getAskForGardenLocationFlag()) {
					// Posted to the main looper so the dialog is built on the UI thread after the
					// calendar fragment has been committed.
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Ask for the garden location after one second
							showLocationDialog();
						}
					}, 1000);
					// Cleared when the prompt is scheduled, not when it is shown, so later sync
					// broadcasts never schedule a second prompt.
					prefs.setAskForGardenLocationFlag(false);
				}
			}

		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	/**
	 * Sends the stored push token to the save-registration-token endpoint. When the server answers
	 * with success true, it copies the returned email and push notification state objects into
	 * preferences. The need-update flag is set to true on network errors and auth failures, so
	 * onCreate retries on the next launch.
	 */
	private void updateNotificationToken() {
		final Preferences preference = new Preferences<>(getBaseContext());
		RestNetworkDAO d = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
			@Override
			public void onNetworkDAOSuccess(JSONObject object) throws JSONException {
				// Cleared on any parsed response, even when success is false; only a network error
				// or an auth failure schedules a retry.
				preference.setNeedUpdate(false);
				if (object.getBoolean("success")) {
					object = object.getJSONObject("user");
					JSONObject emailNotifications = object.getJSONObject("emailNotifications");
					JSONObject pushNotifications = object.getJSONObject("pushNotifications");
					preference.setEmailNotificationState(emailNotifications);
					preference.setNotificationState(pushNotifications);
				}
			}

			@Override
			public void onNetworkDAOError(VolleyError error) {
				preference.setNeedUpdate(true);
			}

			@Override
			public void onAuthFail() {
				Log.e(TAG, "onAuthFail");
				preference.setNeedUpdate(true);
			}
		});

		// Only put can throw here; the request is not sent if building the body fails.
		try {
			JSONObject ur = new JSONObject();
			ur.put("token", preference.getNotificationToken());
			d.getJsonObject(getApplicationContext(), (getString(R.string.api_end_point) + "/user/save-registration-token"), ur);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a notification that arrives while this activity already exists, using the same
	 * handling as a launch intent in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("type")) handleNotificationIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Explains why notifications are wanted. OK asks for the permission again; Not now does
	 * nothing, so on API 33 and above the question comes back on the next onCreate.
	 */
	public void showRationaleDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.get_notified));
		alertDialog.setMessage(getString(R.string.please_allow_notifications));
		alertDialog.setButton(alertDialog.BUTTON_POSITIVE, getString(R.string.ok_label),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestNotificationPermission();
					}
				});

		alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, getString(R.string.not_now),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
		alertDialog.show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(14);
	}

	protected void requestNotificationPermission() {
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.POST_NOTIFICATIONS },
				POST_NOTIFICATIONS_REQUEST);
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it starts either the
	 * rationale dialog or the system prompt and returns false; the user's answer arrives later in
	 * onRequestPermissionsResult.
	 */
	protected boolean checkNotificationPermission() {
		if (ActivityCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.POST_NOTIFICATIONS)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.POST_NOTIFICATIONS)) {
			showRationaleDialog();
		} else {
			requestNotificationPermission();
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Lets the superclass route requests that belong to fragments or other callers.
		if (requestCode != POST_NOTIFICATIONS_REQUEST) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Only one permission is requested, so index 0 is its result; an empty array means the
		// prompt was cancelled, and no toast is shown then.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(MainActivity.this, R.string.notification_permission,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Channels exist only from API 26 on. Creating a channel with an existing id does not
	 * duplicate it, so calling this on every create is harmless.
	 */
	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getString(R.string.default_notification_channel_id);
			String channelName = "Default notification channel";
			NotificationChannel channel = new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * Order matters here. Preferences and validLicense must be ready before loadMenuItems builds
	 * the drawer. The drawer must exist before selectItem runs. Credentials must be loaded before
	 * the tracking client and license tasks use them. Notification intents are handled only after
	 * the initial fragment has been chosen, so a notification screen replaces the calendar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createNotificationChannel();
		setContentView(R.layout.activity_main);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		// Enable progress spinner
		progressBarSync = (ProgressBar) findViewById(R.id.progressBarSync);
		// Tints the indeterminate spinner by multiplying its drawable with a fixed green colour.
		progressBarSync.getIndeterminateDrawable().setColorFilter(0xff3FA280, PorterDuff.Mode.MULTIPLY);



		// Enabling common shared preferences
		prefs = new Preferences<>(this);
		// Read before loadMenuItems because that method adds the Go PRO entry only when this is
		// false.
		validLicense = prefs.getIsProUser();

		// Initializing Navigation Menu
		loadMenuItems();

		// Instantiate toolbars
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarSE	= (Toolbar) findViewById(R.id.toolbar_se);

		// Enable navigation drawer toggle
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				Gravity.START);

		// Set the list's click listener
		adapter = new CustomDrawerAdapter(this,
				R.layout.navigation_drawer_item, mMenuItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// ActionBarDrawerToggle ties together the the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		toolbar, /* nav drawer icon to replace 'Up' caret */
		R.string.open, /* "open drawer" description */
		R.string.close /* "close drawer" description */
		) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
				syncState();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
				syncState();
			}
		};


		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Sync the drawer toggle state
		mDrawerToggle.syncState();
		// Setting the actionbarToggle to drawer layout
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		initUserCredentials();
		// Without both credentials, activity records are posted under the partner user id instead
		// of the account.
		if( (mUsername != null) && (mPassword != null ) ) {
			atc = new ActivityTrackingClient(getString(R.string.api_end_point), mUsername, mPassword);
		} else {
			atc = new ActivityTrackingClient(getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getApplicationContext()));
		}
		// Load the license info from server
		new LicenseInfoDownloadTask().execute(mUsername, mPassword);
		// Load the license expiry date for user from server
		new LicenseExpiryDownloadTask().execute(mUsername, mPassword);

		// Only on a fresh start; after a restore the FragmentManager brings back the previous
		// fragment on its own.
		if (savedInstanceState == null) {
			// On first screen of the application, select the Biodynamics Calendar
			// when the first menu item is a section title
			if (mMenuItems.get(0).getTitle() != null) {
				// A non-null title marks a section header. The list built by loadMenuItems starts
				// with one, so the first real entry is at position 1.
				selectItem(1, 0);
			} else {
				selectItem(0, 0);
			}
		}

		// Kept for SysaraAccountManager lookups in the options menu, seeds exchange and logout.
		mAccountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
		// The first sync after login runs once and clears its flag; on later launches only the
		// version check runs. The seeds exchange registration status is refreshed either way.
		if(isUserAuthenticated()) {
			if(prefs.getUserFirstTimeSync()) {
				Log.d(LOG_TAG, "Running one-time synchronization.");
				SyncData();
				prefs.setUserFirstTimeSync(false);
			} else {
				checkVersionUpgrade();
			}
			checkUserRegisterStatus();

		}

		AppRating.app_launched(this);
		Preferences pre = new Preferences<>(getBaseContext());
		// Pushes local notification settings and the language to the server until one call
		// succeeds and sets the local-update flag.
		if(!pre.isLocalUpdate() && isUserAuthenticated())
			updateLocal();

		// Retries a token upload that failed earlier, as recorded by the need-update flag.
		if(pre.getNeedToUpdate() && isUserAuthenticated())
			updateNotificationToken();

		Intent intent = getIntent();
		// A launch from a notification carries a type extra; plain launches skip this.
		if (intent.hasExtra("type")) handleNotificationIntent(intent);
		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
		// check.
		if (Build.VERSION.SDK_INT >= 33) checkNotificationPermission();
		// Runs on every create so a purchase left unacknowledged, for example after a crash during
		// checkout, still gets activated.
		checkUnacknowledgedPurchases();
	}

	/**
	 * Connects to the billing service and queries owned subscriptions. The first unacknowledged
	 * purchase is sent to the server by ActivateLicenseTask, together with the stored discount
	 * code, and the connection is closed. If every purchase is acknowledged, or there are none,
	 * the connection is simply closed. The purchase listener is empty because no purchase flow is
	 * started from here.
	 */
	private void checkUnacknowledgedPurchases() {
		mBillingClient = BillingClient.newBuilder(this)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

					}
				})
				.enablePendingPurchases()
				.build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResponseCode) {
				if (billingResponseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
							.setProductId("sysara_pro")
							.setProductType(BillingClient.ProductType.SUBS)
							.build());
					QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
							.setProductList(productList).build();
					QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.SUBS)
							.build();
					mBillingClient.queryPurchasesAsync(purchasesParams,
							new PurchasesResponseListener() {
								@Override
								public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
									// Stops at the first unacknowledged purchase, so at most one
									// activation runs per create.
									for(int i = 0; i < list.size(); i++) {
										Purchase purchase = list.get(i);
										if (!purchase.isAcknowledged()) {
											String purchaseToken = purchase.getPurchaseToken();
											String discountCode = prefs.getDiscountCode();
											mActivateLicenseTask = new ActivateLicenseTask();
											// Arguments go in this order: username, password,
											// purchase token, discount code.
											mActivateLicenseTask.execute(mUsername, mPassword, purchaseToken, discountCode);
											mBillingClient.endConnection();
											return;
										}
									}
									mBillingClient.endConnection();
								}
							});
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.e(LOG_TAG, "Billing service disconnected.");
			}
		});
	}

	/**
	 * Activates a subscription on the server. onPreExecute runs on the UI thread and supplies the
	 * endpoint and fallback error text that the base task uses. The result intent carries
	 * errorMessage on failure; otherwise the user is marked PRO locally.
	 */
	private class ActivateLicenseTask extends ActivateLicenseAbstractTask {

		@Override
		protected void onPreExecute() {
			mApiEndpoint = getString(R.string.api_end_point);
			mErrorString = getString(R.string.unknown_error);
		}

		@Override
		protected void onPostExecute(Intent intent) {
			mActivateLicenseTask = null;

			if (intent.hasExtra("errorMessage")) {
				Toast.makeText(getBaseContext(), intent.getStringExtra("errorMessage"), Toast.LENGTH_SHORT).show();
			} else {
				Preferences pre = new Preferences<>(getBaseContext());
				pre.setIsProUser(true);
				// Cleared only after a successful activation, so a failed attempt keeps the code
				// for the next try.
				pre.setDiscountCode(null);
				validLicense = pre.getIsProUser();

				// A new subscription changes the expiry date, so it is fetched again for the
				// options menu.
				new LicenseExpiryDownloadTask().execute(mUsername, mPassword);

				Toast.makeText(getBaseContext(), getString(R.string.subscription_success), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			mActivateLicenseTask = null;
		}
	}

	/**
	 * Compares a stored version number with the one compiled in. On the first run the stored
	 * default 0 never matches, so the token is re-sent and the current number stored, and later
	 * launches skip it. The number is saved even if the token upload fails; that upload's own
	 * need-update flag handles the retry.
	 */
	private void checkVersionUpgrade() {
		final String INSTALLED_VERSION = "installed_version";
		SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int storedVersion = sharedPref.getInt(INSTALLED_VERSION, 0);
		int currentVersion = 5241201;

		if(storedVersion != currentVersion) {
			updateNotificationToken();
			sharedPref.edit().putInt(INSTALLED_VERSION , currentVersion).apply();
		}
	}


	/**
	 * Maps a notification type to a screen. Each type is checked by its own if, not else-if, and
	 * only the matching block runs. Fragment changes use commitAllowingStateLoss because this can
	 * run from onNewIntent before the activity is resumed, after its state was saved. Every branch
	 * that builds a fragment also stores it in the fragment field, so rotation and back handling
	 * treat it like a drawer choice.
	 */
	private void handleNotificationIntent(Intent intent) {
		String type = intent.getStringExtra("type");
		// Seed exchange notifications
		if (
			type.equals("new_seed_exchange")
			|| type.equals("seed_exchange_upgrade")
			|| type.equals("upgrade_step")
			|| type.equals("seed_exchange_complete")
			|| type.equals("seed_exchange_reminder")
			|| type.equals("seed_exchange_review_reminder"))
		{
			// The exchange id and notification type let the seeds exchange screen open the
			// exchange the notification is about.
			fragment = SeedsExchangeHomeFragment.newInstance(intent.getStringExtra("exchange_id"), type);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, SeedsExchangeHomeFragment.TAG).commitAllowingStateLoss();
		}

		// New promocode
		if (type.equals("new_promo_code")) {
			String code = intent.getStringExtra("code");
			// A missing id extra becomes 0.
			Long id = intent.getLongExtra("id", 0);

			Intent promoIntent = new Intent(this, UpdatePromoCodeActivity.class);
			promoIntent.putExtra("code", code);
			promoIntent.putExtra("id", id);

			startActivity(promoIntent);
		}

		// New blog post notification
		if (type.equals("new_blog")) {
			String currentLocale = LocaleHelper.getLanguage(this);
			String blogLocale = "";
			if (intent.hasExtra("locale")) {
				blogLocale = intent.getStringExtra("locale");
			}
			// A blog post opens only when its locale matches the app language and that language is
			// sl or it, the same languages that get the News drawer entry. For example, app
			// language sl with blog locale it opens nothing.
			if (currentLocale.equals("sl") && blogLocale.equals("sl")) {
				fragment = NewsListFragment.newInstance(intent.getStringExtra("blog_url"));
				frgManager = getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.container, fragment, "").commitAllowingStateLoss();
				slidingMenuFA("news");
			}
			if (currentLocale.equals("it") && blogLocale.equals("it")) {
				fragment = NewsListFragment.newInstance(intent.getStringExtra("blog_url"));
				frgManager = getSupportFragmentManager();
				frgManager.beginTransaction().replace(R.id.container, fragment, "").commitAllowingStateLoss();
				slidingMenuFA("news");
			}
		}

		// Open note alarm notification
		if (type.equals("note_alarm") && intent.hasExtra("id")) {
			// The note-alarm, VO-activity and cheat-sheet notifications all open the calendar.
			// Each passes its type and id as arguments, so the calendar fragment decides what to
			// show.
			Long id = intent.getLongExtra("id", 0);
			Long nId = id.longValue();
			fragment = new BiodynamicCalendarFragment();
			Bundle data = new Bundle();
			data.putString("type", "note_alarm");
			data.putLong("id", nId);
			fragment.setArguments(data);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, BiodynamicCalendarFragment.TAG).commitAllowingStateLoss();
		}

		// Open VO activity notification
		if (type.equals("new_vo_activity") && intent.hasExtra("id")) {
			Long id = intent.getLongExtra("id", 0);
			Long nId = id.longValue();
			fragment = new BiodynamicCalendarFragment();
			Bundle data = new Bundle();
			data.putString("type", "new_vo_activity");
			data.putLong("id", nId);
			fragment.setArguments(data);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, BiodynamicCalendarFragment.TAG).commitAllowingStateLoss();
		}

		// Open cheat sheet activity notification
		if (type.equals("new_cheatsheet_activity") && intent.hasExtra("id")) {
			Long id = intent.getLongExtra("id", 0);
			Long nId = id.longValue();
			fragment = new BiodynamicCalendarFragment();
			Bundle data = new Bundle();
			data.putString("type", "new_cheatsheet_activity");
			data.putLong("id", nId);
			fragment.setArguments(data);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, BiodynamicCalendarFragment.TAG).commitAllowingStateLoss();
		}

		// Show garden plan notification
		if (type.equals("garden_action")) {
			// Unlike selectItem, this commits right away even while it requests landscape; the
			// rotation then re-commits the same fragment through onConfigurationChanged.
			fragment = GardenPlanFragment.newInstance(intent.getStringExtra("exchange_id"));
			slidingMenuFA("garden_plan");
			// Insert the fragment by replacing any existing fragment
			frgManager = getSupportFragmentManager();
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			frgManager.beginTransaction().replace(R.id.container, fragment, GardenPlanFragment.TAG).commitAllowingStateLoss();
		}

		// Show tasks notification
		if (type.equals("monthly_tasks")) {
			fragment = TaskFragment.newInstance();
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, "").commitAllowingStateLoss();
			slidingMenuFA("by_months");
		}

		// Open promotivity activity notification
		if (type.equals("new_promotivity")) {
			// Prefers the promotivity_id extra and falls back to id when that is absent or 0. The
			// local variable shadows the field, hence the this-qualified assignment.
			long promoId = intent.getLongExtra("promotivity_id", 0);
			if (promoId == 0) promoId = intent.getLongExtra("id", 0);
			fragment = new BiodynamicCalendarFragment();
			this.promoId = Long.valueOf(promoId);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, BiodynamicCalendarFragment.TAG).commitAllowingStateLoss();
		}

		// Show photo recognition notification
		if (type.equals("problem_diagnosys")) {
			// The id is handed to the analysis screen as its preselected item; a missing extra
			// gives 0.
			long file_id = intent.getLongExtra("id", 0);
			fragment = new PestsDiseasesAnalysisFragment();
			Bundle data = new Bundle();
			data.putLong("id", file_id);
			fragment.setArguments(data);
			frgManager = getSupportFragmentManager();
			frgManager.beginTransaction().replace(R.id.container, fragment, PestsDiseasesAnalysisFragment.TAG).commitAllowingStateLoss();
		}

		// Opens the link in an external viewer with an HTML type; a new_link notification without
		// link_url is ignored.
		if(type.equals("new_link") && intent.hasExtra("link_url")) {
			trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "notification_link");
			String url = intent.getStringExtra("link_url");
			Intent viewIntent = new Intent(Intent.ACTION_VIEW);
			viewIntent.setDataAndType(Uri.parse(url), "text/html");
			startActivity(viewIntent);
		}

	}

	/**
	 * Lets fragments jump to the analysis screen with an item preselected, in the same way as the
	 * problem_diagnosys notification.
	 */
	public void openDiseasesPestsAnalysis(long preselectedId) {
		fragment = new PestsDiseasesAnalysisFragment();
		Bundle data = new Bundle();
		data.putLong("id", preselectedId);
		fragment.setArguments(data);
		frgManager = getSupportFragmentManager();
		frgManager.beginTransaction().replace(R.id.container, fragment, PestsDiseasesAnalysisFragment.TAG).commitAllowingStateLoss();
	}

	/**
	 * Same pattern for the AI assistant: the id goes in the arguments and the fragment is stored
	 * for rotation and back handling.
	 */
	public void openAiQuery(long preselectedId) {
		fragment = new AiQueryHomeFragment();
		Bundle data = new Bundle();
		data.putLong("id", preselectedId);
		fragment.setArguments(data);
		frgManager = getSupportFragmentManager();
		frgManager.beginTransaction().replace(R.id.container, fragment, AiQueryHomeFragment.TAG).commitAllowingStateLoss();
	}

	/**
	 * Posts the token, the app language and, when known, the local notification states to the
	 * options endpoint. On success it stores the states returned by the server and sets the
	 * local-update flag, which stops onCreate from calling this again. On error it clears the flag
	 * and shows a toast, so the next launch retries.
	 */
	private void updateLocal() {
		final Preferences preference = new Preferences<>(getBaseContext());
		RestNetworkDAO d = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
			@Override
			public void onNetworkDAOSuccess(JSONObject object) throws JSONException {
				JSONObject emailNotifications = object.getJSONObject("emailNotifications");
				JSONObject pushNotifications = object.getJSONObject("pushNotifications");
				preference.setEmailNotificationState(emailNotifications);
				preference.setNotificationState(pushNotifications);
				preference.setLocalUpdate(true);
			}

			@Override
			public void onNetworkDAOError(VolleyError error) throws JSONException {
				preference.setLocalUpdate(false);
				Toast.makeText(getApplicationContext(), getString(R.string.error_on_updating_language), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAuthFail() {
				Log.e(TAG, "onAuthFail");
			}
		});
		try {
			JSONObject ur = new JSONObject();
			// When no GENERAL email state is stored yet, the body carries only the token and the
			// language, and the response fills in the local states.
			if (preference.containsEmailNotificationState("GENERAL")) {
				ur.put("emailNotifications", new JSONObject(preference.getEmailNotificationStates()));
				ur.put("pushNotifications", new JSONObject(preference.getNotificationStates()));
			}
			ur.put("token", preference.getNotificationToken());
			ur.put("lang", LocaleHelper.getLanguage(getBaseContext()));
			d.getJsonObject(getApplicationContext(), (getString(R.string.api_end_point) + "/user/options"), ur);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps one activity record for the tracking client; atc must already exist, so this is usable
	 * only after onCreate.
	 */
	private void trackUserActivity(ActivityObjects object, ActivityTypes type, String objectId) {
		atc.postActivity(new ActivityRecord(object, type, objectId));
	}

	/**
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		/**
		 * Section headers have a title and do nothing when tapped; only entries without a title
		 * open something.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Check if selected item has a title
			if(mMenuItems.get(position).getTitle() == null)
				selectItem(position, 0);
		}
	}

	/**
	 * Drawer entries in display order; positions from the ListView index straight into this list,
	 * so the adapter must always be built over the current instance.
	 */
	List<DrawerItem> mMenuItems = null;
	/**
	 * Builds a new list with three sections: tools, information and support. A header uses the
	 * one-argument constructor, and an entry has a label, an icon string and a type. News appears
	 * only for sl or it, and Go PRO only while validLicense is false. For example, a Slovenian
	 * non-PRO user gets News and Go PRO, while an English PRO user gets neither. Because positions
	 * shift with these choices, selection dispatches on type, not position.
	 */
	public void loadMenuItems() {
		final String appLang = LocaleHelper.getLanguage(this);

		mMenuItems = new ArrayList<>();

		mMenuItems.add(new DrawerItem(getString(R.string.menu_tools)));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_calendar),
				R.string.fa_pencil_alt_solid,
				NavigationMenuItemTypes.BIODYNAMIC_CALENDAR_AND_NOTES));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_garden_plan),
				R.string.fa_solar_panel_solid,
				NavigationMenuItemTypes.GARDEN_PLAN));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_ai_assistant),
				R.string.fa_brain_solid,
				NavigationMenuItemTypes.AI_ASSISTANT));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_sensor),
				R.string.fa_thermometer_empty_solid,
				NavigationMenuItemTypes.SENSOR));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_shop),
				R.string.fa_heart_solid,
				NavigationMenuItemTypes.SHOPS));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_seed_exchange),
				R.string.fa_exchange_alt_solid,
				NavigationMenuItemTypes.SEEDS_EXCHANGE));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_pests_diseases_recognition),
				R.string.fa_microscope_solid,
				NavigationMenuItemTypes.PESTS_DISEASES_RECOGNITION));

		mMenuItems.add(new DrawerItem(getString(R.string.menu_info)));
		if(appLang.equals("sl") || appLang.equals("it")) {
			mMenuItems.add(new DrawerItem(getString(R.string.menu_news),
					R.string.fa_rss_solid,
					NavigationMenuItemTypes.NEWS));
		}
		mMenuItems.add(new DrawerItem(getString(R.string.menu_forum),
				R.string.fa_book_solid,
				NavigationMenuItemTypes.FORUM));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_garden_tips),
				R.string.fa_book_open_solid,
				NavigationMenuItemTypes.GENERAL));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_planting),
				R.string.fa_seedling_solid,
				NavigationMenuItemTypes.SOWING_INFO));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_vegetables),
				R.string.fa_carrot_solid,
				NavigationMenuItemTypes.VEGETABLE_INFO));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_by_months),
				R.string.fa_calendar_alt,
				NavigationMenuItemTypes.BY_MONTHS));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_problems),
				R.string.fa_bug_solid,
				NavigationMenuItemTypes.PROBLEMS));

		mMenuItems.add(new DrawerItem(getString(R.string.menu_support_us)));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_rate),
				R.string.fa_star,
				NavigationMenuItemTypes.RATE_US));
		mMenuItems.add(new DrawerItem(getString(R.string.menu_share),
				R.string.fa_share_solid,
				NavigationMenuItemTypes.SHARE));
		// Uses validLicense at the time of the call, so callers update that field before
		// rebuilding the menu.
		if(!validLicense)
			mMenuItems.add(new DrawerItem(getString(R.string.menu_go_pro),
						R.string.fa_crown_solid,
						NavigationMenuItemTypes.GO_PRO));
	}

	/**
	 * Swaps fragments in the main content view
	 */
	public void selectItem(int position, int reqCode) {

		// Resolves the entry at position to its type and either picks a fragment or performs a
		// direct action. Gated features that fail show a toast or dialog and leave fragment null.
		// When a fragment is chosen, it styles the toolbar, sets arguments, checks the row and
		// commits only if the orientation already fits. Otherwise it requests the rotation and
		// leaves the commit to onConfigurationChanged.
		final String appLang = LocaleHelper.getLanguage(this);
		Bundle data 		= new Bundle();
		// Reset so that actions which open no fragment, such as share, rate, shops or a refused
		// gated feature, skip the final block. This also forgets the previous fragment for
		// onConfigurationChanged and onBackPressed.
		fragment			= null;
		// Only some screens get a tag; the toolbar styling below and the tag lookups in
		// onBackPressed depend on it.
		String fragTag		= "";
		NavigationMenuItemTypes type = mMenuItems.get(position).getType();

		if (NavigationMenuItemTypes.BIODYNAMIC_CALENDAR_AND_NOTES.equals(type)) {
			// Biodynamics Calendar
			fragment = new BiodynamicCalendarFragment();
			slidingMenuFA("biodynamic_calendar");
		} else if (NavigationMenuItemTypes.GARDEN_PLAN.equals(type)) {
			//GARDEN PLANNER
			if(isUserAuthenticated()) {
				// Both a missing login and a missing licence lead to the same PRO-only dialog.
				if(validLicense) {
					fragment = new GardenPlanFragment();
					slidingMenuFA("garden_plan");
				} else {
					FeaturesUtils.plannerProOnlyDialog(this);
				}
			} else {
				FeaturesUtils.plannerProOnlyDialog(this);
			}
		} else if (NavigationMenuItemTypes.SENSOR.equals(type)) {
			// Sensors exist only for the sl language; other languages get a coming-soon toast
			// whatever the login state.
			if(appLang.equals("sl")) {
				if(isUserAuthenticated()) {
					fragment = new SensorFragment();
					slidingMenuFA("sensor");
				} else {
					FeaturesUtils.registeredOnlyToast(this);
				}
			} else {
				FeaturesUtils.comingSoonToast(this);
			}
		} else if (NavigationMenuItemTypes.SHOPS.equals(type)) {
			// Opens partner web page or app
			if(prefs.getT4SPartnerId() != -1) {
				Intent intent = new Intent(this, LocalPartnerDetailsActivity.class);
				startActivity(intent);
			} else {
				Intent noPartnerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.no_local_partner_url)));
				startActivity(noPartnerIntent);
			}
			slidingMenuFA("stores");
		} else if (NavigationMenuItemTypes.PESTS_DISEASES_RECOGNITION.equals(type)) {
			// Automatic diseases and predator recognition
			if(isUserAuthenticated()) {
				fragment = new PestsDiseasesAnalysisFragment();
				fragTag	 = PestsDiseasesAnalysisFragment.TAG;
				slidingMenuFA("pests_diseases_recognition");
			} else {
				FeaturesUtils.registeredOnlyToast(this);
			}
		} else if (NavigationMenuItemTypes.SEEDS_EXCHANGE.equals(type)) {
			// A logged-in user with a username goes to the exchange home if registered there. If
			// not registered, the user sees the intro until it has been seen, and the registration
			// screen after that. Without a username the choice is intro or home. The analytics
			// event below is logged even when the toast refuses access.
			if(isUserAuthenticated()) {
				SysaraAccountManager accountManager = new SysaraAccountManager(this, mAccountManager);
				String email = accountManager.getUsername();
				if(email != null && !email.equals("")) {
					if(prefs.getRegisterSEstate()) {
						fragTag = SeedsExchangeHomeFragment.TAG;
						fragment = new SeedsExchangeHomeFragment();
					} else {
						if(!prefs.getIntroductionScreensState()) {
							fragment = new IntroContainerFragment();
						} else {
							fragment = new RegistrationFragment();
						}
					}
				} else {
					if(!prefs.getIntroductionScreensState()) {
						fragment = new IntroContainerFragment();
					} else {
						fragTag = SeedsExchangeHomeFragment.TAG;
						fragment = new SeedsExchangeHomeFragment();
					}
				}
			} else {
				FeaturesUtils.registeredOnlyToast(this);
			}
			slidingMenuFA("seed_exchange");
		} else if(NavigationMenuItemTypes.NEWS.equals(type)) {
			fragment = new NewsListFragment();
			fragTag = NewsListFragment.TAG;
			slidingMenuFA("news");
		} else if (NavigationMenuItemTypes.FORUM.equals(type)) {
			fragment = new QuestionListFragment();
			slidingMenuFA("forum");
		} else if (NavigationMenuItemTypes.GENERAL.equals(type)) {
			// Gardening tips
			data.putString("category", "general");
			fragment = GardeningInfoListFragment.newInstance(MenuItemType.GENERAL_INFO);
			slidingMenuFA("general_info");
		} else if (NavigationMenuItemTypes.SOWING_INFO.equals(type)) {
			// Sowing tips
			data.putString("category", "seed");
			fragment = GardeningInfoListFragment.newInstance(MenuItemType.SOWING_INFO);
			slidingMenuFA("sowing_info");
		} else if (NavigationMenuItemTypes.VEGETABLE_INFO.equals(type)) {
			// Vegetable tips
			data.putString("category", "vegetable");
			fragment = new VegetableListFragment();
			slidingMenuFA("vegetable_info");
		} else if (NavigationMenuItemTypes.BY_MONTHS.equals(type)) {
			// By months tips split on months
			if(isUserAuthenticated()) {
				// Monthly tasks depend on the garden location, so they need both a login and a
				// stored location.
				Preferences pref = new Preferences<>(this);
				if(pref.getLocationOfGarden() != null) {
					fragment = new TaskFragment();
					slidingMenuFA("by_months");
				} else {
					FeaturesUtils.locationNeededToast(this);
				}
			} else {
				FeaturesUtils.registeredOnlyToast(this);
			}
		} else if (NavigationMenuItemTypes.PROBLEMS.equals(type)) {
			//	Pests problems and diseases
			fragment = GardeningInfoListFragment.newInstance(MenuItemType.PESTS_INFO);
			slidingMenuFA("pest_info");
		} else if (NavigationMenuItemTypes.BIODYNAMICS.equals(type)) {
			// Biodynamics
			FeaturesUtils.comingSoonToast(this);
			slidingMenuFA("biodynamics");
		} else if (NavigationMenuItemTypes.RATE_US.equals(type)) {
			// Rate us
			Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gardenapp"));
			startActivity(appStoreIntent);
			slidingMenuFA("rate_us");
		} else if (NavigationMenuItemTypes.SHARE.equals(type)) {
			// Share content
			startShare();
			slidingMenuFA("share");
		} else if (NavigationMenuItemTypes.GO_PRO.equals(type)) {
			// Go PRO
			if(mUsername != null) {
				Intent subActIntent = new Intent(this, SubscribeActivity.class);
				startActivity(subActIntent);
				slidingMenuFA("go_pro");
			} else {
				showRegisterDialog();
			}
		} else if(NavigationMenuItemTypes.AI_ASSISTANT.equals(type)) {
			// AI assistant
			if (isUserAuthenticated()) {
				// Shows the intro pages until the user has chosen to skip them.
				if (prefs.getAiIntroSkip()) {
					fragment = new AiQueryHomeFragment();
					fragTag = AiQueryHomeFragment.TAG;
				} else {
					fragment = new AiQueryIntroContainerFragment();
					fragTag = AiQueryIntroContainerFragment.TAG;
				}
			} else {
				FeaturesUtils.registeredOnlyToast(this);
			}
		} else {
			// Undefined menu clicked!!
			Log.e(LOG_TAG, "Undefined navigation menu item.");
			return;
		}

		if (fragment != null) {

			// The seeds exchange home gets the alternative colour and its own title. Every other
			// screen hides the exchange toolbar and restores the main one in the base colour,
			// titled News for the news list and the app title otherwise.
			if (toolbar != null) {
				if (fragTag.equals(SeedsExchangeHomeFragment.TAG)) {
					toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.sysara_alternative_color));
					toolbar.setTitle(getString(R.string.seed_exchange));
				} else {

					toolbarSE.setVisibility(View.GONE);
					toolbar.setVisibility(View.VISIBLE);
					toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.sysara_base_color));
					if(fragTag.equals(NewsListFragment.TAG)) {
						toolbar.setTitle(R.string.news);
					} else {
						toolbar.setTitle(R.string.app_title);
					}
				}
			}

			frgManager = getSupportFragmentManager();
			// Replaces any arguments the fragment already had with this bundle.
			fragment.setArguments(data);
			mDrawerList.setItemChecked(position, true);
			setTitle(mMenuItems.get(position).getItemName());
			// Garden plan needs landscape and every other screen portrait. Example: tapping Garden
			// plan in portrait only requests landscape, and the commit happens when the rotation
			// reaches onConfigurationChanged. Tapping Forum afterwards in landscape requests
			// portrait in the same way.
			if (NavigationMenuItemTypes.GARDEN_PLAN.equals(type)) {
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					mDrawerLayout.closeDrawer(mDrawerList);
					frgManager.beginTransaction().replace(R.id.container, fragment, fragTag).commitAllowingStateLoss();
				}
			} else {
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					mDrawerLayout.closeDrawer(mDrawerList);
					frgManager.beginTransaction().replace(R.id.container, fragment, fragTag).commitAllowingStateLoss();
				}
			}

			// Recorded only when a fragment was chosen, for onConfigurationChanged to act on after
			// the rotation.
			mReqCode = reqCode;
		}

	}

	/**
	 * Makes one of the two toolbars the action bar and hides the other. The exchange toolbar gets
	 * a back arrow that calls onBackPressed. Both modes use the alternative colour, and the chosen
	 * toolbar is returned so callers can set its title.
	 */
	public Toolbar setupToolbar(boolean seMode) {

		if(seMode) {
			toolbarSE.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.GONE);
			setSupportActionBar(toolbarSE);
			toolbarSE.setBackgroundColor(ContextCompat.getColor(this, R.color.sysara_alternative_color));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbarSE.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			return toolbarSE;
		} else {
			toolbarSE.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			setSupportActionBar(toolbar);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.sysara_alternative_color));
			return toolbar;
		}
	}

	/**
	 * Lets fragments set a styled title and toolbar mode in one call.
	 */
	public void setToolbarTitle(Spanned title, boolean seMode) {
		Toolbar t = setupToolbar(seMode);
		t.setTitle(title);
	}

	public void setToolbarTitle(String title, boolean seMode) {
		Toolbar t = setupToolbar(seMode);
		t.setTitle(title);
	}

	/**
	 * Logs a sliding-menu analytics event and posts an activity record, both under the same label,
	 * so the two stay aligned.
	 */
	private void slidingMenuFA(String label) {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", label);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("sliding_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, label);
	}

	//load username and password
	private void initUserCredentials() {
		// Reads both values from the app's account through SysaraAccountManager; each may be null
		// when no account is stored.
		AccountManager accountManager = AccountManager.get(this);
		SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
		mUsername = sysaraAccountManager.getUsername();
		mPassword = sysaraAccountManager.getPassword();
	}

	@Override
	protected void onResume() {

		// Handle deep linking
		Intent intent = getIntent();
		// The URI is cleared right after reading, so a later resume with the same intent does not
		// open the promo screen again.
		Uri data = intent.getData();
		if (data != null) {
			intent.setData(null);

			List<String> segments = data.getPathSegments();

			// Only paths starting with app and a second segment are handled. For example,
			// /app/promo/ABC/42 opens the promo screen with code ABC and id 42, and /app/promo/ABC
			// opens it with the code only.
			if (segments.size() > 1 && segments.get(0).equals("app")) {

				switch (segments.get(1)) {
					case "promo":
						if (segments.size() > 2) {
							String code = segments.get(2);
							Intent promoIntent = new Intent(this, UpdatePromoCodeActivity.class);
							promoIntent.putExtra("code", code);
							if (segments.size() > 3) {
								try {
									// A non-numeric id is logged and the promo screen still opens
									// with just the code.
									promoIntent.putExtra("id", Long.parseLong(segments.get(3)));
								} catch (NumberFormatException e) {
									Log.e(TAG, "Invalid promo id in deep link: " + segments.get(3));
								}
							}
							startActivity(promoIntent);
						}
						break;
					default:
						Log.e(TAG, "Unknown deep link: " + segments.get(1));
				}
			}
		}

		super.onResume();
		// Another screen may have changed the stored PRO flag, for example after a subscription,
		// so the field is synced and the expiry date fetched again.
		if( validLicense != prefs.getIsProUser() ) {
			validLicense = prefs.getIsProUser();
			new LicenseExpiryDownloadTask().execute(mUsername, mPassword);
		}

		// Set when the user saved a garden location; one sync runs for it, and the flag is cleared
		// below whether or not the sync ran.
		if(prefs.getUserLocationSet() && isUserAuthenticated()) {
			Log.d(LOG_TAG, "Location was set, syncing data.");
			SyncData();
		}
		prefs.setUserLocationSet(false);
		// The not-exported flag exists from API 33 and keeps this receiver limited to broadcasts
		// sent inside the app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mSyncBroadcastReceiver, mSyncIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSyncBroadcastReceiver, mSyncIntentFilter);
		}
		mScreenLock = false;
		invalidateOptionsMenu();
		// Rebuilt on every resume so language or licence changes made elsewhere show in the
		// drawer.
		loadMenuItems();
		// Set the list's click listener
		adapter = new CustomDrawerAdapter(this,
				R.layout.navigation_drawer_item, mMenuItems);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		if (toolbar != null) {
			toolbar.setTitle(R.string.app_title);
			setSupportActionBar(toolbar);
		}
		setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_title)));
		// Re-applies the chosen language in case another screen changed it.
		LocaleHelper.setLocale(getBaseContext(),LocaleHelper.getLanguage(getBaseContext()));
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. The spinner is hidden because a result sent
		// while paused never reaches this receiver.
		unregisterReceiver(mSyncBroadcastReceiver);
		progressBarSync.setVisibility(ProgressBar.GONE);
		super.onPause();
		// A pause with a non-interactive screen marks the lock state that onConfigurationChanged
		// checks.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if( pm.isInteractive() == false ){
			mScreenLock = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerLayout != null) {
			if (mDrawerList != null) {
				mDrawerLayout.closeDrawer(mDrawerList);
				if(mScreenLock == false && fragment != null) {
					frgManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
					if (mReqCode == OPEN_GARDEN_PLAN_HTML) {
						Intent gardenPlan = new Intent(getApplicationContext(), GardenPlanError.class);
						startActivity(gardenPlan);
					} else if (mReqCode == OPEN_GARDEN_PLAN_LOCATION) {
						Intent setLocationIntent = new Intent(getApplicationContext(), SetLocationOfGardenActivity.class);
						startActivity(setLocationIntent);
					}
				}
				Log.d(LOG_TAG,"DRAWER_HIDING");
			} else {
				Log.d(LOG_TAG,"DRAWER_LIST_NULL");
			}
		} else {
			Log.d(LOG_TAG,"DRAWER_NULL");
		}

		// Re-apply the selected language
		LocaleHelper.setLocale(getBaseContext(),LocaleHelper.getLanguage(getBaseContext()));
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// Stores the section number in the arguments so it survives fragment re-creation.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// Inflates a fixed layout and does not read the section number.
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Leaves the menu to the superclass; if any item listed in onPrepareOptionsMenu is
		// missing, that method makes no changes.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// If any of these nine items is absent, the menu is left as it is instead of failing on a
		// null lookup.
		if((menu.findItem(R.id.login) == null) ||
				(menu.findItem(R.id.logged_in_as_1) == null) ||
				(menu.findItem(R.id.logged_in_as_2) == null) ||
				(menu.findItem(R.id.action_sync_data) == null) ||
				(menu.findItem(R.id.action_set_location_of_garden) == null) ||
				(menu.findItem(R.id.change_password) == null) ||
				(menu.findItem(R.id.register) == null) ||
				(menu.findItem(R.id.update_promo_code) == null) ||
				(menu.findItem(R.id.logout) == null))
			return true;
			// Logged in: login and register are hidden and the username, sync, location and
			// change-password items are shown. The licence row appears only for a valid licence,
			// using expiryDate as loaded so far. Logged out: every account-related item is hidden.
			if(isUserAuthenticated()) {
				//hide login
				menu.findItem(R.id.login).setVisible(false);
				//hide register
				menu.findItem(R.id.register).setVisible(false);
				//show "logged in as" item
				menu.findItem(R.id.logged_in_as_1).setVisible(true).getActionView();
				//show "username" of logged in user
				SysaraAccountManager accountManager = new SysaraAccountManager(this, mAccountManager);
				menu.findItem(R.id.logged_in_as_2).setVisible(true).setTitle(accountManager.getUsername());
				//show "licence valid until" label
				if(validLicense) {
					menu.findItem(R.id.licence_valid_until_label).setVisible(true).getActionView();
					//show "licence valid until" date value
					menu.findItem(R.id.licence_valid_until_value).setVisible(true).setTitle(expiryDate);
				} else {
					menu.findItem(R.id.licence_valid_until_label).setVisible(false);
					menu.findItem(R.id.licence_valid_until_value).setVisible(false);
				}
				//show "sync" button
				menu.findItem(R.id.action_sync_data).setVisible(true);
				//show "set location of garden" button
				menu.findItem(R.id.action_set_location_of_garden).setVisible(true);
				//show "change password" button
				menu.findItem(R.id.change_password).setVisible(true);
			} else {
				//show login
				menu.findItem(R.id.login).setVisible(true);
				//show register
				menu.findItem(R.id.register).setVisible(true);
				//hide logged out
				menu.findItem(R.id.logout).setVisible(false);
				//hide "logged in as" item
				menu.findItem(R.id.logged_in_as_1).setVisible(false);
				//hide "Username" of logged in user
				menu.findItem(R.id.logged_in_as_2).setVisible(false);
				//hide "licence valid until" label
				menu.findItem(R.id.licence_valid_until_label).setVisible(false);
				//hide "licence valid until" date value
				menu.findItem(R.id.licence_valid_until_value).setVisible(false);
				//hide "sync" button
				menu.findItem(R.id.action_sync_data).setVisible(false);
				//hide "set location of garden" button
				menu.findItem(R.id.action_set_location_of_garden).setVisible(false);
				//hide "change password" button
				menu.findItem(R.id.change_password).setVisible(false);
				// The promo-code item is hidden only in the logged-out branch.
				menu.findItem(R.id.update_promo_code).setVisible(false);
			}

		return true;
	}

	/**
	 * The overflow-menu share; it logs under the overflow event name, while the drawer share logs
	 * through slidingMenuFA.
	 */
	private void clickShare() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "share");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "share");
		startShare();
	}

	/**
	 * Sends a plain-text share with a fixed subject and the localized share text, letting the
	 * system pick the target.
	 */
	private void startShare() {
		shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Gardenapp.example");
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		startActivity(shareIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns true then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.update_promo_code:
				clickUpdatePromoCode();
				return true;
			case R.id.action_explanation:
				clickExplanation();
				return true;
			case R.id.action_set_location_of_garden:
				clickSetLocationOfGarden();
				return true;
			case R.id.action_sync_data:
				clickSyncData();
				return true;
			case R.id.login:
				clickLogin();
				return true;
			case R.id.register:
				clickRegister();
				return true;
			case R.id.logout:
				clickLogout();
				return true;
			case R.id.change_password:
				clickChangePassword();
				return true;
			case R.id.share:
				clickShare();
				return true;
			case R.id.menu_item_about_application:
				clickAboutUs();
				return true;
			case R.id.settings:
				clickOpenSettings();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shown when Go PRO is chosen without a username. Login clears the skipped-login flag so the
	 * pre-login flow asks again; there is no negative button.
	 */
	public void showRegisterDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.menu_go_pro));
		alertDialog.setMessage(getString(R.string.must_register));
		alertDialog.setButton(alertDialog.BUTTON_POSITIVE, getString(R.string.login),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.setSkippedLogin(false);
						Intent intent = new Intent(getApplicationContext(),PreLoginActivity.class);
						startActivity(intent);
					}
				});

		alertDialog.show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(14);
	}

	/**
	 * Asks for the garden location after the first sync. The dialog cannot be cancelled, so the
	 * user must answer yes or no. Yes logs the event and opens the location screen; no only logs.
	 * After show(), the title and divider are recoloured through platform view identifiers.
	 */
	public void showLocationDialog() {

		// Show the dialog to set the location of garden
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		builder.setTitle(R.string.set_garden_location).
				setMessage(R.string.garden_location_not_set).
				setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// log event
						FirebaseAnalytics mFirebaseAnalytics;
						Bundle bundle = new Bundle();
						bundle.putString("event_category", "dialog");
						bundle.putString("event_action", "setup_locaton");
						bundle.putString("event_label", "decline");
						mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
						mFirebaseAnalytics.logEvent("calendar_event", bundle);

						Log.i(LOG_TAG, "User declined to setup location.");

					}

				}).

				setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// log event
						FirebaseAnalytics mFirebaseAnalytics;
						Bundle bundle = new Bundle();
						bundle.putString("event_category", "dialog");
						bundle.putString("event_action", "setup_location");
						bundle.putString("event_label", "confirm");
						mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
						mFirebaseAnalytics.logEvent("calendar_event", bundle);
						trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "garden_location");

						Log.i(LOG_TAG, "User confirmed to setup location.");
						clickSetLocationOfGarden();

					}

				}).

				setCancelable(false).

				create();

		// The divider and title views exist only after show() has built the dialog.
		Dialog di = builder.show();

		// alert title color programmatically
		int titleDividerId = di.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View titleDivider = di.findViewById(titleDividerId);
		titleDivider.setBackgroundColor(getResources().getColor(R.color.sysara_base_color));
		int textViewId = di.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = (TextView) di.findViewById(textViewId);
		tv.setTextColor(getResources().getColor(R.color.sysara_base_color));

	}

	/**
	 * The overflow handlers below share one pattern: log an overflow-menu analytics event, post an
	 * activity record, then open the target.
	 */
	private void clickExplanation() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "explanation");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "explanation");

		Log.d(LOG_TAG, "Explanation button clicked.");
		startActivity(ExplanationActivity.createIntent(this));
	}

	private void clickAboutUs() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "about_us");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "about_us");

		Log.d(LOG_TAG, "About us button clicked.");
		startActivity(AboutUsActivity.createIntent(this));
	}

	private void clickSetLocationOfGarden() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "set_garden_location");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "garden_location");

		Log.i(LOG_TAG, "Location of the garden setting clicked.");
		startActivity(new Intent(this, SetLocationOfGardenActivity.class));
	}

	private void clickUpdatePromoCode() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "update_promo_code");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "update_promo_code");

		Log.i(LOG_TAG, "Update promo code clicked.");
		startActivity(new Intent(this, UpdatePromoCodeActivity.class));
	}

	private void clickSyncData() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "start");
		bundle.putString("event_label", "sync");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "sync");

		Log.i(LOG_TAG, "Sync data clicked.");
		SyncData();
	}

	private void clickLogin() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "login");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "login");

		Log.i(LOG_TAG, "Loggin in with Gardenapp account.");
		startActivity(LoginActivity.newInstance(this));
	}

	private void clickRegister() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "register");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "register");

		Log.i(LOG_TAG, "Opening registration activity.");
		startActivity(RegisterActivity.createIntent(this));
	}

	/**
	 * Removes the stored account and ends the Facebook login session. The tracking record is
	 * posted first, while the client still uses the account's credentials.
	 */
	private void clickLogout() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "logout");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.SETTINGS, ActivityTypes.REMOVE, "account");


		SysaraAccountManager accountManager = new SysaraAccountManager(this, mAccountManager);
		accountManager.deleteSysaraAccount();

		LoginManager.getInstance().logOut();

	}

	private void clickChangePassword() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "change_password");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "change_password");

		Log.i(LOG_TAG, "Changing password.");
		startActivity(ChangePasswordActivity.newInstance(this));
	}

	private void clickOpenSettings() {
		FirebaseAnalytics mFirebaseAnalytics;
		Bundle bundle = new Bundle();
		bundle.putString("event_category", "menu");
		bundle.putString("event_action", "open");
		bundle.putString("event_label", "settings");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.logEvent("overflow_menu_event", bundle);
		trackUserActivity(ActivityObjects.CONTENT, ActivityTypes.OPEN, "settings");

		Log.i(LOG_TAG, "Opening settings.");
		startActivity(SettingsActivity.newInstance(getBaseContext()));
	}

	// Check if the user is authenticated
	private boolean isUserAuthenticated() {
		// True when at least one account of the app's account type exists; it checks the system
		// accounts on every call and does not verify the password.
		Log.i(LOG_TAG, "Checking if the user is authenticated.");
		AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager.getAccountsByType("si.posadi");
		return (accounts.length > 0);
	}

	// Initiates forced synchronization
	private void SyncData() {

		// Is the user authenticated?
		if(isUserAuthenticated()) {
			// Display spinner
			progressBarSync.setVisibility(ProgressBar.VISIBLE);
            /* Synchronization triggered */
			Toast.makeText(this, getResources().getText(R.string.sync_data_started), Toast.LENGTH_LONG).show();
			// Only starts the sync; completion arrives later as the sync-finished broadcast, which
			// hides the spinner.
			SyncUtils.triggerSync(this);
		} else {
			// User is not authenticated. Display PreLogin screen.
			Intent intent = new Intent(this, PreLoginActivity.class);
			// Clears the task so the pre-login screen becomes the only activity, and finishes this
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Asks the server whether the user is registered for the seeds exchange. success true stores
	 * registered and fetches the profile; false stores not registered. A reply without success, or
	 * an error, leaves the stored state unchanged.
	 */
	public void checkUserRegisterStatus()
	{

		RestNetworkDAO d = new RestNetworkDAO(new RestNetworkDaoObjectListener() {

			@Override
			public void onNetworkDAOSuccess(JSONObject object) {
				Log.e("RESPONSE", object.toString());
				try {
					if (object.has("success")) {
						if (object.getBoolean("success")) {
							prefs.setRegisterSEstate(true);
							getUserDetails();
						}
						else {
							prefs.setRegisterSEstate(false);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetworkDAOError(VolleyError error) throws JSONException {
				error.printStackTrace();
			}

			@Override
			public void onAuthFail() {

			}
		});
		try {
			// Called without a body, unlike the token and options requests.
			d.getJsonObject(this,getString(R.string.api_end_point) + getString(R.string.api_check_registrstion));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the ongoing and upcoming exchange counts to the exchange container found by its
	 * tag; that container must be attached when this is called.
	 */
	@Override
	public void updateTitle(int ongoingExchanges, int upcomingExchanges) {
		ExchangeSeedsContainerFragment containerFragment = (ExchangeSeedsContainerFragment) getSupportFragmentManager().findFragmentByTag(ExchangeSeedsContainerFragment.TAG);
		containerFragment.updateTitle(ongoingExchanges, upcomingExchanges);

	}

	/**
	 * Fetches the user's profile and copies each field present in info into a ProfileModel, then
	 * stores it under the profile preference key. Absent fields keep the model's defaults, and any
	 * parsing exception is only logged.
	 */
	public void getUserDetails() {

		RestNetworkDAO d = new RestNetworkDAO(new RestNetworkDaoObjectListener() {

			@Override
			public void onNetworkDAOSuccess(JSONObject object) {
				try {
					// isNull covers both a missing info key and an explicit JSON null.
					if ((object.getBoolean("success")) && (!object.isNull("info"))) {
						JSONObject userInfo = object.getJSONObject("info");
						ProfileModel model = new ProfileModel();
						if (userInfo.has("firstName"))
							model.setFirstName(userInfo.getString("firstName"));
						if (userInfo.has("lastName"))
							model.setLastName(userInfo.getString("lastName"));
						if (userInfo.has("phone"))
							model.setPhone(userInfo.getString("phone"));
						if (userInfo.has("email"))
							model.setEmail(userInfo.getString("email"));
						if (userInfo.has("city"))
							model.setCity(userInfo.getString("city"));
						if (userInfo.has("street"))
							model.setStreet(userInfo.getString("street"));
						if (userInfo.has("country"))
							model.setCountry(userInfo.getString("country"));
						if (userInfo.has("zip"))
							model.setZip(userInfo.getString("zip"));
						if (userInfo.has("createdAt"))
							model.setCreatedAt(userInfo.getString("createdAt"));
						if (userInfo.has("countryId"))
							model.setCountryId(userInfo.getInt("countryId"));
						// Stored as one object under PREF_PROFILE_MODEL for the seeds exchange
						// screens to read.
						ApplicationController.getInstance().getTommapoPreferencesManager().storeSingleObject(model, Preferences.PREF_PROFILE_MODEL);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAuthFail() {
			}

			@Override
			public void onNetworkDAOError(VolleyError error) throws JSONException {
			}

		});

		try {
			d.getJsonObject(getApplicationContext(),getString(R.string.api_end_point) + getString(R.string.api_about_me));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first checks the seeds exchange and pest-analysis screens, found by tag. The first
		// visible one in this chain decides which screen replaces it. Only when none is visible
		// does back go to the calendar or to default handling.
		Fragment addOfferFragment = getSupportFragmentManager().findFragmentByTag("ADD_OFFER_FRAG");
		Fragment browseDivexchangeContainerFragment = getSupportFragmentManager().findFragmentByTag(SingleSeedFragment.TAG);
		Fragment singleExchangeFragment = getSupportFragmentManager().findFragmentByTag(SingleExchangeFragment.TAG);
		Fragment seedsExchangeHomeFragment = getSupportFragmentManager().findFragmentByTag(SeedsExchangeHomeFragment.TAG);
		Fragment containerFragment = getSupportFragmentManager().findFragmentByTag(ExchangeSeedsContainerFragment.TAG);
		Fragment profileDetailFragment = getSupportFragmentManager().findFragmentByTag(ProfileDetailFragment.TAG);
		Fragment divexchangeContainerFragment = getSupportFragmentManager().findFragmentByTag(BrowseDiversityContainerFragment.TAG);
		Fragment userSeedFragment = getSupportFragmentManager().findFragmentByTag(UserSeedFragment.TAG);
		Fragment browseUserSeedsFragment = getSupportFragmentManager().findFragmentByTag(BrowseUserSeedsFragment.TAG);

		Fragment purchaseFragment = getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisPurchaseFragment.TAG);
		Fragment detailFragment = getSupportFragmentManager().findFragmentByTag(PestsDiseasesAnalysisDetailFragment.TAG);

		// Leaving the add-offer screen returns to the profile container inside the exchange's
		// inner container.
		if (addOfferFragment != null && addOfferFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new MyProfileContainerFragment()).commitAllowingStateLoss();

		else if (browseDivexchangeContainerFragment != null && browseDivexchangeContainerFragment.isVisible())
		{
			// Reuses the existing container if it is still attached, and wakeUp lets it refresh
			// after being shown again.
			if (divexchangeContainerFragment == null)
				divexchangeContainerFragment = new BrowseDiversityContainerFragment();

			getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, divexchangeContainerFragment, BrowseDiversityContainerFragment.TAG).commitAllowingStateLoss();
			((BrowseDiversityContainerFragment) divexchangeContainerFragment).wakeUp();
		}

		else if (userSeedFragment != null && userSeedFragment.isVisible())
		{
			// From a single user seed, back returns to that user's seed list if it still exists,
			// otherwise to the exchange home.
			if (browseUserSeedsFragment != null)
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,browseUserSeedsFragment, BrowseUserSeedsFragment.TAG).commitAllowingStateLoss();
				((BrowseUserSeedsFragment)browseUserSeedsFragment).wakeUp();
			}
			else
			{
				if (seedsExchangeHomeFragment == null)
					seedsExchangeHomeFragment = new SeedsExchangeHomeFragment();
				toolbarSE.setTitle(getString(R.string.seed_exchange));
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, seedsExchangeHomeFragment, SeedsExchangeHomeFragment.TAG).commitAllowingStateLoss();
			}
		}
		else if(browseUserSeedsFragment != null && browseUserSeedsFragment.isVisible())
		{

			toolbarSE.setTitle(getString(R.string.seed_exchange));
			// If a single-exchange screen exists, default back handling applies. Otherwise one is
			// rebuilt from the selected exchange id and step kept in preferences.
			if (singleExchangeFragment != null)
				super.onBackPressed();
			else
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, SingleExchangeFragment.newInstance(ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeId(), ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeStep()), SingleExchangeFragment.TAG).commitAllowingStateLoss();
		}
		else if (detailFragment != null && detailFragment.isVisible())
		{
			// Detail and purchase screens are removed, not replaced, which shows whatever is
			// underneath.
			getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
		}
		else if (purchaseFragment != null && purchaseFragment.isVisible())
		{
			getSupportFragmentManager().beginTransaction().remove(purchaseFragment).commitAllowingStateLoss();
		}
		else if (singleExchangeFragment != null && singleExchangeFragment.isVisible())
		{
			toolbarSE.setTitle(getString(R.string.seed_exchange));
			if (containerFragment != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, containerFragment, ExchangeSeedsContainerFragment.TAG).commitAllowingStateLoss();
			}
			else
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, new ExchangeSeedsContainerFragment()).commitAllowingStateLoss();
			}
		}
		else if (profileDetailFragment != null && profileDetailFragment.isVisible())
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, SingleExchangeFragment.newInstance(ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeId(), ApplicationController.getInstance().getTommapoPreferencesManager().getSelectedExchangeStep()), SingleExchangeFragment.TAG).commitAllowingStateLoss();
		}
		else if (seedsExchangeHomeFragment != null && seedsExchangeHomeFragment.isVisible())
		{
			// Leaving the exchange home goes to the calendar and restores the main toolbar in its
			// base colour.
			getSupportFragmentManager().beginTransaction().replace(R.id.container, new BiodynamicCalendarFragment()).commitAllowingStateLoss();
			toolbarSE.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			setSupportActionBar(toolbar);
			toolbar.setTitle(getString(R.string.app_title));
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.sysara_base_color));
		}
		else {
			// Top-level feature screens, including those opened from notifications, return to the
			// calendar at position 1. Anything else, such as the calendar itself or monthly tasks,
			// gets default back handling. For example, back on the forum shows the calendar.
			if ((fragment instanceof GardenPlanFragment) ||
					(fragment instanceof SensorFragment) ||
					(fragment instanceof NewsListFragment) ||
					(fragment instanceof QuestionListFragment) ||
					(fragment instanceof GardeningInfoListFragment) ||
					(fragment instanceof VegetableListFragment) ||
					(fragment instanceof IntroContainerFragment) ||
					(fragment instanceof RegistrationFragment) ||
					(fragment instanceof PestsDiseasesAnalysisFragment) ||
					(fragment instanceof AiQueryIntroContainerFragment) ||
					(fragment instanceof AiQueryHomeFragment)) {
				selectItem(1, 0);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the context with the chosen language before the superclass attaches it, so
		// resources resolve in that language from the start.
		super.attachBaseContext(LocaleHelper.onAttach(base));
		MultiDex.install(this);
	}

	/**
	 * Lets fragments show or hide the shared spinner.
	 */
	public void progress(boolean b) {
		if(b) {
			progressBarSync.setVisibility(View.VISIBLE);
		} else {
			progressBarSync.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches licence validity in the background. The Boolean has three states: true or false from
	 * the server, or null when the lookup or request fails. Without a username it returns false,
	 * not null, so a logged-out user is stored as non-PRO and gets the Go PRO entry.
	 */
	private class LicenseInfoDownloadTask extends AsyncTask<String, Void, Boolean> {

		private String mEmail;
		private String mPassword;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i(LOG_TAG, "Retrieving the data about the license for user from the server.");
			Boolean valid = false;
			mEmail = params[0];
			mPassword = params[1];
			if( mEmail != null ) {
				// Check interent connection first
				try {
					// A host lookup acts as a connectivity check; if it throws, the result is null
					// and nothing local changes.
					InetAddress internetAddress = InetAddress.getByName("api.gardenapp.example");
					if( ! internetAddress.equals("") ) {
						//Retrieving license info from server
						UserClient uc = new UserClient(getString(R.string.api_end_point), mEmail, mPassword);
						valid = uc.hasValidLicense();
					} else {
						valid = null;
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "License info retrieval failed.", e);
					valid = null;
				}
			}
			return valid;
		}

		@Override
		protected void onPostExecute(final Boolean valid) {
			// Null leaves the stored flag and drawer as they are. A real answer updates the field
			// and the stored flag, refreshes the options menu and rebuilds the drawer so Go PRO
			// appears or disappears.
			if(valid != null) {
				// We were able to check the information online
				validLicense = valid;
				prefs.setIsProUser(valid);
				invalidateOptionsMenu();

				// Reload menu items
				loadMenuItems();
				// Instantiate a CustomDrawerAdapter
				Context mContext = adapter.getContext();
				adapter = new CustomDrawerAdapter(mContext, R.layout.navigation_drawer_item, mMenuItems);
				mDrawerList.setAdapter(adapter);
			}
		}
	}

	/**
	 * Fetches the licence expiry time. It defaults to the current time when there is no username
	 * or the request fails, so the menu then shows today's date. The server value is treated as
	 * seconds and multiplied by 1000 for Date; for example, 86400 becomes 86400000 milliseconds.
	 */
	private class LicenseExpiryDownloadTask extends AsyncTask<String, Void, Date> {

		private String mEmail;
		private String mPassword;

		@Override
		protected Date doInBackground(String... params) {
			Log.i(LOG_TAG, "Retrieving PRO licence expiry date from the server.");
			mEmail = params[0];
			mPassword = params[1];

			Date expDate = new Date();

			if( mEmail != null ) {
				// Check interent connection first
				try {
					InetAddress internetAddress = InetAddress.getByName("api.gardenapp.example");
					if( ! internetAddress.equals("") ) {
						//Retrieving license info from server
						UserClient uc = new UserClient(getString(R.string.api_end_point), mEmail, mPassword);
						expDate = new Date(uc.getLicenceExpiryDate()*1000); // convert to miliseconds
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "License info retrieval failed.", e);
				}
			}
			return expDate;
		}

		@Override
		protected void onPostExecute(final Date expDate) {
			// Format the expiry date to string
			String pattern = "dd.MM.yyyy";
			// Uses the device's default locale. The text appears the next time the options menu is
			// prepared, since nothing here refreshes it.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

			expiryDate = simpleDateFormat.format(expDate);
		}
	}

}
