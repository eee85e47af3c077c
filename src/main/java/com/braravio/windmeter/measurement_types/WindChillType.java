/*
 * Shows wind chill for "v2" sensors, computed from the observation's wind speed and temperature,
 * converted to the preferred temperature unit and shown with one decimal. Other sensors get the
 * three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class WindChillType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public WindChillType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wind_chill).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // Wind speed comes first in the argument list. Both inputs are raw observation values,
            // and only the resulting chill is converted to the preferred unit.
            return format.format(PreferencesHelper.getTemperature(WeatherUtils.getWindChillWithWindTemp(observation.getWindSpeed(), observation.getTemperature())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
