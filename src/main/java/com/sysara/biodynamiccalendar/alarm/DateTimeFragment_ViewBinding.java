/*
 * Connects the five @BindView fields of DateTimeFragment to views in the inflated layout when
 * ButterKnife.bind is called, and unbind clears them again.
 */
package com.sysara.biodynamiccalendar.alarm;

import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class DateTimeFragment_ViewBinding implements Unbinder {
  private DateTimeFragment target;

  public DateTimeFragment_ViewBinding(DateTimeFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type throws at bind time, naming
    // the field in the message.
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'mDatePicker'", DatePicker.class);
    target.mTimePicker = Utils.findRequiredViewAsType(source, R.id.time_picker, "field 'mTimePicker'", TimePicker.class);
    target.mButtonOk = Utils.findRequiredViewAsType(source, R.id.accept_placeholder, "field 'mButtonOk'", FrameLayout.class);
    target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.cancel_placeholder, "field 'mButtonCancel'", FrameLayout.class);
    target.mButtonDisableAlarm = Utils.findRequiredViewAsType(source, R.id.disable_alarm_placeholder, "field 'mButtonDisableAlarm'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DateTimeFragment target = this.target;
    // A second unbind throws because target is cleared on the first call; after that check the
    // fields are set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatePicker = null;
    target.mTimePicker = null;
    target.mButtonOk = null;
    target.mButtonCancel = null;
    target.mButtonDisableAlarm = null;
  }
}
