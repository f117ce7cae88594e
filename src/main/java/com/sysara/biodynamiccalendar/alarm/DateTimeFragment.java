/*
 * Shows a dialog with a date spinner and a 24-hour time picker, keeps the chosen moment in a
 * single Calendar and hands it to the host Activity through OnDateTimeSelectedListener. Picker
 * changes arrive through onDateChanged and onTimeChanged, which each update some fields of that
 * Calendar, so OK reports the latest date and minute together. A preset time passed to newInstance
 * both seeds the pickers and makes the disable button visible, and disabling reports null instead
 * of a Date. OK and disable also log an analytics event and post an activity record through the
 * client built in onCreate, so onCreate must run before any button is handled.
 */
package com.sysara.biodynamiccalendar.alarm;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.rest.clients.ActivityTrackingClient;
import com.sysara.rest.model.ActivityRecord;
import com.sysara.utils.FeaturesUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog Fragment to manage the Date and Time Picker.
 */
public class DateTimeFragment extends DialogFragment implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {

    private final static String LOG_TAG = DateTimeFragment.class.getCanonicalName();


    /**
     * Bundle key for the preset moment, stored as milliseconds since the epoch by both newInstance
     * overloads and read back in onCreate.
     */
    private final static String ARG_DATETIME = "datetime";

    @BindView(R.id.date_picker) protected DatePicker mDatePicker;
    @BindView(R.id.time_picker) protected TimePicker mTimePicker;

    @BindView(R.id.accept_placeholder) protected FrameLayout mButtonOk;
    @BindView(R.id.cancel_placeholder) protected FrameLayout mButtonCancel;
    @BindView(R.id.disable_alarm_placeholder) protected FrameLayout mButtonDisableAlarm;

    private OnDateTimeSelectedListener mListener;

    private Calendar mCalendar; // Used to hold the selected date and time.
    /**
     * True only when arguments were supplied; onCreateView uses it to show or hide the disable
     * button.
     */
    private boolean HAS_ALARM = false;
    /**
     * Client for posting activity records, set in onCreate either from the stored username and
     * password or from the partner user id.
     */
    ActivityTrackingClient atc;

    /**
     * Callbacks to be implemented by host Activity.
     */
    public interface OnDateTimeSelectedListener {
        void onDateTimeSelected(Date date);
    }

    public DateTimeFragment() {
        // Empty constructor is required
    }

    /**
     * Build new instance of the fragment with no injected datetime argument.
     * @return new instance of Date/Time picker
     */
    public static DateTimeFragment newInstance() {
        return new DateTimeFragment();
    }

