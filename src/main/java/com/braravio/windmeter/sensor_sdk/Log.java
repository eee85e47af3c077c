/*
 * Thin wrappers over android.util.Log at debug, info, warning and error levels. They forward only
 * when SensorConfigData.DEBUG is true and otherwise drop the message, but callers still build the
 * message string either way.
 */
package com.braravio.windmeter.sensor_sdk;

public class Log {

    public static void d(String TAG, String msg) {
        if (SensorConfigData.DEBUG) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (SensorConfigData.DEBUG) {
            android.util.Log.i(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (SensorConfigData.DEBUG) {
            android.util.Log.w(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (SensorConfigData.DEBUG) {
            android.util.Log.e(TAG, msg);
        }
    }
}
