/*
 * Base for displayed measurements: a title, a units label and a value string per observation,
 * sharing a public context.
 */
package com.braravio.windmeter.measurement_types;

import android.content.Context;

import com.braravio.windmeter.sensor_sdk.AnemometerObservation;

public abstract class TypeInterface {
    public Context context;

    public abstract String getTitle();
    public abstract String getUnits();
    public abstract String getValue(AnemometerObservation observation);
}
