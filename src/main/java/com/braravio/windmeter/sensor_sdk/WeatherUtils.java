package com.braravio.windmeter.sensor_sdk;

import android.content.Context;
import android.location.Location;

import com.braravio.windmeter.R;

import java.util.ArrayList;

/**
 * Class for common operations to get weather parameters used by the SDK.
 */

public class WeatherUtils {
    private Location mLocation;
    private Context mContext;
    private static WeatherUtils wUtils = null;

    private WeatherUtils(Context context) {
        this.mContext = context;
    }

    /**
     * The first context passed is kept for the life of the process. Later calls ignore their
     * argument and share the same stored location.
     */
    public static WeatherUtils getInstance(Context context) {
        if (wUtils == null) {
            wUtils = new WeatherUtils(context);
        }
        return wUtils;
    }

    /**
     * This method gets the heat index with temperature
     *
     * @param t     - temperature
     * @param rh    - humidity
     * @return - Heat Index
     */
    public static double getHeatIndexWithTemperature(double t, double rh) {
        // The input is Celsius and is turned into Fahrenheit here, because every constant below is
        // in Fahrenheit.
        t = convertTemperature(t, false);
        // The regression is used only when humidity is at least 40 % and the temperature at least
        // 80 F. Otherwise the air temperature comes back unchanged, converted back to Celsius.
        if (!(rh < 40) && !(t < 80)) {
            double hi = 0.5 * (t + 61.0 + ((t - 68.0) * 1.2) + (rh * 0.094));
            if (hi > 79) {
                // For example, 30 C (86 F) at 50 %: the simple estimate is 86.65 F, which is above
                // 79, so this regression gives about 87.9 F, returned as about 31.05 C.
                hi = -42.379 + 2.04901523 * t + 10.14333127 * rh
                        - .22475541 * t * rh - 6.83783 * Math.pow(10, -3)
                        * Math.pow(t, 2) - 5.481717 * Math.pow(10, -2)
                        * Math.pow(rh, 2) + 1.22874 * Math.pow(10, -3)
                        * Math.pow(t, 2) * rh + 8.5282 * Math.pow(10, -4)
                        * t * Math.pow(rh, 2) - 1.99 * Math.pow(10, -6)
                        * Math.pow(t, 2) * Math.pow(rh, 2);

                if ((rh <= 13) && (t >= 80) && (t <= 112)) {
                    double adj1 = (13.0 - rh) / 4.0;
                    double adj2 = Math.sqrt((17.0 - Math.abs(t - 95.0)) / 17.0);
                    double adj = adj1 * adj2;
                    hi = hi - adj;
                } else if ((rh > 85) && (t >= 80) && (t <= 87)) {
                    double adj1 = (rh - 85.0) / 10.0;
                    double adj2 = (87.0 - t) / 5.0;
                    double adj = adj1 * adj2;
                    hi = hi + adj;
                }
            }
            return convertTemperature(hi, true);
        } else {
            return convertTemperature(t, true);
        }
    }

    /**
     * This method gets the wet bulb with humidity
     *
     * @param humidity        - Humidity
     * @param temperature     - Temperature
     * @param pressure        - Pressure
     * @return - Wetbulb
     */
    public static double getWetBulbWithHumidity(double humidity, double temperature, double pressure) {
        // Inputs outside -100..100 are returned unchanged instead of being run through the search.
        if (temperature > 100 || temperature < -100) {
            return temperature;
        }

        double es = 6.112 * Math.exp(17.67 * temperature / (243.5 + temperature));
        double eTarget = es * (humidity / 100.0);
        double aTol = 0.005;
        double wkPa = 1.0;
        double h = 0.0;
        double stepFactor = 10.0;
        double work;
        double esw;
        int sign = 1;

        // step towards the wet bulb temperature, refining the step whenever the error changes sign
        while (Math.abs(wkPa) > aTol) {
            esw = 6.112 * Math.exp(17.67 * h / (243.5 + h));
            // Error between the saturation vapour pressure at guess h and the actual vapour
            // pressure after the psychrometric term. Pressure is taken in hPa so that 0.00066 *
            // pressure comes out in hPa per degree.
            wkPa = esw - (pressure * 0.00066 * (1.0 + (0.00115 * h)) * (temperature - h)) - eTarget;

            if (wkPa != 0) {
                work = -1;
                if (wkPa < 0) {
                    work = 1;
                }
                // Each time the error changes sign the search turns around and the step shrinks
                // tenfold. An upward first move keeps the step at 10; a downward first move starts
                // at 1, then 0.1, 0.01 and so on, until |error| <= 0.005 hPa.
                if (work != sign) {
                    sign = (int) work;
                    stepFactor /= 10.0;
                }
            } else {
                break;
            }
            h += stepFactor * sign;
        }
        return h;
    }

