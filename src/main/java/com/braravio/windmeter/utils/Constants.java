package com.braravio.windmeter.utils;

public class Constants {

    /**
     * Sent as the key with both the token check and the model data request.
     */
    public static final String WEATHER_API_KEY = "YOUR_WEATHER_API_KEY";

    /**
     * The address of a server the app talks to: the given default, or the address that the
     * "windmeter.server" setting names (a stand-in server on this machine, say).
     */
    public static String serverAddress(String defaultAddress) {
        return System.getProperty("windmeter.server", defaultAddress);
    }
}
