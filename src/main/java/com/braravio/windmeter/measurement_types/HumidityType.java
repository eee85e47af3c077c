/*
 * Shows relative humidity as a whole number with a "%" units label for "v2" sensors, and the
 * three_lines placeholder for all others.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;
import android.util.Log;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;

public class HumidityType extends TypeInterface{

    public HumidityType(Context context) {
        this.context = context;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.humidity_big);
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        // Logs, at debug level, the description that decides the branch below.
        Log.d("humidity",observation.getSensorDescription());
        if(observation.getSensorDescription().equalsIgnoreCase("v2")) {
            // The int cast truncates rather than rounds, so 45.9 shows as "45".
            return String.valueOf((int)observation.getHumidity());
        } else {
            return context.getString(R.string.three_lines);
        }
    }

    @Override
    public String getUnits() {
        return "%";
    }
}