    /**
     * This method gets the wind direction
     *
     * @param context         - Context
     * @param direction       - Wind Direction
     * @return - direction string
     */
    public static String getDirectionString(Context context, double direction) {
        // Sixteen 22.5 degree sectors. The bounds overlap, so a value exactly on a boundary takes
        // the earlier sector, e.g. 11.25 gives N. Negative values, values above 360 and NaN fall
        // through to not available.
        if ((direction <= 360 && direction >= 348.75) || (direction >= 0 && direction <= 11.25)) {
            return context.getString(R.string.n);
        }
        if (direction >= 11.25 && direction <= 33.75) {
            return context.getString(R.string.nne);
        }
        if (direction >= 33.75 && direction <= 56.25) {
            return context.getString(R.string.ne);
        }
        if (direction >= 56.25 && direction <= 78.75) {
            return context.getString(R.string.ene);
        }
        if (direction >= 78.75 && direction <= 101.25) {
            return context.getString(R.string.e);
        }
        if (direction >= 101.25 && direction <= 123.75) {
            return context.getString(R.string.ese);
        }
        if (direction >= 123.75 && direction <= 146.25) {
            return context.getString(R.string.se);
        }
        if (direction >= 146.25 && direction <= 168.75) {
            return context.getString(R.string.sse);
        }
        if (direction >= 168.75 && direction <= 191.25) {
            return context.getString(R.string.s);
        }
        if (direction >= 191.25 && direction <= 213.75) {
            return context.getString(R.string.ssw);
        }
        if (direction >= 213.75 && direction <= 236.25) {
            return context.getString(R.string.sw);
        }
        if (direction >= 236.25 && direction <= 258.75) {
            return context.getString(R.string.wsw);
        }
        if (direction >= 258.75 && direction <= 281.25) {
            return context.getString(R.string.w);
        }
        if (direction >= 281.25 && direction <= 303.75) {
            return context.getString(R.string.wnw);
        }
        if (direction >= 303.75 && direction <= 326.25) {
            return context.getString(R.string.nw);
        }
        if (direction >= 326.25 && direction <= 348.75) {
            return context.getString(R.string.nnw);
        }
        return context.getString(R.string.not_available_short);
    }

    /**
     * This method gets the duepoint with temperature and humidity
     *
     * @param temp      - temperature
     * @param hum       - humidity
     * @return - dewpoint
     */
    public static double getDewPointByTempHum(double temp, double hum) {
        double A = 17.625;
        double B = 243.04;  //[C]
        // Magnus form with temp in Celsius and hum in percent. 20 C at 50 % gives about 9.3 C. A
        // humidity of 0 makes the log -infinity and the result NaN.
        double dew = (B * (Math.log(hum / 100) + ((A * temp) / (B + temp)))) / (A - Math.log(hum / 100) - ((A * temp) / (B + temp)));
        return dew;
    }

    /**
     * This method gets the wind chill value
     *
     *
     * @param v      - Wind velocity
     * @param t      - temperature
     * @return - wind chill
     */
    public static double getWindChillWithWindTemp(double v, double t) {
        double f = (t * 1.8) + 32;
        double windChill = f;
        // m/s to mph.
        double velocity = v * 2.2369362920544025;
        // The formula applies only at 3 mph or more and at 50 F or below. Otherwise the air
        // temperature is returned.
        if (velocity < 3 || f > 50) {
            windChill = f;
        } else {
            double pow = Math.pow(velocity, 0.16);
            // Rounded to 0.01 F before converting back. 0 C at 5 m/s (11.18 mph) gives 23.15 F,
            // about -4.92 C.
            windChill = Math.round((35.74 + 0.6215 * f - 35.75 * pow + 0.4275 * f * pow) * 100) / 100.0;
        }
        //back to Celcius
        f = (windChill - 32) / 1.8;
        return f;
    }

