/*
 * Shows wet-bulb temperature for "v2" sensors, computed from the observation's humidity,
 * temperature and pressure. The result is converted to the preferred temperature unit and shown
 * with one decimal. Other sensors get the three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class WetBulbTemperatureType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public WetBulbTemperatureType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wet_bubl_temperature).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // The arguments go in as humidity, temperature, pressure. The raw result is converted
            // by PreferencesHelper before formatting, so a converted 18.26 prints as "18.3".
            return format.format(PreferencesHelper.getTemperature(WeatherUtils.getWetBulbWithHumidity(observation.getHumidity(),observation.getTemperature(),observation.getPressure())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
