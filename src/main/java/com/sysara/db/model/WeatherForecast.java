/*
 * Models one day's weather forecast and converts it between a database row, ContentValues, two
 * REST JSON shapes and an Android Parcel. Values come in through fromSQLiteCursor, fromJson or
 * fromFiwareJson, and each of these builds an empty object and fills it through the setters. Those
 * setters round the three numeric fields to two decimal places. They unbox their argument and
 * cannot take null, so the cursor and FIWARE paths test for null first and otherwise leave the
 * field null. Values go out through fillContentValues, toJson and writeToParcel, and equality
 * ignores the database id.
 */
package com.sysara.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.sysara.db.DbEntity;
import com.sysara.db.DbTable;
import com.sysara.db.tables.WeatherForecastTable;
import com.sysara.rest.model.FiwareWeatherForecastJson;
import com.sysara.rest.model.WeatherForecastJson;

public class WeatherForecast extends DbEntity implements Parcelable {

	private Long calendarDayId;
	private String weather;
	private Double minTemp;
	private Double maxTemp;
	private String windDirection;
	private Double windSpeed;

	public WeatherForecast() {
	}

	/**
	 * Assigns fields directly, so unlike the setters it stores temperatures and wind speed without
	 * rounding.
	 */
	public WeatherForecast(Long calendarDayId, String weather, Double minTemp, Double maxTemp, String windDirection, Double windSpeed) {
		this.calendarDayId = calendarDayId;
		this.weather = weather;
		this.minTemp = minTemp;
		this.maxTemp = maxTemp;
		this.windDirection = windDirection;
		this.windSpeed = windSpeed;
	}

	/**
	 * Leaves both temperatures, wind direction and wind speed null.
	 */
	public WeatherForecast(Long calendarDayId, String weather) {
		this.calendarDayId = calendarDayId;
		this.weather = weather;
	}

