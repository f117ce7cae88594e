/*
 * Lets the signed-in user buy one in-app product through Play Billing and then activates it on the
 * app's server. onCreate reads the stored account name and password, builds the billing client and
 * connects. Once connected, it fetches the product details that startPurchase needs before it can
 * launch the billing flow. A successful, unacknowledged purchase starts ActivatePurchaseTask,
 * which sends the purchase token to the server in the background and, on success, replaces the
 * container with a new home fragment.
 */
package com.sysara.diseasesanalysis;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.google.common.collect.ImmutableList;
import com.sysara.Preferences;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.UserClient;

import java.util.ArrayList;
import java.util.List;

public class PestsDiseasesAnalysisPurchaseFragment extends Fragment {

    public static final String TAG = PestsDiseasesAnalysisPurchaseFragment.class.getName();

    private static final String LOG_TAG = PestsDiseasesAnalysisPurchaseFragment.class.getName();

    @BindView(R.id.button_buy)
    Button btnBuy;

    /**
     * Built and connected in onCreate; startPurchase checks that it is ready before using it.
     */
    private BillingClient mBillingClient;

    private static final String PRODUCT_ID = "pd10q";

    /**
     * Filled in asynchronously after a successful connection. It stays null if setup or the
     * product query fails, or if the query returns no products.
     */
    private ProductDetails mProductDetails = null;

    /**
     * Set to null again when the task finishes or is cancelled.
     */
    private ActivatePurchaseTask mActivatePurchaseTask;
    private String mEmail;
    private String mPassword;

    public static PestsDiseasesAnalysisPurchaseFragment newInstance(String email, String password) {
        PestsDiseasesAnalysisPurchaseFragment f = new PestsDiseasesAnalysisPurchaseFragment();
        Bundle args = new Bundle();

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The credentials must be read before the listener below runs, because it passes them to
        // ActivatePurchaseTask.
        initUserCredentials();

        mBillingClient = BillingClient.newBuilder(getContext()).setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

                        // An OK result with a null list falls through to the last branch and shows
                        // the error toast.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            Log.d(LOG_TAG, "success");

                            // Only the first purchase in the list is handled.
                            Purchase purchase = purchases.get(0);
                            String purchaseToken = purchase.getPurchaseToken();

                            // A purchase that is already acknowledged is not sent to the server
                            // again.
                            if (!purchase.isAcknowledged()) {
                                // add 10 questions
                                mActivatePurchaseTask = new ActivatePurchaseTask();
                                // Argument order matters: doInBackground reads email, password and
                                // token by index.
                                mActivatePurchaseTask.execute(mEmail, mPassword, purchaseToken);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            Log.d(LOG_TAG, "user canceled");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.d(LOG_TAG, "already owned");
                        } else {
                            Toast.makeText(getContext(), "Prislo je do napake, poizkusite ponovno.", Toast.LENGTH_SHORT).show();
                        }
                        Log.d(LOG_TAG, "done");
                    }}).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are queried only after an OK setup result; any other result
                // leaves mProductDetails null.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(PRODUCT_ID)
                                                            .setProductType(BillingClient.ProductType.INAPP)
                                                            .build()))
                                    .build();

                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                    // Keeps the first returned product. A non-OK result or an
                                    // empty list leaves the field unchanged.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                                        mProductDetails = productDetailsList.get(0);
                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, the client is no longer ready, so startPurchase shows an
                // error instead of launching.
                Toast.makeText(getContext(), "Prislo je do napake, poizkusite ponovno.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pests_diseases_analysis_purchase, container, false);
        ButterKnife.bind(this, view);

        btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startPurchase();
                    }
                });
        return view;
    }

    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(getContext());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getContext(), accountManager);
        this.mEmail = sysaraAccountManager.getUsername();
        this.mPassword = sysaraAccountManager.getPassword();
    }

    public void startPurchase() {
        // Details must be fetched, the client built and its connection ready; otherwise the user
        // sees a generic error and nothing launches.
        if (mProductDetails == null || mBillingClient == null || !mBillingClient.isReady()) {
            Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(mProductDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // The outcome arrives later, through the PurchasesUpdatedListener set in onCreate.
        mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
    }

    /**
     * Runs the server activation off the main thread. Failures are not thrown; they are returned
     * as an errorMessage extra on the result Intent.
     */
    private class ActivatePurchaseTask extends AsyncTask<String, Void, Intent> {

        private String mEmail;
        private String mPassword;
        Preferences prefs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Intent doInBackground(String... params) {

            // Parameters are read by fixed position, so callers must pass at least three strings.
            mEmail = params[0];
            mPassword = params[1];
            String purchaseToken = params[2];

            Bundle data = new Bundle();

            try {
                // The server address comes from a string resource, and the account credentials are
                // passed with the call.
                UserClient userClient = new UserClient(getActivity().getString(R.string.api_end_point), mEmail, mPassword);
                boolean added = userClient.activateDiseasesPestsProduct(purchaseToken);
                // A false result and an exception both produce an errorMessage; for an exception,
                // its message text is appended.
                if (!added) {
                    data.putString("errorMessage", getString(R.string.unknown_error));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Activate product failed: " + e.getMessage(), e);
                data.putString("errorMessage", getString(R.string.unknown_error) + " " + e.getMessage());
            }

            // A result with no errorMessage extra tells onPostExecute that activation succeeded.
            final Intent res = new Intent();
            res.putExtras(data);

            return res;
        }

        @Override
        protected void onPostExecute(final Intent res) {
            // Runs on the main thread; the task reference is cleared first so it shows that no
            // activation is running.
            mActivatePurchaseTask = null;
            if (res.hasExtra("errorMessage")) {
                Toast.makeText(getContext(), res.getStringExtra("errorMessage"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.ai_added_10q), Toast.LENGTH_SHORT).show();

                // The container is replaced with a new home fragment under its tag, which is the
                // tag the history screen looks up.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                PestsDiseasesAnalysisFragment homeFragment = new PestsDiseasesAnalysisFragment();
                transaction.replace(R.id.container, homeFragment, PestsDiseasesAnalysisFragment.TAG).commitAllowingStateLoss();
            }
        }

        @Override
        protected void onCancelled() {
            mActivatePurchaseTask = null;
        }
    }
}
