/*
 * Without a saved password, the activity resets the skipped-login flag and opens the pre-login
 * screen. In that case it sets no layout and builds no billing client. Otherwise it builds a
 * billing client whose purchase listener activates a license, and after a successful connection it
 * queries the product details that startPurchase needs. startPurchase picks the offer token
 * matching mOfferId, saves the discount code and launches the billing flow. ActivateLicenseTask
 * then marks the user as Pro and clears that code on success.
 */
package com.sysara;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.sysara.auth.PreLoginActivity;
import com.sysara.auth.SysaraAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys the SUBSCRIPTION_ID subscription through Google Play Billing and registers the purchase
 * token with the Sysara server. A purchaseToken extra triggers activation without a new purchase.
 */
public class SubscribeActivity extends AppCompatActivity {

    private static final String LOG_TAG = SubscribeActivity.class.getName();

    /**
     * Product id sent in the details query; only the first product returned is kept.
     */
    public static final String SUBSCRIPTION_ID = "sysara_pro";
    /**
     * Default value of mOfferId. In startPurchase it is matched against an offer's id, or against
     * the base plan id when the offer has no id.
     */
    public static final String BASE_PLAN_ID = "sysara-pro-base";

    private String mEmail;
    private String mPassword;
    private String mPurchaseToken;

    /**
     * Cleared by the task itself in onPostExecute and onCancelled.
     */
    private ActivateLicenseTask mActivateLicenseTask;
    /**
     * Stays null until the details query succeeds; until then startPurchase refuses to launch the
     * flow.
     */
    private ProductDetails mProductDetails = null;
    private BillingClient mBillingClient;
    private String mDiscountCode;
    private String mOfferId;

    @BindView(R.id.code_applied)
    protected TextView codeAppliedText;

    /**
     * Only assigned in the branch that redirects to login.
     */
    Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields may be null; a null password selects the login redirect below.
        initUserCredentials();

        // Default to the base plan without a discount code
        mOfferId = BASE_PLAN_ID;
        mDiscountCode = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // offerId is only read when a discountCode extra is present, so an offerId extra alone
            // leaves the base plan selected.
            if (extras.containsKey("discountCode")) {
                mOfferId = extras.getString("offerId", BASE_PLAN_ID);
                mDiscountCode = extras.getString("discountCode", "");
            }

