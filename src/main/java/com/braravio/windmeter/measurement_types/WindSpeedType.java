/*
 * Shows the current wind speed without keeping any state: getValue converts each observation's
 * speed with PreferencesHelper and formats it to one decimal place, so a converted 3.456 becomes
 * "3.5". The title comes from a string resource and the units from the speed preference, both
 * upper-cased.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class WindSpeedType extends TypeInterface {
    private DecimalFormat format = new DecimalFormat("0.0");

    public WindSpeedType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.speed).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        return format.format(PreferencesHelper.getSpeed(observation.getWindSpeed()));
    }
}
