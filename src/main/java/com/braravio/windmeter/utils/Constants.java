package com.braravio.windmeter.utils;

public class Constants {

    /**
     * Sent as the key with both the token check and the model data request.
     */
    public static final String WEATHER_API_KEY = "YOUR_WEATHER_API_KEY";
}
