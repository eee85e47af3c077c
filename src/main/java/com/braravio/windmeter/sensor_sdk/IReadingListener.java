/*
 * Callback contract with argument-free methods to start and stop reading.
 */
package com.braravio.windmeter.sensor_sdk;

public interface IReadingListener {

    void startReading();

    void stopReading();
}
