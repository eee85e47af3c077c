/*
 * Collects app, device, battery, orientation and OS details from Android APIs into an object whose
 * fields Gson serializes under the @SerializedName keys. fillInfo fills every field through
 * private static helpers, and the getters only read them back. Until fillInfo runs, the fields
 * keep their Java defaults (null, 0). The battery helper returns a small BatteryState pair that
 * fillInfo splits into two fields.
 */
package com.braravio.windmeter.sensor_sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.braravio.windmeter.R;

/**
 * Model class for sending sensors device info to the server
 */
public class SensorDevice {
    /**
     * Holds the package versionCode, yet it is sent under the JSON key "applicationId", not
     * "applicationBuild".
     */
    @SerializedName("applicationId")
    private int applicationBuild;
    @SerializedName("applicationIdentifier")
    private String applicationIdentifier;
    @SerializedName("uniqueIdentifier")
    private String uniqueIdentifier;
    @SerializedName("applicationName")
    private String applicationName;
    @SerializedName("applicationVersion")
    private String applicationVersion;
    @SerializedName("batteryLevel")
    private double batteryLevel;
    @SerializedName("batteryState")
    private String batteryState;
    @SerializedName("model")
    private String model;
    @SerializedName("modelHardware")
    private String modelHardware;
    @SerializedName("orientation")
    private String orientation;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("sensorLibraryVersion")
    private String sensorLibraryVersion;

    /**
     * Fill the device parameters with the needed device info
     *
     * @param context used to get the needed information from the Android API
     */
    public void fillInfo(Context context) {
        model = Build.MODEL;
        // A constant on every call, so this value names the platform and cannot tell one device
        // from another.
        uniqueIdentifier = "android";
        orientation = getOrientation(context);
        // Status and level come from one battery snapshot, so the two fields always match each
        // other.
        BatteryState batteryState = getBatteryState(context);
        this.batteryState = batteryState.status;
        batteryLevel = batteryState.percents;
        modelHardware = Build.HARDWARE;
        osVersion = getAndroidVersion();
        // The package name gets a ".android" suffix, e.g. "com.braravio.windmeter.android".
        applicationIdentifier = context.getPackageName() + ".android";
        applicationName = context.getString(R.string.app_name);
        // If the lookup throws, the stack trace is printed and applicationVersion and
        // applicationBuild keep their earlier values (null and 0 on a first call). The method then
        // goes on, so sensorLibraryVersion is still set.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            applicationVersion = pInfo.versionName;
            applicationBuild = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        sensorLibraryVersion = context.getString(R.string.sensor_library_version);
    }

    /**
     * Get current orientation
     *
     * @param context used to get the needed information from the Android API
     * @return orientation value as String
     */
    private static String getOrientation(Context context) {
        String state;
        // Returns localized resource strings, not the constants. ORIENTATION_UNDEFINED or any
        // other value falls to the "unknown" string.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                state = context.getString(R.string.landscape);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                state = context.getString(R.string.portrait);
                break;
            default:
                state = context.getString(R.string.unknown);
                break;
        }
        return state;
    }


    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }
    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public double getBatteryLevel() {
        return batteryLevel;
    }

    public String getBatteryState() {
        return batteryState;
    }

    public String getModel() {
        return model;
    }

    public String getModelHardware() {
        return modelHardware;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSensorLibraryVersion() {
        return sensorLibraryVersion;
    }

    public int getApplicationBuild() {
        return applicationBuild;
    }

    /**
     * Get the user readable representation of current Android version
     *
     * @return String that represent current Android version
     */
    private static String getAndroidVersion() {
        String version;
        // Maps API levels up to KitKat to their release numbers, so SDK_INT 19 gives "4.4". Any
        // later level gives the raw number, so API 30 gives "SDK_INT: 30".
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.BASE:
                version = "1.0";
                break;
            case Build.VERSION_CODES.BASE_1_1:
                version = "1.1";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                version = "1.5";
                break;
            case Build.VERSION_CODES.DONUT:
                version = "1.6";
                break;
            case Build.VERSION_CODES.ECLAIR:
                version = "2.0";
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                version = "2.0.1";
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                version = "2.1";
                break;
            case Build.VERSION_CODES.FROYO:
                version = "2.2";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                version = "2.3-2.3.2";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                version = "2.3.3-2.3.4";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                version = "3.0";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                version = "3.1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                version = "3.2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                version = "4.0-4.0.2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                version = "4.0.3-4.0.4";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                version = "4.1-4.1.1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                version = "4.2-4.2.2";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                version = "4.3";
                break;
            case Build.VERSION_CODES.KITKAT:
                version = "4.4";
                break;
            default:
                version = "SDK_INT: " + Build.VERSION.SDK_INT;
                break;
        }
        return version;
    }

    /**
     * Get simplified battery state
     *
     * @param context used to get the needed information from the Android API
     * @return simplified battery state
     */
    private static BatteryState getBatteryState(Context context) {
        // Passing a null receiver registers nothing. It only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none, and then the state is "unknown"
        // with level -1.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus == null) {
            return new BatteryState(context.getString(R.string.unknown), -1f);
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Gives a fraction, not a percentage, even though the holder field is named percents:
        // level 45 with scale 100 gives 0.45.
        float batteryPct = level / (float) scale;

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;

        // Charging is checked before full. Every other status, including discharging, not
        // charging, unknown, or a missing extra that reads as -1, becomes the "unplugged" label.
        if (isCharging) {
            return new BatteryState(context.getString(R.string.plugged), batteryPct);
        } else if (isFull) {
            return new BatteryState(context.getString(R.string.full), batteryPct);
        } else {
            return new BatteryState(context.getString(R.string.unplugged), batteryPct);
        }
    }

    /**
     * Pairs a localized status label with the battery fraction. The private constructor can still
     * be called from the enclosing class, which is the only place one is built here.
     */
    static class BatteryState {
        public String status;
        public float percents;

        private BatteryState(String status, float percents) {
            this.status = status;
            this.percents = percents;
        }
    }
}
