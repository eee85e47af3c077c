/*
 * Packs a recording session for Gson: encoded audio, device details, one observation per recorded
 * sample, and a summary. The constructor turns each RecordData into an AnemometerHolder in list
 * order. It builds the summary from the first record plus the supplied session statistics.
 */
package com.braravio.windmeter.sensor_sdk;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DataEntity {
    /**
     * The JSON keys, such as base64EncodeAudio and observations, differ from the Java field names;
     * serialized output carries the keys.
     */
    @SerializedName("base64EncodeAudio")
    private String base64Audio;
    @SerializedName("deviceInformation")
    private SensorDevice deviceInfo;
    @SerializedName("observations")
    private List<AnemometerHolder> anemometerHolders;
    @SerializedName("summary")
    private SummaryData summaryData;

    public DataEntity(Context context,
                      String audioBase64, SensorDevice deviceInformation,
                      ArrayList<RecordData> recordsList, long recordStartTime,
                      double windSpeedAvg, double windSpeedMin, double windSpeedMax) {
        this.base64Audio = audioBase64;
        this.deviceInfo = deviceInformation;
        this.anemometerHolders = new ArrayList<>();
        // Read once so every observation and the summary share one time-zone ID, the device
        // default when the constructor runs.
        final String timeZoneString = TimeZone.getDefault().getID();
        for (RecordData record : recordsList) {
            // Each holder pairs the record's data with the location from its observation and a
            // UTC-formatted copy of its timestamp.
            this.anemometerHolders.add(new AnemometerHolder(
                    new AnemometerData(record, timeZoneString),
                    record.getObservation().getDeviceLocation(),
                    Utils.getUTCFormatDate(record.getTimestamp()),
                    timeZoneString));
        }
        // recordsList must hold at least one record, or get(0) throws. The summary takes avg, max,
        // min, not this constructor's avg, min, max order.
        this.summaryData = new SummaryData(context,
                recordsList.get(0),
                recordStartTime,
                timeZoneString, windSpeedAvg, windSpeedMax, windSpeedMin);
    }

    public String getBase64Audio() {
        return base64Audio;
    }

    public SensorDevice getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Returns the live list, so callers that add or remove items change what gets serialized.
     */
    public List<AnemometerHolder> getAnemometerHolders() {
        return anemometerHolders;
    }

    public SummaryData getSummaryData() {
        return summaryData;
    }

    public void setBase64Audio(String base64Audio) {
        this.base64Audio = base64Audio;
    }
}
