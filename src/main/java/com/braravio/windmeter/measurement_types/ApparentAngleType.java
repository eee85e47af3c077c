/*
 * Shows a wind angle built from the observation's speed and magnetic direction together with the
 * device's bearing and ground speed, which come from the hosting Activity. Depending on the
 * direction display preference, the angle appears as a direction string or as whole degrees. Zero
 * wind speed, or any exception along the way, yields the three_lines placeholder.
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

public class ApparentAngleType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public ApparentAngleType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.true_angle).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getMagneticDeclination().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {

        try {
            // getTrueWindSpeed returns a list, and element 1 is read here as the angle while
            // ApparentSpeedType reads element 0. If context is not an Activity, the casts throw
            // and the catch below shows the placeholder.
            ArrayList<Double> tws = WeatherUtils
                    .getTrueWindSpeed(observation.getWindSpeed(),
                            observation.getWindDirectionDegreesMagnetic(),
                            WeatherUtils.getBearing((Activity) context),
                            WeatherUtils.getGroundSpeed((Activity) context));

            if (observation.getWindSpeed() != 0) {
                if (PreferencesHelper.getDirectionPrefDisplay().equals("text")) {
                    return WeatherUtils.getDirectionString(context, tws.get(1));
                } else {
                    // Rounds to whole degrees, so 247.6 becomes "248°".
                    return String.format("%.0f°", tws.get(1));
                }
            } else {
                return context.getString(R.string.three_lines);
            }
        } catch (Exception e) {
            return context.getString(R.string.three_lines);
        }
    }
}
