/*
 * Shows the along-track part of the measured wind relative to the device's direction of travel,
 * converted to the preferred speed unit and shown with one decimal. It needs an accurate location
 * according to WeatherUtils; otherwise it shows the three_lines placeholder. It follows
 * CrosswindType but calls the headwind function in place of the crosswind one.
 */
package com.braravio.windmeter.measurement_types;

import android.app.Activity;
import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class HeadwindTailwindType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public HeadwindTailwindType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.headwind_tailwind).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (WeatherUtils.isLocationAccurate(context)) {
            // The inputs are the observation's speed and magnetic direction plus the device
            // bearing and ground speed. Both device calls cast context to Activity.
            return format.format(PreferencesHelper.getSpeed(WeatherUtils
                            .getHeadWindWithWindSpeedWindDirectionDirectionOfTravel(
                                    observation.getWindSpeed(),
                                    observation.getWindDirectionDegreesMagnetic(),
                                    WeatherUtils.getBearing((Activity) context),
                                    WeatherUtils
                                            .getGroundSpeed((Activity) context))));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
