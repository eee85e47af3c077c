/*
 * Holds one wind observation (average speed, direction, lull, gust, time and position) plus notes,
 * identifiers, a sharing flag and two sets of humidity, pressure and temperature readings.
 * fillBundle writes every field into an Android Bundle, and fromBundle reads each one back under
 * the same key, so a record can be rebuilt in a new instance. The two paths start from different
 * defaults: a new object begins with zeros, an empty comment and "android" as the unique
 * identifier, while fromBundle fills each absent key with the default named in its own call.
 */
package com.braravio.windmeter.entities;

import android.os.Bundle;

public class ItemRecord {

    private float speed;
    private float direction;
    private float lull;
    private float gust;
    private long time;
    private float latitude;
    private float longitude;
    /**
     * Starts empty rather than null, but fromBundle reads it without a default, so a bundle
     * lacking the comment key leaves it null.
     */
    private String comment = "";
    private String timeZone;
    private String applicationIdentifier;
    /**
     * No setter exists, so apart from this initializer only fromBundle changes the value, and it
     * becomes null when the bundle lacks its key.
     */
    private String uniqueIdentifier = "android";
    private String mobileObsId = "";
    /**
     * Defaults to true both here and in fromBundle, so an absent key keeps a record public.
     */
    private boolean isPublic = true;
    private String link;
    private String narrative;
    /**
     * fromBundle reads this with the plain getInt, so an absent key gives 0.
     */
    private int report_id;
    private String deviceDescription;


    /**
     * A new object holds 0 for these three readings and the three obs readings below, whereas
     * fromBundle sets Float.MAX_VALUE for any of them whose key is absent.
     */
    private float humidity;
    private float pressure;
    private float temperature;

    private float obsHumidity;
    private float obsPressure;
    private float obsTemperature;

    /**
     * fillBundle and fromBundle must use identical strings; changing one makes fromBundle fall
     * back to its default for values stored under the old string.
     */
    private static final String TIME_KEY = "time_key";
    private static final String SPEED_KEY = "speed_key";
    private static final String DIRECTION_KEY = "direction_key";
    private static final String LULL_KEY = "lull_key";
    private static final String GUST_KEY = "gust_key";
    private static final String LATITUDE_KEY = "latitude_key";
    private static final String LONGTITUDE_KEY = "longtitude_key";

    private static final String COMMENT_KEY = "comment_key";
    private static final String TIME_ZONE_KEY = "time_zone_key";
    private static final String APPLICATION_IDENTIFIER_KEY = "app_identidier";
    private static final String UNIQUE_IDENTIFIER_KEY = "unique_identidier";
    private static final String MOBILE_OBS_ID_KEY = "mobile_obs_id";

    private static final String IS_PUBLIC_KEY = "is_public_key";
    private static final String LINK_KEY = "link_key";
    private static final String NARRATIVE_KEY = "narrative_key";
    private static final String REPORT_ID_KEY = "report_id_key";

    /**
     * These public column names also serve as the Bundle keys for the six readings and the device
     * description, so changing one changes the Bundle key too.
     */
    public static final String COLUMN_REL_HUMIDITY = "humidity";
    public static final String COLUMN_BAROMETER_PRESSURE = "pressure";
    public static final String COLUMN_OUTDOOR_TEMPERATURE = "temperature";
    public static final String COLUMN_DEVICE_DESCRIPTION = "device_description";

    public static final String COLUMN_OBS_HUMIDITY = "obs_humidity";
    public static final String COLUMN_OBS_PRESSURE = "obs_pressure";
    public static final String COLUMN_OBS_TEMPERATURE = "obs_temperature";

    /**
     * Leaves every field at its initializer or Java default: 0 for numbers, and null for time
     * zone, application identifier, link, narrative and device description.
     */
    public ItemRecord() {

    }