	public static WeatherForecast fromSQLiteCursor(Cursor cursor) {
		WeatherForecast weather = new WeatherForecast();
		weather.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		weather.setCalendarDayId(cursor.getLong(cursor.getColumnIndex("day_id")));
		weather.setWeather(cursor.getString(cursor.getColumnIndex("weather")));
		// SQL NULL is tested before reading because getDouble returns a primitive and the setter
		// cannot take null, so a NULL column leaves the field null.
		if (!cursor.isNull(cursor.getColumnIndex("min_temp"))) {
			weather.setMinTemp(cursor.getDouble(cursor.getColumnIndex("min_temp")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("max_temp"))) {
			weather.setMaxTemp(cursor.getDouble(cursor.getColumnIndex("max_temp")));
		}
		weather.setWindDirection(cursor.getString(cursor.getColumnIndex("wind_direction")));
		if (!cursor.isNull(cursor.getColumnIndex("wind_speed"))) {
			weather.setWindSpeed(cursor.getDouble(cursor.getColumnIndex("wind_speed")));
		}

		return weather;
	}

	public static WeatherForecast fromJson(final WeatherForecastJson weather) {
		WeatherForecast weatherForecast = new WeatherForecast();
		weatherForecast.setCalendarDayId(weather.getDayId());
		weatherForecast.setWeather(weather.getWeather());
		weatherForecast.setMinTemp(weather.getMinTemp());
		weatherForecast.setMaxTemp(weather.getMaxTemp());
		weatherForecast.setWindDirection(weather.getWindDirection());
		weatherForecast.setWindSpeed(weather.getWindSpeed());

		return weatherForecast;
	}

	public static WeatherForecast fromFiwareJson(final FiwareWeatherForecastJson weather) {
		WeatherForecast weatherForecast = new WeatherForecast();
		weatherForecast.setCalendarDayId(weather.getDayId());
		weatherForecast.setWeather(weather.getWeather());
		// Kelvin to Celsius
		if (weather.getMinTemp() != null) {
			// The setter's rounding trims the floating-point noise that the subtraction leaves, so
			// 293.15 comes out as 20.0.
			weatherForecast.setMinTemp(weather.getMinTemp() - 273.15);
		}
		if (weather.getMaxTemp() != null) {
			weatherForecast.setMaxTemp(weather.getMaxTemp() - 273.15);
		}
		weatherForecast.setWindDirection(weather.getWindDirection());
		// Wind speed is copied without any unit conversion and is only rounded.
		if (weather.getWindSpeed() != null) {
			weatherForecast.setWindSpeed(weather.getWindSpeed());
		}

		return weatherForecast;
	}

	public Long getCalendarDayId() {
		return calendarDayId;
	}

	public void setCalendarDayId(Long calendarDayId) {
		this.calendarDayId = calendarDayId;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public Double getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(Double minTemp) {
		// Rounds to two decimals: 21.456 times 100 is 2145.6, Math.round gives 2146, and dividing
		// by 100.0 gives 21.46. A null argument throws NullPointerException on unboxing.
		this.minTemp = Math.round(minTemp * 100.0) / 100.0;
	}

	public Double getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(Double maxTemp) {
		// Uses the same two-decimal rounding and null rule as setMinTemp.
		this.maxTemp = Math.round(maxTemp * 100.0) / 100.0;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public Double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(Double windSpeed) {
		// Uses the same rounding as the temperatures, so 3.333 becomes 3.33.
		this.windSpeed = Math.round(windSpeed * 100.0) / 100.0;
	}

	@Override
	public String toString() {
		return "WeatherForecast{" +
				"calendarDayId=" + calendarDayId +
				", weather='" + weather + '\'' +
				", minTemp=" + minTemp +
				", maxTemp=" + maxTemp +
				", windDirection='" + windDirection + '\'' +
				", windSpeed=" + windSpeed +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WeatherForecast that = (WeatherForecast) o;

		if (calendarDayId != null ? !calendarDayId.equals(that.calendarDayId) : that.calendarDayId != null)
			return false;
		// Doubles are compared with Double.equals, so values must match exactly after rounding,
		// and the id is not compared.
		if (maxTemp != null ? !maxTemp.equals(that.maxTemp) : that.maxTemp != null) return false;
		if (minTemp != null ? !minTemp.equals(that.minTemp) : that.minTemp != null) return false;
		if (weather != null ? !weather.equals(that.weather) : that.weather != null) return false;
		if (windDirection != null ? !windDirection.equals(that.windDirection) : that.windDirection != null)
			return false;
		if (windSpeed != null ? !windSpeed.equals(that.windSpeed) : that.windSpeed != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the same six fields as equals with the factor 31, and a null field contributes 0.
		int result = calendarDayId != null ? calendarDayId.hashCode() : 0;
		result = 31 * result + (weather != null ? weather.hashCode() : 0);
		result = 31 * result + (minTemp != null ? minTemp.hashCode() : 0);
		result = 31 * result + (maxTemp != null ? maxTemp.hashCode() : 0);
		result = 31 * result + (windDirection != null ? windDirection.hashCode() : 0);
		result = 31 * result + (windSpeed != null ? windSpeed.hashCode() : 0);
		return result;
	}

	@Override
	protected void fillContentValues(ContentValues values) {
		// Null numbers are put as null, and the isNull checks in the cursor factory then read them
		// back as null fields.
		values.put("day_id", calendarDayId);
		values.put("weather", weather);
		values.put("min_temp", minTemp);
		values.put("max_temp", maxTemp);
		values.put("wind_direction", windDirection);
		values.put("wind_speed", windSpeed);
	}

	@Override
	public DbTable getTable() {
		return new WeatherForecastTable();
	}

	public WeatherForecastJson toJson() {
		// Passes calendarDayId, weather, minTemp, maxTemp, windDirection and windSpeed in that
		// order, and the id is not carried into the JSON.
		return new WeatherForecastJson(calendarDayId, weather, minTemp, maxTemp, windDirection, windSpeed);
	}

	/**
	 * The write order must match the Parcel constructor. Temperatures and wind speed are written
	 * as values, so they may be null here.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.calendarDayId);
		dest.writeString(this.weather);
		dest.writeValue(this.id);
		dest.writeValue(this.minTemp);
		dest.writeValue(this.maxTemp);
		dest.writeString(this.windDirection);
		dest.writeValue(this.windSpeed);
	}

	/**
	 * Reads in writeToParcel's order, with id third. Fields are assigned directly, so no rounding
	 * or null check happens here.
	 */
	private WeatherForecast(Parcel in) {
		this.calendarDayId = (Long) in.readValue(Long.class.getClassLoader());
		this.weather = in.readString();
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.minTemp = (Double) in.readValue(Double.class.getClassLoader());
		this.maxTemp = (Double) in.readValue(Double.class.getClassLoader());
		this.windDirection = in.readString();
		this.windSpeed = (Double) in.readValue(Double.class.getClassLoader());
	}

	/**
	 * Android looks up this static field by name to rebuild forecasts from a Parcel.
	 */
	public static final Creator<WeatherForecast> CREATOR = new Creator<WeatherForecast>() {
		public WeatherForecast createFromParcel(Parcel source) {
			return new WeatherForecast(source);
		}

		public WeatherForecast[] newArray(int size) {
			return new WeatherForecast[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns zero because the parcel holds no file descriptors.
		return 0;
	}
}
