/*
 * Shows the signed-in user's garden sensor: it fetches the user's sensor list, picks one sensor,
 * loads its readings and renders the latest values, moisture-based watering advice and three
 * charts of hourly averages. Each server call runs in its own AsyncTask, whose doInBackground
 * builds a SensorClient from the stored username and password and whose onPostExecute starts the
 * next step on the UI thread. The chain runs loadSensors, getSensorsTask, loadSensorData,
 * getLastSensorDataTask, getSensorDataTask and finally displaySensorData. The tasks share state
 * through fields: mSensor is the chosen sensor, mLastSensorData the newest reading and mSensorData
 * the readings in the chart window. Registering or unregistering a sensor restarts the chain from
 * loadSensors.
 */
package com.sysara.sensor;

import android.accounts.AccountManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.SensorClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.rest.model.SensorDataJson;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SensorFragment extends Fragment {
    private static final String LOG_TAG = SensorFragment.class.getName();

    /**
     * These titles label the chart data sets and are also the switch keys in setUpChart, which
     * picks colours and the fixed 0 to 100 axis from them.
     */
    private static final String TEMPERATURE_GRAPH = "Temperature";
    private static final String HUMUDITY_GRAPH = "Humidity";
    private static final String BATTERY_GRAPH = "Battery";

    /**
     * Four container views that the load chain shows and hides as it moves from loading to no
     * sensor, registration or data.
     */
    @BindView(R.id.no_sensor_view) protected RelativeLayout mNoSensorView;
    @BindView(R.id.loading_view) protected LinearLayout mLoadingView;
    @BindView(R.id.register_sensor_view) protected LinearLayout mRegisterSensorView;
    @BindView(R.id.sensor_data_view) protected ScrollView mSensorDataView;

    @BindView(R.id.register_sensor_id) protected EditText mRegisterSensorId;
    @BindView(R.id.register_sensor_button) protected Button mRegisterSensorButton;
    @BindView(R.id.add_sensor_button) protected FrameLayout mAddSensorButton;

    @BindView(R.id.unregister_sensorTV) protected TextView unregister_sensorTV;
    @BindView(R.id.sensoridTV) protected TextView sensoridTV;
    @BindView(R.id.sensorDateTV) protected TextView sensorDateTV;
    @BindView(R.id.tempTV) protected TextView tempTV;
    @BindView(R.id.tempDetailTV) protected TextView tempDetailTV;
    @BindView(R.id.tempChart) protected LineChart tempChart;
    @BindView(R.id.humTV) protected TextView humTV;
    @BindView(R.id.humDetailTV) protected TextView humDetailTV;
    @BindView(R.id.humChart) protected LineChart humChart;
    @BindView(R.id.batTV) protected TextView batTV;
    @BindView(R.id.batDetailTV) protected TextView batDetailTV;
    @BindView(R.id.batChart) protected LineChart batChart;
    @BindView(R.id.clay_soilTV) protected TextView clay_soilTV;
    @BindView(R.id.mix_soilTV) protected TextView mix_soilTV;
    @BindView(R.id.sand_soilTV) protected TextView sand_soilTV;
    @BindView(R.id.sensor_guide_tv) protected TextView sensorGuideTV;

    /**
     * Set by initUserCredentials before the first task starts, then read by every task's
     * doInBackground on a background thread.
     */
    private String mUsername;
    private String mPassword;
    private SensorViewModel mViewModel;
    /**
     * The sensor object chosen by getSensorsTask; later steps read its "sensorId" and "timestamp"
     * members, so it must be set before loadSensorData or the unregister click runs.
     */
    private JsonObject mSensor;
    /**
     * Newest reading, used for the headline values, the watering advice and the charting day; null
     * when the sensor returned no readings.
     */
    private SensorDataJson mLastSensorData = null;
    private List<SensorDataJson> mSensorData = null;

    /**
     * mAPIDateFmt formats the from and to query dates, while mDateFmt and mTimeFmt (24-hour)
     * format the dates and times shown on screen.
     */
    DateTimeFormatter mAPIDateFmt = DateTimeFormat.forPattern("yyyy-MM-dd");
    DateTimeFormatter mDateFmt = DateTimeFormat.forPattern("d.M.yyyy");
    DateTimeFormatter mTimeFmt = DateTimeFormat.forPattern("HH:mm");

    /**
     * First data step: fetches the sensor's latest readings only to learn the date of the newest
     * one, which fixes the window that getSensorDataTask then requests.
     */
    private class getLastSensorDataTask extends AsyncTask<String, Void, List<SensorDataJson>> {
        Long sensorId;

        private getLastSensorDataTask(Long sensorId) {
            this.sensorId = sensorId;
        }

        @Override
        protected List<SensorDataJson> doInBackground(String... strings) {
            Log.i(LOG_TAG, "Retrieving sensor data from server.");
            // The list starts empty, so onPostExecute gets an empty list rather than null when the
            // lookup or the request fails.
            List<SensorDataJson> res = new ArrayList<SensorDataJson>();

            try {
                // If name resolution throws, the catch below logs it and the empty default is
                // returned.
                String serverIP = InetAddress.getByName("api.gardenapp.example").toString();

                if (!serverIP.equals("")) {
                    // The API base address comes from a string resource read through the hosting
                    // activity.
                    SensorClient client = new SensorClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    res = client.getLastDataForSensor(sensorId);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Retrieving data for sensor failed.", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(List<SensorDataJson> response) {
            Log.d(LOG_TAG, "Sensor data response: " + response);

            // An empty list here means either no readings or a failed request, since
            // doInBackground returns an empty list rather than null on any exception. Either way
            // the graphs are skipped and, with mSensorData cleared,
            // displaySensorData shows the no-data placeholders.
            if (response.size() > 0) {
                // The last element is taken as the newest reading, so the list is expected in
                // ascending time order.
                mLastSensorData = response.get(response.size() - 1);
                // Midnight at the start of the day after the newest reading. Example: if the
                // newest reading is on day D at 14:30, firstDay is D+1 at 00:00, so from prints
                // D-1 and to prints D+1 in yyyy-MM-dd form.
                DateTime firstDay = mLastSensorData.getDateTime().withTimeAtStartOfDay().plusDays(1);

                Long sensorId = this.sensorId;
                String from = mAPIDateFmt.print(firstDay.minusDays(2));
                String to = mAPIDateFmt.print(firstDay);

                new getSensorDataTask(sensorId, from, to).execute();
            } else {
                mLastSensorData = null;
                mSensorData = null;
                displaySensorData();
            }
        }
    }

    /**
     * Second data step: fetches all readings between the from and to dates and hands them to
     * displaySensorData.
     */
    private class getSensorDataTask extends AsyncTask<String, Void, List<SensorDataJson>> {
        Long sensorId;
        String from;
        String to;

        private getSensorDataTask(Long sensorId, String from, String to) {
            this.sensorId = sensorId;
            this.from = from;
            this.to = to;
        }

        @Override
        protected List<SensorDataJson> doInBackground(String... strings) {
            Log.i(LOG_TAG, "Retrieving sensor data from server.");
            List<SensorDataJson> res = new ArrayList<SensorDataJson>();

            try {
                String serverIP = InetAddress.getByName("api.gardenapp.example").toString();

                if (!serverIP.equals("")) {
                    SensorClient client = new SensorClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    res = client.getDataForSensor(sensorId, from, to);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Retrieving data for sensor failed.", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(List<SensorDataJson> response) {
            Log.d(LOG_TAG, "Sensor data response: " + response);

            // The response replaces mSensorData as is; an empty list after a failure makes
            // displaySensorData show the no-data placeholders.
            mSensorData = response;
            displaySensorData();
        }
    }

    /**
     * Fetches the user's sensors and either moves on to that sensor's data or shows the no-sensor
     * view.
     */
    private class getSensorsTask extends AsyncTask<String, Void, JsonArray> {

        @Override
        protected JsonArray doInBackground(String... strings) {
            Log.i(LOG_TAG, "Retrieving sensor list from server.");

            // The empty JsonArray default makes a failed request fall through to the no-sensor
            // branch in onPostExecute.
            JsonArray res = new JsonArray();

            try {
                String serverIP = InetAddress.getByName("api.gardenapp.example").toString();

                if (!serverIP.equals("")) {
                    SensorClient client = new SensorClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    res = client.getSensorsForUser();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Sensor list retrieval failed.", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(JsonArray response) {
            Log.d(LOG_TAG, "Retrieved sensors: " + response.toString());

            if (response.size() > 0) {
                // Use the last sensor in the list.
                mSensor = (JsonObject) response.get(response.size() - 1);
                // The element must be a JSON object with a numeric "sensorId", or the cast or
                // getAsLong throws on the UI thread.
                Long sensorId = mSensor.get("sensorId").getAsLong();
                loadSensorData(sensorId);
            } else {
                // Only these two views change here, because loadSensors already hid the register
                // and data views before this task started.
                mLoadingView.setVisibility(View.GONE);
                mNoSensorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes a sensor on the server; the response string is only logged.
     */
    private class unregisterSensorTask extends AsyncTask<Long, Void, String> {

        @Override
        protected String doInBackground(Long... sensorId) {
            Log.i(LOG_TAG, "Deleting sensor from server.");

            String res = "";

            try {
                String serverIP = InetAddress.getByName("api.gardenapp.example").toString();

                if (!serverIP.equals("")) {
                    SensorClient client = new SensorClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    res = client.unregisterSensor(sensorId[0]);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unregistering sensor failed.", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d(LOG_TAG, "Unregister sensor response: " + response);
            // The list is reloaded whether or not the call succeeded, so the screen shows the
            // server's current state.
            loadSensors();
        }
    }

    /**
     * Adds a sensor by the id typed into mRegisterSensorId; the response string is only logged.
     */
    private class registerSensorTask extends AsyncTask<Long, Void, String> {

        @Override
        protected String doInBackground(Long... sensorId) {
            Log.i(LOG_TAG, "Registering sensor on server.");

            String res = "";

            try {
                String serverIP = InetAddress.getByName("api.gardenapp.example").toString();

                if (!serverIP.equals("")) {
                    SensorClient client = new SensorClient(getActivity().getString(R.string.api_end_point), mUsername, mPassword);
                    res = client.registerSensor(sensorId[0]);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Registering sensor failed.", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d(LOG_TAG, "Register sensor response: " + response);
            // Reloading picks the last sensor in the returned list, which drives the rest of the
            // chain.
            loadSensors();
        }
    }

    /**
     * Creates the fragment without an arguments bundle; everything it shows is loaded from the
     * server after the activity is created.
     */
    public static SensorFragment newInstance() {
        return new SensorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sensor, container, false);
        // Binding must come before any @BindView field is touched, including sensorGuideTV just
        // below.
        ButterKnife.bind(this, view);
        // Without LinkMovementMethod the appended anchor would render but not respond to taps.
        sensorGuideTV.setMovementMethod(LinkMovementMethod.getInstance());
        // From API level N, Html.fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY matches the
        // older one-argument form used on the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sensorGuideTV.setText(Html.fromHtml(sensorGuideTV.getText().toString() + "<a href=http://gardenapp.example/vrtni-senzor.html >tukaj</a>.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            sensorGuideTV.setText(Html.fromHtml(sensorGuideTV.getText().toString() + "<a href=http://gardenapp.example/vrtni-senzor.html >tukaj</a>."));
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the hosting activity to be an AppCompatActivity so the support action
        // bar can be used.
        AppCompatActivity parentActivity =  (AppCompatActivity) getActivity();

        if (parentActivity != null) {
            ActionBar actionBar = parentActivity.getSupportActionBar();
            actionBar.setTitle(R.string.sensor_title_actionbar);
            actionBar.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.sysara_brown_color)));

            // Credentials must be loaded before loadSensors, because the tasks it starts read
            // mUsername and mPassword.
            initUserCredentials();

            loadSensors();

            mViewModel = ViewModelProviders.of(this).get(SensorViewModel.class);

            // Switches to the registration form without any server call.
            mAddSensorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingView.setVisibility(View.GONE);
                    mNoSensorView.setVisibility(View.GONE);
                    mRegisterSensorView.setVisibility(View.VISIBLE);
                }
            });

            mRegisterSensorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The typed text is parsed as a base-10 long; text that is not a number is
                        // only logged, and the form stays on screen with no task started.
                        new SensorFragment.registerSensorTask().execute(Long.parseLong(mRegisterSensorId.getText().toString(), 10));
                    } catch (NumberFormatException e) {
                        Log.w(LOG_TAG, "Invalid sensor id entered.", e);
                    }
                }
            });

            unregister_sensorTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on mSensor having been set by getSensorsTask; its "sensorId" is the
                    // id sent for removal.
                    new SensorFragment.unregisterSensorTask().execute(mSensor.get("sensorId").getAsLong());
                }
            });
        }
    }

    private void initUserCredentials() {
        // Retrieve the user's credentials.
        AccountManager accountManager = AccountManager.get(getActivity());
        // Username and password come from the device account store through SysaraAccountManager.
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);

        mUsername = sysaraAccountManager.getUsername();
        mPassword = sysaraAccountManager.getPassword();
    }

    /**
     * Shows only the loading view, then starts the chain that ends in the no-sensor view or
     * displaySensorData.
     */
    public void loadSensors() {
        mLoadingView.setVisibility(View.VISIBLE);
        mRegisterSensorView.setVisibility(View.GONE);
        mNoSensorView.setVisibility(View.GONE);
        mSensorDataView.setVisibility(View.GONE);

        new getSensorsTask().execute();
    }

    public void loadSensorData(Long sensorId) {
        // A task can finish after the fragment has been detached; returning here skips UI work
        // that needs the activity.
        if (getActivity() == null) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mRegisterSensorView.setVisibility(View.GONE);
        mNoSensorView.setVisibility(View.GONE);
        mSensorDataView.setVisibility(View.GONE);

        // Both labels are filled from mSensor, not from the sensorId argument; the timestamp is
        // parsed by Joda's DateTime string constructor, which expects ISO-8601 text.
        sensoridTV.setText(getActivity().getResources().getText(R.string.sensor_id) + " " + mSensor.get("sensorId").getAsString());
        sensorDateTV.setText(getActivity().getResources().getText(R.string.registration_date) + " " + mDateFmt.print(new DateTime(mSensor.get("timestamp").getAsString())));

        new getLastSensorDataTask(sensorId).execute();
    }

    /**
     * Shows the data view and fills it from mLastSensorData and mSensorData; both must come from
     * the same load, because the charts average the day of mLastSensorData.
     */
    public void displaySensorData() {
        if (getActivity() == null) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mRegisterSensorView.setVisibility(View.GONE);
        mNoSensorView.setVisibility(View.GONE);
        mSensorDataView.setVisibility(View.VISIBLE);

        // Null means no readings were found by getLastSensorDataTask, while an empty list comes
        // from getSensorDataTask; both get the same placeholders.
        if (mSensorData == null || mSensorData.size() <= 0) {
            tempTV.setText("-°C");
            humTV.setText("- %");
            batTV.setText("- %");

            tempDetailTV.setText(R.string.sensor_no_data);
            humDetailTV.setText(R.string.sensor_no_data);
            batDetailTV.setText(R.string.sensor_no_data);

            // Charts of an earlier sensor or load are cleared.
            for (LineChart chart : new LineChart[] {tempChart, humChart, batChart}) {
                chart.setData(null);
                chart.invalidate();
            }
        } else {
            // The headline values come from the newest reading, not from the hourly averages drawn
            // below.
            tempTV.setText(mLastSensorData.getTemperature() + "°C");
            humTV.setText(mLastSensorData.getMoisture() + " %");
            batTV.setText(mLastSensorData.getBatteryLevel() + " %");

            String datePrint = mDateFmt.print(mLastSensorData.getDateTime());
            String timePrint = mTimeFmt.print(mLastSensorData.getDateTime());

            tempDetailTV.setText(getString(R.string.temperature) + " " + datePrint + " " + getString(R.string.at) + " " + timePrint);
            humDetailTV.setText(getString(R.string.moisture) + " " + datePrint + " " + getString(R.string.at) + " " + timePrint);
            batDetailTV.setText(getString(R.string.battery) + " " + datePrint + " " + getString(R.string.at) + " " + timePrint);

            // Advice is set per soil type, with sand turning first, then mixed soil, then clay, as
            // moisture falls. Example: moisture 85 fails the 90 and 88 checks and passes 80, so
            // clay shows ok and mixed and sand show recommended; anything below 60 is critical for
            // all three.
            if (mLastSensorData.getMoisture() >= 90) {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
            } else if (mLastSensorData.getMoisture() >= 88) {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
            } else if (mLastSensorData.getMoisture() >= 80) {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_ok));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
            } else if (mLastSensorData.getMoisture() >= 70) {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
            } else if (mLastSensorData.getMoisture() >= 60) {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_recommended));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
            } else {
                clay_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
                mix_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
                sand_soilTV.setText(getActivity().getResources().getText(R.string.humidity_watering_critical));
            }

            List<Entry> tempEntries = new ArrayList<>();
            List<Entry> humEntries = new ArrayList<>();
            List<Entry> batEntries = new ArrayList<>();

            // The chart window opens at midnight of the newest reading's day and closes one
            // millisecond before the same clock time a day after the newest reading.
            DateTime day = mLastSensorData.getDateTime().withTimeAtStartOfDay();
            DateTime nextDay = mLastSensorData.getDateTime().plusDays(1).minusMillis(1);

            Log.i(LOG_TAG, "lastData: " + mLastSensorData.toString());
            // Running state for the hour being averaged: hour starts at 0 and only moves forward,
            // and the three sums share one count.
            int hour = 0;
            int measurementsPerHour = 0;
            float hourlyAggrTemp = 0;
            float hourlyAggrHum = 0;
            float hourlyAggrBat = 0;

            // Average the measurements of the last day per hour.
            for (int i = 0; i < mSensorData.size() && hour <= 23; i++) {
                SensorDataJson data = mSensorData.get(i);
                Log.i(LOG_TAG, "Processing: " + data.toString());
                // Readings at or before that midnight, or at or after the window's end, are
                // skipped; a reading stamped exactly at midnight is therefore not charted.
                if (!data.getDateTime().isAfter(day) || !data.getDateTime().isBefore(nextDay)) {
                    continue;
                }

                // When a reading opens a later hour, the finished hour is flushed as one point per
                // chart with x set to the hour of day. Example: readings at 00:10 (10°C), 00:40
                // (12°C) and 02:05 (14°C) give the point (0, 11) when 02:05 arrives, then hour
                // becomes 2 and 14 starts the new sum.
                if (hour < data.getDateTime().getHourOfDay() && measurementsPerHour != 0) {
                    float avgTemp = hourlyAggrTemp / measurementsPerHour;
                    tempEntries.add(new Entry(hour, avgTemp));

                    float avgHum = hourlyAggrHum / measurementsPerHour;
                    humEntries.add(new Entry(hour, avgHum));

                    float avgBat = hourlyAggrBat / measurementsPerHour;
                    batEntries.add(new Entry(hour, avgBat));

                    measurementsPerHour = 0;
                    hourlyAggrTemp = 0;
                    hourlyAggrHum = 0;
                    hourlyAggrBat = 0;
                }

                // Hours without readings produce no point, so the x values can skip, for example
                // from 0 straight to 2.
                if (hour < data.getDateTime().getHourOfDay()) {
                    hour = data.getDateTime().getHourOfDay();
                }

                // Only readings whose hour equals the current hour are summed.
                if (data.getDateTime().getHourOfDay() == hour) {
                    Log.i(LOG_TAG, "Adding to averaging: " + data.toString());
                    measurementsPerHour++;
                    hourlyAggrTemp += data.getTemperature();
                    hourlyAggrHum +=  data.getMoisture();
                    hourlyAggrBat += data.getBatteryLevel();
                }
            }

            // The last hour is never flushed inside the loop, so it is added here; with the
            // example above this adds (2, 14).
            if (measurementsPerHour != 0) {
                float avgTemp = hourlyAggrTemp / measurementsPerHour;
                tempEntries.add(new Entry(hour, avgTemp));

                float avgHum = hourlyAggrHum / measurementsPerHour;
                humEntries.add(new Entry(hour, avgHum));

                float avgBat = hourlyAggrBat / measurementsPerHour;
                batEntries.add(new Entry(hour, avgBat));
            }

            // Every chart gets its data set from the same pass, so all three have the same x
            // positions.
            setUpChart(tempChart, tempEntries, TEMPERATURE_GRAPH);
            setUpChart(humChart, humEntries, HUMUDITY_GRAPH);
            setUpChart(batChart, batEntries, BATTERY_GRAPH);
        }
    }

    /**
     * Builds a filled cubic line from the entries and styles it by title; an empty entry list
     * still replaces the chart's earlier data.
     */
    private void setUpChart(final LineChart chart, List<Entry> dataEntries, String title) {
        LineDataSet dataSet = new LineDataSet(dataEntries, title);

        // Any title other than temperature or humidity, including BATTERY_GRAPH, takes the default
        // styling.
        switch (title) {
            case TEMPERATURE_GRAPH:
                dataSet.setColor(getActivity().getResources().getColor(R.color.sysara_orange_color));
                dataSet.setValueTextColor(getActivity().getResources().getColor(R.color.sysara_orange_color));
                dataSet.setCircleColor(getActivity().getResources().getColor(R.color.sysara_orange_color));
                dataSet.setFillDrawable(getActivity().getResources().getDrawable(R.drawable.temp_graph_gradient));
                break;
            case HUMUDITY_GRAPH:
                dataSet.setColor(getActivity().getResources().getColor(R.color.sysara_blue_color));
                dataSet.setValueTextColor(getActivity().getResources().getColor(R.color.sysara_blue_color));
                dataSet.setCircleColor(getActivity().getResources().getColor(R.color.sysara_blue_color));
                dataSet.setFillDrawable(getActivity().getResources().getDrawable(R.drawable.hum_graph_gradient));
                break;
            default:
                dataSet.setColor(getActivity().getResources().getColor(R.color.sysara_menu_items));
                dataSet.setValueTextColor(getActivity().getResources().getColor(R.color.sysara_menu_items));
                dataSet.setCircleColor(getActivity().getResources().getColor(R.color.sysara_menu_items));
                dataSet.setFillDrawable(getActivity().getResources().getDrawable(R.drawable.bat_graph_gradient));
                break;
        }

        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Point labels are rounded to one decimal place: 21.37 times 10 is 213.7,
                // Math.round gives 214, and dividing by 10 gives 21.4.
                return String.valueOf(Math.round(value * 10.0f )/ 10.0f);
            }
        });
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setDrawFilled(true);
        chart.setData(new LineData(dataSet));

        chart.getDescription().setText("");
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawLabels(false);
        // Humidity and battery values are percentages, so their axis is fixed to 0 to 100; the
        // temperature axis scales to its data.
        if (title.equals(HUMUDITY_GRAPH) || title.equals(BATTERY_GRAPH)) {
            chart.getAxisLeft().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMaximum(100f);
        }
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getLegend().setEnabled(false);
        // Gridlines, axis labels and the legend are all off and touch is disabled, so each chart
        // is a static sparkline.
        chart.setTouchEnabled(false);

        // invalidate makes the chart redraw with the new data and settings.
        chart.invalidate();
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects object, ActivityRecord.ActivityTypes type,
                                   String logMsg) {
    }
}
