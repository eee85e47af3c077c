package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.idle;
import static com.braravio.windmeter.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;

import com.braravio.standin.StandInServer;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.SensorConfigData;
import com.braravio.windmeter.sensor_sdk.WFSensor;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.fragments.ItemFragment;
import com.braravio.windmeter.ui.fragments.TakeReadingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * Readings from the headset-jack anemometer: the microphone hears a square wave of 50 Hz, which
 * the code counts as 50 cycles a second, 1000 rpm, 0.0010098 * 1000 + 0.6863 = 1.6961 m/s.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetReadingTest {
    private static final double EXPECTED_MPS = 1.6961;

    private StandInServer server;
    /**
     * Captured when JUnit makes the test instance, before any test changes the default;
     * anotherAppGetsTheReadingAsExtras sets Kolkata and tearDown puts this back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        // Started first so the server address is set before the app makes any request.
        server = AppTestSupport.startServer();
        // The phone was last near the stand-in's first model point (37.77, -122.42).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.78);
        here.setLongitude(-122.41);
        // Stamped now so the fix counts as a current last known place.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // 441 samples each half at 44100 samples a second: a full cycle of 882 samples is 50 Hz.
        final int halfPeriod = 44100 / 100;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Counts across reads so the wave continues from one buffer to the next instead of
            // restarting.
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // As a microphone does: the samples come in real time.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    // An interrupted read gives no samples.
                    return 0;
                }
                for (int i = 0; i < size; i++, sample++) {
                    // Samples 0 to 440 are +12000, 441 to 881 are -12000, and so on.
                    data[offset + i] = (short) ((sample / halfPeriod) % 2 == 0 ? 12000 : -12000);
                }
                return size;
            }
        });
        // The speaker plays the 60 s tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppTestSupport.finishSetup();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        AppTestSupport.resetSingletons();
        AppTestSupport.stopServer(server);
    }

    /** Plugs in a headset with a mic, with a sample period of 3 s (the first start set 60 s). */
    private static void plugHeadset(Activity activity) {
        PreferencesHelper.setSamplePeriod(3);
        // State 1 is plugged in and microphone 1 says the headset has a mic.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 1).putExtra("name", "Headset"));
        idle();
    }

    /** Waits until the audio has given readings and the Start button is enabled. */
    private static Button waitForStart(Activity activity) {
        Button start = activity.findViewById(R.id.btnTakeReading);
        AppTestSupport.idleUntil(start::isEnabled);
        assertTrue(start.isEnabled());
        return start;
    }

    /** Runs the main thread until the reading's sample period has ended. */
    private static void runReading(MainActivity activity) {
        // Up to 80 rounds of 100 ms, about 8 s; stops on the record screen or, when a calling app
        // takes the result, on finishing.
        for (int i = 0; i < 80 && !(shown(activity) instanceof ItemFragment) && !activity.isFinishing(); i++) {
            idle(100);
        }
    }

    @Test
    public void headsetReadingShowsLiveValuesAndStoresTheAveragedRecordWithTheServersData() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // At start the sensor config is stored and the weather model for this place is loaded:
        // the second model's first run, 54.5 F (12.5 C), 82 %, 1016.5 hPa.
        SharedPreferences config = activity.getSharedPreferences("prefs_Windmeter", Context.MODE_PRIVATE);
        // Waits for both the stored config and the loaded weather model, which arrive from the
        // server separately.
        AppTestSupport.idleUntil(() -> config.contains(SensorConfigData.HELP_FAQ) && App.getWeatherData() != null);
        assertEquals(server.address() + "/pages/help-faq", config.getString(SensorConfigData.HELP_FAQ, null));
        assertEquals(12.5, App.getWeatherData().getOutdoorAirTemp(), 0.01);

        Button start = activity.findViewById(R.id.btnTakeReading);
        // Without a headset there are no readings, so Start stays disabled.
        assertFalse(start.isEnabled());

        plugHeadset(activity);
        assertEquals("Start", waitForStart(activity).getText().toString());
        start.performClick();
        // 1.5 s of audio lets the first block's value reach the screen.
        idle(1500);
        // The first block shows wind speed in mph: 1.6961 m/s is 3.79 mph.
        assertEquals(3.79, Double.parseDouble(((TextView) activity.findViewById(R.id.speed)).getText().toString()), 0.15);

        runReading(activity);
        assertTrue(shown(activity) instanceof ItemFragment);
        List<ItemRecord> records = DBAdapter.getAllRecords(activity);
        assertEquals(1, records.size());
        assertEquals(EXPECTED_MPS, records.get(0).getSpeed(), 0.1);
        // With a constant wind the gust equals the speed.
        assertEquals(EXPECTED_MPS, records.get(0).getGust(), 0.1);
        assertEquals("v1", records.get(0).getDeviceDescription());
        assertEquals(12.5, records.get(0).getTemperature(), 0.01);
        // Temperature, pressure and humidity come from the server's weather model, not from the
        // headset.
        assertEquals(1016.5, records.get(0).getPressure(), 0.01);
        assertEquals(82, records.get(0).getHumidity(), 0.01);

        // The reading was uploaded, and the status that came back is stored on the record.
        AppTestSupport.idleUntil(() -> DBAdapter.getAllRecords(activity).get(0).getMobileObsId() != null);
        assertEquals(1, server.uploads().size());
        assertFalse(server.uploads().get(0).get("base64EncodeAudio").getAsString().isEmpty());
        int samples = server.uploads().get(0).getAsJsonArray("observations").size();
        assertEquals("mobile-obs-1-" + samples, DBAdapter.getAllRecords(activity).get(0).getMobileObsId());

        // Back from the report with the headset still in, the tone plays and Start comes back.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof TakeReadingFragment);
        waitForStart(activity);
        assertTrue(tonePlaying());
    }

    @Test
    public void aReadingThatTheAppLeavesEndsUnsavedAndTheNextOneIsTaken() {
        // Built directly rather than through AppTestSupport.start so the controller can drive the
        // lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        plugHeadset(activity);
        waitForStart(activity).performClick();
        idle(1500);
        // Leaves the app 1.5 s into the 3 s sample period.
        controller.pause().stop();
        idle(1500);
        controller.restart().resume();
        idle();
        assertTrue(activity.findViewById(R.id.btnTakeReading).isShown());
        assertFalse(activity.findViewById(R.id.btnStopReading).isShown());
        // The interrupted reading stored nothing.
        assertTrue(DBAdapter.getAllRecords(activity).isEmpty());

        waitForStart(activity).performClick();
        runReading(activity);
        assertEquals(1, DBAdapter.getAllRecords(activity).size());
    }

    @Test
    public void aPlaceWithOneWeatherModelGetsThatModelsWeather() {
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sydney);
        // The Sydney fix replaces the one from setUp before the app starts.
        AppTestSupport.start();
        AppTestSupport.idleUntil(() -> App.getWeatherData() != null);
        // 68 F is 20 C.
        assertEquals(20.0, App.getWeatherData().getOutdoorAirTemp(), 0.01);
    }

    @Test
    public void unpluggingStopsWhatPluggingStartedWithOrWithoutTheMicrophone() throws Exception {
        MainActivity activity = AppTestSupport.start();
        WFSensor sensor = WFSensor.getInstance(activity);
        ShadowLocationManager places = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));

        plugHeadset(activity);
        // Plugging starts the tone and registers the sensor for location updates.
        assertTrue(tonePlaying() && places.getLocationUpdateListeners().contains(sensor));
        unplugHeadset(activity);
        assertFalse(tonePlaying() || places.getLocationUpdateListeners().contains(sensor));

        // Without the microphone a headset can't be read: nothing starts, so nothing is left on.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        plugHeadset(activity);
        unplugHeadset(activity);
        assertFalse(tonePlaying() || places.getLocationUpdateListeners().contains(sensor));
    }

    private static void unplugHeadset(Activity activity) {
        // State 0 is unplugged.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
    }

    /** Whether the sensor's looped tone is playing. */
    private static boolean tonePlaying() throws Exception {
        // The sensor's private player, read by reflection.
        Field player = WFSensor.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        MediaPlayer tone = (MediaPlayer) player.get(WFSensor.getInstance(RuntimeEnvironment.getApplication()));
        // Null until a tone has been started.
        return tone != null && tone.isPlaying();
    }

    @Test
    public void anotherAppGetsTheReadingAsExtras() throws Exception {
        // Kolkata is UTC+5:30, so a timestamp in local time would be 19800 s off, far past the 120
        // s allowed below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Set before setup so MainActivity sees a calling app when it is created.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.caller", "com.example.caller.Main"));
        MainActivity activity = controller.setup().get();
        idle();
        // A static flag; resetSingletons clears it so later tests don't inherit it.
        assertTrue(MainActivity.isFromExternal);

        plugHeadset(activity);
        waitForStart(activity).performClick();
        runReading(activity);

        // With a caller the activity finishes with the result instead of showing the record
        // screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PreferencesHelper.getMagneticDeclination(), result.getStringExtra("magneticDeclination"));
        assertNotNull(new JSONObject(result.getStringExtra("device")));
        JSONArray samples = new JSONArray(result.getStringExtra("windDataArray"));
        assertTrue(samples.length() >= 2);
        JSONObject observation = samples.getJSONObject(0).getJSONObject("observation");
        assertEquals(EXPECTED_MPS, observation.getDouble("windSpeed"), 0.1);
        // Before any new fix, the sample carries the phone's last known place.
        assertEquals(37.78, observation.getJSONObject("deviceLocation").getDouble("latitude"), 1e-6);
        // The sample's time is in UTC, in 24-hour form, whatever the phone's zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'+0000'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Compared with the current time within 120 s, which also covers the reading's own few
        // seconds.
        assertEquals(System.currentTimeMillis(), utc.parse(observation.getString("timestamp")).getTime(), 120000);

        // The app closes: the tone doesn't outlive it.
        assertTrue(tonePlaying());
        // Destroying the activity must stop the tone that was still playing.
        controller.pause().stop().destroy();
        assertFalse(tonePlaying());
    }
}
