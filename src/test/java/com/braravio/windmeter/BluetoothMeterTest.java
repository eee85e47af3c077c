package com.braravio.windmeter;

import static com.braravio.windmeter.AppTestSupport.click;
import static com.braravio.windmeter.AppTestSupport.idle;
import static com.braravio.windmeter.AppTestSupport.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braravio.standin.StandInServer;
import com.braravio.weatherstationsdk.BleSelectionActivity;
import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.weatherstationsdk.dfu.DfuActivity;
import com.braravio.weatherstationsdk.dfu.DfuService;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.fragments.ItemFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth weather meter on Robolectric's Bluetooth shadows: found by the scan, connected,
 * read, and its tools (selector, compass calibration, wireless range, firmware update).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMeterTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * meterFound gives its three characteristics these fixed UUIDs; the notifications and the
     * written bytes the tests check all go through those characteristics.
     */
    private static final UUID ENVIRON = UUID.fromString("961f0005-d2d6-43e3-a417-3bb8217e0e01");
    private static final UUID COMPASS = UUID.fromString("961f0003-d2d6-43e3-a417-3bb8217e0e01");
    private static final UUID POWER = UUID.fromString("961f0004-d2d6-43e3-a417-3bb8217e0e01");
    /**
     * Added only to environ, as a writable descriptor; compass and power get none.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    /**
     * Taken by meterFound from the first GATT the app opened on device; every later notification
     * and written-bytes check goes through it.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic environ;
    private BluetoothGattCharacteristic compass;
    private BluetoothGattCharacteristic power;

    @Before
    public void setUp() throws Exception {
        // Runs before as well as after, so a test that failed midway in another class can't leave
        // a connection or scan behind.
        AppTestSupport.resetSingletons();
        // Marks first-run setup done so the tests land on the take-reading screen.
        AppTestSupport.finishSetup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        // The tests tie this name to its firmware: "WFANO-02" is expected to give WFANO-02_r2.hex,
        // and the failing-download test renames the device to get a version the server lacks.
        shadowOf(device).setName("WFANO-02 1234");
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * The meter shows up in the running scan, after any others found first; the app connects to
     * the last one found and discovers its services.
     */
    private void meterFound(BluetoothDevice... foundFirst) {
        // Copied so the list stays fixed if handling a result changes the registered callbacks;
        // exactly one callback means the app runs a single scan.
        List<ScanCallback> callbacks = List.copyOf(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        assertEquals(1, callbacks.size());
        for (BluetoothDevice other : foundFirst) {
            // Reported in the given order before the meter, so the meter is always the last device
            // found.
            callbacks.get(0).onScanResult(ScanCallback.SCAN_FAILED_ALREADY_STARTED, new ScanResult(other, null, -50, 0));
        }
        callbacks.get(0).onScanResult(ScanCallback.SCAN_FAILED_ALREADY_STARTED, new ScanResult(device, null, -50, 0));
        // Advances the main looper's clock 1.3 s so work posted after the result, such as the
        // connect, has run; get(0) below throws if no GATT was opened on the meter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        gatt = shadowOf(device).getBluetoothGatts().get(0);

        // A random service UUID: only the characteristics carry fixed UUIDs here.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int properties = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE;
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        environ = new BluetoothGattCharacteristic(ENVIRON, properties, permissions);
        environ.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        compass = new BluetoothGattCharacteristic(COMPASS, properties, permissions);
        power = new BluetoothGattCharacteristic(POWER, properties, permissions);
        service.addCharacteristic(environ);
        service.addCharacteristic(compass);
        service.addCharacteristic(power);
        // Registered before the connection is reported, so the service is already discoverable
        // when the app reacts to the connected state; the 200 ms idle lets that reaction run.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** One environment notification as the meter sends it (little-endian fields). */
    private void notifyEnvironment(int rpm, int x, int z, int tenthsCelsius, int humidity, int tenthsHpa) {
        // Seven 16-bit fields, 14 bytes; the third field, between x and z, is always sent as 0.
        int[] values = {rpm, x, 0, z, tenthsCelsius, humidity, tenthsHpa};
        byte[] data = new byte[14];
        for (int i = 0; i < values.length; i++) {
            // Low byte first: 10132 (0x2794) becomes 0x94 then 0x27, and -200 becomes 0x38 then
            // 0xFF, its 16-bit two's complement.
            data[2 * i] = (byte) (values[i] & 0xFF);
            data[2 * i + 1] = (byte) ((values[i] >> 8) & 0xFF);
        }
        // Set on the characteristic as well as passed to the callback, so the app sees the same
        // bytes whichever it reads.
        environ.setValue(data);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, environ, data);
        idle();
    }

    @Test
    public void meterReadingGivesAV2RecordAndADisconnectShowsNotConnected() {
        MainActivity activity = AppTestSupport.start();
        // A 3 s sample period keeps the reading short enough for the loop below, 40 rounds of
        // about 250 ms.
        PreferencesHelper.setSamplePeriod(3);
        meterFound();
        // 1000 rpm is 1.6961 m/s; x 100, z 0 is a heading of 90 degrees; 21.5 C, 45 %, 1013.2 hPa.
        notifyEnvironment(1000, 100, 0, 215, 45, 10132);
        assertTrue(WeatherStationSDK.isConnected());
        Button start = activity.findViewById(R.id.btnTakeReading);
        assertTrue(start.isEnabled());
        assertEquals(activity.getString(R.string.weather_meter), ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A meter with a compass that was never calibrated asks for it first; "later" skips it.
        start.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissed dialog's handling run before Start is clicked again.
        idle();
        start.performClick();
        // The meter keeps notifying during the reading, as a real one does; the loop ends once the
        // record screen replaces the reading screen.
        for (int i = 0; i < 40 && !(shown(activity) instanceof ItemFragment); i++) {
            notifyEnvironment(1000, 100, 0, 215, 45, 10132);
            idle(250);
            if (i == 4) {
                // By the fifth round the live values show: 1.6961 m/s is 3.794 mph, shown to one
                // decimal as 3.8.
                assertEquals("3.8", ((TextView) activity.findViewById(R.id.speed)).getText().toString());
                // 1013.2 hPa in the default inHg.
                assertEquals("29.92", ((TextView) activity.findViewById(R.id.pressure)).getText().toString());
            }
        }
        assertTrue(shown(activity) instanceof ItemFragment);
        // The single stored record; "v2" marks a Bluetooth meter reading, where the headset test
        // expects "v1".
        ItemRecord record = DBAdapter.getAllRecords(activity).get(0);
        assertEquals("v2", record.getDeviceDescription());
        assertEquals(1.6961, record.getSpeed(), 0.001);
        // 215 tenths of a degree and 10132 tenths of a hectopascal from the notification come back
        // as 21.5 and 1013.2.
        assertEquals(21.5, record.getTemperature(), 0.01);
        assertEquals(1013.2, record.getPressure(), 0.01);
        assertEquals(45, record.getHumidity(), 0.01);

        // Back from the record screen to the take-reading screen.
        activity.onBackPressed();
        idle();
        notifyEnvironment(1000, 100, 0, 215, 45, 10132);
        // Looked up again because the take-reading screen shown after back has its own button.
        start = activity.findViewById(R.id.btnTakeReading);
        assertTrue(start.isEnabled());
        // The take-reading screen lists the stored reading.
        AppTestSupport.idleUntil(() -> ((ListView) activity.findViewById(R.id.readingList)).getAdapter().getCount() == 1);
        assertEquals(1, ((ListView) activity.findViewById(R.id.readingList)).getAdapter().getCount());
        // Reporting the disconnect disables Start and shows the not-connected text straight away,
        // without waiting for the silence check.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(activity.getString(R.string.not_connected), start.getText().toString());
        assertTrue(!start.isEnabled());
    }

    @Test
    public void connectedMeterToolsSetTheRangeCalibrateTheCompassAndUpdateTheFirmware() throws Exception {
        // Started before the activity so the windmeter.server property already names it when the
        // app first calls the server.
        StandInServer server = AppTestSupport.startServer();
        try {
            MainActivity activity = AppTestSupport.start();
            meterFound();
            notifyEnvironment(1000, 100, 0, 215, 45, 10132);
            click(activity, R.id.btnSettings);
            assertEquals("Meter: WFANO-02 1234", ((TextView) activity.findViewById(R.id.meterHeader)).getText().toString());
            // With a meter connected, the calibration and firmware rows are visible.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.calibrateCompassLayout).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.updateFirmwareLayout).getVisibility());

            // Wireless range: the high option writes a transmit power of 4.
            click(activity, R.id.wirelessRangeValue);
            click(activity, R.id.txtMetric);
            // getLatestWrittenBytes holds the last write to any characteristic, so the calibration
            // checks below compare against this single byte.
            assertArrayEquals(new byte[]{4}, shadowOf(gatt).getLatestWrittenBytes());
            // Gives the write's handling time to finish before the calibration starts.
            idle(400);

            // A calibration that is cancelled writes nothing to the meter, however it turns after.
            click(activity, R.id.calibrateCompass);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // No calibration write comes, so turnMeter runs all 48 steps, about 14.4 s, and the
            // last write is still the range's {4}.
            turnMeter();
            assertArrayEquals(new byte[]{4}, shadowOf(gatt).getLatestWrittenBytes());

            // Compass calibration: the blades spin while the meter turns twice through every
            // direction; the calibration (the x and z extremes, +-200) is written to the meter.
            click(activity, R.id.calibrateCompass);
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
            turnMeter();
            // turnMeter stopped at the first 20-byte write, which is the calibration.
            byte[] calibration = shadowOf(gatt).getLatestWrittenBytes();
            assertEquals(20, calibration.length);
            // Fields are little-endian signed 16-bit: bytes 0x38, 0xFF give -200 and bytes 0xC8,
            // 0x00 give +200, the extremes a turn of radius 200 reaches.
            assertEquals(-200, (short) ((calibration[1] << 8) | (calibration[0] & 0xFF)));
            assertEquals(200, (short) ((calibration[3] << 8) | (calibration[2] & 0xFF)));

            // Firmware update: the version file names r2, whose firmware is downloaded into the
            // app's files; the update screen sends it to the meter through Nordic's DFU service.
            click(activity, R.id.updateFirmware);
            File firmware = new File(activity.getFilesDir(), "firmware.hex");
            // A one-slot array lets the lambda keep the intent it finds.
            Intent[] update = new Intent[1];
            AppTestSupport.idleUntil(() -> {
                Intent started;
                // Drains every started activity each round, since others may be started before the
                // update screen; the last DfuActivity intent is kept.
                while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (started.getComponent() != null && started.getComponent().getClassName().equals(DfuActivity.class.getName())) {
                        update[0] = started;
                    }
                }
                return update[0] != null;
            });
            assertNotNull(update[0]);
            // Byte-for-byte equal to the stub file, so the download finished before the update
            // screen was started.
            assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/server/data/firmware/WFANO-02_r2.hex").toPath()),
                    java.nio.file.Files.readAllBytes(firmware.toPath()));
            // Creating the update screen from the app's intent is what starts DfuService.
            Robolectric.buildActivity(DfuActivity.class, update[0]).setup();
            Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
            // The DFU service takes the meter's address and the downloaded file's path as these
            // extras.
            assertEquals(ADDRESS, dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
            assertEquals(firmware.getPath(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        } finally {
            AppTestSupport.stopServer(server);
        }
    }

    /** The blades spin while the meter turns, until a calibration is written or twice round. */
    private void turnMeter() {
        // 48 steps of 15° is 720°, two full turns; the loop ends early once a 20-byte write shows
        // the calibration was sent, and each step waits 300 ms.
        for (int step = 0; step < 48 && shadowOf(gatt).getLatestWrittenBytes().length != 20; step++) {
            double angle = Math.toRadians(step * 15);
            // x and z trace a circle of radius 200: at step 6 (90°) x is 0 and z is 200, at step
            // 12 (180°) x is -200.
            notifyEnvironment(1000, (int) Math.round(200 * Math.cos(angle)), (int) Math.round(200 * Math.sin(angle)), 215, 45, 10132);
            idle(300);
        }
    }

    @Test
    public void aFirmwareThatCannotBeDownloadedIsNotSentToTheMeter() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        try {
            // The version file of this meter names r9, which the server doesn't have.
            shadowOf(device).setName("WFANO-02e 77");
            MainActivity activity = AppTestSupport.start();
            meterFound();
            notifyEnvironment(1000, 100, 0, 215, 45, 10132);
            click(activity, R.id.btnSettings);
            click(activity, R.id.updateFirmware);
            // Waits up to 10 s for the download failure to be reported.
            AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("An error has occured, please try again later.", ShadowToast.getTextOfLatestToast());
            Intent started;
            // Drains every activity the app started; none may be the update screen.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                assertNotEquals(DfuActivity.class.getName(), String.valueOf(started.getComponent()));
            }
        } finally {
            AppTestSupport.stopServer(server);
        }
    }

    @Test
    public void aMeterThatFallsSilentIsLetGoAndConnectedAgainWhenFound() {
        AppTestSupport.start();
        meterFound();
        notifyEnvironment(1000, 100, 0, 215, 45, 10132);
        // Nothing comes for 3 s: the connection check, once a second, closes the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits up to 10 s more in case the close lands after the 3 s have passed.
        AppTestSupport.idleUntil(() -> shadowOf(gatt).isClosed());
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(WeatherStationSDK.isConnected());

        // The scan that still runs finds the meter again, and a new connection is made.
        List.copyOf(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()).get(0)
                .onScanResult(ScanCallback.SCAN_FAILED_ALREADY_STARTED, new ScanResult(device, null, -50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // A second GATT on the same device shows a fresh connect, not reuse of the closed one.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void deviceSelectorListsTheFoundMetersAndConnectsToTheOneTapped() throws Exception {
        StandInServer server = AppTestSupport.startServer();
        try {
            MainActivity activity = AppTestSupport.start();
            // A second device with its own address, which the selector must list and connect to.
            BluetoothDevice pocket = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
            shadowOf(pocket).setName("PocketWS 5C1");
            // pocket is found first, so the app connects to the meter; both are among the found
            // devices.
            meterFound(pocket);
            notifyEnvironment(1000, 100, 0, 215, 45, 10132);
            click(activity, R.id.btnSettings);
            // The manual connect drops the current connection and opens the selector.
            click(activity, R.id.manualConnect);
            assertTrue(!WeatherStationSDK.isConnected());
            Intent selector = shadowOf(activity).getNextStartedActivity();
            assertEquals(BleSelectionActivity.class.getName(), selector.getComponent().getClassName());

            BleSelectionActivity selection = Robolectric.buildActivity(BleSelectionActivity.class, selector).setup().get();
            // The selector's list is the first child of its content view.
            ListView devices = (ListView) ((android.view.ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(2, devices.getAdapter().getCount());
            // Position 0 is the device found first, pocket.
            View row = devices.getAdapter().getView(0, null, devices);
            assertEquals("PocketWS 5C1", ((TextView) row.findViewById(com.braravio.weatherstationsdk.R.id.device_name)).getText().toString());
            assertEquals("AA:BB:CC:DD:EE:02", ((TextView) row.findViewById(com.braravio.weatherstationsdk.R.id.device_address)).getText().toString());
            devices.performItemClick(row, 0, 0);
            assertTrue(selection.isFinishing());
            // One GATT on pocket shows the tap connected to it.
            assertEquals(1, shadowOf(pocket).getBluetoothGatts().size());

            // The tapped meter's firmware is the one fetched for an update.
            click(activity, R.id.updateFirmware);
            File firmware = new File(activity.getFilesDir(), "firmware.hex");
            byte[] expected = java.nio.file.Files.readAllBytes(new File("stubs/server/data/firmware/PocketWS_r2.hex").toPath());
            // Waits for the full length so a download still being written is never compared.
            AppTestSupport.idleUntil(() -> firmware.exists() && firmware.length() == expected.length);
            assertArrayEquals(expected, java.nio.file.Files.readAllBytes(firmware.toPath()));
        } finally {
            AppTestSupport.stopServer(server);
        }
    }
}
