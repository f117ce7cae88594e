/*
 * Callbacks from RestNetworkDAO; for an HTTP 401, onNetworkDAOError is called before onAuthFail.
 */
package com.sysara.rest;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public interface RestNetworkDaoObjectListener {
    void onNetworkDAOSuccess(JSONObject response) throws JSONException;

    void onNetworkDAOError(VolleyError error) throws JSONException;

    void onAuthFail();
}
