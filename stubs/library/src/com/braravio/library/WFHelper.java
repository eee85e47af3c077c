/*
 * Stand-in for the weather-data library com.braravio.library (outside code that no registry
 * serves): only the members the app calls, talking to the stand-in server in stubs/server.
 */
package com.braravio.library;

/**
 * Words for the status codes that the library's requests report.
 */
public class WFHelper {
    private static final WFHelper INSTANCE = new WFHelper();

    public static WFHelper getInstance() {
        return INSTANCE;
    }

    public String getErrorCodeMessage(int code) {
        switch (code) {
            case 200:
                return "OK";
            case 400:
                return "Bad request";
            case 401:
                return "Invalid API key";
            case 404:
                return "No data for this request";
            case -1:
                return "No connection to the server";
            default:
                return "Server error " + code;
        }
    }
}
