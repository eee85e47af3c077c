/*
 * Turns one ItemRecord into quoted text fields, one static method per column, for CSV-style
 * output. Every method passes its text through wrapInQuotes, so each result begins and ends with a
 * double quote. Speeds, temperatures, pressure and air density are converted to the user's units
 * through PreferencesHelper, and derived values come from WeatherUtils using the stored raw
 * readings. The methods keep no state and can be called in any order.
 */
package com.braravio.windmeter.entities;

import android.content.Context;

import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.Utils;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.util.Locale;

public class RecordDataHelper {

    /**
     * Example: the text 5"x comes out as "5""x". String.valueOf turns a null value into the four
     * letters null.
     */
    private static String wrapInQuotes(String value) {
        // A quote inside the value is doubled, as CSV reads it back.
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }

    /**
     * DateFormat.format treats the long time as milliseconds since the epoch. Date and time use
     * the context's locale formats and are joined by a space into one quoted field.
     */
    public static String getTime(ItemRecord record, Context context) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        return wrapInQuotes(dateFormat.format(record.getTime()) + " " + timeFormat.format(record.getTime()));
    }

    public static String getLatitude(ItemRecord record) {
        return wrapInQuotes(String.valueOf(record.getLatitude()));
    }

    public static String getLongitude(ItemRecord record) {
        return wrapInQuotes(String.valueOf(record.getLongitude()));
    }

    public static String getWindDirection(ItemRecord record, Context context) {
        return wrapInQuotes(WeatherUtils.getDirectionString(context, record.getDirection()));
    }

    /**
     * Locale.US keeps a point as the decimal mark on every device. %.1f rounds after unit
     * conversion, so 3.46 becomes 3.5, then a space and the unit.
     */
    public static String getWindSpeedAvg(ItemRecord record) {
        return wrapInQuotes(String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getSpeed()), PreferencesHelper.getSpeedUnits()));
    }

    public static String getWindSpeedGst(ItemRecord record) {
        return wrapInQuotes(String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getGust()), PreferencesHelper.getSpeedUnits()));
    }

    public static String getWindSpeedLul(ItemRecord record) {
        return wrapInQuotes(String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getLull()), PreferencesHelper.getSpeedUnits()));
    }

    /**
     * When Utils.isCorrect rejects the stored value, the result is an empty quoted field, the two
     * characters "".
     */
    public static String getTemperature(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(record.getTemperature()), PreferencesHelper.getTempUnit()) : "");
    }

    public static String getPressure(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getPressure()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getBarometricPressure(record.getPressure()), PreferencesHelper.getPressureUnit()) : "");
    }

    /**
     * Humidity gets no unit conversion and is rounded to a whole percent, so 56.7 gives 57 %.
     */
    public static String getHumidity(ItemRecord record)  {
        return wrapInQuotes(Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.0f %s", record.getHumidity(), "%") : "");
    }

    /**
     * The check looks at humidity. The dew point comes from temperature and humidity and is then
     * converted and labelled like a measured temperature.
     */
    public static String getDewPoint(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getDewPointByTempHum(record.getTemperature(), record.getHumidity())), PreferencesHelper.getTempUnit()) : "");
    }

    /**
     * Argument order here is humidity, temperature, pressure, unlike the temperature-first order
     * of the dew point call.
     */
    public static String getWetBulbTemp(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getWetBulbWithHumidity(record.getHumidity(), record.getTemperature(), record.getPressure())), PreferencesHelper.getTempUnit()) : "");
    }

    public static String getDryBulbTemp(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(record.getTemperature()), PreferencesHelper.getTempUnit()) : "");
    }

    /**
     * The stored raw speed and temperature feed the formula, and only its result goes through the
     * user's temperature units.
     */
    public static String getWindChill(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getWindChillWithWindTemp(record.getSpeed(), record.getTemperature())), PreferencesHelper.getTempUnit()) : "");
    }

    public static String getHeatIndex(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getHeatIndexWithTemperature(record.getTemperature(), record.getHumidity())), PreferencesHelper.getTempUnit()) : "");
    }

    public static String getFeelsLike(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getApparentTemperatureWithTemperatureHumWind(record.getTemperature(), record.getHumidity(), record.getSpeed())), PreferencesHelper.getTempUnit()) : "");
    }

    /**
     * Pressure and temperature give the density, which is then converted to the user's air density
     * unit.
     */
    public static String getAirDensity(ItemRecord record) {
        return wrapInQuotes(Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getAirDensity(WeatherUtils.getAirDensityWithPressure(record.getPressure(), record.getTemperature())), PreferencesHelper.getAirDensityUnit()) : "");
    }

    /**
     * The comment goes out as written with its quotes doubled. A null comment, which fromBundle
     * can produce, prints as null.
     */
    public static String getComment(ItemRecord record) {
        return wrapInQuotes(record.getComment());
    }
}
