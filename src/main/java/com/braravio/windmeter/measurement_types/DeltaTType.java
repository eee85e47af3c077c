/*
 * Shows Delta T for "v2" sensors, computed from the observation's humidity, temperature and
 * pressure and shown with one decimal. Other sensors get the three_lines placeholder.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;

public class DeltaTType extends TypeInterface{
    private DecimalFormat format = new DecimalFormat("0.0");

    public DeltaTType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.delta_t).toUpperCase();
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // The arguments go in as humidity, temperature, pressure. DecimalFormat's default
            // half-even rounding prints 3.25 as "3.2".
            return format.format(WeatherUtils.getDeltaTWithHumidityTempPress(observation.getHumidity(),observation.getTemperature(), observation.getPressure()));
        } else {
            return context.getString(R.string.three_lines);
        }
    }
    /**
     * Delta T is a temperature difference, shown in the preferred temperature unit.
     */
    @Override
    public String getUnits() {
        return PreferencesHelper.getTempUnit();
    }
}
