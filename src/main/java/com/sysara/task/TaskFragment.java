/*
 * Shows a month's tasks in three RecyclerViews (whole, start and end), each with an empty-state
 * label. onCreateView sets the selected month to the current one, binds the views and attaches
 * three adapters. onActivityCreated then reads the account credentials, builds the activity
 * tracking client and runs the first refresh. The previous and next buttons log an analytics
 * event, post an activity record, step the month with wrap-around, and refresh. refresh updates
 * the month label and starts an AsyncTask that fetches that month's tasks. onPostExecute splits
 * the result into the three lists.
 */
package com.sysara.task;

import android.accounts.AccountManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.MainActivity;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.clients.TaskClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.TaskDisplay;
import com.sysara.rest.model.TaskJson;
import com.sysara.utils.DateUtils;
import com.sysara.utils.FeaturesUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class TaskFragment extends Fragment {
    private static final String LOG_TAG = TaskFragment.class.getName();

    @BindView(R.id.listWhole)
    RecyclerView mWholeList;
    @BindView(R.id.listStart)
    RecyclerView mStartList;
    @BindView(R.id.listEnd)
    RecyclerView mEndList;

    @BindView(R.id.label_empty_whole_month)
    TextView mWholeEmpty;
    @BindView(R.id.label_empty_start_month)
    TextView mStartEmpty;
    @BindView(R.id.label_empty_end_month)
    TextView mEndEmpty;

    private TaskAdapter mWholeTasksAdapter;
    private TaskAdapter mStartTasksAdapter;
    private TaskAdapter mEndTasksAdapter;

    private ImageButton monthNext;
    private ImageButton monthPrevious;
    private TextView mViewCurrentMonth;

    /**
     * A month number from 1 to 12; no year is kept, so stepping past December wraps to January of
     * no particular year.
     */
    private int mSelectedMonth;

    /**
     * Both are null when no account is stored; the tracking client then uses the partner user id
     * instead.
     */
    private String mUsername;
    private String mPassword;

    /**
     * Set in onActivityCreated; the button handlers use it through trackUserActivity.
     */
    private ActivityTrackingClient atc;

    public TaskFragment() {
    }

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs every time the view is created, so returning to this fragment resets the display to
        // the current month.
        mSelectedMonth = LocalDateTime.now().getMonthOfYear();

        View rootView = inflater.inflate(R.layout.task_fragment, container, false);
        // Fills the @BindView fields through TaskFragment_ViewBinding; it must run after inflation
        // and before the lists are used below.
        ButterKnife.bind(this, rootView);

        mWholeTasksAdapter = new TaskAdapter(getActivity());
        mStartTasksAdapter = new TaskAdapter(getActivity());
        mEndTasksAdapter = new TaskAdapter(getActivity());

        mWholeList.setLayoutManager(new LinearLayoutManager(getContext()));
        mWholeList.setAdapter(mWholeTasksAdapter);
        mStartList.setLayoutManager(new LinearLayoutManager(getContext()));
        mStartList.setAdapter(mStartTasksAdapter);
        mEndList.setLayoutManager(new LinearLayoutManager(getContext()));
        mEndList.setAdapter(mEndTasksAdapter);

        initPreviousNextButton(rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // With no activity, the credentials, tracking client and first refresh are all skipped.
        if (null != activity) {
            ActionBar actionBar = activity.getSupportActionBar();

            // Without a support action bar, the title goes through MainActivity's own toolbar, so
            // the host must then be a MainActivity.
            if (null == actionBar) {
                ((MainActivity)activity).setToolbarTitle(getString(R.string.monthly_tasks_actionbar_title), false);
            } else {
                actionBar.setTitle(R.string.monthly_tasks_actionbar_title);
            }

            initUserCredentials();

            // No stored account means no username, so activity is tracked by the partner user id
            // rather than by credentials.
            if (mUsername == null) {
                atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), FeaturesUtils.getPartnerUserId(getContext()));
            } else {
                atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
            }
            refresh();
        }
    }

    private void initUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(
                getActivity(), accountManager
        );

        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    private void initPreviousNextButton(View rootView) {
        monthPrevious = (ImageButton) rootView.findViewById(R.id.monthPrevious);
        monthPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousMonth();
            }
        });

        monthNext = (ImageButton) rootView.findViewById(R.id.monthNext);
        monthNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextMonth();
            }
        });

        mViewCurrentMonth = (TextView) rootView.findViewById(R.id.currentMonth);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type, String value) {
        ActivityRecord activityRecord = new ActivityRecord(
                object,
                type,
                value
        );
        atc.postActivity(activityRecord);
    }

    private void previousMonth() {
        Bundle params = new Bundle();
        params.putString("event_category", "button");
        params.putString("event_action", "change");
        params.putString("event_label", "previous_month");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("task_calendar_event", params);

        trackUserActivity(
                ActivityRecord.ActivityObjects.CONTENT,
                ActivityRecord.ActivityTypes.VIEW,
                "task_previous_month"
        );

        // Stepping back from 1 (January) wraps to 12; any other month just decreases by one.
        if (mSelectedMonth == 1) {
            mSelectedMonth = 12;
        } else {
            mSelectedMonth--;
        }

        refresh();
    }

    private void nextMonth() {
        Bundle params = new Bundle();
        params.putString("event_category", "button");
        params.putString("event_action", "change");
        params.putString("event_label", "next_month");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("task_calendar_event", params);

        trackUserActivity(
                ActivityRecord.ActivityObjects.CONTENT,
                ActivityRecord.ActivityTypes.VIEW,
                "task_next_month"
        );

        // Stepping forward from 12 wraps to 1; any other month just increases by one.
        if (mSelectedMonth == 12) {
            mSelectedMonth = 1;
        } else {
            mSelectedMonth++;
        }

        refresh();
    }

    private void refresh() {
        mViewCurrentMonth.setText(getMonthNameShort(mSelectedMonth));

        // Each refresh starts a new task that reads mSelectedMonth when it runs on its background
        // thread.
        new getTasksTask(this).execute();
    }

    /**
     * Returns at most the first three characters of the localized month name; shorter names are
     * returned whole.
     */
    private String getMonthNameShort(int month) {
        // The month name is looked up in the locale of the resources configuration. Today's date
        // with its month replaced serves only to carry the month.
        Configuration conf = getResources().getConfiguration();
        String monthName = DateUtils.getMonthName(
                new LocalDate().withMonthOfYear(month),
                conf.locale
        );
        return monthName.substring(0, Math.min(3, monthName.length()));
    }

    private class getTasksTask extends AsyncTask<String, Void, TaskJson> {
        private WeakReference<TaskFragment> taskFragmentWeakReference;

        getTasksTask(TaskFragment context) {
            taskFragmentWeakReference = new WeakReference<>(context);
        }

        @Override
        protected TaskJson doInBackground(String... params) {
            Log.i(LOG_TAG, "Retrieving task list from server.");
            // Starts with an empty TaskJson, so a failed fetch still reaches onPostExecute with an
            // object rather than null.
            TaskJson taskJson = new TaskJson();
            try {
                // Host lookup fails with an exception when the API host can't be resolved
                if (!InetAddress.getByName("api.service.example").equals("")) {
                    TaskClient client = new TaskClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    taskJson = client.getMonthlyTasks(mSelectedMonth);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Task list retrieval failed.", e);
            }

            return taskJson;
        }

        @Override
        protected void onPostExecute(TaskJson taskJson) {
            Log.d(LOG_TAG, "Retrieved tasks: " + taskJson.toString());
            // Stops when the fragment is no longer attached, because the lists need an activity to
            // build their display items.
            FragmentActivity activity = taskFragmentWeakReference.get().getActivity();
            if (null == activity) {
                return;
            }

            // Each of the three sections follows the same steps: swap the adapter data, notify it,
            // then show the empty label only when its list has no items.
            List<TaskDisplay> wholeTasks = taskJson.getWhole(activity);
            mWholeTasksAdapter.updateData(wholeTasks);
            mWholeTasksAdapter.notifyDataSetChanged();
            if (wholeTasks.size() > 0) {
                mWholeEmpty.setVisibility(View.GONE);
            } else {
                mWholeEmpty.setVisibility(View.VISIBLE);
            }

            List<TaskDisplay> startTasks = taskJson.getStart(activity);
            mStartTasksAdapter.updateData(startTasks);
            mStartTasksAdapter.notifyDataSetChanged();
            if (startTasks.size() > 0) {
                mStartEmpty.setVisibility(View.GONE);
            } else {
                mStartEmpty.setVisibility(View.VISIBLE);
            }

            List<TaskDisplay> endTasks = taskJson.getEnd(activity);
            mEndTasksAdapter.updateData(endTasks);
            mEndTasksAdapter.notifyDataSetChanged();
            if (endTasks.size() > 0) {
                mEndEmpty.setVisibility(View.GONE);
            } else {
                mEndEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
