/*
 * Lists SDK status outcomes, each carrying a readable message that toString returns instead of the
 * constant name.
 */
package com.braravio.windmeter.sensor_sdk;

public enum StatusCodes {
    OK("OK"),
    ANEMOMETER_NOT_CONNECTED("Anemometer not connected"),
    NOT_LISTENING("Listener not active"),
    UNKNOWN_ERROR("Unknown error");

    private String key;

    StatusCodes(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return this.key;
    }
}
