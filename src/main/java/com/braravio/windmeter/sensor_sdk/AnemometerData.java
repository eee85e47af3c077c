/*
 * Flattens one RecordData into a record that Gson can serialise: the constructor copies each
 * observation reading into a field whose @SerializedName gives its JSON key, so
 * windDirMagneticDegrees is written as "windDirectionDegreesMagnetic". The timestamp becomes a
 * UTC-formatted string through Utils, while the timezone comes from the caller.
 */
package com.braravio.windmeter.sensor_sdk;

import com.google.gson.annotations.SerializedName;

public class AnemometerData {
	@SerializedName("rpm")
	private double rpm;
	@SerializedName("timestamp")
	private String timestamp;
	@SerializedName("timezone")
	private String timezone;
	@SerializedName("windDirectionDegreesMagnetic")
	private double windDirMagneticDegrees;
	@SerializedName("windDirectionDegreesTrue")
	private double windDirTrueDegrees;
	@SerializedName("windSpeed")
	private double windSpeed;
	@SerializedName("temperature")
	private double temperature;
	@SerializedName("humidity")
	private double humidity;
	@SerializedName("pressure")
	private double pressure;
	@SerializedName("sensorDescription")
	private String sensorDescription;

	/**
	 * Both recordData and its observation must be non-null, because getObservation is dereferenced
	 * for each field without a check.
	 */
	public AnemometerData(RecordData recordData, String timezone) {
		this.rpm = recordData.getObservation().getRpm();
		this.timestamp = Utils.getUTCFormatDate(recordData.getTimestamp());
		this.timezone = timezone;
		this.windDirMagneticDegrees = recordData.getObservation().getWindDirectionDegreesMagnetic();
		this.windDirTrueDegrees = recordData.getObservation().getWindDirectionDegreesTrue();
		this.windSpeed = recordData.getObservation().getWindSpeed();
		this.temperature = recordData.getObservation().getTemperature();
		this.humidity = recordData.getObservation().getHumidity();
		this.pressure = recordData.getObservation().getPressure();
		this.sensorDescription = recordData.getObservation().getSensorDescription();
	}
}
