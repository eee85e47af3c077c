/*
 * Combines the inherited direction display with the wind speed into one "direction/speed" string,
 * such as "248°/3.4", with the speed in the preferred unit to one decimal. When the speed is zero,
 * the left part is the three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

import java.text.DecimalFormat;

public class WindSpeedDirectionType extends DirectionType{
    private DecimalFormat format = new DecimalFormat("0.0");

    /**
     * The implicit call to DirectionType's no-argument constructor leaves context unset, so it is
     * assigned here.
     */
    public WindSpeedDirectionType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.wind_s_d);
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        return super.getValue(observation) + "/" + format.format(PreferencesHelper.getSpeed(observation.getWindSpeed()));
    }
}
