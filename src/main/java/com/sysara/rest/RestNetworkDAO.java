/*
 * Sends Volley JSON requests to an endpoint prepared by Sysara4ShopsClient and forwards the
 * outcome to one RestNetworkDaoObjectListener: success bodies go to onNetworkDAOSuccess, failures
 * go to onNetworkDAOError and, on HTTP 401, also to onAuthFail. Each request method stores the
 * context and sets a retry policy. It then calls cancelPendingRequests on ApplicationController
 * with a tag equal to the prepared URL and queues the request under that same tag. Headers are
 * built when Volley asks for them, reading the username and password from SysaraAccountManager
 * through the stored context and adding Basic auth only when a username is present.
 */
package com.sysara.rest;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sysara.ApplicationController;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.Sysara4ShopsClient;
import com.sysara.weather.slovenia.WeatherForecastDetailsForSloveniaActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestNetworkDAO implements Response.Listener,
        Response.ErrorListener {

    /**
     * Static, so every instance shares it; each request overwrites it with its prepared URL, which
     * then serves as the queue tag.
     */
    private static String REST_NETWORK_DAO = "REST_NETWORK_DAO";

    private RestNetworkDaoObjectListener listener;
    /**
     * Set by every request method before queuing, because getHeaders reaches the account manager
     * through it.
     */
    Context mContext;

    public RestNetworkDAO(RestNetworkDaoObjectListener listener) {
        this.listener = listener;
    }

    /**
     * POST with a body; localDatabase chooses between the two retry policies of the five-argument
     * overload.
     */
    public void getJsonObject(Context context, String path, JSONObject body, boolean localDatabase) {
        getJsonObject(context, path, body, Request.Method.POST, localDatabase);
    }

    public void getJsonObject(Context context, String path, JSONObject body) {
        getJsonObject(context, path, body, Request.Method.POST);
    }

    /**
     * Any method from Request.Method, with localDatabase false, so the 15-second policy applies.
     */
    public void getJsonObject(Context context, String path, JSONObject body, int method) {
        getJsonObject(context, path, body, method, false);
    }


    public void getJsonObject(Context context, String path, JSONObject body, int method, boolean localDatabase) {
        Sysara4ShopsClient sysara4Shops = new Sysara4ShopsClient(path);
        String pathPrepared = sysara4Shops.prepareEndpoint(path);
        REST_NETWORK_DAO = pathPrepared;
        mContext = context;
        JsonObjectRequest jsObjRequest;


        jsObjRequest =
                new JsonObjectRequest(method, pathPrepared, body, this, this) {
                    /**
                     * Passing some request headers
                     */

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // generateBasicAuthToken returns an empty string when no username is
                        // stored, and then no Authorization header is sent; the token is computed
                        // a second time for the value.
                        if(!generateBasicAuthToken().equals("")) {
                            headers.put("Authorization", "Basic "
                                    + generateBasicAuthToken());
                        }
                        return headers;
                    }
                };

        // localDatabase: one attempt with a 60 * 1000 = 60000 ms timeout and no retries; otherwise
        // 15000 ms with Volley's default retry count and backoff multiplier.
        if (localDatabase) {
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        } else {
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15 * 1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        // The same tag goes to cancelPendingRequests and to addToRequestQueue, so the new request
        // for this prepared URL is queued after that cancel call.
        ApplicationController.getInstance().cancelPendingRequests(REST_NETWORK_DAO);
        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, REST_NETWORK_DAO);
    }

    /**
     * Same flow as the five-argument overload, but a GET with no body and always the 15-second
     * policy.
     */
    public void getJsonObject(Context context, String path) {
        Sysara4ShopsClient sysara4Shops = new Sysara4ShopsClient(path);
        String pathPrepared = sysara4Shops.prepareEndpoint(path);
        REST_NETWORK_DAO = pathPrepared;
        mContext = context;
        JsonObjectRequest jsObjRequest;
        jsObjRequest =
                new JsonObjectRequest(Request.Method.GET, pathPrepared, null, this, this) {
                    /**
                     * Passing some request headers
                     */

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        if(!generateBasicAuthToken().equals("")) {
                            headers.put("Authorization", "Basic "
                                    + generateBasicAuthToken());
                        }
                        return headers;
                    }
                };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().cancelPendingRequests(REST_NETWORK_DAO);
        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, REST_NETWORK_DAO);
    }

    /**
     * DELETE with no body; otherwise identical to the GET overload, including the tag and retry
     * policy.
     */
    public void delete(Context context, String path) {
        Sysara4ShopsClient sysara4Shops = new Sysara4ShopsClient(path);
        String pathPrepared = sysara4Shops.prepareEndpoint(path);
        REST_NETWORK_DAO = pathPrepared;
        mContext = context;
        JsonObjectRequest jsObjRequest;
        jsObjRequest =
                new JsonObjectRequest(Request.Method.DELETE, pathPrepared, null, this, this) {
                    /**
                     * Passing some request headers
                     */

                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        if(!generateBasicAuthToken().equals("")) {
                            headers.put("Authorization", "Basic "
                                    + generateBasicAuthToken());
                        }
                        return headers;
                    }
                };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ApplicationController.getInstance().cancelPendingRequests(REST_NETWORK_DAO);
        // Adding request to volley request queue
        ApplicationController.getInstance().addToRequestQueue(jsObjRequest, REST_NETWORK_DAO);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            Log.e("REST On Error", error.toString());
            // The error callback runs first; onAuthFail follows only for a response with status
            // 401. An exception from either callback, such as a JSONException, is caught and
            // printed, and one thrown by onNetworkDAOError skips the 401 check.
            listener.onNetworkDAOError(error);
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 401) {
                    listener.onAuthFail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResponse(Object response) {
        try {
            Log.e("REST On Response", response.toString());
            // JsonObjectRequest delivers a JSONObject here; a failed cast or a JSONException from
            // the listener is caught and printed rather than propagated.
            JSONObject jsonObject = (JSONObject) response;
            listener.onNetworkDAOSuccess(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh SysaraAccountManager from mContext on each call, so the credentials sent are
     * the ones stored when Volley builds the headers.
     */
    private String generateBasicAuthToken() {

        AccountManager mAccountManager = AccountManager.get(mContext);
        final SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(
                mContext,
                mAccountManager);


        //We will produce a token with the following format:
        //-Base64(login:psw)
        Log.i(WeatherForecastDetailsForSloveniaActivity.LOG_TAG, "Generating basic auth token.");
        // Only a non-null, non-empty username yields a token, Base64 of username:password with
        // NO_WRAP; the password itself is not checked.
        if((sysaraAccountManager.getUsername()!=null) && (!sysaraAccountManager.getUsername().equals("")))
            return Base64.encodeToString((sysaraAccountManager.getUsername() + ":" + sysaraAccountManager.getPassword()).getBytes(),
                    Base64.NO_WRAP);
        else
            return "";
    }

}
