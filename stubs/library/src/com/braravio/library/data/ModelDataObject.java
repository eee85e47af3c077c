/*
 * Stand-in for the weather-data library com.braravio.library (outside code that no registry
 * serves): only the members the app calls.
 */
package com.braravio.library.data;

import com.google.gson.annotations.SerializedName;

/**
 * One model run: when it ran (local time, "yyyy-MM-dd HH:mm:ss") and its temperature (degrees
 * Fahrenheit, which the app converts to Celsius), relative humidity (%) and pressure (hPa).
 */
public class ModelDataObject {
    @SerializedName("model_run_time_local")
    private String model_run_time_local;
    @SerializedName("temperature")
    private double temperature;
    @SerializedName("relative_humidity")
    private double relative_humidity;
    @SerializedName("pressure")
    private double pressure;

    public String getModel_run_time_local() {
        return model_run_time_local;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getRelative_humidity() {
        return relative_humidity;
    }

    public double getPressure() {
        return pressure;
    }
}
