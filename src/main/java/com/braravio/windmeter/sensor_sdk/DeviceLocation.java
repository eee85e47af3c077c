package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Where the phone was and which way it pointed when an observation was taken; sent with the
 * observation under "deviceLocation".
 */
public class DeviceLocation {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("altitude")
    private double altitude;
    @SerializedName("speed")
    private double speed;
    @SerializedName("horizontalAccuracy")
    private double horizontalAccuracy;
    @SerializedName("verticalAccuracy")
    private double verticalAccuracy;
    @SerializedName("trueHeading")
    private double trueHeading;
    @SerializedName("magneticHeading")
    private double magneticHeading;
    @SerializedName("headingAccuracy")
    private double headingAccuracy;
    @SerializedName("course")
    private double course;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(double horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setVerticalAccuracy(double verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public void setTrueHeading(double trueHeading) {
        this.trueHeading = trueHeading;
    }

    public double getMagneticHeading() {
        return magneticHeading;
    }

    public void setMagneticHeading(double magneticHeading) {
        this.magneticHeading = magneticHeading;
    }

    public void setHeadingAccuracy(double headingAccuracy) {
        this.headingAccuracy = headingAccuracy;
    }

    public void setCourse(double course) {
        this.course = course;
    }
}
