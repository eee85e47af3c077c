/*
 * Shows the observation's measured temperature for "v2" sensors, converted through
 * PreferencesHelper to the preferred unit and shown with one decimal. Any other sensor description
 * shows the three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class DryBublTemperature  extends TypeInterface{
    /**
     * The "0.0" pattern always keeps at least one digit on each side of the point, so 22 prints as
     * "22.0" and 0.5 as "0.5".
     */
    private DecimalFormat format = new DecimalFormat("0.0");

    public DryBublTemperature(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dry_bubl_temperature).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            return format.format(PreferencesHelper.getTemperature(observation.getTemperature()));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
