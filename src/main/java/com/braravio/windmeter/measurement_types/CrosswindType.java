/*
 * Shows the crosswind part of the measured wind relative to the device's direction of travel,
 * converted to the preferred speed unit with one decimal. It is computed only when WeatherUtils
 * reports the location as accurate; otherwise the three_lines placeholder is shown.
 */
package com.braravio.windmeter.measurement_types;

import android.app.Activity;
import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class CrosswindType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public CrosswindType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.crosswind).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (WeatherUtils.isLocationAccurate(context)) {
            // Wind speed and magnetic direction come from the observation, and bearing and ground
            // speed come from the device. The ground-speed call casts context to Activity, and
            // this method has no try/catch around it.
            return format.format(PreferencesHelper.getSpeed(WeatherUtils
                            .getCrossWindWithWindSpeedWindDirectionDirectionOfTravel(
                                    observation.getWindSpeed(),
                                    observation.getWindDirectionDegreesMagnetic(),
                                    WeatherUtils.getBearing(context),
                                    WeatherUtils
                                            .getGroundSpeed((Activity) context))));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