    /**
    * This method gets the apparent temperature
    *
    * @param t  - temperature
    * @param rh - Humidity
    * @param v  - Wind Velocity
    * @return - apparent temperature
    */
    public static double getApparentTemperatureWithTemperatureHumWind(double t, double rh, double v) {
        double f = (t * 1.8) + 32;
        double apparentTemperature;
        // Below or at 50 F this is wind chill, above 80 F heat index, and in between the plain
        // temperature. Each helper takes Celsius, hence the conversion back.
        if (f <= 50) {
            apparentTemperature = getWindChillWithWindTemp(v, (f - 32) / 1.8);
        } else if (f > 80) {
            apparentTemperature = getHeatIndexWithTemperature((f - 32) / 1.8, rh);
        } else {
            apparentTemperature = (f - 32) / 1.8;
        }
        return apparentTemperature;
    }

    /**
     * This method gets the deltaT
     *
     * @param humidity - Humidity
     * @param t     - Temperature
     * @param press - Pressure
     * @return deltaT
     */
    public static double getDeltaTWithHumidityTempPress(double humidity, double t, double press) {
        // Delta T = Temperature - WetBulb
        double wetBulb = getWetBulbWithHumidity(humidity, t, press);
        // Each value is converted before subtracting, so an offset in the conversion cancels
        // instead of being added to the difference.
        double deltaT = PreferencesHelper.getTemperature(t);
        deltaT -= PreferencesHelper.getTemperature(wetBulb);
        return  deltaT;
    }

    /**
     * This method gets the CrossWind value
     *
     * @param windSpeed - wind velocity
     * @param windDir - wind direction
     * @param directionOfTravel - the direction of travel
     * @param trackSpeed - Location speed
     * @return crossWind
     */
    public static double getCrossWindWithWindSpeedWindDirectionDirectionOfTravel(
            double windSpeed, double windDir, double directionOfTravel, double trackSpeed) {

        ArrayList<Double> trueArr = getTrueWindSpeed(windSpeed, windDir, directionOfTravel, trackSpeed);
        double trueSpeed = trueArr.get(0);
        double trueDirection = trueArr.get(1);

        // The angle between the true wind and the travel heading. Its sign says which side the
        // wind comes from.
        double crossWind = trueSpeed * Math.sin((Math.PI / 180.0) * (trueDirection - directionOfTravel));

        return crossWind;
    }

    /**
     * This method gets the HeadWind value
     *
     * @param windSpeed - wind velocity
     * @param windDir - wind direction
     * @param directionOfTravel - direction of travel
     * @param trackSpeed - Location speed
     * @return headWind
     */
    public static double getHeadWindWithWindSpeedWindDirectionDirectionOfTravel(
            double windSpeed, double windDir, double directionOfTravel, double trackSpeed) {

        ArrayList<Double> trueArr = getTrueWindSpeed(windSpeed, windDir, directionOfTravel, trackSpeed);
        double trueSpeed = trueArr.get(0);
        double trueDirection = trueArr.get(1);

        // cos is 1 when the wind direction equals the travel direction, so the full true speed
        // counts as headwind.
        double headWind = trueSpeed * Math.cos((Math.PI / 180.0) * (trueDirection - directionOfTravel));
        return headWind;
    }

    /**
     * This method gets the real wind speed
     *
     * @param windSpeed  - wind speed
     * @param windDirection  - wind direction
     * @param directionOfTravel - direction of travel
     * @param trackSpeed - Location speed
     * @return - list (real wind speed, real wind direction)
     */
    public static ArrayList<Double> getTrueWindSpeed(double windSpeed, double windDirection, double directionOfTravel, double trackSpeed) {
        // Result order matters to callers: index 0 is speed and index 1 is direction in degrees.
        // Wind 10 at 0 deg with travel 4 at 0 deg gives x 0 and y 6, so speed 6 and direction 0.
        ArrayList<Double> list = new ArrayList<Double>();
        // directions to radians
        double windRad = windDirection * Math.PI / 180.0;
        double travelRad = directionOfTravel * Math.PI / 180.0;

        // vector components of the wind relative to the ground track
        double v_e_x = Math.sin(windRad) * windSpeed - Math.sin(travelRad) * trackSpeed;
        double v_e_y = windSpeed * Math.cos(windRad) - trackSpeed * Math.cos(travelRad);

        double v_e_s = Math.sqrt(v_e_x * v_e_x + v_e_y * v_e_y);
        // atan only covers -90..90, so adding 180 when v_e_y is negative picks the right
        // half-plane. The result therefore lies between -90 and 270 degrees rather than 0..360.
        // When v_e_y is 0 the division yields infinity and gives +/-90.
        double phi_e = Math.atan(v_e_x / v_e_y) * (180 / Math.PI);
        phi_e = (v_e_y < 0 ? phi_e + 180 : phi_e) + (0 / 10.0);
        if (phi_e == 360)
            phi_e = 0;
        // amend too-small values
        if (phi_e < 0 && phi_e > -0.01)
            phi_e = 0;
        // Zero wind and zero track make the atan argument 0/0. That NaN is reported as direction
        // 0.
        if (Double.isNaN(phi_e)) {
            phi_e = 0;
        }
        list.add(!Double.isNaN(v_e_s) ? v_e_s : 0.0);
        list.add(phi_e);
        return list;
    }

