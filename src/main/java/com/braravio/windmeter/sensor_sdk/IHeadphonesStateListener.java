/*
 * Callback contract with one method that receives a HeadsetState value.
 */
package com.braravio.windmeter.sensor_sdk;

import com.braravio.windmeter.entities.HeadsetState;

public interface IHeadphonesStateListener {

    void onHeadphonesStateChanged(HeadsetState headsetState);
}
