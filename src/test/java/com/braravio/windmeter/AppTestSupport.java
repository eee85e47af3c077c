package com.braravio.windmeter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.sensor_sdk.AnemometerInterface;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WFSensor;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;
import com.braravio.windmeter.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the app as a user does and clears the process-wide singletons that one test leaves
 * behind for the next.
 */
final class AppTestSupport {

    static void resetSingletons() throws Exception {
        Field sensor = WFSensor.class.getDeclaredField("wfSensor");
        sensor.setAccessible(true);
        if (sensor.get(null) != null) {
            ((WFSensor) sensor.get(null)).stopListener();
        }
        setStatic(WFSensor.class, "wfSensor", null);
        setStatic(AnemometerInterface.class, "mInstance", null);
        setStatic(WeatherUtils.class, "wUtils", null);
        setStatic(WeatherStationSDK.class, "wsSDK", null);
        setStatic(WeatherStationSDK.class, "isConnected", false);
        setStatic(WeatherStationSDK.class, "isScanning", false);
        setStatic(WeatherStationSDK.class, "bluetoothGatt", null);
        setStatic(WeatherStationSDK.class, "mListener", null);
        App.setWeatherLoadedModel(null);
        MainActivity.isFromExternal = false;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Marks the first-run setup as done, as its checkmark does. */
    static void finishSetup() {
        PreferencesHelper.getSettings(RuntimeEnvironment.getApplication());
        PreferencesHelper.setFirstRun(false);
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** Runs what the main thread has to do, after the given wait for background threads. */
    static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private AppTestSupport() {
    }
}
