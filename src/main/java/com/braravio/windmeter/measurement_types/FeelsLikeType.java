/*
 * Shows an apparent, feels-like temperature for "v2" sensors, computed from the observation's
 * temperature, humidity and wind speed. The result is converted to the preferred temperature unit
 * and shown with one decimal, with no unit label next to it. Other sensors get the three_lines
 * placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class FeelsLikeType extends TypeInterface {
    private DecimalFormat format = new DecimalFormat("0.0");

    public FeelsLikeType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.feels_like).toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            return format.format(PreferencesHelper.getTemperature(WeatherUtils.getApparentTemperatureWithTemperatureHumWind(observation.getTemperature(),observation.getHumidity(),observation.getWindSpeed())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }

    /**
     * The units label is empty, so the number is shown on its own.
     */
    @Override
    public String getUnits() {
        return "";
    }
}
