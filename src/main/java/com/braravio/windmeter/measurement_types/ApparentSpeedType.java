/*
 * Shows the speed from the same true-wind calculation that ApparentAngleType uses, taking element
 * 0 of the result list. The value is converted to the preferred speed unit and shown with one
 * decimal. The device bearing and ground speed are read through the context cast to an Activity.
 */
package com.braravio.windmeter.measurement_types;

import android.app.Activity;
import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ApparentSpeedType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public ApparentSpeedType(Context context) {
        this.context = context;
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.true_speed).toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        // Any exception, including a failed Activity cast or a result list that is too short,
        // yields the three_lines placeholder instead of a number.
        try {
            ArrayList<Double> tws = WeatherUtils
                    .getTrueWindSpeed(
                            observation.getWindSpeed(),
                            observation.getWindDirectionDegreesMagnetic(),
                            WeatherUtils.getBearing((Activity) context),
                            WeatherUtils.getGroundSpeed((Activity) context));

            return format.format(PreferencesHelper.getSpeed(tws.get(0)));
        } catch (Exception e) {
            return context.getString(R.string.three_lines);
        }
    }
}
