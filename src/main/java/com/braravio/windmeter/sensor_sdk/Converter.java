/*
 * Declares an empty public class with no fields or methods.
 */
package com.braravio.windmeter.sensor_sdk;

public class Converter {}