            if (extras.containsKey("purchaseToken")) {
                mPurchaseToken = extras.getString("purchaseToken", "");
            }
        }

        // Redirect to login if password is not saved
        if (mPassword == null) {
            // In this branch mBillingClient stays null, so onDestroy skips endConnection.
            prefs = new Preferences(this);
            prefs.setSkippedLogin(false);
            Intent i = new Intent(this, PreLoginActivity.class);
            startActivity(i);
        } else {

            setContentView(R.layout.activity_subscribe);
            ButterKnife.bind(this);

            // The code-applied label is shown whenever the selected offer is not the base plan.
            if (!mOfferId.equals(BASE_PLAN_ID)) {
                codeAppliedText.setVisibility(View.VISIBLE);
            } else {
                codeAppliedText.setVisibility(View.GONE);
            }

            // Google Play billing
            mBillingClient = BillingClient.newBuilder(this)
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // The purchase list may be null even with an OK code, and then nothing
                            // is activated.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                Log.d(LOG_TAG, "success");
                                for (int i = 0; i < purchases.size(); i++) {
                                    Purchase purchase = purchases.get(i);

                                    // Register the purchase token with sysara server
                                    if (!purchase.isAcknowledged()) {
                                        String pToken = purchase.getPurchaseToken();
                                        mActivateLicenseTask = new ActivateLicenseTask();
                                        mActivateLicenseTask.execute(
                                                mEmail, mPassword, pToken, mDiscountCode);
                                        break;
                                    }

                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                Log.d(LOG_TAG, "user canceled");
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                Log.d(LOG_TAG, "already owned");
                            } else {
                                Toast.makeText(getBaseContext(),
                                        "Prislo je do napake, poizkusite ponovno.",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Logged after every outcome, including errors.
                            Log.d(LOG_TAG, "done");
                        }
                    })
                    .enablePendingPurchases()
                    .build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // If setup fails, nothing is queried and mProductDetails stays null, so
                    // startPurchase shows the error toast.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(
                                                ImmutableList.of(
                                                        QueryProductDetailsParams.Product.newBuilder()
                                                                .setProductId(SUBSCRIPTION_ID)
                                                                .setProductType(BillingClient.ProductType.SUBS)
                                                                .build()))
                                        .build();
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build();

                        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult,
                                                                 List<ProductDetails> productDetailsList) {
                                // check billingResult
                                // process returned productDetailsList
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                                    // Stored from the library callback, which startPurchase relies
                                    // on when it checks for null.
                                    mProductDetails = productDetailsList.get(0);
                                }
                            }
                        });

                        // If we have a purchase token, activate the license for it
                        if (mPurchaseToken != null) {
                            mActivateLicenseTask = new ActivateLicenseTask();
                            mActivateLicenseTask.execute(
                                    mEmail, mPassword, mPurchaseToken, mDiscountCode);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect only shows a toast and does not reconnect.
                    Toast.makeText(getBaseContext(),
                            "Prislo je do napake, poizkusite ponovno.",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBillingClient != null) {
            // Releases the Play Billing connection opened in onCreate.
            mBillingClient.endConnection();
        }
    }

    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(this);
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(this, accountManager);
        mEmail = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    /**
     * Needs both the product details and a ready billing client; otherwise it shows an error toast
     * and returns.
     */
    public void startPurchase(View view) {

        if (mProductDetails == null ||
                mBillingClient == null || !mBillingClient.isReady()) {
            // Product details or the billing client are not available
            Toast.makeText(getBaseContext(), "Prislo je do napake, poizkusite ponovno.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Find the offer token matching the selected offer
        String offerToken = "";
        // A discount offer is matched by its offer id. The base plan entry usually has no offer
        // id, so BASE_PLAN_ID matches it through the branch below.
        for(ProductDetails.SubscriptionOfferDetails subOffer : mProductDetails.getSubscriptionOfferDetails()) {
            if (subOffer.getOfferId() != null) {
                if (subOffer.getOfferId().equals(mOfferId)) {
                    offerToken = subOffer.getOfferToken();
                    break;
                }
            } else if (subOffer.getBasePlanId() != null) {
                // Offers without an offer id are matched by their base plan id
                if (subOffer.getBasePlanId().equals(mOfferId)) {
                    offerToken = subOffer.getOfferToken();
                    break;
                }
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(mProductDetails)
                        // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                        // for a list of offers that are available to the user
                        .setOfferToken(offerToken)
                        .build()
        );

        // Save discount code in preferences
        Preferences prefs = new Preferences(getBaseContext());
        // Saved before the flow starts; ActivateLicenseTask clears it once activation succeeds.
        prefs.setDiscountCode(mDiscountCode);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Parameters are email, password, purchase token and discount code. onPreExecute fills the
     * endpoint and the fallback error text on the main thread before the abstract task's
     * background work uses them.
     */
    private class ActivateLicenseTask extends ActivateLicenseAbstractTask {
        @Override
        protected void onPreExecute() {
            mApiEndpoint = getString(R.string.api_end_point);
            mErrorString = getString(R.string.unknown_error);
        }

        @Override
        protected void onPostExecute(Intent intent) {
            // Cleared first, so a later purchase can start a new task.
            mActivateLicenseTask = null;
            // An errorMessage extra marks a failure; the activity stays open so the user can try
            // again.
            if (intent.hasExtra("errorMessage")) {
                Toast.makeText(getBaseContext(), intent.getStringExtra("errorMessage"),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Set the preference & toast to user that Pro has been successfully activated
                Preferences prefs = new Preferences(getBaseContext());
                prefs.setIsProUser(true);
                prefs.setDiscountCode(null);
                Toast.makeText(getBaseContext(), getString(R.string.subscription_success),
                        Toast.LENGTH_SHORT).show();
                // Closes the activity only after a successful activation.
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            mActivateLicenseTask = null;
        }
    }
}
