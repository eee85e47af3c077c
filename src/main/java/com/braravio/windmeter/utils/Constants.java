package com.braravio.windmeter.utils;

public class Constants {

    /**
     * Sent as the key with both the token check and the model data request.
     */
    public static final String WEATHER_API_KEY = "YOUR_WEATHER_API_KEY";

    /**
     * An address on a server the app talks to: as the code names it, or the same path on the
     * server that the "windmeter.server" setting names (a stand-in server on this machine, say).
     * The setting is read on each call.
     */
    public static String serverAddress(String url) {
        String server = System.getProperty("windmeter.server");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }
}
