/*
 * Holds one anemometer reading as a Gson-mapped bean. It carries wind speed and rotor rate,
 * direction in degrees and as text, air temperature, pressure and humidity, status, and device
 * location and details. Each @SerializedName key matches its field name, so renaming a field alone
 * leaves the JSON keys unchanged. Values arrive through Gson, through the setters, or through
 * setAObsFromWSObs, which fills most fields from a WeatherStationObservation in one call.
 */
package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;
import com.braravio.weatherstationsdk.model.WeatherStationObservation;

public class AnemometerObservation {

    /**
     * Primitive double fields read as 0.0 when Gson finds no key for them, so a missing value
     * can't be told apart from a real zero. The String, Integer and object fields below stay null
     * instead.
     */
    @SerializedName("rpm")
    private double rpm;
    @SerializedName("windSpeed")
    private double windSpeed;
    /**
     * The 3s and Xs variants sit beside the instant rpm and windSpeed values. setAObsFromWSObs
     * touches none of these four, so they keep whatever they held before.
     */
    @SerializedName("rpm3s")
    private double rpm3s;
    @SerializedName("rpmXs")
    private double rpmXs;
    @SerializedName("windSpeed3s")
    private double windSpeed3s;
    @SerializedName("windSpeedXs")
    private double windSpeedXs;
    @SerializedName("windDirectionDegreesTrue")
    private double windDirectionDegreesTrue;
    @SerializedName("windDirectionDegreesMagnetic")
    private double windDirectionDegreesMagnetic;
    @SerializedName("windDirectionStringTrue")
    private String windDirectionStringTrue;
    @SerializedName("windDirectionStringMagnetic")
    private String windDirectionStringMagnetic;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("timezone")
    private String timezone;
    /**
     * Boxed Integer, so a status can be absent (null) rather than defaulting to 0 like the
     * doubles.
     */
    @SerializedName("statusCode")
    private Integer statusCode;
    @SerializedName("statusMessage")
    private String statusMessage;
    /**
     * Nested objects that serialize with their own fields; setAObsFromWSObs clears both to null.
     */
    @SerializedName("deviceLocation")
    private DeviceLocation deviceLocation;
    @SerializedName("deviceInformation")
    private SensorDevice deviceInformation;
    @SerializedName("temperature")
    private double temperature;
    @SerializedName("pressure")
    private double pressure;
    @SerializedName("humidity")
    private double humidity;
    @SerializedName("sensorDescription")
    private String sensorDescription;


    public double getRpm() {
        return rpm;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public double getRpm3s() {
        return rpm3s;
    }

    public void setRpm3s(double rpm3s) {
        this.rpm3s = rpm3s;
    }

    public double getRpmXs() {
        return rpmXs;
    }

    public void setRpmXs(double rpmXs) {
        this.rpmXs = rpmXs;
    }

    public double getWindSpeed3s() {
        return windSpeed3s;
    }

    public void setWindSpeed3s(double windSpeed3s) {
        this.windSpeed3s = windSpeed3s;
    }

    public double getWindSpeedXs() {
        return windSpeedXs;
    }

    public void setWindSpeedXs(double windSpeedXs) {
        this.windSpeedXs = windSpeedXs;
    }

    public double getWindDirectionDegreesTrue() {
        return windDirectionDegreesTrue;
    }

    public void setWindDirectionDegreesTrue(double windDirectionDegreesTrue) {
        this.windDirectionDegreesTrue = windDirectionDegreesTrue;
    }

    public double getWindDirectionDegreesMagnetic() {
        return windDirectionDegreesMagnetic;
    }

    public void setWindDirectionDegreesMagnetic(double windDirectionDegreesMagnetic) {
        this.windDirectionDegreesMagnetic = windDirectionDegreesMagnetic;
    }

    public String getWindDirectionStringTrue() {
        return windDirectionStringTrue;
    }

    public void setWindDirectionStringTrue(String windDirectionStringTrue) {
        this.windDirectionStringTrue = windDirectionStringTrue;
    }

    public String getWindDirectionStringMagnetic() {
        return windDirectionStringMagnetic;
    }

    public void setWindDirectionStringMagnetic(String windDirectionStringMagnetic) {
        this.windDirectionStringMagnetic = windDirectionStringMagnetic;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public DeviceLocation getDeviceLocation() {
        return deviceLocation;
    }

    public void setDeviceLocation(DeviceLocation deviceLocation) {
        this.deviceLocation = deviceLocation;
    }

    public SensorDevice getDeviceInformation() {
        return deviceInformation;
    }

    public void setDeviceInformation(SensorDevice deviceInformation) {
        this.deviceInformation = deviceInformation;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }


    public String getSensorDescription() {
        return sensorDescription;
    }

    public void setSensorDescription(String sensorDescription) {
        this.sensorDescription = sensorDescription;
    }


    /**
     * Overwrites this object's fields from a weather-station observation and adds nothing to them:
     * the two device objects are nulled, sensorDescription is forced, and the 3s/Xs values are
     * left as they were. A null argument throws NullPointerException at the first getter call,
     * before any field is changed.
     */
    public void setAObsFromWSObs(WeatherStationObservation weatherStationObservation) {


        this.rpm  = weatherStationObservation.getRpm();
        // Speed is taken from getWindSpeedMps as that getter returns it; no unit conversion
        // happens here.
        this.windSpeed  = weatherStationObservation.getWindSpeedMps();
        this.windDirectionDegreesTrue  = weatherStationObservation.getWindDirectionDegreesMagnetic();
        this.windDirectionDegreesMagnetic  = weatherStationObservation.getWindDirectionDegreesMagnetic();
        this.windDirectionStringTrue  = weatherStationObservation.getWindDirectionStringMagnetic();
        this.windDirectionStringMagnetic  = weatherStationObservation.getWindDirectionStringMagnetic();
        // String.valueOf renders whatever type the getter returns with no date formatting: a long
        // 12345 becomes the text "12345", and a null object becomes the text null rather than a
        // null field.
        this.timestamp  = String.valueOf(weatherStationObservation.getTimestamp());
        this.timezone  =weatherStationObservation.getTimezone();
        this.statusCode  = weatherStationObservation.getStatusCode();
        this.statusMessage  = weatherStationObservation.getStatusMessage();
        // Cleared rather than copied, so any location or device info set earlier is lost.
        this.deviceLocation  = null;
        this.deviceInformation  = null;
        // Temperature, pressure and humidity are copied with no unit conversion.
        this.temperature = weatherStationObservation.getAirTemperature();
        this.pressure = weatherStationObservation.getAirPressure();
        this.humidity  =weatherStationObservation.getRelativeHumidity();
        // Constant label set on every observation filled by this method, whatever the source.
        this.sensorDescription = "v2";

    }
}
