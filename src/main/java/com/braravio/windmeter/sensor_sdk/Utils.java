package com.braravio.windmeter.sensor_sdk;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Class that contains static methods and can be used throughout the application
 */
public class Utils {
    /**
     * Get date-time string according to given time in milliseconds and UTC time zone
     *
     * @param timeMillis in milliseconds
     * @return date-time string in UTC
     */
    public static String getUTCFormatDate(long timeMillis) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. For
        // example, 0 formats as "1970-01-01 00:00:00+0000".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(timeMillis);
    }

    /**
     * Check if passed value is correct wind parameter to send to the server
     *
     * @param number 32 bit float number to check
     * @return true if value is okay, false if it equals the float maximum placeholder
     */
    public static boolean isCorrect(double number) {
        // At the magnitude of Float.MAX_VALUE, neighbouring doubles are far more than 0.1 apart.
        // So only a value exactly equal to the widened float placeholder returns false.
        return Math.abs(Float.MAX_VALUE - number) > 0.1f;
    }
}
