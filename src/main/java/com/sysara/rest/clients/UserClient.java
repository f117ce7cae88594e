/*
 * Wraps the server's user, license and purchase endpoints behind Retrofit, building a proxy of the
 * nested RemoteUserService interface in either constructor from the adapter inherited from
 * RestClient. Most methods log, forward their arguments unchanged and return the server's parsed
 * answer synchronously, so they block the caller and surface failures as RetrofitError. The two
 * list fetchers are asynchronous instead. Retrofit invokes a callback, and the callback hands the
 * list to a caller-supplied Function, passing an empty list when the request fails.
 */
package com.sysara.rest.clients;

import android.os.Build;
import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.AiQueryJson;
import com.sysara.rest.model.PartnerUserJson;
import com.sysara.rest.model.PestsDiseasesAnalysisJson;
import com.sysara.rest.model.UserJson;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Rest client for accessing User remote service.
 */
public class UserClient extends RestClient
{
    private static final String LOG_TAG = NoteClient.class.getName();

    private RemoteUserService mUserService;

    public UserClient(String endpoint)
    {
        super(endpoint);

        Log.i(LOG_TAG, "Creating client for accesing User REST service (no auth).");

        mUserService = mRestAdapter.create(RemoteUserService.class);
    }

    public UserClient(String endpoint, String username, String secret)
    {
        super(endpoint, username, secret);

        Log.i(LOG_TAG, "Creating client for accesing User REST service (with auth).");

        mUserService = mRestAdapter.create(RemoteUserService.class);
    }

    public Long login()
    {
        Log.i(LOG_TAG, "Logging in.");

        // Returns the id the server sends back as a bare number; login(partnerUserId) makes the
        // same call with the partner user id added to the path.
        return mUserService.login();
    }

    public Long login(Long partnerUserId)
    {
        Log.i(LOG_TAG, "Logging in.");

        return mUserService.login(partnerUserId);
    }

    public Long register(UserJson userJson)
    {
        Log.i(LOG_TAG, "Registering.");

        return mUserService.register(userJson);
    }

    public Boolean unregister()
    {
        Log.i(LOG_TAG, "Unegistering.");

        return mUserService.unregister();
    }

    public Boolean changePassword(String password) {
        Log.i(LOG_TAG, "Changing user password.");

        return mUserService.changePassword(password);
    }

    public Boolean resetPassword(String email) {
        Log.i(LOG_TAG, "Resetting user password.");

        return mUserService.resetPassword(email);
    }

    public Boolean resendConfirmationLink(Long userId) {
        Log.i(LOG_TAG, "Resending confirmation link.");

        // The endpoint is a POST, so some body has to be supplied, and an empty Object is passed
        // for it.
        return mUserService.resendConfirmationLink(userId, new Object());
    }

    public void facebookLogin(UserJson userJson)
    {
        Log.i(LOG_TAG, "Logging in with Facebook.");

        mUserService.facebookLogin();
    }

    public Boolean hasValidLicense()
    {
        Log.i(LOG_TAG, "Checking if user has valid PRO license.");

        // Sends the fixed product id 5241201 as the POST body and returns the server's Boolean
        // answer.
        return mUserService.hasValidLicense(5241201);
    }

    public Boolean activateLicense(String receipt)
    {
        Log.i(LOG_TAG, "Activating license.");

        return mUserService.activateLicense(receipt);
    }

    public Boolean activateLicense(String receipt, String discountCode)
    {
        Log.i(LOG_TAG, "Activating license.");

        // The discount code is sent as a path segment while the receipt stays in the request body.
        return mUserService.activateLicense(receipt, discountCode);
    }

    public Long getLicenceExpiryDate()
    {
        Log.i(LOG_TAG, "Getting pro licence expiry date.");

        return mUserService.getProLicenceExpiryDate();
    }

    public Boolean activateAiProduct(String receipt)
    {
        Log.i(LOG_TAG, "Activating license.");

        return mUserService.activateAiPurchase(receipt);
    }

    public Boolean activateDiseasesPestsProduct(String orderId)
    {
        Log.i(LOG_TAG, "Activating license.");

        return mUserService.activateDiseasesPestsAnalysisPurchase(orderId);
    }

    public Long registerPartnerUser(PartnerUserJson partnerUserJson)
    {
        Log.i(LOG_TAG, "Registering partner user");

        return mUserService.registerPartnerUser(partnerUserJson);
    }

    /**
     * The raw Function is applied to the list on the thread Retrofit uses for callbacks, which on
     * Android is the main thread by default. Below API level N the apply call is skipped, because
     * java.util.function exists only from N on, so the caller then gets no result at all.
     */
    public void getDiseasesPests(Function onResult) {
        mUserService.getDiseasesPests(new Callback<List<PestsDiseasesAnalysisJson>>() {
            @Override
            public void success(List<PestsDiseasesAnalysisJson> pestsDiseasesAnalysisJsons, Response response) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onResult.apply(pestsDiseasesAnalysisJsons);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(LOG_TAG, error.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On failure the error is logged and the caller receives an empty list, so an
                    // empty result cannot be told apart from a failed request.
                    onResult.apply(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Same pattern as getDiseasesPests: success passes the parsed list, failure passes an empty
     * ArrayList, and nothing is delivered below API level N.
     */
    public void getAiQueries(Function onResult) {
        mUserService.getAiQueries(new Callback<List<AiQueryJson>>() {
            @Override
            public void success(List<AiQueryJson> aiQueryJsons, Response response) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onResult.apply(aiQueryJsons);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(LOG_TAG, error.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    onResult.apply(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Methods with a return type return the parsed body and throw RetrofitError on failure; the
     * two void methods with a trailing Callback run asynchronously instead.
     */
    interface RemoteUserService
    {
        @GET("/user/login")
        Long login();

        @GET("/user/login/{partnerUserId}")
        Long login(@Path("partnerUserId") Long partnerUserId);

        @POST("/user/register")
        Long register(@Body UserJson userJson);

        @POST("/user/partner-user")
        Long registerPartnerUser(@Body PartnerUserJson userJson);

        @GET("/user/unregister")
        Boolean unregister();

        @GET("/auth/facebook/callback")
        Response facebookLogin();

        /**
         * The product id forms the whole request body, not a field inside an object.
         */
        @POST("/payment/has-user-valid-license")
        Boolean hasValidLicense(@Body int productId);

        @POST("/user/activate-license")
        Boolean activateLicense(@Body String receipt);

        /**
         * Second overload of the same name: the discount code becomes a path segment, so code ABC
         * posts to /user/activate-license/ABC.
         */
        @POST("/user/activate-license/{discountCode}")
        Boolean activateLicense(@Body String receipt, @Path("discountCode") String discountCode);

        @GET("/payment/pro-licence-expiration-date")
        Long getProLicenceExpiryDate();

        @POST("/ai/activate-purchase")
        Boolean activateAiPurchase(@Body String receipt);

        @POST("/problem/activate-purchase")
        Boolean activateDiseasesPestsAnalysisPurchase(@Body String orderId);

        @GET("/problem")
        void getDiseasesPests(Callback<List<PestsDiseasesAnalysisJson>> callback);

        @GET("/ai/query")
        void getAiQueries(Callback<List<AiQueryJson>> callback);

        @POST("/user/change-password")
        Boolean changePassword(@Body String password);

        @POST("/user/reset-password")
        Boolean resetPassword(@Body String email);

        @POST("/user/resend-confirmation/{userId}")
        Boolean resendConfirmationLink(@Path("userId") Long userId, @Body Object o);
    }
}
