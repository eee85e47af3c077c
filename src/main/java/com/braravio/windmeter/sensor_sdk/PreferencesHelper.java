/*
 * Stores and reads the app's user settings in one private SharedPreferences file, and turns stored
 * unit choices into converted readings and localized labels. getSettings must run first. It opens
 * the file into the static sharedPreferences field that most getters and setters use, then calls
 * the getters once so that empty string settings get their defaults written back. checkUpgrade,
 * the five data-slot methods and setPrivateRecord open the file from a Context themselves, so they
 * work before getSettings. Conversion helpers such as getSpeed read the current unit on every
 * call, so a changed setting affects the very next value.
 */
package com.braravio.windmeter.sensor_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braravio.windmeter.App;
import com.braravio.windmeter.R;
import com.braravio.windmeter.model.SelectConstants;

import java.util.Locale;

public class PreferencesHelper {


    public static boolean DEBUG_MODE;

    private static final String SELECTED_UNITS_KEY = "selected_units_key";

    /**
     * Name of the single preferences file that every read and write here goes to; renaming it
     * would leave existing saved settings behind.
     */
    public static final String SETTINGS_SHARED_PREFF_KEY = "com.weatgerflow.windmeter.SETTINGS_FILE_KEY";
    private static final String SELECTED_SPEED_UNIT_KEY = "selected speed unit";
    private static final String SELECTED_DIRECTION_DISPLAY_KEY = "selected direction display";
    private static final String SELECTED_MAGNETIC_DECLINATION_KEY = "selected magnetic declination";
    private static final String SELECTED_SAMPLE_PERIOD_KEY = "selected sample period";
    private static final String SELECTED_TEMP_UNIT_KEY = "selected temp unit";
    private static final String SELECTED_PRESSURE_UNIT_KEY = "selected pressure unit";
    private static final String SELECTED_PRIMARY_ACTIVITY_KEY = "selected primary activity";
    public static final String SELECTED_OTHER_ACTIVITY_KEY = "other activity";
    private static final String SELECTED_PRIVACY_MODE = "selected privacy mode";
    private static final String SELECTED_SORT_FIELD_KEY = "selected sort field";
    private static final String SELECTED_SORT_ORDER_KEY = "selected sort order";

    private static final String SELECTED_BACKGROUND_MODE_KEY = "selected background mode";
    private static final String SELECTED_RANGE_KEY = "selected range";
    private static final String SELECTED_OTHER_UNIT_KEY = "selected other unit";
    private static final String CHECK_UPGRADE_KEY = "check_upgrade";
    private static final String FIRST_RUN_KEY = "first_run";
    public static boolean IS_FIRST_RUN;

    /**
     * Integer unit codes stored under separate keys, so the same 0 or 1 means imperial/metric,
     * Fahrenheit/Celsius or inHg/millibar depending on the key; any other stored number falls into
     * the unknown-label branches below.
     */
    public static final int IMPERIAL = 0;
    public static final int METRIC = 1;
    public static final int FAHRENHEIT = 0;
    public static final int CELSIUS = 1;
    public static final int INCHES_OF_MERCURY = 0;
    public static final int MILLIBAR = 1;

    /**
     * Sample period choices in seconds, stored under SELECTED_SAMPLE_PERIOD_KEY; a stored 0 never
     * survives a read, because getSamplePeriod treats it as unset and writes SIXTY_SECONDS.
     */
    public static final int FIVE_SECONDS = 5;
    public static final int TEN_SECONDS = 10;
    public static final int FIFTEEN_SECONDS = 15;
    public static final int TWENTY_SECONDS = 20;
    public static final int THIRTY_SECONDS = 30;
    public static final int FORTY_FIVE_SECONDS = 45;
    public static final int SIXTY_SECONDS = 60;
    public static final int THREE_SECONDS = 3;
    public static final int INFINITE_SECONDS = 86400; //24 hours

    public static final int DISABLED = 0;
    public static final int ENABLED = 1;

    public static final int LOW = 0;
    public static final int HIGH = 1;

    public static final String MAGNETIC_NORTH = "magnetic north";
    public static final String TRUE_NORTH = "true north";

