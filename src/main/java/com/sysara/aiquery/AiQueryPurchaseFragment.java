/*
 * Sells a pack of questions through Google Play Billing and reports each purchase to the server.
 * onCreate loads the account's stored credentials and builds a billing client. It connects the
 * client and, once connected, fetches details for one in-app product into mProductDetails. The buy
 * button calls startPurchase, which launches the Play flow only after those details have arrived
 * and the client is ready. The purchase result comes back to the listener, which hands the token
 * and credentials to ActivatePurchaseTask. That task calls the server off the main thread, then
 * shows a toast and, on success, returns the container to the home fragment.
 */
package com.sysara.aiquery;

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

public class AiQueryPurchaseFragment extends Fragment {
    public static final String TAG = AiQueryPurchaseFragment.class.getName();
    private static final String LOG_TAG = AiQueryPurchaseFragment.class.getName();
    /**
     * Play product id queried in onBillingSetupFinished. If Play returns no in-app product for it,
     * mProductDetails stays null and buying shows an error.
     */
    private static final String PRODUCT_ID = "ai10q";

    @BindView(R.id.button_buy)
    Button btnBuy;

    private String mEmail;
    private String mPassword;
    /**
     * Reference to the running activation task, cleared in onPostExecute and onCancelled.
     */
    private ActivatePurchaseTask mActivatePurchaseTask;
    /**
     * Written by the product-details callback and read by startPurchase; it stays null until that
     * callback succeeds.
     */
    private ProductDetails mProductDetails = null;
    private BillingClient mBillingClient;

    public static AiQueryPurchaseFragment newInstance(String email, String password) {
        AiQueryPurchaseFragment fragment = new AiQueryPurchaseFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Credentials are read before the billing client exists, so they are already set when a
        // purchase callback needs them.
        initUserCredentials();

        mBillingClient = BillingClient.newBuilder(getContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        // On success only the first purchase in the list is processed.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            Log.d(LOG_TAG, "success");
                            Purchase purchase = list.get(0);
                            String purchaseToken = purchase.getPurchaseToken();

                            // Only unacknowledged purchases are sent to the server, so an already
                            // acknowledged purchase is not activated again here.
                            if (!purchase.isAcknowledged()) {
                                mActivatePurchaseTask = new ActivatePurchaseTask();
                                // The argument order (email, password, token) matches what
                                // doInBackground reads from params.
                                mActivatePurchaseTask.execute(mEmail, mPassword, purchaseToken);
                            }

                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Cancelled and already-owned results are only logged; no toast is
                            // shown for them.
                            Log.d(LOG_TAG, "user canceled");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Log.d(LOG_TAG, "already owned");
                        } else {
                            // Handle any other error codes.
                            Toast.makeText(getContext(), "Prislo je do napake, poizkusite ponovno.", Toast.LENGTH_SHORT).show();
                        }

                        Log.d(LOG_TAG, "done");
                    }
                })
                .enablePendingPurchases()
                .build();

        // Connecting is asynchronous. Until setup finishes with OK, isReady is false and
        // startPurchase refuses to run.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; look up the product so it can be purchased.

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
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                    // Only one product was requested, so the first entry is taken.
                                    // An empty list or an error leaves mProductDetails null.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.size() > 0) {
                                        mProductDetails = productDetailsList.get(0);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only shows the fixed error toast.
                Toast.makeText(getContext(), "Prislo je do napake, poizkusite ponovno.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ai_query_purchase, container, false);
        ButterKnife.bind(this, rootView);

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        return rootView;
    }

    private void initUserCredentials() {
        // Username and password come from the app's account through SysaraAccountManager.
        AccountManager accountManager = AccountManager.get(getContext());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getContext(), accountManager);
        mEmail = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }



    public void startPurchase() {
        // Any of three conditions blocks the purchase with a generic error: the details are not
        // loaded, there is no client, or the client is not connected.
        if (mProductDetails == null || mBillingClient == null || !mBillingClient.isReady()) {
            Toast.makeText(getContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(mProductDetails)
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Opens Play's purchase screen. The outcome arrives in the PurchasesUpdatedListener set in
        // onCreate.
        mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
    }

    /**
     * Runs the server activation off the main thread and returns an Intent whose extras carry an
     * error message only on failure.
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
            // Reads email, password and purchase token in the order execute passed them.
            mEmail = params[0];
            mPassword = params[1];
            String purchaseToken = params[2];

            Bundle data = new Bundle();

            try {
                // UserClient receives the API endpoint and the stored credentials.
                // activateAiProduct reports whether the server accepted the token.
                UserClient userClient = new UserClient(getActivity().getString(R.string.api_end_point), mEmail, mPassword);
                boolean activated = userClient.activateAiProduct(purchaseToken);

                // A false result and a thrown exception both set errorMessage; for an exception,
                // its text is appended to the generic message.
                if (!activated) {
                    data.putString("errorMessage",
                            AiQueryPurchaseFragment.this.getString(R.string.unknown_error));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Activate product failed: " + e.getMessage(), e);
                data.putString("errorMessage",
                        AiQueryPurchaseFragment.this.getString(R.string.unknown_error) + " " + e.getMessage());
            }

            // An Intent without an errorMessage extra signals success to onPostExecute.
            final Intent res = new Intent();
            res.putExtras(data);
            return res;
        }

        @Override
        protected void onPostExecute(final Intent intent) {
            mActivatePurchaseTask = null;
            if (intent.hasExtra("errorMessage")) {
                Toast.makeText(getContext(), intent.getStringExtra("errorMessage"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), AiQueryPurchaseFragment.this.getString(R.string.ai_added_10q), Toast.LENGTH_SHORT).show();

                // On success the container goes back to a fresh home fragment under its TAG, the
                // same tag the new-question fragment uses to find it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new AiQueryHomeFragment(), AiQueryHomeFragment.TAG)
                        .commitAllowingStateLoss();
            }
        }

        @Override
        protected void onCancelled() {
            mActivatePurchaseTask = null;
        }
    }
}
