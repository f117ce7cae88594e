/*
 * Holds one sensor reading: a record id, a sensor id, a timestamp string, and temperature,
 * moisture, illumination, battery level and voltage as doubles. It returns the timestamp parsed as
 * a Joda DateTime and offers some readings narrowed to float.
 */
package com.sysara.rest.model;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class SensorDataJson {

    /**
     * Fields are package-private, so other classes in this package can read and change them
     * directly.
     */
    long id;
    long sensorId;
    String timestamp;

    double temperature;
    double moisture;
    double illumination;
    double batteryLevel;
    double voltage;

    public SensorDataJson(long id, long sensorId, String timestamp,
                          double temperature, double moisture, double illumination, double batteryLevel, double voltage) {
        this.id = id;
        this.sensorId = sensorId;
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.moisture = moisture;
        this.illumination = illumination;
        this.batteryLevel = batteryLevel;
        this.voltage = voltage;
    }

    /**
     * The primitive sensorId is autoboxed, so this never returns null.
     */
    public Long getSensorId() {
        return sensorId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Parses the ISO string again on every call. A malformed timestamp throws
     * IllegalArgumentException rather than returning null.
     */
    public DateTime getDateTime() {
        return DateTime.parse(timestamp);
    }

    public double getTemperature() {
        return temperature;
    }

    public double getMoisture() {
        return moisture;
    }

    public double getIllumination() {
        return illumination;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * new BigDecimal(double) holds the exact binary value of the double, and floatValue then
     * rounds it to float precision of about seven significant digits, so 21.3456789 comes back
     * near 21.345679f. Illumination and voltage have no float variant.
     */
    public float getTemperatureF() {
        return new BigDecimal(this.temperature).floatValue();
    }

    public float getMoistureF() {
        return new BigDecimal(this.moisture).floatValue();
    }

    public float getBatteryLevelF() {
        return new BigDecimal(this.batteryLevel).floatValue();
    }

    public double getVoltage() {
        return voltage;
    }

    @Override
    public String toString() {
        return "SensorDataJson{" +
                "id=" + id +
                ", sensorId=" + sensorId +
                ", timestamp=" + timestamp +
                ", temperature=" + temperature +
                ", moisture=" + moisture +
                ", illumination=" + illumination +
                ", batteryLevel=" + batteryLevel +
                ", voltage=" + voltage +
                '}';
    }
}
