/*
 * Pairs one AnemometerObservation with a long timestamp as a plain mutable record. The Gson
 * SerializedName annotations fix the JSON keys to "observation" and "timestamp", so renaming the
 * Java fields leaves the serialized form unchanged.
 */
package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;

public class RecordData {

    @SerializedName("observation")
    private AnemometerObservation observation;

    @SerializedName("timestamp")
    private long timestamp;

    public RecordData(AnemometerObservation observation, long timestamp) {
        this.observation = observation;
        this.timestamp = timestamp;
    }

    public AnemometerObservation getObservation() {
        return observation;
    }

    public void setObservation(AnemometerObservation observation) {
        this.observation = observation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
