/*
 * Declares a single-method callback that receives a hardware revision string.
 */
package com.braravio.weatherstationsdk;

public interface HardwareRevisionReadListener {
    void onHardwareRevisionRead(String hardwareRevision);
}
