/*
 * Shows the device's own ground speed, converted to the preferred speed unit and shown with one
 * decimal. The value is shown only when WeatherUtils reports an accurate location; otherwise the
 * three_lines placeholder appears.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class GroundSpeedType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public GroundSpeedType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.ground_speed).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getSpeedUnits().toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (WeatherUtils.isLocationAccurate(context)) {
            // getGroundSpeed takes the Context directly here, without the Activity cast that the
            // wind-component types use.
            double groundSpeed = WeatherUtils
                    .getGroundSpeed(context);

            return format.format(PreferencesHelper.getSpeed(groundSpeed));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
