package com.braravio.weatherstationsdk;

/**
 * Converts the anemometer's rpm to wind speed in m/s.
 */
public class Rpm2Mps {

    /**
     * The same linear fit for every device name: below 200 rpm the cups give no reliable speed and
     * 0 is returned; from 200 rpm on, 0.0010098 m/s per rpm plus 0.6863 m/s.
     */
    public static double rpm2mps(String deviceName, int rpm) {
        if (rpm < 200) {
            return 0;
        }
        return 0.0010098 * rpm + 0.6863;
    }
}
