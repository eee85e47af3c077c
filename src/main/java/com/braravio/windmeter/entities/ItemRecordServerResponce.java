package com.braravio.windmeter.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The onsite-report server's answer to a posted report: its link, narrative and id.
 */
public class ItemRecordServerResponce {
    @SerializedName("status_message")
    private String status_message;
    @SerializedName("narrative")
    private String narrative;
    @SerializedName("onsite_report_id")
    private int onsite_report_id;

    public String getStatus_message() {
        return status_message;
    }

    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    public int getOnsite_report_id() {
        return onsite_report_id;
    }
}
