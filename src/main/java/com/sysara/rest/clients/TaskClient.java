/*
 * Authenticated Retrofit client that fetches the tasks for one month as a single TaskJson,
 * blocking until the server replies.
 */
package com.sysara.rest.clients;

import android.util.Log;

import com.sysara.rest.RestClient;
import com.sysara.rest.model.TaskJson;

import retrofit.http.GET;
import retrofit.http.Path;

public class TaskClient extends RestClient {

    private static final String LOG_TAG = TaskClient.class.getName();

    private RemoteTaskService mTaskService;

    public TaskClient(String endpoint, String email, String password) {
        super(endpoint, email, password);
        Log.i(LOG_TAG, "Creating client for accesing Task REST service.");
        mTaskService = mRestAdapter.create(RemoteTaskService.class);
    }

    public TaskJson getMonthlyTasks(Integer month) {
        Log.i(LOG_TAG, "Retrieving monthly tasks for month:" + month);
        return mTaskService.getMonthlyTasks(month);
    }

    interface RemoteTaskService {
        /**
         * The month is a path segment, so month 3 requests /task/month/3; the client does no range
         * check.
         */
        @GET("/task/month/{month}")
        TaskJson getMonthlyTasks(@Path("month") Integer month);
    }

}