    public static final String TEXT = "text";
    public static final String DEGREES = "degrees";

    /**
     * Speed unit codes saved as string values; because stored settings hold these literals,
     * changing one makes earlier saved selections show the unknown label in getSpeedUnits and come
     * back unconverted from getSpeed.
     */
    public static final String KNOTS = "kts";
    public static final String MILES_PER_HOUR = "mph";
    public static final String FEET_PER_MINUTE = "fpm";
    public static final String KILOMETERS_PER_HOUR = "kph";
    public static final String METERS_PER_SECOND = "mps";
    public static final String BEAUFORT = "bft";

    public static final String TIME = "time";
    public static final String AVERAGE = "average";
    public static final String GUST = "gust";
    public static final String LULL = "lull";

    public static final String ASCENDING = "ascending";
    public static final String DESCENDING = "descending";

    public static final String KITE = "kite";
    public static final String SAIL = "sail";
    public static final String PILOT = "pilot";
    public static final String WINDSURF = "windsurf";
    public static final String FISH = "fish";
    public static final String SURF = "surf";
    public static final String OTHER = "other";
    public static final String WORK = "work";

    /**
     * Values of the privacy flag; isPrivateRecord falls back to false, which is AVAILABLE.
     */
    public static final boolean PRIVATE = true;
    public static final boolean AVAILABLE = false;

    public static final boolean FIRST_RUN = true;
    public static final boolean NOT_FIRST_RUN = false;

    /**
     * Preference keys for five ordered display slots, each holding an int code written by the
     * set...Data methods and read by the get...Data methods.
     */
    public static final String FIFTH_DATA = "fifth_data";
    public static final String FOURTH_DATA = "fourth_data";
    public static final String THIRD_DATA = "third_data";
    public static final String SECOND_DATA = "second_data";
    public static final String FIRST_DATA = "first_data";

