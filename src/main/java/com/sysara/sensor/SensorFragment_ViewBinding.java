/*
 * Wires the views of a SensorFragment's layout into the fragment's fields and later clears them.
 * The constructor looks up each resource id in the source view and assigns the cast result to the
 * matching field. unbind drops the fragment reference and nulls each field the constructor set,
 * and it can run only once per binding object.
 */
package com.sysara.sensor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.sysara.R;

public class SensorFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private SensorFragment target;

  /**
   * Every view here is required: a missing id or a view of another class makes the lookup throw an
   * IllegalStateException carrying the quoted field description, so a layout change shows up as an
   * exception at bind time rather than as a null field later.
   */
  public SensorFragment_ViewBinding(SensorFragment target, View source) {
    this.target = target;

    // The class passed in each call must match the view type in the layout; for example, the
    // add-sensor control is bound as a FrameLayout, not as a Button.
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LinearLayout.class);
    target.mNoSensorView = Utils.findRequiredViewAsType(source, R.id.no_sensor_view, "field 'mNoSensorView'", RelativeLayout.class);
    target.mRegisterSensorView = Utils.findRequiredViewAsType(source, R.id.register_sensor_view, "field 'mRegisterSensorView'", LinearLayout.class);
    target.mSensorDataView = Utils.findRequiredViewAsType(source, R.id.sensor_data_view, "field 'mSensorDataView'", ScrollView.class);
    target.mAddSensorButton = Utils.findRequiredViewAsType(source, R.id.add_sensor_button, "field 'mAddSensorButton'", FrameLayout.class);
    target.mRegisterSensorId = Utils.findRequiredViewAsType(source, R.id.register_sensor_id, "field 'mRegisterSensorId'", EditText.class);
    target.mRegisterSensorButton = Utils.findRequiredViewAsType(source, R.id.register_sensor_button, "field 'mRegisterSensorButton'", Button.class);
    // The temp, hum and bat groups each bind a value TextView, a detail TextView and a LineChart.
    target.tempTV = Utils.findRequiredViewAsType(source, R.id.tempTV, "field 'tempTV'", TextView.class);
    target.tempDetailTV = Utils.findRequiredViewAsType(source, R.id.tempDetailTV, "field 'tempDetailTV'", TextView.class);
    target.tempChart = Utils.findRequiredViewAsType(source, R.id.tempChart, "field 'tempChart'", LineChart.class);
    target.humTV = Utils.findRequiredViewAsType(source, R.id.humTV, "field 'humTV'", TextView.class);
    target.humDetailTV = Utils.findRequiredViewAsType(source, R.id.humDetailTV, "field 'humDetailTV'", TextView.class);
    target.humChart = Utils.findRequiredViewAsType(source, R.id.humChart, "field 'humChart'", LineChart.class);
    target.batTV = Utils.findRequiredViewAsType(source, R.id.batTV, "field 'batTV'", TextView.class);
    target.batDetailTV = Utils.findRequiredViewAsType(source, R.id.batDetailTV, "field 'batDetailTV'", TextView.class);
    target.batChart = Utils.findRequiredViewAsType(source, R.id.batChart, "field 'batChart'", LineChart.class);
    target.sensorGuideTV = Utils.findRequiredViewAsType(source, R.id.sensor_guide_tv, "field 'sensorGuideTV'", TextView.class);
    target.sensoridTV = Utils.findRequiredViewAsType(source, R.id.sensoridTV, "field 'sensoridTV'", TextView.class);
    target.sensorDateTV = Utils.findRequiredViewAsType(source, R.id.sensorDateTV, "field 'sensorDateTV'", TextView.class);
    target.clay_soilTV = Utils.findRequiredViewAsType(source, R.id.clay_soilTV, "field 'clay_soilTV'", TextView.class);
    target.mix_soilTV = Utils.findRequiredViewAsType(source, R.id.mix_soilTV, "field 'mix_soilTV'", TextView.class);
    target.sand_soilTV = Utils.findRequiredViewAsType(source, R.id.sand_soilTV, "field 'sand_soilTV'", TextView.class);
    target.unregister_sensorTV = Utils.findRequiredViewAsType(source, R.id.unregister_sensorTV, "field 'unregister_sensorTV'", TextView.class);
  }

  @Override
  public void unbind() {
    SensorFragment target = this.target;
    // A second unbind call ends here, because the first call already set the field to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views so the guard above trips on any later call, while the
    // local copy keeps the fragment reachable for the nulling below.
    this.target = null;

    // Nulling each field lets the views be garbage collected while the fragment itself lives on; a
    // field added to the constructor needs a matching line here.
    target.mLoadingView = null;
    target.mNoSensorView = null;
    target.mRegisterSensorView = null;
    target.mSensorDataView = null;
    target.mAddSensorButton = null;
    target.mRegisterSensorId = null;
    target.mRegisterSensorButton = null;
    target.tempTV = null;
    target.tempDetailTV = null;
    target.tempChart = null;
    target.humTV = null;
    target.humDetailTV = null;
    target.humChart = null;
    target.batTV = null;
    target.batDetailTV = null;
    target.batChart = null;
    target.sensorGuideTV = null;
    target.sensoridTV = null;
    target.sensorDateTV = null;
    target.clay_soilTV = null;
    target.mix_soilTV = null;
    target.sand_soilTV = null;
    target.unregister_sensorTV = null;
  }
}
