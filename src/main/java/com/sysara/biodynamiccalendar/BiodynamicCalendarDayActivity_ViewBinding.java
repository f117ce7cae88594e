/*
 * Connects the day screen's view fields to views in its layout by id, and later clears them.
 * Creating a binding looks up each view under the given root and stores it in the matching field
 * of the target activity; unbind drops the target reference and nulls every field so the views can
 * be released. The layout must contain each id with the expected view type.
 */
package com.sysara.biodynamiccalendar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;
import com.sysara.biodynamiccalendar.gardeningactivity.GardeningActivitiesView;

public class BiodynamicCalendarDayActivity_ViewBinding implements Unbinder {
    private BiodynamicCalendarDayActivity target;

    /**
     * Uses the window's decor view as the lookup root, so it must run after the activity's content
     * view is set.
     */
    public BiodynamicCalendarDayActivity_ViewBinding(BiodynamicCalendarDayActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BiodynamicCalendarDayActivity_ViewBinding(BiodynamicCalendarDayActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType call throws an exception naming the field when the id is
        // missing or the view has another type, so a layout change fails here rather than as a
        // later null.
        target.mViewDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mViewDate'", TextView.class);
        target.mViewMoonPhase = Utils.findRequiredViewAsType(source, R.id.moon_phase, "field 'mViewMoonPhase'", ImageView.class);
        target.mViewMoonPhaseText = Utils.findRequiredViewAsType(source, R.id.moon_phase_text, "field 'mViewMoonPhaseText'", TextView.class);
        target.mViewGardeningActivities = Utils.findRequiredViewAsType(source, R.id.gardening_activities, "field 'mViewGardeningActivities'", GardeningActivitiesView.class);
        target.mViewNotes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'mViewNotes'", ListView.class);
        target.mViewWeatherForecast = Utils.findRequiredViewAsType(source, R.id.weather, "field 'mViewWeatherForecast'", ImageView.class);
        target.mViewWeatherForecastText = Utils.findRequiredViewAsType(source, R.id.weather_text, "field 'mViewWeatherForecastText'", TextView.class);
        target.mViewWeatherTempWindContainer = Utils.findRequiredViewAsType(source, R.id.weatherTempWindContainer, "field 'mViewWeatherTempWindContainer'", LinearLayout.class);
        target.mViewWeatherForecastTemperatureMinText = Utils.findRequiredViewAsType(source, R.id.temperature_low_text, "field 'mViewWeatherForecastTemperatureMinText'", TextView.class);
        target.mViewWeatherForecastTemperatureMaxText = Utils.findRequiredViewAsType(source, R.id.temperature_high_text, "field 'mViewWeatherForecastTemperatureMaxText'", TextView.class);
        target.mViewWeatherForecastWindDirection = Utils.findRequiredViewAsType(source, R.id.wind_direction, "field 'mViewWeatherForecastWindDirection'", ImageView.class);
        target.mViewWeatherForecastWindDirectionText = Utils.findRequiredViewAsType(source, R.id.wind_direction_text, "field 'mViewWeatherForecastWindDirectionText'", TextView.class);
        target.mViewWeatherForecastWindStrenghtText = Utils.findRequiredViewAsType(source, R.id.wind_strength_text, "field 'mViewWeatherForecastWindStrenghtText'", TextView.class);
    }

    /**
     * Allowed once per binding: target is nulled first, so a second call finds it null and throws.
     */
    @Override
    public void unbind() {
        BiodynamicCalendarDayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewDate = null;
        target.mViewMoonPhase = null;
        target.mViewMoonPhaseText = null;
        target.mViewGardeningActivities = null;
        target.mViewNotes = null;
        target.mViewWeatherForecast = null;
        target.mViewWeatherForecastText = null;
        target.mViewWeatherTempWindContainer = null;
        target.mViewWeatherForecastTemperatureMinText = null;
        target.mViewWeatherForecastTemperatureMaxText = null;
        target.mViewWeatherForecastWindDirection = null;
        target.mViewWeatherForecastWindDirectionText = null;
        target.mViewWeatherForecastWindStrenghtText = null;
    }
}