    /**
     * Set by getSettings; until then it is null, and any method that uses it directly throws
     * NullPointerException.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Caches the settings file and loads IS_FIRST_RUN, which is true when the flag was never
     * stored. It then calls the getters only for their side effects: the string getters and
     * getSamplePeriod persist a default when the stored value is empty or zero, and
     * isPrivateRecord writes its flag back. The integer unit getters store nothing, so their
     * defaults stay implicit.
     */
    public static void getSettings(Context context) {
        sharedPreferences = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE);
        IS_FIRST_RUN = PreferencesHelper.getFirstRun();
        getDirectionPrefDisplay();
        getMagneticDeclination();
        getSortField();
        getSortOrder();
        getSpeedPrefUnit();
        getPrimaryActivity();
        getSamplePeriod();
        isPrivateRecord();
        getOtherActivity();
        getTempPrefUnit();
        getPressurePrefUnit();
        getOtherPrefUnit();
        getWirelessRangePrefUnit();
        getBackgroundModePrefUnit();
    }

    public static void setDefaultUnits() {
        // Any exception is printed and swallowed. This includes the NullPointerException from the
        // setters when getSettings has not run, so units may be left partly or wholly unset.
        try {
            String countryCode = Locale.getDefault().getCountry().toLowerCase();
            Log.d("country", countryCode);
            // Only the US country code gets Fahrenheit, inHg, mph and imperial. Every other
            // locale, including one with an empty country, gets the metric set.
            if (countryCode.equalsIgnoreCase("us")) {
                setTempUnit(FAHRENHEIT);
                setPressureUnit(INCHES_OF_MERCURY);
                setSpeedPrefUnit(MILES_PER_HOUR);
                setOtherUnit(IMPERIAL);
            } else {
                setTempUnit(CELSIUS);
                setPressureUnit(MILLIBAR);
                setSpeedPrefUnit(METERS_PER_SECOND);
                setOtherUnit(METRIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time migration: on the first call (flag absent or 0) it sets the flag to 1 and
     * overwrites the sample period with SIXTY_SECONDS, and later calls change nothing. It uses its
     * own handle from the Context, so it can run before getSettings, and it returns true in every
     * case.
     */
    public static boolean checkUpgrade(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE);
        int check = preferences.getInt(CHECK_UPGRADE_KEY, 0);
        if (check == 0) {
            SharedPreferences.Editor sharedEditor = preferences.edit();
            sharedEditor.putInt(CHECK_UPGRADE_KEY, 1);
            sharedEditor.putInt(SELECTED_SAMPLE_PERIOD_KEY, SIXTY_SECONDS);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getSamplePeriod already sees 60.
            sharedEditor.apply();
        }
        return true;
    }


    private static boolean getFirstRun() {
        return sharedPreferences.getBoolean(FIRST_RUN_KEY, FIRST_RUN);
    }

    /**
     * The slot setters use commit, which writes to disk synchronously on the calling thread.
     */
    public static void setFirstData(Context context, int data) {
        SharedPreferences.Editor sharedEditor = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit();
        sharedEditor.putInt(FIRST_DATA, data);
        sharedEditor.commit();
    }


    public static void setSecondData(Context context, int data) {
        SharedPreferences.Editor sharedEditor = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit();
        sharedEditor.putInt(SECOND_DATA, data);
        sharedEditor.commit();
    }

    public static void setThirdData(Context context, int data) {
        SharedPreferences.Editor sharedEditor = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit();
        sharedEditor.putInt(THIRD_DATA, data);
        sharedEditor.commit();
    }

    public static void setFourthData(Context context, int data) {
        SharedPreferences.Editor sharedEditor = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit();
        sharedEditor.putInt(FOURTH_DATA, data);
        sharedEditor.commit();
    }

    public static void setFifthData(Context context, int data) {
        SharedPreferences.Editor sharedEditor = context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit();
        sharedEditor.putInt(FIFTH_DATA, data);
        sharedEditor.commit();
    }


    /**
     * Slot getters read through the Context, so they work before getSettings; a slot never set
     * returns its own SelectConstants default: speed, direction, temperature, pressure and
     * humidity for slots one to five.
     */
    public static int getFirstData(Context context) {
        return context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).getInt(FIRST_DATA, SelectConstants.WIND_SPEED);
    }

    public static int getSecondData(Context context) {
        return context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).getInt(SECOND_DATA, SelectConstants.WIND_DIRECTION);
    }

    public static int getThirdData(Context context) {
        return context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).getInt(THIRD_DATA, SelectConstants.TEMPERATURE);
    }

    public static int getFourthData(Context context) {
        return context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).getInt(FOURTH_DATA, SelectConstants.PRESSURE);
    }

    public static int getFifthData(Context context) {
        return context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).getInt(FIFTH_DATA, SelectConstants.HUMIDITY);
    }

    /**
     * Keeps the static IS_FIRST_RUN in step with the stored flag, so code that reads the field
     * sees the change without another getSettings call.
     */
    public static void setFirstRun(boolean firstRunValue) {
        IS_FIRST_RUN = firstRunValue;
        sharedPreferences.edit().putBoolean(FIRST_RUN_KEY, firstRunValue).apply();
    }

    /**
     * String getters of this kind treat an empty value as unset: they store the default, here
     * TEXT, and return it, so an empty value is never returned.
     */
    public static String getDirectionPrefDisplay() {
        String directionPrefDisplay = sharedPreferences.getString(SELECTED_DIRECTION_DISPLAY_KEY, "");
        if (TextUtils.isEmpty(directionPrefDisplay)) {
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putString(SELECTED_DIRECTION_DISPLAY_KEY, PreferencesHelper.TEXT);
            sharedEditor.apply();
            directionPrefDisplay = PreferencesHelper.TEXT;
        }
        return directionPrefDisplay;
    }

    public static void setDirectionPrefDisplay(String directionPrefDisplay) {
        sharedPreferences.edit().putString(SELECTED_DIRECTION_DISPLAY_KEY, directionPrefDisplay).apply();
    }

    /**
     * Any unit other than MILLIBAR converts through WeatherUtils, and that includes the unset
     * default INCHES_OF_MERCURY; MILLIBAR returns the input unchanged.
     */
    public static double getBarometricPressure(double pressureValue) {
        int pressureUnit = getPressurePrefUnit();
        if (pressureUnit != MILLIBAR) { // inHg
            return WeatherUtils.convertPressureToInHg(pressureValue);
        }
        return pressureValue;
    }

    public static String getMagneticDeclination() {
        String magneticDeclination = sharedPreferences.getString(SELECTED_MAGNETIC_DECLINATION_KEY, "");
        if (TextUtils.isEmpty(magneticDeclination)) {
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putString(SELECTED_MAGNETIC_DECLINATION_KEY, PreferencesHelper.TRUE_NORTH);
            sharedEditor.apply();
            magneticDeclination = PreferencesHelper.TRUE_NORTH;
        }
        return magneticDeclination;
    }

    public static void setMagneticDeclination(String magneticDeclination) {
        sharedPreferences.edit().putString(SELECTED_MAGNETIC_DECLINATION_KEY, magneticDeclination).apply();
    }

    /**
     * Zero doubles as the unset marker. setSamplePeriod(0) is accepted, but the next read replaces
     * it with SIXTY_SECONDS and returns 60.
     */
    public static int getSamplePeriod() {
        int samplePeriod = sharedPreferences.getInt(SELECTED_SAMPLE_PERIOD_KEY, 0);
        if (samplePeriod == 0) { //This is the key default value
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putInt(SELECTED_SAMPLE_PERIOD_KEY, SIXTY_SECONDS);
            sharedEditor.apply();
            samplePeriod = SIXTY_SECONDS;
        }
        return samplePeriod;
    }

    public static void setSamplePeriod(int samplePeriod) {
        sharedPreferences.edit().putInt(SELECTED_SAMPLE_PERIOD_KEY, samplePeriod).apply();
    }

    /**
     * Only an exact CELSIUS code passes the value through; Fahrenheit, the unset default and any
     * unknown code are all converted by WeatherUtils.convertTemperature.
     */
    public static double getTemperature(double received) {
        if (getTempPrefUnit() == CELSIUS) {
            return received;
        } else {
            return WeatherUtils.convertTemperature(received, false);
        }
    }

    /**
     * Empty means unset, as in getDirectionPrefDisplay; the defaults persisted on first read are
     * TIME here and DESCENDING in getSortOrder.
     */
    public static String getSortField() {
        String sortField = sharedPreferences.getString(SELECTED_SORT_FIELD_KEY, "");
        if (TextUtils.isEmpty(sortField)) {
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putString(SELECTED_SORT_FIELD_KEY, PreferencesHelper.TIME);
            sharedEditor.apply();
            sortField = PreferencesHelper.TIME;
        }
        return sortField;
    }

    public static void setSortField(String sortField) {
        sharedPreferences.edit().putString(SELECTED_SORT_FIELD_KEY, sortField).apply();
    }

    public static String getSortOrder() {
        String sortOrder = sharedPreferences.getString(SELECTED_SORT_ORDER_KEY, "");
        if (TextUtils.isEmpty(sortOrder)) {
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putString(SELECTED_SORT_ORDER_KEY, PreferencesHelper.DESCENDING);
            sharedEditor.apply();
            sortOrder = PreferencesHelper.DESCENDING;
        }
        return sortOrder;
    }

    public static void setSortOrder(String sortOrder) {
        sharedPreferences.edit().putString(SELECTED_SORT_ORDER_KEY, sortOrder).apply();
    }

    /**
     * Integer unit getters return their default without storing it, so the key stays absent until
     * a setter or setDefaultUnits writes it; the defaults are IMPERIAL, FAHRENHEIT and
     * INCHES_OF_MERCURY.
     */
    public static int getOtherPrefUnit() {
        return sharedPreferences.getInt(SELECTED_OTHER_UNIT_KEY, IMPERIAL);
    }
    public static int getTempPrefUnit() {
        return sharedPreferences.getInt(SELECTED_TEMP_UNIT_KEY, FAHRENHEIT);
    }

    public static void setTempUnit(int tempUnit) {
        sharedPreferences.edit().putInt(SELECTED_TEMP_UNIT_KEY, tempUnit).apply();
    }

    public static int getPressurePrefUnit() {
        return sharedPreferences.getInt(SELECTED_PRESSURE_UNIT_KEY, INCHES_OF_MERCURY);
    }

    public static void setPressureUnit(int pressureUnit) {
        sharedPreferences.edit().putInt(SELECTED_PRESSURE_UNIT_KEY, pressureUnit).apply();
    }

    /**
     * An empty value becomes MILES_PER_HOUR and is stored; when setDefaultUnits is called for a
     * non-US locale, it later overwrites this with METERS_PER_SECOND.
     */
    public static String getSpeedPrefUnit() {
        String speedPrefUnit = sharedPreferences.getString(SELECTED_SPEED_UNIT_KEY, "");
        if (TextUtils.isEmpty(speedPrefUnit)) {
            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
            sharedEditor.putString(SELECTED_SPEED_UNIT_KEY, PreferencesHelper.MILES_PER_HOUR);
            sharedEditor.apply();
            speedPrefUnit = PreferencesHelper.MILES_PER_HOUR;
        }
        return speedPrefUnit;
    }

    public static void setSpeedPrefUnit(String speedPrefUnit) {
        sharedPreferences.edit().putString(SELECTED_SPEED_UNIT_KEY, speedPrefUnit).apply();
    }

    public static void setWirelessRangePref(int wirelessRangePref) {
        sharedPreferences.edit().putInt(SELECTED_RANGE_KEY, wirelessRangePref).apply();
    }

    public static int getWirelessRangePrefUnit() {
        return sharedPreferences.getInt(SELECTED_RANGE_KEY, LOW);
    }

    /**
     * LOW, the unset default and any unrecognised code all give the low description; only HIGH
     * gives the high one.
     */
    public static String getWirelessRange() {
        int wirelessRange = getWirelessRangePrefUnit();
        if (wirelessRange == LOW) {
            return App.getInstance().getString(R.string.low_desc);
        } else if (wirelessRange == HIGH) {
            return App.getInstance().getString(R.string.high_desc);
        }
        return App.getInstance().getString(R.string.low_desc);
    }

    public static void setBackgroundModePref(int backgroundMode) {
        sharedPreferences.edit().putInt(SELECTED_BACKGROUND_MODE_KEY, backgroundMode).apply();
    }

    public static int getBackgroundModePrefUnit() {
        return sharedPreferences.getInt(SELECTED_BACKGROUND_MODE_KEY, DISABLED);
    }

    /**
     * Only ENABLED gives the enabled label; DISABLED, unset and any other code all give disabled.
     */
    public static String getBackgroundMode() {
        int backgroundMode = getBackgroundModePrefUnit();
        if (backgroundMode == ENABLED) {
            return App.getInstance().getString(R.string.enabled);
        } else if (backgroundMode == DISABLED) {
            return App.getInstance().getString(R.string.disabled);
        }
        return App.getInstance().getString(R.string.disabled);
    }

    public static void setOtherUnit(int other) {
        sharedPreferences.edit().putInt(SELECTED_OTHER_UNIT_KEY, other).apply();
    }

    /**
     * An unset activity returns the localized select_activity prompt but stores nothing, so the
     * key stays empty until setPrimaryActivity is called.
     */
    public static String getPrimaryActivity() {
        String primaryActivity = sharedPreferences.getString(SELECTED_PRIMARY_ACTIVITY_KEY, "");
        if (TextUtils.isEmpty(primaryActivity)) {
            primaryActivity = App.getInstance().getString(R.string.select_activity);
        }
        return primaryActivity;
    }


    public static void setPrimaryActivity(String primaryActivity) {
        sharedPreferences.edit().putString(SELECTED_PRIMARY_ACTIVITY_KEY, primaryActivity).apply();
    }


    /**
     * Returns an empty string when no other activity was stored, and nothing is written back.
     */
    public static String getOtherActivity() {
        return sharedPreferences.getString(SELECTED_OTHER_ACTIVITY_KEY, "");
    }

    /**
     * Reads the privacy flag, false when absent, and writes the same value back, so after the
     * first call the key exists with that value.
     */
    public static boolean isPrivateRecord() {
        boolean isPrivate = sharedPreferences.getBoolean(SELECTED_PRIVACY_MODE, false);
        Log.d("isPrivateRecord", isPrivate + "");
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.putBoolean(SELECTED_PRIVACY_MODE, isPrivate);
        sharedEditor.apply();
        Log.d("isPrivateRecord", isPrivate + "");
        return isPrivate;
    }

    /**
     * Writes through the Context rather than the cached handle; both name the same file, so a
     * later isPrivateRecord reads the new value.
     */
    public static void setPrivateRecord(Context context, boolean privateRecord) {
        Log.d("setPrivateRecord", privateRecord + "");
        context.getSharedPreferences(SETTINGS_SHARED_PREFF_KEY, Context.MODE_PRIVATE).edit().putBoolean(SELECTED_PRIVACY_MODE, privateRecord).apply();
    }

    /**
     * Writes any key into the settings file through the cached handle, so getSettings must have
     * run; a key equal to one of the constants above overwrites that setting.
     */
    public static void writeStringSettings(Context context, String key, String settings) {
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.putString(key, settings);
        sharedEditor.apply();
    }

    /**
     * Maps the stored speed code to a localized label; a code outside the six speed constants
     * gives the unknown label.
     */
    public static String getSpeedUnits() {
        String speedUnits = PreferencesHelper.getSpeedPrefUnit();
        if (speedUnits.equals(PreferencesHelper.MILES_PER_HOUR)) {
            return App.getInstance().getString(R.string.mph);
        } else if (speedUnits.equals(PreferencesHelper.FEET_PER_MINUTE)) {
            return App.getInstance().getString(R.string.fpm);
        } else if (speedUnits.equals(PreferencesHelper.KNOTS)) {
            return App.getInstance().getString(R.string.kts);
        } else if (speedUnits.equals(PreferencesHelper.KILOMETERS_PER_HOUR)) {
            return App.getInstance().getString(R.string.kph);
        } else if (speedUnits.equals(PreferencesHelper.METERS_PER_SECOND)) {
            return App.getInstance().getString(R.string.mps);
        } else if (speedUnits.equals(PreferencesHelper.BEAUFORT)) {
            return App.getInstance().getString(R.string.bft);
        } else {
            return App.getInstance().getString(R.string.unknown);
        }
    }

    /**
     * TEXT is also the stored default, so an unset direction display shows the text label.
     */
    public static String getDirectionDisplay() {
        String directionDisplay = PreferencesHelper.getDirectionPrefDisplay();
        if (directionDisplay.equals(PreferencesHelper.TEXT)) {
            return App.getInstance().getString(R.string.text);
        } else if (directionDisplay.equals(PreferencesHelper.DEGREES)) {
            return App.getInstance().getString(R.string.degrees);
        } else {
            return App.getInstance().getString(R.string.unknown);
        }
    }

    /**
     * A code other than FAHRENHEIT or CELSIUS, for example 2, gives the unknown label.
     */
    public static String getTempUnit() {
        int tempUnit = PreferencesHelper.getTempPrefUnit();
        switch (tempUnit) {
            case FAHRENHEIT:
                return App.getInstance().getString(R.string.fahrenheit);
            case CELSIUS:
                return App.getInstance().getString(R.string.celcius);
            default:
                return App.getInstance().getString(R.string.unknown);
        }
    }

    public static String getPressureUnit() {
        int pressureUnit = PreferencesHelper.getPressurePrefUnit();
        switch (pressureUnit) {
            case INCHES_OF_MERCURY:
                return App.getInstance().getString(R.string.inHg);
            case MILLIBAR:
                return App.getInstance().getString(R.string.mBar);
            default:
                return App.getInstance().getString(R.string.unknown);
        }
    }

    public static String getOtherUnit() {
        int otherUnit = PreferencesHelper.getOtherPrefUnit();
        switch (otherUnit) {
            case IMPERIAL:
                return App.getInstance().getString(R.string.imperial);
            case METRIC:
                return App.getInstance().getString(R.string.metric);
            default:
                return App.getInstance().getString(R.string.unknown);
        }
    }

    //Get Speed conversion by unit type
    public static double getSpeed(double speed) {
        // The default label shares the METERS_PER_SECOND branch, so input is taken as m/s and an
        // unrecognised stored unit returns it unconverted.
        String units = PreferencesHelper.getSpeedPrefUnit();
        switch (units) {
            default:
            case METERS_PER_SECOND:
                return speed;
            case KNOTS:
                return WeatherUtils.convertAirVelocityToKnots(speed);
            case MILES_PER_HOUR:
                return WeatherUtils.convertAirVelocityToMilesHr(speed);
            case FEET_PER_MINUTE:
                return WeatherUtils.convertAirVelocityToFtMin(speed);
            case KILOMETERS_PER_HOUR:
                return WeatherUtils.convertAirVelocityToKilometers(speed);
            case BEAUFORT:
                return WeatherUtils.convertAirVelocityToBeaufort(speed);
        }
    }

    //Get Air Density conversion by unit type
    public static double getAirDensity(double airDensity) {
        // Only IMPERIAL converts, and it is also the unset default; METRIC and any unknown code
        // return the input, while getAirDensityUnit labels the unknown case as unknown.
        if (PreferencesHelper.getOtherPrefUnit() != IMPERIAL) {
            return airDensity;
        } else {
            return WeatherUtils.convertAirDencityToImperial(airDensity);
        }
    }

    //Get Air Density Unit by type
    public static String getAirDensityUnit() {
        switch (PreferencesHelper.getOtherPrefUnit()) {
            case IMPERIAL:
                return App.getInstance().getString(R.string.lb_ft3);
            case METRIC:
                return App.getInstance().getString(R.string.kg_m3);
            default:
                return App.getInstance().getString(R.string.unknown);
        }
    }

    /**
     * Uses the passed Context for strings instead of App.getInstance(); the stored value defaults
     * to TRUE_NORTH, so an unset setting shows the true-north label.
     */
    public static String getMagneticDeclinationUnitShort(Context context) {
        String magneticDeclination = PreferencesHelper.getMagneticDeclination();
        if (magneticDeclination.equals(PreferencesHelper.MAGNETIC_NORTH)) {
            return context.getString(R.string.magnetic);
        } else if (magneticDeclination.equals(PreferencesHelper.TRUE_NORTH)) {
            return context.getString(R.string.true_n);
        } else {
            return context.getString(R.string.unknown);
        }
    }

    /**
     * Inverse of getSpeed: turns a value in the chosen unit back into the unit getSpeed takes as
     * input. Meters per second and any unrecognised unit return the input unchanged. Each branch
     * re-reads the preference, and Beaufort goes through reverseBeaufort, whose result needs no
     * cast.
     */
    public static float getReverseSpeed(float speed) {
        if (getSpeedPrefUnit().equals(PreferencesHelper.MILES_PER_HOUR))
            return (float) WeatherUtils.convertAirVelocityToMilesHrReverse(speed);
        else if (getSpeedPrefUnit().equals(PreferencesHelper.FEET_PER_MINUTE))
            return (float) WeatherUtils.convertAirVelocityToFtMinReverse(speed);
        else if (getSpeedPrefUnit().equals(PreferencesHelper.KILOMETERS_PER_HOUR))
            return (float) WeatherUtils.convertAirVelocityToKilometersReverse(speed);
        else if (getSpeedPrefUnit().equals(PreferencesHelper.KNOTS))
            return (float) WeatherUtils.convertAirVelocityToKnotsReverse(speed);
        else if (getSpeedPrefUnit().equals(PreferencesHelper.BEAUFORT))
            return WeatherUtils.reverseBeaufort(speed);
        else
            return speed;
    }

    /**
     * Inverse of getTemperature for Fahrenheit only: an exact FAHRENHEIT code converts back, while
     * Celsius and any other code return the input unchanged.
     */
    public static float getReverseTemperature(float temperature) {
        if (PreferencesHelper.getTempPrefUnit() != FAHRENHEIT) return temperature;
        else return (float) WeatherUtils.convertTemperatureFahrenheitReverse(temperature);
    }

}