    /**
     * Build new instance of the fragment with an injected datetime argument.
     * It will be preset as time for the alarm notification
     * @return new instance of Date/Time picker
     */
    public static DateTimeFragment newInstance(Calendar calendar) {
        DateTimeFragment fragment = new DateTimeFragment();
        Bundle args = new Bundle();
        // Only the instant is kept in the Bundle; onCreate turns it back into calendar fields with
        // Calendar.getInstance.
        args.putLong(ARG_DATETIME, calendar.getTimeInMillis());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Build new instance of the fragment with an injected datetime argument.
     * It will be preset as time for the alarm notification
     * @return new instance of Date/Time picker
     */
    public static DateTimeFragment newInstance(Date date) {
        DateTimeFragment fragment = new DateTimeFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DATETIME, date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCalendar = Calendar.getInstance();
        // Without arguments the calendar stays at the current time and HAS_ALARM stays false.
        if (getArguments() != null) {
            //If we got a date/time selected in the note then start the fragment with that date/time
            mCalendar.setTime(new Date(getArguments().getLong(ARG_DATETIME)));
            HAS_ALARM = true;
        }

        // Seconds and milliseconds are zeroed because the pickers only edit down to minutes; for
        // example 10:15:42.500 becomes 10:15:00.000, so the reported Date lands exactly on the
        // chosen minute.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        String token = getUserCredentials();
        // No stored username means no credentials, so the client is built from the partner user id
        // instead.
        if (token == null) {
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    FeaturesUtils.getPartnerUserId(getContext()));
        } else {
            // The token is split with limit 2, so only the first colon separates user from
            // password; for example "u:p:q" gives user "u" and password "p:q".
            atc = new ActivityTrackingClient(getActivity().getString(R.string.api_end_point),
                    token.split(":", 2)[0], token.split(":", 2)[1]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_time, container, false);
        // Fills the @BindView fields through DateTimeFragment_ViewBinding; they are null before
        // this call, so the visibility, picker and listener code below must come after it.
        ButterKnife.bind(this, rootView);
        getDialog().setTitle(getString(R.string.alarm_title));

        // Disable is offered only when the dialog was opened with an existing alarm time.
        if (HAS_ALARM) {
            mButtonDisableAlarm.setVisibility(View.VISIBLE);
        } else {
            mButtonDisableAlarm.setVisibility(View.GONE);
        }

        initDatePicker();
        initTimePicker();

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        mButtonDisableAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisableAlarmClicked();
            }
        });
        // Date Picker
        LinearLayout spinners = (LinearLayout) mDatePicker.getChildAt(0);
        NumberPicker numberPickerDay;
        // The date spinners are reached by position: the picker's first child holds a layout whose
        // children are each cast to NumberPicker, so a different internal layout would throw
        // ClassCastException here.
        for(int i = 0; i < ((LinearLayout) spinners.getChildAt(0)).getChildCount(); i++) {
            numberPickerDay = (NumberPicker) ((LinearLayout) spinners.getChildAt(0)).getChildAt(i);
            // Reflection looks up the private mSelectionDivider field of NumberPicker by name and
            // replaces its drawable; the break stops the search after the first match.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) { //Option mSelectionDivider
                    pf.setAccessible(true);
                    // Failures are only printed, so that picker keeps its default divider and the
                    // loop moves on to the next one.
                    try {
                        pf.set(numberPickerDay, getResources().getDrawable(R.drawable.numberpicker_selection_divider));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Time Picker
        LinearLayout time = (LinearLayout) mTimePicker.getChildAt(0);
        NumberPicker numberPickerTime;
        // The step of 2 touches only children at even indices, for example 0 and 2 among three
        // children, and only those are cast to NumberPicker; the odd ones are left as they are.
        for(int t = 0; t < ((LinearLayout) time.getChildAt(0)).getChildCount(); t = t+2) {
            numberPickerTime = (NumberPicker) ((LinearLayout) time.getChildAt(0)).getChildAt(t);
            Field[] pickerFieldsT = NumberPicker.class.getDeclaredFields();
            for (Field pft : pickerFieldsT) {
                if (pft.getName().equals("mSelectionDivider")) { //Option mSelectionDivider
                    pft.setAccessible(true);
                    try {
                        pft.set(numberPickerTime, getResources().getDrawable(R.drawable.numberpicker_selection_divider));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        return rootView;
    }

    private void initDatePicker() {
        // Calendar.MONTH is zero-based, as DatePicker expects, so the value passes through
        // unchanged; this fragment is registered as the date change listener.
        mDatePicker.init(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                this);
        // Hide the calendar view
        mDatePicker.setCalendarViewShown(false);
    }

    private void initTimePicker() {
        // Hours are read as HOUR_OF_DAY, 0 to 23, which matches the 24-hour view set here.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));
        // Registered after the hour and minute are set, so those initial values do not reach
        // onTimeChanged.
        mTimePicker.setOnTimeChangedListener(this);
    }

    private void trackUserActivity(ActivityRecord.ActivityObjects activityObject, ActivityRecord.ActivityTypes activityType, String activityName) {
        ActivityRecord data = new ActivityRecord(activityObject, activityType, activityName);
        // Depends on atc, which exists only after onCreate has run.
        atc.postActivity(data);
    }

    public void onOkClicked() {
        Bundle params = new Bundle();
        params.putString("event_category", "button");
        params.putString("event_action", "confirm");
        params.putString("event_label", "alarm");
        // Every button logs alarm_event with the same category and label, differing only in
        // event_action.
        FirebaseAnalytics.getInstance(getActivity()).logEvent("alarm_event", params);
        trackUserActivity(ActivityRecord.ActivityObjects.NOTE, ActivityRecord.ActivityTypes.ADD, "alarm");
        Log.i(LOG_TAG, "Ok button clicked.");
        // Notify parent
        if (mListener != null) {
            // The reported Date reflects every picker change since the dialog opened, with seconds
            // and milliseconds at zero.
            mListener.onDateTimeSelected(mCalendar.getTime());
        }
        dismiss();
    }

    public void onCancelClicked() {
        Bundle params = new Bundle();
        params.putString("event_category", "button");
        params.putString("event_action", "cancel");
        params.putString("event_label", "alarm");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("alarm_event", params);
        Log.i(LOG_TAG, "Cancel button clicked.");
        // Cancel neither notifies the listener nor posts an activity record, so the host sees no
        // change at all.
        dismiss();
    }

    public void onDisableAlarmClicked() {
        Bundle params = new Bundle();
        params.putString("event_category", "button");
        params.putString("event_action", "disable");
        params.putString("event_label", "alarm");
        FirebaseAnalytics.getInstance(getActivity()).logEvent("alarm_event", params);
        trackUserActivity(ActivityRecord.ActivityObjects.NOTE, ActivityRecord.ActivityTypes.REMOVE, "alarm");
        Log.i(LOG_TAG, "Disable alarm button clicked.");
        // Notify parent
        if (mListener != null) {
            // A null Date is the signal for the host to remove the alarm, so listeners must accept
            // null.
            mListener.onDateTimeSelected(null);
        }
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host Activity must implement OnDateTimeSelectedListener, or attaching fails with
            // a ClassCastException.
            mListener = (OnDateTimeSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets the null checks in the click handlers skip notification
        // after the fragment is detached.
        mListener = null;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.i(LOG_TAG, String.format("Date changed: year=%d, monthOfYear=%s, dayOfMonth=%d",
                year, monthOfYear, dayOfMonth));
        // Only year, month and day change, so hour and minute stay as last set; monthOfYear is
        // zero-based, so 2 means the third month.
        mCalendar.set(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        Log.i(LOG_TAG, String.format("Time changed: hourOfDay=%d, minute=%s",
                hourOfDay, minute));
        // Date fields are untouched, so changing the time never moves the day.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Returns "username:password" for the stored account, or null when no username is stored;
     * onCreate splits it back into its two parts.
     */
    private String getUserCredentials() {
        AccountManager accountManager = AccountManager.get(getActivity());
        SysaraAccountManager sysaraAccountManager = new SysaraAccountManager(getActivity(), accountManager);
        String username = sysaraAccountManager.getUsername();
        if (username != null) {
            String password = sysaraAccountManager.getPassword();
            String token = username + ":" + password;
            return token;
        } else {
            return null;
        }
    }
}
