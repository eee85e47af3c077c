/*
 * Turns a headphone-jack anemometer into wind observations: while a headset with a microphone is
 * plugged in, it plays a looping tone at full music volume, starts the anemometer interface, and
 * listens to location and to accelerometer and magnetic sensors. The anemometer reports each
 * open/close value through openClosedChangedWithValue, which converts it to rpm and wind speed,
 * keeps rolling averages, and adds location, compass heading, device and weather data to a fresh
 * observation. That observation goes to the listener. The single instance is created by
 * getInstance, and the start and stop calls are guarded by mIsListening so repeated calls do
 * nothing.
 */
package com.braravio.windmeter.sensor_sdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.braravio.windmeter.App;
import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.HeadsetState;
import com.braravio.windmeter.model.WeatherLoadedModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WFSensor implements IHeadphonesStateListener, LocationListener, SensorEventListener {

    /**
     * Single shared instance; it keeps the Context passed to the first getInstance call.
     */
    private static WFSensor wfSensor;

    private Context mContext;

    /**
     * True only between a successful startListener and the next stopListener; it guards both
     * methods and onResume.
     */
    private boolean mIsListening;

    private OnValueChangedListener mListener;

    /**
     * Music-stream volume saved by playTone so that stopTone can restore it.
     */
    private int mDefaultVolume;

    private SensorManager mSensorManager;

    /**
     * Number of rpm samples in the longer rolling average held in mObsArrayXs.
     */
    private int mSamplePeriod;

    private AnemometerObservation mAnemometerObservation;

    private AudioManager mAudioManager;

    private LocationManager mLocationManager;

    private SensorDevice mSensorDevice;

    private DeviceLocation mDeviceLocation;

    /**
     * Last state reported by onHeadphonesStateChanged, or null before the first report.
     */
    public HeadsetState headsetState;

    private Sensor mAccelerometer , mMagnetic;

    /**
     * Latest readings and the derived orientation; mLastOrientation starts as zeros, so the
     * heading is 0 until the first rotation matrix succeeds.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetic = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mLastOrientation = new float[3];

    /**
     * Scratch matrices: A holds the rotation matrix and B its remapped form.
     */
    private float[] mMatrixA = new float[16];
    private float[] mMatrixB = new float[16];

    /**
     * Recent rpm samples, newest at index 0; the oldest is dropped once an average is taken.
     */
    private List<Double> mObsArray3s;
    private List<Double> mObsArrayXs;

    /**
     * Coefficients of the quadratic fit in rpms2Mps; with the first at zero the fit is linear in
     * rpm.
     */
    private static final float FT_Coeff1 = 0.000f;

    private static final float FT_Coeff2 = 0.0010098f;

    private static final float FT_Coeff3 = 0.68630f;


    /**
     * mLastLocation is the newest fix and mPreviousLocation the one before it.
     */
    private Location mLastLocation , mPreviousLocation;

    private int mProgressCounter;

    private MediaPlayer mPlayer;

    private AnemometerInterface mAnemometerInterface;

    private WFSensor(Context context) {
        mContext = context;
        // mSamplePeriod is always 0 at this point, so the default is always applied.
        if (mSamplePeriod == 0)
            mSamplePeriod = PreferencesHelper.FIFTEEN_SECONDS;
        mObsArray3s = new ArrayList<Double>();
        mObsArrayXs = new ArrayList<Double>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mAnemometerInterface = AnemometerInterface.getInstance();
        // The sample rate must be set before setup() so the interface is configured with it.
        mAnemometerInterface.setSampleRate(SensorConfigData.DEFAULT_SAMPLE_RATE);
        mAnemometerInterface.setup();
    }

    public void startListener() {
        if(mIsListening) return;
        // Without microphone permission nothing is started, and mIsListening stays false, so a
        // later start, once the permission is granted, starts it all.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return;
        Log.d("startListener","true");

        // playTone saves the current volume before it raises it, which is why stopTone can later
        // restore it.
        playTone();
        requestLocationUpdates();
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        mAnemometerInterface.startListening(this);
        mIsListening = true;
     }

    public void stopListener() {

        //if was not started then return
        if(!mIsListening) return;

        // Stopping the tone first restores the user's volume even if a later step fails.
        stopTone();
        mAnemometerInterface.stopListening();
        mLocationManager.removeUpdates(this);
        mSensorManager.unregisterListener(this);
        mIsListening = false;
    }

    private void playTone() {
        mDefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        mPlayer = MediaPlayer.create(mContext, R.raw.m16k60s);
        if (mPlayer != null) {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            mPlayer.setVolume(1, 1);
            mPlayer.start();
        }
    }

    private void stopTone() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDefaultVolume, 0);
    }

    @Override
    public void onHeadphonesStateChanged(HeadsetState state) {
        headsetState = state;
        // A headset without a microphone cannot return the anemometer signal, so it counts as
        // unplugged.
        if (state.isPluggedIn() && state.hasMic()) {
            startListener();
        } else {
            stopListener();
        }
    }

    /**
     * Called once per anemometer reading; each call builds a new observation, so listeners may
     * keep earlier ones.
     */
    public void openClosedChangedWithValue(double value) {

        // Calculate rpm
        double rpm = rpmsFromOpenClose(value);
        if (mAnemometerObservation != null) mAnemometerObservation = null;
        mAnemometerObservation = new AnemometerObservation();

        // Save rpm value for further usage in calculations
        calculateSpeed(rpm);

        // current time
        String now = getUTCFormateDate(System.currentTimeMillis());
        // Timestamp and timezone come from the moment of processing, not from when the value was
        // sampled.
        mAnemometerObservation.setTimestamp(now);

        // current timezone
        mAnemometerObservation.setTimezone(TimeZone.getDefault().getDisplayName());

        // fillLocationData must run before the direction strings are read, and the status fields
        // are set last so listeners see them.
        fillLocationData();
        fillDeviceInformationData();
        fillWeatherData();

        // Set sensor values
        mAnemometerObservation.setStatusCode(StatusCodes.OK.ordinal());
        mAnemometerObservation.setStatusMessage(StatusCodes.OK.toString());
        mAnemometerObservation.setSensorDescription("v1");
        if (mListener != null) {
            mListener.onValueChanged(mAnemometerObservation);
        }

        // Reset the status fields after notifying the listener
        mAnemometerObservation.setStatusMessage(null);
        // The listener's reference now shows null status fields, so a listener that needs them
        // must read them inside onValueChanged.
        mAnemometerObservation.setStatusCode(null);
    }

    private void fillDeviceInformationData() {
        if(mSensorDevice != null) mSensorDevice = null;
        mSensorDevice = new SensorDevice();
        mSensorDevice.fillInfo(mContext);
        mAnemometerObservation.setDeviceInformation(mSensorDevice);
    }

    /**
     * Fills location and both wind directions; each direction stays at -1 when its input is
     * missing.
     */
    private void fillLocationData() {

        if (mDeviceLocation != null) mDeviceLocation = null;
        mDeviceLocation = new DeviceLocation();

        // With no fix from updates yet, the last known GPS or network fix is used, if permission
        // allows.
        if (mLastLocation == null) {
            requestLastKnownLocation();
        }

        //wind degreeTrue Magnetic
        mAnemometerObservation.setWindDirectionDegreesTrue(-1);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(-1);

        /// Device Location
        if (mLastLocation != null) {
            mDeviceLocation.setLatitude(mLastLocation.getLatitude());
            mDeviceLocation.setLongitude(mLastLocation.getLongitude());
            mDeviceLocation.setSpeed(mLastLocation.getSpeed());
            mDeviceLocation.setAltitude(mLastLocation.getAltitude());
            mDeviceLocation.setHorizontalAccuracy(mLastLocation.getAccuracy());
            // Location gives only one accuracy figure, so it fills both horizontal and vertical
            // accuracy.
            mDeviceLocation.setVerticalAccuracy(mLastLocation.getAccuracy());
        }

        // Calculate magnetic heading
        float[] orientation = mLastOrientation;
        // Azimuth is in radians from -π to π, so degrees run from -180 to 180; adding 360 to
        // negatives maps them into 0 to 360, for example -90 becomes 270.
        double rawHeading = Math.toDegrees(orientation[0]);
        double heading = rawHeading;
        if (heading < 0) {
            heading += 360;
        }
        mDeviceLocation.setMagneticHeading(heading);
        mAnemometerObservation.setWindDirectionDegreesMagnetic(heading);

        // Convert magnetic heading to true heading north
        if (mLastLocation != null) {
            GeomagneticField field = new GeomagneticField(
                    (float) mLastLocation.getLatitude(),
                    (float) mLastLocation.getLongitude(),
                    (float) mLastLocation.getAltitude(),
                    System.currentTimeMillis());
            // Declination is positive to the east and is added to the raw azimuth; for example a
            // raw -10 with declination 3 gives -7, then 353.
            heading = rawHeading + field.getDeclination();// return east
            if (heading < 0) {
                heading += 360;
            }

            mDeviceLocation.setTrueHeading(heading);
            mAnemometerObservation.setWindDirectionDegreesTrue(heading);
        }

        mDeviceLocation.setHeadingAccuracy(-1);
        mDeviceLocation.setCourse(-1);
        mAnemometerObservation.setDeviceLocation(mDeviceLocation);
        // When there is no location, the true direction string is built from -1.
        mAnemometerObservation
                .setWindDirectionStringTrue(WeatherUtils.getDirectionString(mContext, mAnemometerObservation.
                        getWindDirectionDegreesTrue()));
        mAnemometerObservation.setWindDirectionStringMagnetic(WeatherUtils.getDirectionString(mContext,
                mAnemometerObservation.getWindDirectionDegreesMagnetic()));
    }

    private void fillWeatherData(){
        if (App.getWeatherData() != null) {
            WeatherLoadedModel model = App.getWeatherData();
            mAnemometerObservation.setHumidity((float) model.getOutdoorRH());
            mAnemometerObservation.setTemperature((float)model.getOutdoorAirTemp());
            mAnemometerObservation.setPressure((float)model.getOutdoorPressure());
        } else {
            // Float.MAX_VALUE marks the readings as unavailable when no weather data is loaded.
            double INVALID_VALUE = Float.MAX_VALUE;
            mAnemometerObservation.setHumidity(INVALID_VALUE);
            mAnemometerObservation.setTemperature(INVALID_VALUE);
            mAnemometerObservation.setPressure(INVALID_VALUE);
        }
        mAnemometerObservation.setSensorDescription("v2");
    }

    /**
     * Returns the fix before the current one; after the first fix it is the same object as
     * getCurrentLocation.
     */
    public Location getLastLocation(){
        return mPreviousLocation;
    }
    public Location getCurrentLocation(){
        return mLastLocation;
    }
    /**
     * Sets the instant rpm and speed, then updates two rolling averages that are filled only once
     * enough samples exist.
     */
    private void calculateSpeed(double rpm) {
        // Set speedSec1
        mAnemometerObservation.setRpm(rpm);
        mAnemometerObservation.setWindSpeed(rpms2Mps(rpm));

        // Save last 3 samples and calculate 3 sec average
        if (mObsArray3s.size() < 3) {
            // The first two calls only collect samples; from the third call on, each call averages
            // the newest three, for example 60, 120 and 180 rpm give 120.
            mObsArray3s.add(0, mAnemometerObservation.getRpm());
        }
        if (mObsArray3s.size() == 3) {
            double sum = 0;
            for (Double s : mObsArray3s) {
                sum += s;
            }
            mAnemometerObservation.setRpm3s(sum / 3.0);
            mAnemometerObservation.setWindSpeed3s(rpms2Mps(mAnemometerObservation.getRpm3s()));
            // Removing the last element drops the oldest sample, leaving two for the next call to
            // complete.
            mObsArray3s.remove(mObsArray3s.size() - 1);

        }

        // Save last X samples and calculate X sec average
        if (mObsArrayXs.size() < mSamplePeriod) {
            mObsArrayXs.add(0, mAnemometerObservation.getRpm());
        }
        if (mObsArrayXs.size() == mSamplePeriod) {
            double sum = 0;
            for (Double s : mObsArrayXs) {
                sum += s;
            }
            mAnemometerObservation.setRpmXs(sum / (mObsArrayXs.size() * 1.0));
            mAnemometerObservation.setWindSpeedXs(rpms2Mps(mAnemometerObservation.getRpmXs()));
            mObsArrayXs.remove(mObsArrayXs.size() - 1);

        }
    }

    //Format the time as a timestamp string
    private String getUTCFormateDate(long timestamp) {
        return Utils.getUTCFormatDate(timestamp);
    }


    /**
     * Converts rpm to wind speed using a quadratic fit; values below 200 rpm give 0.
     */
    private double rpms2Mps(double rpm) {
        // For example, 1000 rpm gives 0.0010098 × 1000 + 0.68630 = 1.6961, and 199 rpm gives 0.
        if (rpm < 200) return 0;
        else {

            double first = FT_Coeff1 * Math.pow(rpm, 2);
            double middle = FT_Coeff2 * rpm;
            double last = FT_Coeff3;

            return (first + middle + last);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    /**
     * Registration is restored only when listening is active; the GPS dialog is shown but location
     * updates are requested anyway.
     */
    public void onResume() {
        if (mIsListening) {
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsDialog();
            }
            requestLocationUpdates();
            // The accelerometer is fetched again, and onSensorChanged compares events with this
            // field.
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(this, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Only location and orientation sensors stop; the tone and the anemometer keep running until
     * stopListener.
     */
    public void onPause() {
        mLocationManager.removeUpdates(this);
        mSensorManager.unregisterListener(this);
    }

    private void showGpsDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.wfstatus_gps_status))
                .setMessage(mContext.getString(R.string.wfstatus_gps_not_connected_message))
                .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; the result is not tracked here, and
                        // updates resume on the next onResume.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                })
                .create()
                .show();
    }


    @Override
    public void onLocationChanged(Location location) {
        mPreviousLocation = mLastLocation;
        mLastLocation = location;
        // On the first fix both fields point at it, so the previous location is never null after
        // any update.
        if (mPreviousLocation == null){
            mPreviousLocation = location;
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            // Copies are kept because the system may reuse the event's value array.
            mLastAccelerometer = event.values.clone();
        }
        if (event.sensor == mMagnetic) {
            mLastMagnetic = event.values.clone();
        }
        if (mLastMagnetic != null && mAccelerometer != null) {
            // getRotationMatrix fails for unusable readings such as free fall, and then the
            // previous orientation is kept.
            if (SensorManager.getRotationMatrix(mMatrixA, null, mLastAccelerometer, mLastMagnetic)) {
                // Remap the rotation matrix
                SensorManager.remapCoordinateSystem(mMatrixA, SensorManager.AXIS_X, SensorManager.AXIS_Z, mMatrixB);
                // Get the orientation of the sensor
                SensorManager.getOrientation(mMatrixB, mLastOrientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Request last known location
     */
    @SuppressWarnings("ResourceType")
    private void requestLastKnownLocation() {
        // Both fine and coarse permission are required; otherwise mLastLocation is left as it was.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLastLocation == null) mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Request location updates from gps and network
     */
    @SuppressWarnings("ResourceType")
    private void requestLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and distance ask for every update from both providers, and
            // onLocationChanged keeps the newest from either.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        }
    }


    /**
     * Receives each completed observation and error text forwarded through onError.
     */
    public interface OnValueChangedListener {
        void onValueChanged(AnemometerObservation observation);
        void onError(String error);
    }

    /**
     * Not synchronized, so it is meant for a single thread; later calls ignore their context.
     */
    public static WFSensor getInstance(Context context) {
        if (wfSensor == null) {
            wfSensor = new WFSensor(context);
        }
        return wfSensor;
    }

    /**
     * Forwards anemometer error text to the listener registered with setOnValueChangedListener.
     */
    public void onError(String text) {
        mListener.onError(text);
    }

    /**
     * Convert openClose value to rpm
     */
    private double rpmsFromOpenClose(double openClose) {
        // A linear scale, for example an open/close value of 3 gives 60 rpm.
        return openClose * 20;
    }


}
