/*
 * Shows a running mean wind speed. Each getValue call stores the observation with a timestamp,
 * averages the speeds of all stored records, then converts the mean to the preferred speed unit
 * with one decimal. The history belongs to this instance, so the average covers every call since
 * construction.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.RecordData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WindSpeedAvgType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    /**
     * Each entry pairs an observation with the time it was added, kept in call order. The field is
     * protected, so subclasses can reach the history.
     */
    protected ArrayList<RecordData> windDataArray;

    public WindSpeedAvgType(Context context) {
        this.context = context;
        windDataArray = new ArrayList<>();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wind_speed_avg).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        float total = 0;
        int windSize = 0;
        RecordData windRecord = new RecordData(observation,
                System.currentTimeMillis());
        windDataArray.add(windRecord);

        // Average over every observation recorded so far
        for (RecordData wind : windDataArray) {
            total += wind.getObservation().getWindSpeed();
            windSize++;
        }

        // windSize is at least 1 after the add above. For example, speeds 2.0, 3.0 and 4.5 sum to
        // 9.5 and average about 3.17, shown as "3.2".
        if (windSize != 0) {
            total = total / windSize;
        }

        double windSpeed = PreferencesHelper.getSpeed(total);

        return format.format(windSpeed);
    }
}
