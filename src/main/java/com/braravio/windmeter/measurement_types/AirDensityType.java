/*
 * Formats air density for display. For a sensor whose description is "v2" in any letter case, it
 * computes density from the observation's pressure and temperature, converts it to the preferred
 * unit through PreferencesHelper and prints six decimals. Every other sensor gets the three_lines
 * placeholder string.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class AirDensityType extends TypeInterface{
    /**
     * Six fixed decimals, so a converted 1.2250004 prints as "1.225000".
     */
    private DecimalFormat format = new DecimalFormat("0.000000");

    public AirDensityType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.air_density).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getAirDensityUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            return format.format(PreferencesHelper.getAirDensity(WeatherUtils.getAirDensityWithPressure(observation.getPressure(), observation.getTemperature())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
