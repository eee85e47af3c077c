/*
 * Builds a Gson payload for an on-site report from an ItemRecord. All fields sit in an inner
 * holder serialized under the single key onsite_report, so the output is one object nested inside
 * another. Values are copied once in the constructor, so later changes to the ItemRecord or to
 * preferences don't reach an existing report.
 */
package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;
import com.braravio.windmeter.entities.ItemRecord;

import java.util.TimeZone;

public class OnsiteReport {
    @SerializedName("onsite_report")
    private OnsiteReportHolder onsiteReport;

    public OnsiteReport(ItemRecord item) {
        this.onsiteReport = new OnsiteReportHolder(item);
    }

    /**
     * Several JSON keys differ from the field names: temperature is written as airTemp,
     * primActivity as primaryActivity, appId as applicationIdentifier and deviceDescription as
     * sensorDescription.
     */
    private class OnsiteReportHolder {
        @SerializedName("mobile_obs_id")
        private String mobileObsId;
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("timezone")
        private String timezone;
        @SerializedName("applicationIdentifier")
        private String appId;
        @SerializedName("uniqueIdentifier")
        private String uniqueId;
        @SerializedName("latitude")
        private float latitude;
        @SerializedName("longitude")
        private float longitude;
        @SerializedName("windLull")
        private double windLull;
        @SerializedName("windGust")
        private double windGust;
        @SerializedName("windAvg")
        private double windAvg;
        @SerializedName("windDir")
        private float windDir;
        @SerializedName("primaryActivity")
        private String primActivity;
        @SerializedName("note")
        private String note;
        @SerializedName("pressure")
        private double pressure;
        @SerializedName("airTemp")
        private double temperature;
        @SerializedName("humidity")
        private float humidity;
        @SerializedName("sensorDescription")
        private String deviceDescription;

        public OnsiteReportHolder(ItemRecord item) {
            this.mobileObsId = item.getMobileObsId();
            // The timestamp is reformatted as UTC text, while the zone ID is the device default at
            // build time, not anything stored in the item.
            this.timestamp = Utils.getUTCFormatDate(item.getTime());
            this.timezone = TimeZone.getDefault().getID();
            this.appId = item.getApplicationIdentifier();
            this.uniqueId = item.getUniqueIdentifier();
            this.latitude = item.getLatitude();
            this.longitude = item.getLongitude();
            // Lull, gust and average all pass through the same PreferencesHelper.getSpeed call, so
            // they share whatever unit it produces.
            this.windLull = PreferencesHelper.getSpeed(item.getLull());
            this.windGust = PreferencesHelper.getSpeed(item.getGust());
            this.windAvg = PreferencesHelper.getSpeed(item.getSpeed());
            this.windDir = item.getDirection();
            // Primary activity comes from current preferences, not from the item.
            this.primActivity = PreferencesHelper.getPrimaryActivity();
            this.note = item.getComment();
            // Pressure and humidity are copied as they are; of the weather values only temperature
            // passes through a conversion call.
            this.pressure = item.getPressure();
            this.temperature = WeatherUtils.convertTemperature(item.getTemperature(), false);
            this.humidity = item.getHumidity();
            this.deviceDescription = item.getDeviceDescription();
        }
    }
}
