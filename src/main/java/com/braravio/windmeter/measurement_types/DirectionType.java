/*
 * Shows where the wind comes from, as either a direction string or whole degrees depending on the
 * direction display preference. The reading is referenced to magnetic or true north according to
 * the magnetic declination preference. Both helpers branch on the same two preference strings; any
 * other value gives an empty string or 0.0. A wind speed of zero or below shows the three_lines
 * placeholder. WindSpeedDirectionType extends this class and reuses getValue.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

public class DirectionType extends TypeInterface{

    public DirectionType(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null. Subclasses such as WindSpeedDirectionType reach this constructor
     * through the implicit super() call and must set context themselves.
     */
    public DirectionType() {
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.direction).toUpperCase();
    }

    @Override
    public String getUnits() {
        return PreferencesHelper.getMagneticDeclination().toUpperCase();
    }

    private String getWindDirection(AnemometerObservation observation) {
        String magneticDeclination = PreferencesHelper.getMagneticDeclination();
        if(magneticDeclination.equals("magnetic north")) {
            return WeatherUtils.getDirectionString(context, observation.getWindDirectionDegreesMagnetic());
        } else if(magneticDeclination.equals("true north")) {
            return WeatherUtils.getDirectionString(context, observation.getWindDirectionDegreesTrue());
        }
        return "";
    }

    private Double getWindDirectionDouble(AnemometerObservation observation) {
        String magneticDeclination = PreferencesHelper.getMagneticDeclination();
        if(magneticDeclination.equals("magnetic north")) {
            return observation.getWindDirectionDegreesMagnetic();
        }else if(magneticDeclination.equals("true north")) {
            return observation.getWindDirectionDegreesTrue();
        }
        return 0.0;
    }

    @Override
    public String getValue(AnemometerObservation observation) {
        if (observation.getWindSpeed() > 0) {
            if (PreferencesHelper.getDirectionPrefDisplay().equals("text")) {
                return getWindDirection(observation);
            } else {
                // For example, a true-north reading of 247.6 prints as "248°".
                return String.format("%.0f°", getWindDirectionDouble(observation));
            }
        } else {
            return context.getString(R.string.three_lines);
        }
    }
}
