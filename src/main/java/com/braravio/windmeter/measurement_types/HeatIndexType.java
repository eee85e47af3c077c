/*
 * Shows a heat index for "v2" sensors, computed from the observation's temperature and humidity,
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

public class HeatIndexType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public HeatIndexType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.heat_index);
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // WeatherUtils receives the raw observation temperature, and PreferencesHelper
            // converts only the finished index. The temperature preference therefore does not
            // change the formula's own input unit.
            return format.format(PreferencesHelper.getTemperature(WeatherUtils.getHeatIndexWithTemperature(observation.getTemperature(), observation.getHumidity())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
