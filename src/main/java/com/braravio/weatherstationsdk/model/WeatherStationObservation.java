package com.braravio.weatherstationsdk.model;

/**
 * One reading of the weather meter, as the SDK decodes it from the meter's notifications.
 */
public class WeatherStationObservation {
    private long timestamp;
    private double windDirectionDegreesMagnetic;
    private double windSpeedMps;
    private double airTemperature;
    private double airPressure;
    private double relativeHumidity;
    private int statusCode;
    private String statusMessage;
    private boolean compassAvailable;
    private String timezone;
    private String windDirectionStringMagnetic;
    private double windSpeedRpms;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getWindDirectionDegreesMagnetic() {
        return windDirectionDegreesMagnetic;
    }

    public void setWindDirectionDegreesMagnetic(double windDirectionDegreesMagnetic) {
        this.windDirectionDegreesMagnetic = windDirectionDegreesMagnetic;
    }

    public double getWindSpeedMps() {
        return windSpeedMps;
    }

    public void setWindSpeedMps(double windSpeedMps) {
        this.windSpeedMps = windSpeedMps;
    }

    public double getAirTemperature() {
        return airTemperature;
    }

    public void setAirTemperature(double airTemperature) {
        this.airTemperature = airTemperature;
    }

    public double getAirPressure() {
        return airPressure;
    }

    public void setAirPressure(double airPressure) {
        this.airPressure = airPressure;
    }

    public double getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(double relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setCompassAvailable(boolean compassAvailable) {
        this.compassAvailable = compassAvailable;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getWindDirectionStringMagnetic() {
        return windDirectionStringMagnetic;
    }

    public double getRpm() {
        return windSpeedRpms;
    }

    public void setWindSpeedRpms(double windSpeedRpms) {
        this.windSpeedRpms = windSpeedRpms;
    }
}
