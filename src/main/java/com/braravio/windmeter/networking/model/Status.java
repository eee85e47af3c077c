package com.braravio.windmeter.networking.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's status answer to a request, such as a report delete.
 */
public class Status {
    @SerializedName("status_code")
    private int statusCode;
    @SerializedName("status_message")
    private String statusMessage;

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