    /**
     * This method gets the current bearing value
     *
     * @param context - Context
     * @return bearing value
     *
     */
    public static double getBearing(Context context) {
        Location location = WeatherUtils.getInstance(context).getCurrentLocation();
        // No stored location reads as 0, the same as a north bearing. Location.getBearing is in
        // degrees.
        if (location!=null)
            return location.getBearing();
        else
            return 0;
    }

    /**
     * This method gets the current gound speed
     *
     * @param context - Context
     * @return gound speed
     *
     */
    public static double getGroundSpeed(Context context) {
        Location location = WeatherUtils.getInstance(context).getCurrentLocation();
        // Location.getSpeed is in m/s; 0 is also returned when no location is stored.
        if (location!=null)
            return location.getSpeed();
        else
            return 0;
    }

    public Location getCurrentLocation() {
        return mLocation;
    }

    public void setCurrentLocation(Location location) {
        this.mLocation = location;
    }

    public static boolean isLocationAccurate(Context context) {
        Log.d("location_","fired!");
        // True exactly when a location has been stored through setCurrentLocation.
        return (WeatherUtils.getInstance(context).getCurrentLocation() != null);
    }

    /**
     * This method converts an air density to imperial
     *
     * @param speedAir - an air density
     * @return converted air density
     */
    public static double convertAirDencityToImperial(double speedAir) {
        // kg/m^3 to lb/ft^3.
        return speedAir * 6.24E-2;
    }

    /**
     * This method converts an air velocity to Beaufort
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToBeaufort(double speedAir) {
        // Upper bounds are exclusive, in m/s. NaN matches no branch and ends as 0.
        if (speedAir < 0.3) {
            return 0;
        } else if (speedAir < 1.6) {
            return 1;
        } else if (speedAir < 3.5) {
            return 2;
        } else if (speedAir < 5.5) {
            return 3;
        } else if (speedAir < 8.0) {
            return 4;
        } else if (speedAir < 10.8) {
            return 5;
        } else if (speedAir < 13.9) {
            return 6;
        } else if (speedAir < 17.2) {
            return 7;
        } else if (speedAir < 20.8) {
            return 8;
        } else if (speedAir < 24.5) {
            return 9;
        } else if (speedAir < 28.5) {
            return 10;
        } else if (speedAir < 32.7) {
            return 11;
        } else if (speedAir >= 32.7) {
            return 12;
        }
        return 0;
    }

    /**
     * Convert beaufort to air velocity
     *
     * @param beaufort - an air velocity in Beaufort
     * @return converted air velocity
     */
    public static float reverseBeaufort(double beaufort) {
        // The fraction is dropped toward zero, so 2.9 is treated as force 2. Negative input and
        // anything from 12 up land in the last branch.
        int converted = (int) beaufort;
        float floatValue;
        if (converted == 0) {
            // Each value sits just under the upper bound of its force, so passing it back through
            // convertAirVelocityToBeaufort returns the same force. For example 5.499 gives 3.
            floatValue = 0.29900002f;
        } else if (converted == 1) {
            floatValue = 1.599f;
        } else if (converted == 2) {
            floatValue = 3.499f;
        } else if (converted == 3) {
            floatValue = 5.499f;
        } else if (converted == 4) {
            floatValue = 7.999f;
        } else if (converted == 5) {
            floatValue = 10.799f;
        } else if (converted == 6) {
            floatValue = 13.898999f;
        } else if (converted == 7) {
            floatValue = 17.199001f;
        } else if (converted == 8) {
            floatValue = 20.799f;
        } else if (converted == 9) {
            floatValue = 24.499f;
        } else if (converted == 10) {
            floatValue = 28.499f;
        } else if (converted == 11) {
            floatValue = 32.699f;
        } else {
            floatValue = 32.701f;
        }
        return floatValue;
    }

