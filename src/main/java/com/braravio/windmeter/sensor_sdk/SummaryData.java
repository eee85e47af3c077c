/*
 * Builds a Gson-serialized wind summary in a single constructor call, with no setters or getters
 * afterwards. It combines the caller's wind statistics and time zone with location and true wind
 * direction from the RecordData observation. It also reads the stored calibration version and the
 * activity and sample period from PreferencesHelper.
 */
package com.braravio.windmeter.sensor_sdk;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.braravio.windmeter.R;

public class SummaryData {
    @SerializedName("calibrationVersion")
    private int calibrationVersion;
    @SerializedName("elevation")
    private double elevation;
    @SerializedName("horizontalAccuracy")
    private double horizAccuracy;
    @SerializedName("verticalAccuracy")
    private double vertAccuracy;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("primaryActivity")
    private String primActivity;
    @SerializedName("samplePeriod")
    private int samplePeriod;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("windAvg")
    private double windAvg;
    @SerializedName("windDir")
    private double windDir;
    @SerializedName("windGust")
    private double windGust;
    @SerializedName("windLull")
    private double windLull;

    public SummaryData(Context context, RecordData recordData, long timeStamp, String timeZone,
                       double windAvg,
                       double windGust,
                       double windLull) {
        // Reads the same "prefs_" + app name file that WFConfig.fillPrefs writes. The result is 0
        // until a calibration block has been stored there.
        calibrationVersion = context.getSharedPreferences("prefs_" + context.getString(R.string.app_name), Context.MODE_PRIVATE).getInt(SensorConfigData.VERSION, 0);
        // The observation and its device location are dereferenced without checks, so both must be
        // present in recordData.
        elevation = recordData.getObservation().getDeviceLocation().getAltitude();
        horizAccuracy = recordData.getObservation().getDeviceLocation().getHorizontalAccuracy();
        vertAccuracy = recordData.getObservation().getDeviceLocation().getVerticalAccuracy();
        latitude = recordData.getObservation().getDeviceLocation().getLatitude();
        longitude = recordData.getObservation().getDeviceLocation().getLongitude();
        primActivity = PreferencesHelper.getPrimaryActivity();
        samplePeriod = PreferencesHelper.getSamplePeriod();
        // Formats the time in UTC with a numeric offset, so 0 ms becomes "1970-01-01
        // 00:00:00+0000".
        timestamp = Utils.getUTCFormatDate(timeStamp);
        timezone = timeZone;
        this.windAvg = windAvg;
        windDir = recordData.getObservation().getWindDirectionDegreesTrue();
        this.windGust = windGust;
        this.windLull = windLull;
    }

}
