/*
 * Shows barometric pressure for "v2" sensors, converted to the preferred pressure unit by
 * PreferencesHelper; other sensors get the three_lines placeholder. The number of decimals depends
 * on the unit: inches of mercury get two, and every other unit gets one.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class PressureType extends TypeInterface{
    DecimalFormat format = new DecimalFormat("0.0");
    DecimalFormat preciseFormat = new DecimalFormat("0.00");

    public PressureType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.pressure_big);
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getPressureUnit().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // For example, a converted 29.9213 prints as "29.92" here, where the one-decimal
            // format would give "29.9".
            if(PreferencesHelper.getPressurePrefUnit() == PreferencesHelper.INCHES_OF_MERCURY){
                return preciseFormat.format(PreferencesHelper.getBarometricPressure(observation.getPressure()));
            }
            return format.format(PreferencesHelper.getBarometricPressure(observation.getPressure()));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
