/*
 * Shows the lowest wind speed seen so far: getValue lowers the kept minimum when an observation's
 * speed is below it, then converts it through PreferencesHelper and formats it to one decimal
 * place. Title and units are upper-cased.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class WindSpeedLullType extends TypeInterface {
    private DecimalFormat format = new DecimalFormat("0.0");

    /**
     * Starts at 100.0, so a reading above that leaves 100.0 as the value converted; readings 6.0,
     * 4.5, 5.0 show 4.5 on the third call.
     */
    double min = 100.0;

    public WindSpeedLullType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wind_speed_lull).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (observation.getWindSpeed() < min) {
            min = observation.getWindSpeed();
            return format.format(PreferencesHelper.getSpeed(min));
        } else {
            return format.format(PreferencesHelper.getSpeed(min));
        }
    }
}