    /**
     * Convert air velocity to feet per minute
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToFtMin(double speedAir) {
        // 1 m/s = 196.85 ft/min.
        return speedAir * 196.850393701;
    }

    /**
     * ReverseConvert air velocity to feet per minute
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToFtMinReverse(double speedAir) {
        return speedAir / 196.850393701;
    }

    /**
     * Convert air velocity to KM/H
     *
     * @param speedAir - an air velocity
     * @return KM/H
     */
    public static double convertAirVelocityToKilometers(double speedAir) {
        return speedAir * 3.6;
    }

    /**
     * Reverse Convert KM/H to air velocity
     *
     * @param speedAir - an air velocity
     * @return m/s
     */
    public static double convertAirVelocityToKilometersReverse(double speedAir) {
        return speedAir / 3.6;
    }

    /**
     * Convert air velocity to Knots(1 m/s = 1.94384 knots)
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToKnots(double speedAir) {
        return speedAir * 1.9438444924574;
    }

    /**
     * ReverseCconvert air velocity to Knot
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToKnotsReverse(double speedAir) {
        return speedAir / 1.9438444924574;
    }

    /**
     * Convert air velocity to mph
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToMilesHr(double speedAir) {
        return speedAir * 2.2369362920544;
    }

    /**
     *  Convert mph to air velocity
     *
     * @param speedAir - an air velocity
     * @return converted air velocity
     */
    public static double convertAirVelocityToMilesHrReverse(double speedAir) {
        return speedAir / 2.2369362920544;
    }

    /**
     * Convert air volume to foot cube
     *
     * @param volumeAir - an air volume
     * @return converted air volume
     */
    public static double convertAirVolumeToFt3Min(double volumeAir) {
        // m^3/s to ft^3/min.
        return volumeAir * 2118.880003;
    }

    /**
     * Convert air volume to meter cube per hour
     *
     * @param volumeAir - an air volume
     * @return Convert air volume to meter cube per hour
     */
    public static double convertAirVolumeToM3Hr(double volumeAir) {
        return volumeAir * 3600;
    }

    /**
     * Convert pressure value to Inch of Merkury
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToInHg(double pressure) {
        // The pressure helpers take hPa; 1 hPa = 0.02953 inHg.
        return pressure * 2.95333727E-2;
    }

    /**
     * Convert pressure value to Inch of Water Coulm
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToInWc(double pressure) {
        return pressure * 0.40146307866200;
    }

    /**
     * Convert pressure value to Kilopascals
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToKpa(double pressure) {
        return pressure * 0.1;
    }

    /**
     * Convert pressure value to Milimeter of Mercury
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToMmHg(double pressure) {
        return pressure * 0.750061683;
    }

    /**
     * Convert pressure value to Milimeter of Water Coulm
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToMmWc(double pressure) {
        return pressure * 10.1971621298;
    }

    /**
     * Convert pressure value to Pascals
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToPa(double pressure) {
        // 100 Pa per hPa; the float literal is exactly 100.
        return pressure * 100.0f;
    }

    /**
     * Convert pressure value to psi
     *
     * @param pressure - a pressure value
     * @return converted pressure value
     */
    public static double convertPressureToPsi(double pressure) {
        return pressure * 1.45037738007E-2;
    }

    /**
     * This method converts a temperature
     *
     * @param temperature - a temperature
     * @param isFahrenheit - true if the temperature is in Fahrenheit and is converted to Celsius, false to convert Celsius to Fahrenheit
     * @return converted temperature
     */
    public static double convertTemperature(double temperature, boolean isFahrenheit) {
        // true converts Fahrenheit to Celsius, and false converts Celsius to Fahrenheit.
        return isFahrenheit ?
                (5d / 9d) * (temperature - 32) :
                (9d / 5d) * temperature + 32;
    }

    /**
     * This method converts a temperature
     *
     * @param temperature - a temperature
     * @return converted temperature
     */
    public static double convertTemperatureFahrenheitReverse(double temperature) {
        // Same result as convertTemperature(temperature, true).
        return (5d / 9d) * (temperature - 32);
    }

    /**
     * Compute air density from pressure and temperature.
     *
     * @param pressure in hPa, as the app keeps it
     * @param temperature in degrees Celcius
     *
     * @return density in kg/m^3
     */
    public static double getAirDensityWithPressure(double pressure, double temperature) {
        // Ideal gas law with 287.058 J/(kg K) for dry air, the pressure in pascals (100 per hPa).
        // 1013.25 hPa at 15 C gives about 1.225 kg/m^3.
        return pressure * 100 / ((temperature + 273.15) * 287.058);
    }
}
