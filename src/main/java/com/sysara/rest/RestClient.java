/*
 * Base for Retrofit REST clients: a constructor normalises the endpoint and builds one RestAdapter
 * that maps JSON through Gson, with DateDeserializer for Date fields, and an error handler that
 * turns HTTP 400 replies into BadRequestException carrying the response body. The credential
 * constructor also adds a Basic Authorization header to each request. Subclasses call a
 * constructor first and only then create their service from mRestAdapter.
 */
package com.sysara.rest;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public abstract class RestClient {

    private static final String LOG_TAG = RestClient.class.getName();

    /**
     * Public and static, so each constructor overwrites it; it holds the prepared endpoint of the
     * client constructed last.
     */
    public static String API_URL = "https://api.garden-service.example/api";

    protected RestAdapter mRestAdapter;

    public RestClient(String endpoint, final String email, final String password) {
        API_URL = prepareEndpoint(endpoint);

        // Runs for every request, rebuilding the token from the captured email and password each
        // time.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", "Basic "
                        + generateBasicAuthToken(email, password));
            }
        };

        mRestAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(initGsonDeserializers()))
                .setEndpoint(API_URL)
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(new RestErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.BASIC).build();
    }

    /**
     * Create client which doesn't support basic auth (uses no auth).
     */
    public RestClient(String endpoint) {

        API_URL = prepareEndpoint(endpoint);

        mRestAdapter = new RestAdapter.Builder()
                .setConverter(new GsonConverter(initGsonDeserializers()))
                .setEndpoint(API_URL)
                .setErrorHandler(new RestErrorHandler())
                .setLogLevel(RestAdapter.LogLevel.BASIC).build();
    }

    static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * An authority made only of digits, dots and colons, such as a numeric address with a port, is
     * left as given, scheme included; any other authority is rebuilt with https as its scheme,
     * keeping path, query and fragment.
     */
    public String prepareEndpoint(String endpoint) {
        Uri.Builder builder = new Uri.Builder();
        Uri givenUri = Uri.parse(endpoint);
        /*
         * If host is IP address leave as it is.
         */
        if (!givenUri.getAuthority().matches("^[0-9:\\.]*$")) {
            String authority = "";
            authority += givenUri.getAuthority();
            builder
                    .scheme("https")
                    .authority(authority)
                    .path(givenUri.getPath())
                    .encodedQuery(givenUri.getEncodedQuery())
                    .encodedFragment(givenUri.getEncodedFragment());

            return builder.build().toString();
        } else {
            return endpoint;
        }
    }

    private Gson initGsonDeserializers() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        return gsonBuilder.create();
    }

    private String generateBasicAuthToken(String login, String password) {

        //We will produce a token with the following format:
        //-Base64(login:psw)
        Log.i(LOG_TAG, "Generating basic auth token.");
        // NO_WRAP keeps the Base64 text on one line for the header; login a with password b gives
        // a:b, encoded as YTpi.
        return Base64.encodeToString((login + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    private class RestErrorHandler implements ErrorHandler {

        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            Log.e(LOG_TAG, "REST error received: " + retrofitError.toString());
            Response response = retrofitError.getResponse();
            // A 400 with a response becomes BadRequestException; anything else, including failures
            // with no response, is returned unchanged for Retrofit to throw.
            if (response != null &&
                    response.getStatus() == 400) {
                String serverMessage = null;
                try {
                    serverMessage = convertStreamToString(retrofitError.getResponse().getBody().in());
                    Log.e(LOG_TAG, "Bad request: " + serverMessage);
                } catch (IOException io) {
                    Log.e(LOG_TAG, "Error stream retrieval failed.", io);
                }
                // If reading the body failed, the exception still carries a null message.
                return new BadRequestException(serverMessage);
            } else {
                return retrofitError;
            }
        }
    }
}