    /**
     * Sets only the wind values, time and position; everything else keeps the same defaults as the
     * empty constructor.
     */
    public ItemRecord(float speed, float direction, float lull, float gust, long time, float latitude, float longitude) {
        this.speed = speed;
        this.direction = direction;
        this.lull = lull;
        this.gust = gust;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getLull() {
        return lull;
    }

    public void setLull(float lull) {
        this.lull = lull;
    }

    public float getGust() {
        return gust;
    }

    public void setGust(float gust) {
        this.gust = gust;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getMobileObsId() {
        return mobileObsId;
    }

    public void setMobileObsId(String mobileObsId) {
        this.mobileObsId = mobileObsId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }

    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public float getObsPressure() {
        return obsPressure;
    }

    public void setObsPressure(float obsPressure) {
        this.obsPressure = obsPressure;
    }

    public float getObsTemperature() {
        return obsTemperature;
    }

    public void setObsTemperature(float obsTemperature) {
        this.obsTemperature = obsTemperature;
    }

    public float getObsHumidity() {
        return obsHumidity;
    }

    public void setObsHumidity(float obsHumidity) {
        this.obsHumidity = obsHumidity;
    }
    /**
     * Writes all twenty-three fields without null checks, so a null string field is stored as a
     * null value under its key.
     */
    public void fillBundle(Bundle bundle) {
        bundle.putFloat(SPEED_KEY, speed);
        bundle.putFloat(DIRECTION_KEY, direction);
        bundle.putFloat(LULL_KEY, lull);
        bundle.putFloat(GUST_KEY, gust);
        bundle.putLong(TIME_KEY, time);
        bundle.putFloat(LATITUDE_KEY, latitude);
        bundle.putFloat(LONGTITUDE_KEY, longitude);
        bundle.putString(COMMENT_KEY, comment);
        bundle.putString(TIME_ZONE_KEY, timeZone);
        bundle.putString(APPLICATION_IDENTIFIER_KEY, applicationIdentifier);
        bundle.putString(UNIQUE_IDENTIFIER_KEY, uniqueIdentifier);
        bundle.putString(MOBILE_OBS_ID_KEY, mobileObsId);
        bundle.putBoolean(IS_PUBLIC_KEY, isPublic);
        bundle.putString(LINK_KEY, link);
        bundle.putString(NARRATIVE_KEY, narrative);
        bundle.putInt(REPORT_ID_KEY, report_id);
        bundle.putFloat(COLUMN_REL_HUMIDITY, humidity);
        bundle.putFloat(COLUMN_OUTDOOR_TEMPERATURE, temperature);
        bundle.putFloat(COLUMN_BAROMETER_PRESSURE, pressure);

        bundle.putFloat(COLUMN_OBS_HUMIDITY, obsHumidity);
        bundle.putFloat(COLUMN_OBS_TEMPERATURE, obsTemperature);
        bundle.putFloat(COLUMN_OBS_PRESSURE, obsPressure);

        bundle.putString(COLUMN_DEVICE_DESCRIPTION, deviceDescription);
    }

    /**
     * Overwrites every field on this instance, including ones set earlier. A missing key yields
     * the default given in that call, not the field's initializer.
     */
    public void fromBundle(Bundle bundle) {
        this.speed = bundle.getFloat(SPEED_KEY, 0);
        // No default is passed here, so an absent direction reads as 0, the same as the explicit 0
        // given to the other wind values.
        this.direction = bundle.getFloat(DIRECTION_KEY);
        this.lull = bundle.getFloat(LULL_KEY, 0);
        this.gust = bundle.getFloat(GUST_KEY, 0);
        this.time = bundle.getLong(TIME_KEY, 0);
        this.latitude = bundle.getFloat(LATITUDE_KEY, 0);
        this.longitude = bundle.getFloat(LONGTITUDE_KEY, 0);
        // Strings have no default: an absent key gives null, not the empty string that the comment
        // and mobile obs id start with.
        this.comment = bundle.getString(COMMENT_KEY);
        this.timeZone = bundle.getString(TIME_ZONE_KEY);
        this.applicationIdentifier = bundle.getString(APPLICATION_IDENTIFIER_KEY);
        this.uniqueIdentifier = bundle.getString(UNIQUE_IDENTIFIER_KEY);
        this.mobileObsId = bundle.getString(MOBILE_OBS_ID_KEY);
        this.isPublic = bundle.getBoolean(IS_PUBLIC_KEY, true);
        this.link = bundle.getString(LINK_KEY);
        this.narrative = bundle.getString(NARRATIVE_KEY);
        this.report_id = bundle.getInt(REPORT_ID_KEY);

        // Float.MAX_VALUE marks a reading whose key was absent. Example: a bundle holding only
        // speed and time restores speed as written and humidity, temperature and pressure as
        // Float.MAX_VALUE.
        this.humidity = bundle.getFloat(COLUMN_REL_HUMIDITY, Float.MAX_VALUE);
        this.temperature = bundle.getFloat(COLUMN_OUTDOOR_TEMPERATURE, Float.MAX_VALUE);
        this.pressure = bundle.getFloat(COLUMN_BAROMETER_PRESSURE, Float.MAX_VALUE);

        this.obsHumidity = bundle.getFloat(COLUMN_OBS_HUMIDITY, Float.MAX_VALUE);
        this.obsTemperature = bundle.getFloat(COLUMN_OBS_TEMPERATURE, Float.MAX_VALUE);
        this.obsPressure = bundle.getFloat(COLUMN_OBS_PRESSURE, Float.MAX_VALUE);

        this.deviceDescription = bundle.getString(COLUMN_DEVICE_DESCRIPTION);
    }

}
