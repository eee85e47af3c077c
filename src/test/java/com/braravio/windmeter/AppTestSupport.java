package com.braravio.windmeter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.braravio.standin.StandInServer;
import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.sensor_sdk.AnemometerInterface;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.WFSensor;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;
import com.braravio.windmeter.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;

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
        Field timer = WeatherStationSDK.class.getDeclaredField("checkConnectionTimer");
        timer.setAccessible(true);
        if (timer.get(null) != null) {
            ((java.util.Timer) timer.get(null)).cancel();
        }
        java.lang.reflect.Method stopScan = WeatherStationSDK.class.getDeclaredMethod("stopScan");
        stopScan.setAccessible(true);
        stopScan.invoke(null);
        setStatic(WeatherStationSDK.class, "wsSDK", null);
        setStatic(WeatherStationSDK.class, "isConnected", false);
        setStatic(WeatherStationSDK.class, "isScanning", false);
        setStatic(WeatherStationSDK.class, "bluetoothGatt", null);
        setStatic(WeatherStationSDK.class, "mListener", null);
        App.setWeatherLoadedModel(null);
        // As on a phone, external storage is there for the readings' debug.pcm.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        MainActivity.isFromExternal = false;
    }

    /** Starts the stand-in server on a free port and points the app's server setting at it. */
    static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer(0, Paths.get("stubs/server/data")).start();
        System.setProperty("windmeter.server", server.address());
        return server;
    }

    static void stopServer(StandInServer server) {
        System.clearProperty("windmeter.server");
        server.stop();
    }

    /** Runs the main thread until the condition holds, for up to 10 s. */
    static void idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
        }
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
