/*
 * Shows the observation's temperature for "v2" sensors, converted through PreferencesHelper to the
 * preferred unit and shown with one decimal. Other sensors get the three_lines placeholder. Its
 * value logic matches DryBublTemperature; only the title resource and its letter case differ.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class TemperatureType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public TemperatureType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.temp);
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        // The check ignores case, so "V2" qualifies as well.
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            return format.format(PreferencesHelper.getTemperature(observation.getTemperature()));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
