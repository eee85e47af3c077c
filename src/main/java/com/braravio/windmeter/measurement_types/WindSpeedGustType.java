/*
 * Shows the highest wind speed seen so far: getValue raises the kept maximum when an observation's
 * speed exceeds it, then converts it through PreferencesHelper and formats it to one decimal
 * place. Title and units are upper-cased.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class WindSpeedGustType extends TypeInterface {
    private DecimalFormat format = new DecimalFormat("0.0");

    /**
     * Starts at 0.0 and never resets; readings 3.2, 5.1, 4.0 show 5.1 on the third call.
     */
    double max = 0.0;

    public WindSpeedGustType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wind_speed_gust).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (observation.getWindSpeed() > max) {
            max = observation.getWindSpeed();
            return format.format(PreferencesHelper.getSpeed(max));
        } else {
            return format.format(PreferencesHelper.getSpeed(max));
        }
    }
}
