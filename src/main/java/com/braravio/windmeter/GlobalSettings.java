/*
 * Holds a compile-time debug flag, currently set to true.
 */
package com.braravio.windmeter;

public class GlobalSettings {
    public static final boolean DEBUG = true;
}
