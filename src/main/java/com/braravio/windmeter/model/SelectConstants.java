/*
 * Defines integer identifiers for the selectable measurements and builds, for a context, the
 * ordered list of ItemSelect entries a picker can show. The constructor resolves each title from
 * string resources and pairs it with its constant, so list order and numeric value are independent
 * of each other. Callers map a chosen entry back through getConstantValue rather than through its
 * position. The list is public, and getList hands out that same instance.
 */
package com.braravio.windmeter.model;

import android.content.Context;

import com.braravio.windmeter.R;

import java.util.ArrayList;
import java.util.List;

public class SelectConstants {
    /**
     * Values run from 0 to 21 without gaps, with one list entry added per value in the
     * constructor.
     */
    public static final int WIND_SPEED = 0;
    public static final int WIND_DIRECTION = 1;
    public static final int WIND_SPEED_AVG = 2;
    public static final int WIND_SPEED_GUST = 3;
    public static final int WIND_SPEED_DIRECTION = 4;
    public static final int TEMPERATURE = 5;
    public static final int PRESSURE = 6;
    public static final int HUMIDITY = 7;
    public static final int GROUND_SPEED = 8;
    public static final int APPARENT_SPEED = 9;
    public static final int APPARENT_ANGLE = 10;
    public static final int DEW_POINT = 11;
    public static final int WET_BULB_TEMPERATURE = 12;
    public static final int DRY_BULB_TEMPERATURE = 13;
    public static final int WIND_CHILL = 14;
    public static final int HEAT_INDEX = 15;
    public static final int FEELS_LIKE = 16;
    public static final int AIR_DENSITY = 17;
    public static final int DELTA_T = 18;
    public static final int HEADWIND_TAILWIND = 19;
    public static final int CROSSWIND = 20;
    /**
     * Numbered last, yet added fifth, right after the gust entry, so list index 4 holds 21 rather
     * than 4.
     */
    public static final int WIND_SPEED_LULL = 21;

    /**
     * This is the same list object that getList returns, so an edit by any holder is seen by all
     * of them.
     */
    public List<ItemSelect> list;

    /**
     * Titles are fixed when this runs, using the given context's resources, so a later locale
     * change shows up only in a new instance. Each of the 22 constants is added exactly once.
     */
    public SelectConstants(Context context) {
        list = new ArrayList<>();
        list.add(new ItemSelect(context.getString(R.string.wind_speed),WIND_SPEED));
        list.add(new ItemSelect(context.getString(R.string.wind_direction),WIND_DIRECTION));
        list.add(new ItemSelect(context.getString(R.string.wind_speed_avg),WIND_SPEED_AVG));
        list.add(new ItemSelect(context.getString(R.string.wind_speed_gust),WIND_SPEED_GUST));
        list.add(new ItemSelect(context.getString(R.string.wind_speed_lull),WIND_SPEED_LULL));
        list.add(new ItemSelect(context.getString(R.string.wind_speed_direction),WIND_SPEED_DIRECTION));
        list.add(new ItemSelect(context.getString(R.string.temperature),TEMPERATURE));
        list.add(new ItemSelect(context.getString(R.string.pressure),PRESSURE));
        list.add(new ItemSelect(context.getString(R.string.humidity),HUMIDITY));
        list.add(new ItemSelect(context.getString(R.string.ground_speed),GROUND_SPEED));
        list.add(new ItemSelect(context.getString(R.string.true_speed),APPARENT_SPEED));
        list.add(new ItemSelect(context.getString(R.string.true_angle),APPARENT_ANGLE));
        list.add(new ItemSelect(context.getString(R.string.dew_point),DEW_POINT));
        list.add(new ItemSelect(context.getString(R.string.wet_bubl_temperature),WET_BULB_TEMPERATURE));
        list.add(new ItemSelect(context.getString(R.string.dry_bubl_temperature),DRY_BULB_TEMPERATURE));
        list.add(new ItemSelect(context.getString(R.string.wind_chill),WIND_CHILL));
        list.add(new ItemSelect(context.getString(R.string.heat_index),HEAT_INDEX));
        list.add(new ItemSelect(context.getString(R.string.feels_like),FEELS_LIKE));
        list.add(new ItemSelect(context.getString(R.string.air_density),AIR_DENSITY));
        list.add(new ItemSelect(context.getString(R.string.delta_t),DELTA_T));
        list.add(new ItemSelect(context.getString(R.string.headwind_tailwind),HEADWIND_TAILWIND));
        list.add(new ItemSelect(context.getString(R.string.crosswind),CROSSWIND));

    }

    public List<ItemSelect> getList() {
        return list;
    }
}
