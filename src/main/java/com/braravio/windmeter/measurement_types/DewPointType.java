/*
 * Shows dew point for "v2" sensors. It is computed from the observation's temperature and
 * humidity, converted through PreferencesHelper to the preferred temperature unit and shown with
 * one decimal. Other sensors get the three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class DewPointType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public DewPointType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dew_point).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // The conversion runs after the dew point calculation, so WeatherUtils works on the
            // observation's raw temperature and only the result changes unit.
            return format.format(PreferencesHelper.getTemperature(WeatherUtils.getDewPointByTempHum(observation.getTemperature(), observation.getHumidity())));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
