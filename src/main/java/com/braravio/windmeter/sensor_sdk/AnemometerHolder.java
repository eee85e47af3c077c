/*
 * Groups an AnemometerData and a DeviceLocation with a top-level timestamp and timezone, which
 * Gson writes under the JSON keys "anemometer", "deviceLocation", "timestamp" and "timezone".
 */
package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;

public class AnemometerHolder {

	@SerializedName("anemometer")
	private AnemometerData anemometerData;
	@SerializedName("deviceLocation")
	private DeviceLocation locationData;
	@SerializedName("timestamp")
	private String timestamp;
	@SerializedName("timezone")
	private String timezone;

	public AnemometerHolder(AnemometerData anemometerData, DeviceLocation locationData, String timestamp, String timezone) {
		this.anemometerData = anemometerData;
		this.locationData = locationData;
		this.timestamp = timestamp;
		this.timezone = timezone;
	}

}
