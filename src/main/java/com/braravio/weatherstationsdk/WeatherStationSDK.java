/*
 * Connects an Android app to a Bluetooth LE weather meter and decodes its environment
 * notifications into observations for one registered listener. It also runs compass calibration
 * and a firmware download. getInstance builds one shared object. startDeviceListener registers a
 * Bluetooth state receiver and starts a batched scan; a result whose name matches allowedDevices
 * becomes selectedDevice and is connected through initBleConnection. The GATT callback finds the
 * characteristics, turns on notifications and refreshes lastUpdated, while a one-second watchdog
 * timer drops a silent link and, when allowed, rescans. Most state is static and shared by the
 * scan, GATT, timer and main threads, and doNotReconnect, isConnecting and isConnected decide when
 * a new scan or connection may start.
 */
package com.braravio.weatherstationsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braravio.weatherstationsdk.dfu.DfuActivity;
import com.braravio.weatherstationsdk.model.WeatherStationObservation;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Connection, sensor and calibration-range state lives in static fields, so the static callbacks
 * (mReceiver, scanCallback and the GATT callback from createBleCallback) can reach it without an
 * instance. Dialog widgets, sector flags and the calibration timer are instance fields, which
 * belong to the single object that getInstance returns.
 */
@SuppressLint({"NewApi", "InlinedApi"})
@SuppressWarnings("deprecation")
public class WeatherStationSDK {

    // When true, the watchdog still drops a stale link but starts no new scan. stopDeviceListener
    // and the firmware handoff set it, and startDeviceListener clears it.
    private static boolean doNotReconnect = false;
    // The last device taken from scan results; initBleConnection connects to it. deviceName and
    // connectedDeviceName hold its name lowercased, and the pressure-offset and heading-mirror
    // checks compare against them.
    public static BluetoothDevice selectedDevice;
    public static String deviceAddress;
    public static String deviceName;
    static String connectedDeviceName;
    // The first space-separated word of the advertised name, with its case kept, set only by
    // scanCallback; the firmware file names are built from it, e.g. "WFANO-02 ABC" gives
    // "WFANO-02".
    static String latestHardwareName;

    private static CheckConnectionTimerTask checkConnectionTimerTask;
    private static Timer checkConnectionTimer;
    // Replaced on every getInstance call, while mContext keeps the activity of the first call.
    // Preferences, receiver registration and the calibration dialog use mActivity; connectGatt,
    // file access and the started activities use mContext.
    private static Activity mActivity;
    // isScanning stops startScan from starting a second scan. isConnecting is raised when GATT
    // reports connected and cleared by the first read or notification through setConnected(true),
    // and it holds off watchdog rescans in between.
    private static boolean isScanning = false;
    private static boolean isConnected = false;
    private static boolean isConnecting = false;
    // Lowercase model names, filled once. scanCallback needs the first word of a name to equal an
    // entry exactly, while leScanCallback accepts a name that starts with any entry.
    private static ArrayList<String> allowedDevices;
    static BluetoothAdapter btAdapter;
    BluetoothManager btManager;
    static LeDeviceListAdapter mLeDeviceListAdapter;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Handler mHandler = new Handler(Looper.getMainLooper());

    private static Context mContext;
    private static OnValueChangedListener mListener;
    // True between startDeviceListener and stopDeviceListener; it decides whether stopping also
    // halts scanning and the watchdog.
    private boolean isListening;

    /*
     * BLE Services
     */
    static final String COMPASS_CALIB_DATA = "961f0003-d2d6-43e3-a417-3bb8217e0e01";
    static final String TRANSMIT_POWER_CHAR = "961f0004-d2d6-43e3-a417-3bb8217e0e01";
    // Notifications on this characteristic carry at least 14 bytes of little-endian 16-bit fields,
    // which onCharacteristicChanged decodes.
    static final String ENVIRON_DATA = "961f0005-d2d6-43e3-a417-3bb8217e0e01";
    private static final String EXTRA_DATA = "com.braravio.weatherstationsdk.EXTRA_DATA";
    // onServicesDiscovered writes the enable-notification value into this descriptor of
    // ENVIRON_DATA; without that write the meter sends no environment updates.
    static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /*
     * GATT related
     */
    static BluetoothGatt bluetoothGatt;
    // This characteristic is read, not subscribed: onCharacteristicChanged requests it while
    // batteryLevel is still 0, and onCharacteristicRead stores its first byte as an unsigned
    // value.
    static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";

    /*
     * Make it single instance
     */
    private static WeatherStationSDK wsSDK = null;
    private static String TAG = "WeatherStationSDK";

    // Private, so instances come only from getInstance. The context is kept in a static field and
    // later cast to Activity by initBleAdapter, so it must be an Activity.
    private WeatherStationSDK(Context context) {
        mContext = context;
    }

    /*
     * Handle events triggered from BLE connection status change
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        // Stored in a static field, so it stays in place across later getInstance calls; only one
        // listener is held, and setting another replaces it.
        mListener = listener;
    }

    /*
     * Get the single SDK instance
     */
    public static WeatherStationSDK getInstance(Activity activity) {

        // Set before the null check, so every call, including one that returns the existing
        // instance, points preferences and dialogs at the newest activity.
        mActivity = activity;

        // Entries are lowercased because both scan callbacks lowercase the advertised name before
        // comparing.
        if (allowedDevices == null) {
            allowedDevices = new ArrayList<String>();
            allowedDevices.add("PocketWS".toLowerCase());
            allowedDevices.add("PocktWS".toLowerCase());
            allowedDevices.add("WFANO-02".toLowerCase());
            allowedDevices.add("WFPSM-02".toLowerCase());
            allowedDevices.add("WFANO-02-AG".toLowerCase());
            allowedDevices.add("WFANO-01".toLowerCase());
            allowedDevices.add("WFPSM-02C".toLowerCase());
            allowedDevices.add("WFANO-02d".toLowerCase());
            allowedDevices.add("WFANO-02e".toLowerCase());
        }
        // Only the first call builds the instance and the Bluetooth adapter, and its activity
        // becomes the fixed mContext.
        if (wsSDK == null) {
            wsSDK = new WeatherStationSDK(activity);
            wsSDK.initBleAdapter();
        }
        return wsSDK;
    }

    /*
     * Interface for handling connection events
     */
    public interface OnValueChangedListener {
        /**
         * Called once for each decoded ENVIRON_DATA notification, on the thread that delivers GATT
         * callbacks, with a newly built observation.
         */
        void onValueChanged(WeatherStationObservation observation);

        void onError(String errorMessage);

        /**
         * Receives BluetoothProfile connection states: each state the GATT callback reports, plus
         * STATE_DISCONNECTED from the watchdog when updates stop.
         */
        void onStateChanged(int newState);
    }

    public void onError(String errorMessage) {
        // Forwards directly to the listener, so setOnValueChangedListener must have been called
        // first; onStateChanged below has the same requirement.
        mListener.onError(errorMessage);
    }

    public void onStateChanged(int state) {
        mListener.onStateChanged(state);
    }

    public void displayDeviceSelector() {
        // stopDeviceListener runs first; if listening was on, scanning and the watchdog stop as
        // well as the GATT link.
        stopDeviceListener();
        // Started from mContext, the activity passed to the first getInstance call.
        Intent selectionIntent = new Intent(mContext, BleSelectionActivity.class);
        mContext.startActivity(selectionIntent);
        return;
    }

    /*
     * BroadcastReceiver responsible to pickup Bluetooth status changes
     */
    private final static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only adapter state changes are handled. The state is read from btAdapter rather than
            // from the intent extras, so initBleAdapter must already have run.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // TURNING_OFF is ignored; the OFF event that follows stops the scan.
                if (btAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                    return;
                }
                // With the adapter off, the link is marked down and the scan is stopped, and
                // stopScan also cancels the watchdog timer.
                if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    isConnected = false;
                    stopScan();
                    return;
                }
                // When the adapter comes back on, scanning restarts, and a matching device then
                // reconnects through scanCallback.
                if (btAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    startScan();

                }
            }
        }
    };

    public void startDeviceListener() {
        try {
            // Unregistering first means a repeated call does not leave two registrations; the
            // exception thrown when nothing was registered is ignored.
            mActivity.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        try {
            // Registered on the application context, so the registration is not tied to the
            // current activity's lifetime.
            mActivity.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } catch (Exception ex) {
        }
        isListening = true;
        // Clearing doNotReconnect lets the watchdog rescan again after a stop or a firmware
        // handoff.
        doNotReconnect = false;
        startScan();
    }

    public void stopDeviceListener() {
        try {
            mActivity.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        // While listening, reconnection is blocked and scan and watchdog are stopped before the
        // GATT link closes, so no timer tick can start a new scan. Otherwise only the link is
        // closed.
        if (isListening) {
            doNotReconnect = true;
            isConnected = false;
            stopScan();
            stopTimer();
            terminateBleConnection();
        } else {
            terminateBleConnection();
        }
        isListening = false;
    }

    public void updateFirmware() {

        try {
            if (networkAvailable()) {
                Log.d("firmware", firmwareServer() + "/firmware/" + latestHardwareName + "_current_build_r1.json");
                // Fetches the firmware descriptor for the hardware in latestHardwareName, e.g.
                // /firmware/WFANO-02_current_build_r1.json under firmwareServer();
                // DownloadConfigTask.onPostExecute handles the reply.
                new DownloadConfigTask().execute(firmwareServer() + "/firmware/" + latestHardwareName + "_current_build_r1.json");
            } else {
                Toast.makeText(mActivity, "Network Connection Required!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(mActivity, "An error has occured, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The firmware server: its own address, or the server that the app's "windmeter.server"
     * setting names (a stand-in server on this machine, say).
     */
    private static String firmwareServer() {
        // A value set for the system property replaces the built-in default base. Both the
        // descriptor request and the hex request start from this value.
        return System.getProperty("windmeter.server", "https://firmware.example");
    }

    public boolean networkAvailable() {
        return true;
    }
    // createBleCallback rebuilds this before each connectGatt, so every connection gets its own
    // callback object.
    private static BluetoothGattCallback btleGattCallback;

    // Downloads the firmware descriptor JSON off the main thread. When the descriptor reports a
    // revision above 11, it chains DownloadFirmwareTask.
    private class DownloadConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // At most 500 characters are read. An IOException, which includes HTTP error
                // statuses raised by getInputStream, yields a marker string; that string then
                // fails JSON parsing in onPostExecute, which shows the error toast.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject rObj = new JSONObject(result);
                // firmwareRevision is a string in the JSON and must parse as an integer, or the
                // catch shows the error toast; 11 is the revision the messages report as current.
                int fwRev = Integer.parseInt(rObj.getString("firmwareRevision"));
                // Example: firmwareRevision "12" with softwareRevision "S" on hardware WFANO-02
                // downloads /firmware/WFANO-02_S.hex. A revision of 11 or lower only shows the
                // no-update toast.
                if (fwRev > 11) {
                    Log.d("firmware", firmwareServer() + "/firmware/" + latestHardwareName + "_" + rObj.getString("softwareRevision") + ".hex");
                    new DownloadFirmwareTask().execute(firmwareServer() + "/firmware/" + latestHardwareName + "_" + rObj.getString("softwareRevision") + ".hex");
                } else {
                    Toast.makeText(mContext, "No firmware update available. Latest firmware: " + rObj.getString("firmwareRevision") + ". Current firmware: 11.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "An error has occured, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Streams the hex file into the app's files directory as firmware.hex. It returns null on
    // success and an error text otherwise, and onPostExecute uses that to decide whether to open
    // DfuActivity.
    private class DownloadFirmwareTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            String rString;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                Log.d("firmware", "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The earlier firmware.hex is deleted before writing starts, so a download that
                // fails partway leaves a partial file rather than the previous one.
                File oldFile = new File(mContext.getFilesDir(), "firmware.hex");
                oldFile.delete();
                File firmwareFile = new File(mContext.getFilesDir(), "firmware.hex");
                output = new FileOutputStream(firmwareFile);
                // Copies in 4 KB chunks until read returns -1.
                byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled task returns null, as on success, but AsyncTask then calls
                        // onCancelled instead of onPostExecute, so DfuActivity is not opened.
                        return null;
                    }
                    output.write(data, 0, count);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes the result, which is returned after the finally block
                // has closed the streams and the connection.
                rString = e.toString();
            } finally {
                // Output is closed before input, and errors from closing are ignored; the
                // connection is disconnected whenever one was opened.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return rString;
        }

        @Override
        protected void onPostExecute(String result) {
            // A result is the download's error: there is no whole firmware to send.
            if (result != null) {
                Toast.makeText(mContext, "An error has occured, please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Set before the handoff so that the watchdog, which drops the link once updates stop,
            // does not start scanning for the meter while DfuActivity runs.
            doNotReconnect = true;
            Intent update = new Intent(mContext, DfuActivity.class);
            mContext.startActivity(update);
        }
    }

    public void startCompassCalibration() {
        // Does nothing until onServicesDiscovered has found the calibration characteristic.
        if (compassCalibChar != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Compass Calibration");

            // The dialog body holds instructions above a 400-pixel-high box. The box contains the
            // compass disc, N and S labels, and two hidden overlays that refreshCalibrationLabel
            // shows later.
            LinearLayout body = new LinearLayout(mContext);
            body.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bodyParams.setMargins(10, 40, 10, 10);
            body.setLayoutParams(bodyParams);

            LinearLayout.LayoutParams instructionsParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            instructionsParams.setMargins(40, 10, 40, 10);
            TextView instructions = new TextView(mActivity);
            instructions.setText("Find an outdoor space away from electronics and metal.  Hold the meter vertically. With the blades spinning, slowly rotate until circle fills with green.");
            instructions.setLayoutParams(instructionsParams);
            instructions.setTextSize(16f);
            instructions.setGravity(Gravity.CENTER);

            body.addView(instructions);

            RelativeLayout.LayoutParams bodyImageParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
            bodyImageParams.setMargins(40, 10, 40, 10);
            RelativeLayout bodyImageContainer = new RelativeLayout(mContext);
            bodyImageContainer.setLayoutParams(bodyImageParams);

            // A new ImageView is made on every call, so each dialog draws into its own view.
            if (compassImage == null) {
                compassImage = new ImageView(mActivity);
            } else {
                compassImage = null;
                compassImage = new ImageView(mActivity);
            }
            instructionsParams.gravity = Gravity.CENTER;

            // For boolean rules such as CENTER_IN_PARENT, RelativeLayout takes -1
            // (RelativeLayout.TRUE) as the value.
            bodyImageParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            compassImage.setLayoutParams(bodyImageParams);
            compassImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // The starting image is a gray disc in a 400x400 bitmap: the oval spans 10 to 388 (400
            // x 0.97), and a 360-degree sweep from 270 fills it. refreshCalibrationLabel later
            // paints green wedges with the same geometry.
            Bitmap mResultBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mResultBitmap);

            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#EAEAEA"));
            RectF rect = new RectF();
            paint.setStyle(Paint.Style.FILL);
            int arcEnd = (int) (400 * .97);
            rect.set(10, 10, arcEnd, arcEnd);
            canvas.drawArc(rect, 270, 360, true, paint);
            paint.setStrokeWidth(0f);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            compassImage.setImageBitmap(mResultBitmap);
            bodyImageContainer.addView(compassImage);

            body.addView(bodyImageContainer);

            RelativeLayout.LayoutParams northParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            northParams.setMargins(40, 20, 40, 10);
            TextView north = new TextView(mActivity);
            north.setText("N");
            north.setLayoutParams(northParams);
            north.setTextSize(16f);
            north.setTextColor(Color.WHITE);
            north.setGravity(Gravity.CENTER_HORIZONTAL);

            bodyImageContainer.addView(north);

            RelativeLayout.LayoutParams southParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            southParams.setMargins(40, 10, 40, 20);
            // compassImage has no id set, so getId returns View.NO_ID, which is -1, and the
            // boolean rule reads that as TRUE.
            southParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, compassImage.getId());
            TextView south = new TextView(mActivity);
            south.setText("S");
            south.setLayoutParams(southParams);
            south.setTextSize(16f);
            south.setTextColor(Color.WHITE);
            south.setGravity(Gravity.CENTER_HORIZONTAL);

            bodyImageContainer.addView(south);

            RelativeLayout.LayoutParams spinParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            spinParams.setMargins(10, 10, 10, 10);
            spinParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            // notSpinning appears while the blades are still, and calibrationComplete once all
            // twelve sectors are covered; both start invisible.
            notSpinning = new TextView(mActivity);
            notSpinning.setText("BLOW TO SPIN BLADES");
            notSpinning.setLayoutParams(spinParams);
            notSpinning.setPadding(40, 0, 40, 0);
            notSpinning.setTextSize(16f);
            notSpinning.setTextColor(Color.WHITE);
            notSpinning.setBackgroundColor(Color.RED);
            notSpinning.setGravity(Gravity.CENTER_HORIZONTAL);
            notSpinning.setVisibility(View.INVISIBLE);

            bodyImageContainer.addView(notSpinning);

            RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            completeParams.setMargins(10, 0, 0, 10);
            completeParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            calibrationComplete = new TextView(mActivity);
            calibrationComplete.setText("CALIBRATION\nCOMPLETE");
            calibrationComplete.setLayoutParams(completeParams);
            calibrationComplete.setPadding(40, 0, 40, 0);
            calibrationComplete.setTextSize(16f);
            calibrationComplete.setTextColor(Color.WHITE);
            calibrationComplete.setGravity(Gravity.CENTER_HORIZONTAL);
            calibrationComplete.setVisibility(View.INVISIBLE);
            calibrationComplete.setMaxLines(3);

            bodyImageContainer.addView(calibrationComplete);

            builder.setView(body);

            // Set up the buttons
            builder.setNeutralButton("Watch Video", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens a help page in any app that handles ACTION_VIEW; if no app can, a
                    // toast is shown instead.
                    try {
                        Intent viewIntent = new Intent(
                                Intent.ACTION_VIEW, Uri.parse("http://help.example/hc/en-us/articles/208712657"));
                        mActivity.startActivity(viewIntent);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(mActivity,
                                "No application can handle this request.", Toast.LENGTH_LONG)
                                .show();
                        anf.printStackTrace();
                    }
                }
            });

            // The positive button reads Cancel until refreshCalibrationLabel relabels it OK on
            // completion. Either way it closes the dialog and clears every sector flag, so the
            // next session starts with no sectors covered.
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (sector1 && sector2 && sector3 && sector4 && sector5 && sector6
                            && sector7 && sector8 && sector9 && sector10 && sector11
                            && sector12) {
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                    sector1 = false;
                    sector2 = false;
                    sector3 = false;
                    sector4 = false;
                    sector5 = false;
                    sector6 = false;
                    sector7 = false;
                    sector8 = false;
                    sector9 = false;
                    sector10 = false;
                    sector11 = false;
                    sector12 = false;
                }
            });

            // However the dialog goes, its timer stops with it.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cancels this session's timer. stopCompassCalibration is not called here, so
                    // closing before completion writes nothing to the meter.
                    compassCalibTimer.cancel();
                }
            });
            compassDialog = builder.create();
            compassDialog.show();

            // AlertDialog.getButton returns buttons only after the dialog exists, which is why the
            // recolouring follows show(); any exception here is ignored.
            try {
                compassDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(android.graphics.Color.argb(255, 51, 181, 229));
                compassDialog.getButton(AlertDialog.BUTTON_NEUTRAL).invalidate();

            } catch (Exception e) {
            }
            // The extremes are reset so the first spinning sample sets both ends: any reading
            // below 32767 replaces the minimum and any reading above -32767 the maximum. Values
            // read earlier from the meter are discarded, and the session rebuilds the range.
            xMin = Short.MAX_VALUE;
            xMax = -32767;
            yMin = Short.MAX_VALUE;
            yMax = -32767;

            if (compassCalibData == null) {
                compassCalibData = new ArrayList<Map<String, Short>>();
            }
            // The list holds only this session's samples.
            compassCalibData.clear();

            // A timer left from an earlier dialog is cancelled before the new one starts.
            if (compassCalibTimer != null) {
                compassCalibTimer.cancel();
            }
            compassCalibTimer = new Timer();
            compassCalibTimerTask = new CompassCalibTimerTask();
            // refreshCalibrationLabel then runs on the timer thread every 250 ms, the first run
            // 250 ms from now.
            compassCalibTimer.schedule(compassCalibTimerTask, 250, 250);
        }
    }

    // The latest observation handed to the listener, replaced by a new object on each
    // notification.
    private static WeatherStationObservation mWeatherStationObservation;

    public void stopCompassCalibration() {
        // Sampling stops so the extremes no longer change while they are sent.
        if (compassCalibTimer != null) {
            compassCalibTimer.cancel();
        }
        int cX = (xMin + xMax) / 2;
        int cY = (yMin + yMax) / 2;

        // A 20-byte payload: signed 16-bit little-endian xMin, xMax, yMin and yMax in bytes 0-7,
        // then twelve zero bytes. Example: xMin -1234 is 0xFB2E, stored as 0x2E then 0xFB, and
        // onCharacteristicRead puts the same value back together.
        byte[] data = new byte[20];

        // MIN AND MAX CALIB VALUES
        data[0] = (byte) (xMin & 0xFF);
        data[1] = (byte) ((xMin >> 8) & 0xFF);
        data[2] = (byte) (xMax & 0xFF);
        data[3] = (byte) ((xMax >> 8) & 0xFF);
        data[4] = (byte) (yMin & 0xFF);
        data[5] = (byte) ((yMin >> 8) & 0xFF);
        data[6] = (byte) (yMax & 0xFF);
        data[7] = (byte) ((yMax >> 8) & 0xFF);

        // RESERVED
        data[8] = 0x00;
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;

        // RESERVED
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;

        // RESERVED
        data[16] = 0x00;
        data[17] = 0x00;
        data[18] = 0x00;
        data[19] = 0x00;

        // compassCalibChar and bluetoothGatt must both be non-null here.
        compassCalibChar.setValue(data);
        bluetoothGatt.writeCharacteristic(compassCalibChar);

        // Activity.getPreferences keeps a file per activity class, so the flag is written to, and
        // read back through, whichever activity last called getInstance.
        SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("weather_meter_initially_calibrated", true);
        editor.commit();

        // Reads the characteristic back, so onCharacteristicRead refreshes the extremes and
        // hasStoredCalibration from what the meter now holds.
        bluetoothGatt.readCharacteristic(compassCalibChar);
    }

    public boolean needsCalibration() {
        SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
        boolean initiallyCalibrated = settings.getBoolean("weather_meter_initially_calibrated", false);
        // True only when the meter reported no complete stored range and calibration was neither
        // finished nor put off with calibrateLater. hasStoredCalibration stays false until a
        // calibration read arrives, so early calls rely on the preference alone.
        return !hasStoredCalibration && !initiallyCalibrated;
    }

    public static boolean isCompassAvailable() {
        // Reflects the latest heading computation: false while the axes read all 0 or all 32767.
        return isCompassAvailable;
    }

    public void calibrateLater() {
        SharedPreferences settings = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Sets the same flag as a finished calibration, so needsCalibration returns false even
        // though no data reached the meter.
        editor.putBoolean("weather_meter_initially_calibrated", true);
        editor.commit();
    }

    public String getDeviceName() {
        // The lowercased name of the last matching scanned device, or null before any match.
        return connectedDeviceName;
    }

    // Set in onServicesDiscovered and not cleared when the link closes, so they keep the objects
    // from the last discovery.
    static BluetoothGattCharacteristic transmitPowerChar, environDataChar, compassCalibChar, batteryChar;
    private static boolean isCompassAvailable;

    // Drives refreshCalibrationLabel during a calibration dialog. It is cancelled on dismissal, on
    // completion and before a new session starts.
    private Timer compassCalibTimer;
    private CompassCalibTimerTask compassCalibTimerTask;
    // Each entry maps "x", "y" and "z" to one spinning sample; refreshCalibrationLabel adds
    // entries, and the list is cleared when a session starts.
    private ArrayList<Map<String, Short>> compassCalibData;
    private AlertDialog compassDialog;
    // True when the last calibration read had all four extremes non-zero.
    private static boolean hasStoredCalibration;
    private ImageView compassImage;
    private TextView notSpinning;
    private TextView calibrationComplete;

    // Raw compass axes from the latest ENVIRON_DATA notification. The heading uses x and z, and
    // calibration widens xMin/xMax from x and yMin/yMax from z.
    private static short x, y, z;

    /*
     * This will be used to determine whether we have a connection or not
     */
    private static long lastUpdated = 0;

    // Calibration extremes, read from the meter in onCharacteristicRead, widened during a session
    // and sent back by stopCompassCalibration; their midpoints centre the heading. All four at 0
    // means nothing has been read yet, which makes onCharacteristicChanged request them.
    private static short xMin, xMax, yMin, yMax;
    // One flag for each 30-degree heading band, set when a spinning sample falls in that band;
    // calibration completes when all twelve are set.
    private boolean sector1, sector2, sector3, sector4, sector5, sector6, sector7, sector8, sector9, sector10, sector11, sector12;

    private static void createBleCallback() {
        // initBleConnection calls this before connectGatt, so each connection gets a fresh
        // callback.
        btleGattCallback = null;
        btleGattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Every read counts as a sign of life for the watchdog, measured in whole seconds,
                // and marks the link connected, which clears isConnecting.
                lastUpdated = System.currentTimeMillis() / 1000;
                WeatherStationSDK.setConnected(true);
                //Read calibration data from meter
                byte[] data = characteristic.getValue();
                // An empty or missing value is ignored.
                if (data != null && data.length > 0) {
                    if (characteristic.getUuid().toString().equalsIgnoreCase(COMPASS_CALIB_DATA)) {
                        // Each extreme is a signed 16-bit little-endian value: bytes 0x10, 0x02
                        // give 0x0210, which is 528, and bytes 0x2E, 0xFB give 0xFB2E, which the
                        // short cast turns into -1234.
                        xMin = (short) (0x0000 | (data[1] << 8) & 0xFF00 | data[0] & 0xFF);
                        xMax = (short) (0x0000 | (data[3] << 8) & 0xFF00 | data[2] & 0xFF);
                        yMin = (short) (0x0000 | (data[5] << 8) & 0xFF00 | data[4] & 0xFF);
                        yMax = (short) (0x0000 | (data[7] << 8) & 0xFF00 | data[6] & 0xFF);
                        // A zero in any of the four extremes means the meter holds no usable
                        // range.
                        if (xMin != 0 && xMax != 0 && yMin != 0 && yMax != 0) {
                            hasStoredCalibration = true;
                        } else {
                            hasStoredCalibration = false;
                        }
                    }

                    if (characteristic.getUuid().toString().equalsIgnoreCase(BATTERY_LEVEL)) {
                        // The first byte is read as unsigned, giving 0 to 255; e.g. 0x64 gives
                        // 100.
                        batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0).shortValue();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Each notification refreshes lastUpdated and marks the link up, just as a read
                // does.
                lastUpdated = System.currentTimeMillis() / 1000;
                WeatherStationSDK.setConnected(true);
                // While all four extremes are 0, or batteryLevel is 0, every notification requests
                // them again; this stops once a read stores a non-zero value.
                if (compassCalibChar != null) {
                    if (xMin == 0 && xMax == 0 && yMin == 0 && yMax == 0) {
                        bluetoothGatt.readCharacteristic(compassCalibChar);
                    }
                }

                if (batteryChar != null) {
                    if (batteryLevel == 0) {
                        bluetoothGatt.readCharacteristic(batteryChar);
                    }
                }

                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    // Layout, each field a little-endian 16-bit value: 0-1 wind speed in rpm
                    // (unsigned), 2-3 x, 4-5 y, 6-7 z, 8-9 temperature in tenths, 10-11 humidity,
                    // 12-13 pressure in tenths (all signed). The payload must hold at least 14
                    // bytes.
                    if (characteristic.getUuid().toString().equalsIgnoreCase(ENVIRON_DATA)) {
                        // Kept unsigned in an int: bytes 0xE8, 0x03 give 1000 rpm.
                        int wind_speed = 0x0000 | (data[1] << 8) & 0xFF00 | data[0] & 0xFF;
                        windSpeedRpms = wind_speed;
                        // The conversion to m/s is left to Rpm2Mps, which receives the lowercased
                        // device name.
                        windSpeedMps = Rpm2Mps.rpm2mps(deviceName, wind_speed);

                        x = (short) (0x0000 | (data[3] << 8) & 0xFF00 | data[2] & 0xFF);
                        y = (short) (0x0000 | (data[5] << 8) & 0xFF00 | data[4] & 0xFF);
                        z = (short) (0x0000 | (data[7] << 8) & 0xFF00 | data[6] & 0xFF);

                        // Uses the extremes as they currently stand; before any calibration read
                        // they are 0, so the centre is 0.
                        windDirection = getHeadingFromXYZ(x, y, z);

                        // Signed tenths: bytes 0x38, 0xFF give 0xFF38, which is -200, so -20.0.
                        airTemperature = ((short) (0x0000 | (data[9] << 8) & 0xFF00 | data[8] & 0xFF)) / 10.0f;

                        // Example: bytes 0x8A, 0x27 give 0x278A, which is 10122, so 1012.2.
                        airPressure = ((short) (0x0000 | (data[13] << 8) & 0xFF00 | data[12] & 0xFF)) / 10.0f;
                        // Names containing wfano-02d get 7 added to the pressure reading.
                        if (deviceName.contains("WFANO-02d".toLowerCase())) {
                            airPressure += 7;
                        }

                        // Humidity is the raw signed value and is not divided by 10.
                        relativeHumidity = ((short) (0x0000 | (data[11] << 8) & 0xFF00 | data[10] & 0xFF));

                        // A new observation is built for each notification, so the listener may
                        // keep the object it receives. Its status is set to 100 with the message
                        // OK.
                        if (mWeatherStationObservation != null) {
                            mWeatherStationObservation = null;
                        }
                        mWeatherStationObservation = new WeatherStationObservation();
                        mWeatherStationObservation.setTimestamp(System.currentTimeMillis());
                        mWeatherStationObservation.setWindDirectionDegreesMagnetic(windDirection);
                        mWeatherStationObservation.setWindSpeedRpms(windSpeedRpms);
                        mWeatherStationObservation.setWindSpeedMps(windSpeedMps);
                        mWeatherStationObservation.setAirTemperature(airTemperature);
                        mWeatherStationObservation.setAirPressure(airPressure);
                        mWeatherStationObservation.setRelativeHumidity(relativeHumidity);
                        mWeatherStationObservation.setStatusCode(100);
                        mWeatherStationObservation.setStatusMessage("OK");
                        mWeatherStationObservation.setCompassAvailable(isCompassAvailable);

                        // With no listener set, the decoded values are stored but not delivered.
                        if (mListener != null) {
                            mListener.onValueChanged(mWeatherStationObservation);
                        }
                    }
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Connection changes also refresh lastUpdated, so a fresh link gets a couple of
                // seconds before the watchdog counts it as stale.
                lastUpdated = System.currentTimeMillis() / 1000;
                // Listener errors, including a missing listener, are swallowed so the state
                // handling below still runs.
                try {
                    mListener.onStateChanged(newState);
                } catch (Exception ignored) {

                }
                switch (newState) {
                    // A connected state alone does not set isConnected; isConnecting holds off
                    // watchdog rescans until a read or notification arrives.
                    case BluetoothProfile.STATE_CONNECTED:
                        isConnecting = true;
                        // Service discovery is posted 100 ms later on the main looper; a failure
                        // is only printed.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    bluetoothGatt.discoverServices();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                        break;
                    // Disconnecting is handled like disconnected: the GATT object is closed and
                    // nulled, so initBleConnection can open a new one.
                    case BluetoothProfile.STATE_DISCONNECTED:
                    case BluetoothProfile.STATE_DISCONNECTING:
                        terminateBleConnection();
                        WeatherStationSDK.setConnected(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Walks every characteristic of every service; a later match for the same UUID
                // overwrites an earlier one.
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    /**
                     * Checks all characteristics of available services for proper sensor.
                     */
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                            .getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (COMPASS_CALIB_DATA.equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                            compassCalibChar = gattCharacteristic;
                        }
                        if (TRANSMIT_POWER_CHAR.equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                            transmitPowerChar = gattCharacteristic;
                        }
                        if (ENVIRON_DATA.equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                            // Notifications need both steps: setCharacteristicNotification routes
                            // them locally to onCharacteristicChanged, and writing the config
                            // descriptor asks the meter to send them.
                            environDataChar = gattCharacteristic;
                            bluetoothGatt.setCharacteristicNotification(environDataChar, true);
                            BluetoothGattDescriptor descriptor = environDataChar.getDescriptor(
                                    UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluetoothGatt.writeDescriptor(descriptor);
                        }
                        if (BATTERY_LEVEL.equalsIgnoreCase(gattCharacteristic.getUuid().toString())) {
                            batteryChar = gattCharacteristic;
                        }
                    }
                }
            }
        };
    }

    // The last decoded readings, kept across connections; batteryLevel stays 0 until a battery
    // read arrives.
    private static short batteryLevel;
    private static double windDirection;
    private static double windSpeedRpms;
    private static double windSpeedMps;
    private static double airTemperature;
    private static double airPressure;
    private static double relativeHumidity;

    public short getBatteryLevel() {
        // Returns 0 to 255 as read, or 0 before the first battery read.
        return batteryLevel;
    }

    static void startTimer() {
        // Any running watchdog is cancelled first, so at most one is active at a time.
        if (checkConnectionTimer != null) {
            checkConnectionTimer.cancel();
            checkConnectionTimer = null;
        }

        checkConnectionTimer = new Timer();
        // Creating the inner task needs wsSDK, so getInstance must already have run.
        checkConnectionTimerTask = wsSDK.new CheckConnectionTimerTask();
        // The first check runs after 5 s, then once every second.
        checkConnectionTimer.schedule(checkConnectionTimerTask, 5000, 1000);
    }

    void stopTimer() {
        if (checkConnectionTimer != null) {
            checkConnectionTimer.cancel();
            checkConnectionTimer = null;
        }
    }

    class CheckConnectionTimerTask extends TimerTask {
        @Override
        public void run() {

            try {
                // Seconds since the last GATT callback; Math.abs makes the difference positive,
                // since lastUpdated is normally behind now.
                long now = System.currentTimeMillis() / 1000;
                final long diff = Math.abs(lastUpdated - now);

                // The link counts as stale once more than one whole second has passed, e.g. last
                // update at 100 and now 102 gives 2. Each stale tick reports STATE_DISCONNECTED
                // and closes the link on the UI thread.
                if (diff > 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeatherStationSDK.setConnected(false);
                            try {
                                mListener.onStateChanged(BluetoothProfile.STATE_DISCONNECTED);
                            } catch (Exception ignored) {

                            }
                            terminateBleConnection();
                            // A rescan starts only when the gap is a multiple of 5 seconds (5, 10,
                            // 15 ...), no connection is in progress and reconnecting is allowed.
                            // startScan itself returns early while a scan is still marked as
                            // running.
                            if (diff % 5 == 0 && !isConnecting && !doNotReconnect) {
                                startScan();
                            }
                        }
                    });
                }

            } catch (Exception e) {

            }
        }
    }

    static void setConnected(boolean connected) {
        isConnected = connected;
        // A false value leaves isConnecting unchanged.
        if (connected) {
            isConnecting = false;
        }
    }

    public static boolean isConnected() {
        return isConnected;
    }

    void savePreviouslyConnectedDevice(BluetoothDevice device) {

        try {
            // Overwrites the private file selectedDevice with the address, serialized as a Java
            // String object, so it must be read back with ObjectInputStream; errors are only
            // printed.
            FileOutputStream fos = mContext.openFileOutput("selectedDevice", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(device.getAddress());
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // List adapter for matching devices found by the scan callbacks. addDevice skips a device
    // already in the list, BluetoothDevice equality being by address.
    class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflater;

        public LeDeviceListAdapter(Activity activity) {
            super();
            mLeDevices = new ArrayList<BluetoothDevice>();
            // The activity is needed only for its layout inflater.
            mInflater = activity.getLayoutInflater();
        }

        public void addDevice(BluetoothDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // Rows inflate listitem_device, which must contain device_name and device_address.
                // The holder stored as the row's tag saves repeated view lookups when a row is
                // reused.
                view = mInflater.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view
                        .findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) view
                        .findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = mLeDevices.get(i);
            final String deviceName = device.getName();
            // A null or empty name shows as Unknown.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.deviceName.setText(deviceName);
            else
                viewHolder.deviceName.setText("Unknown");

            viewHolder.deviceAddress.setText(device.getAddress());

            return view;
        }

        private class ViewHolder {
            TextView deviceName;
            TextView deviceAddress;
        }
    }

    // Unsigned 16-bit little-endian value from the first two bytes: {0x34, 0x12} gives 0x1234,
    // which is 4660.
    private static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
    }

    // 32-bit little-endian value from the first four bytes: {0x78, 0x56, 0x34, 0x12} gives
    // 0x12345678; a last byte of 0x80 or more gives a negative int.
    private static int byteArrayToInt2(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }

    // Device scan callback.
    @SuppressWarnings("deprecation")
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device,
                             int rssi, byte[] scanRecord) {
            try {
                // Names are matched by prefix here, and the loop has no break. A name that matches
                // several entries, such as one starting wfano-02d (matching wfano-02 and
                // wfano-02d), repeats the steps, and initBleConnection ignores the extra attempt
                // once bluetoothGatt exists.
                if (device.getName() != null) {
                    for (String existingDevice : allowedDevices) {
                        if (device.getName().toLowerCase().startsWith(existingDevice)) {
                            WeatherStationSDK.mLeDeviceListAdapter.addDevice(device);
                            WeatherStationSDK.mLeDeviceListAdapter.notifyDataSetChanged();
                            // Any existing bond with the device is removed before connecting.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                unpairDevice(device);
                            }
                            selectedDevice = device;
                            deviceName = device.getName().toLowerCase();
                            connectedDeviceName = device.getName().toLowerCase();
                            deviceAddress = device.getAddress();
                            Log.d("deviceName", "test1");
                            // Connects 200 ms later on the main looper. Unlike scanCallback it
                            // does not check isConnected first, although initBleConnection does.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initBleConnection();
                                }
                            }, 200);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void initBleAdapter() {
        // mContext must be an Activity; getInstance always passes one.
        mLeDeviceListAdapter = new LeDeviceListAdapter(((Activity) mContext));
        btManager = (BluetoothManager) ((Activity) mContext).getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = btManager.getAdapter();

        // ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (btAdapter != null && !btAdapter.isEnabled()) {
            // With no adapter nothing happens. A disabled adapter brings up the system enable
            // prompt with request code 1, and the answer goes to the activity's onActivityResult.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mContext).startActivityForResult(enableBtIntent, 1);
        }
    }

    static void initBleConnection() {
        // Connects only when not connected, a device is selected and no GATT object exists, so
        // repeated calls while a connection is open or pending do nothing.
        if (!isConnected && selectedDevice != null) {
            Log.d("initBleConnection", "1:" + selectedDevice);
            if (bluetoothGatt == null) {
                createBleCallback();
                // With autoConnect false this is a direct connection attempt, and the watchdog
                // started next drops it if no update arrives.
                bluetoothGatt = selectedDevice.connectGatt(mContext, false, btleGattCallback);
                startTimer();
            }
        }
    }

    private static void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is called by reflection; any failure is logged, and the connection goes
            // ahead.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private static void terminateBleConnection() {

        try {
            if (bluetoothGatt != null) {
                // disconnect and then close release the GATT client, and nulling the field lets
                // initBleConnection build a new one. Once the field is null, repeated calls do
                // nothing.
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static double getHeadingFromXYZ(short x, short y, short z) {

        // All-32767 or all-zero axes mean no compass data, so availability is cleared and -1 is
        // returned.
        if ((x == Short.MAX_VALUE && y == Short.MAX_VALUE && z == Short.MAX_VALUE) || (x == 0 && y == 0 && z == 0)) {

            isCompassAvailable = false;

            return -1;
        }

        isCompassAvailable = true;

        // The midpoints of the extremes centre the readings. The heading uses x and negated z as
        // its two components and ignores y.
        int cX = (xMin + xMax) / 2;
        int cY = (yMin + yMax) / 2;

        // Example with centre 0: x 10, z 0 gives atan2(0, 10) = 0 degrees, so a heading of 90. x
        // 0, z 10 gives atan2(-10, 0) = -90, so (-90 + 90 + 360) % 360 = 0.
        float y_n = -(z - cY);
        float x_n = x - cX;
        double heading = Math.atan2(y_n, x_n);
        // For names containing wfpsm-02c or wfano-02e the x component is mirrored: x 10, z 0 gives
        // atan2(0, -10) = 180 degrees, so a heading of 270.
        if (connectedDeviceName.contains("WFPSM-02C".toLowerCase()) || connectedDeviceName.contains("WFANO-02E".toLowerCase())) {
            heading = Math.atan2(y_n, -x_n);
        }
        heading = radiansToDegrees(heading);
        // Adding 90 and 360 before the modulo keeps the result in [0, 360) for any atan2 output
        // from -180 to 180.
        return (heading + 90 + 360) % 360;
    }

    class CompassCalibTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Runs on the Timer thread. Exceptions are swallowed because an uncaught one would
                // end the Timer's thread and stop all later refreshes.
                refreshCalibrationLabel();
            } catch (Exception ignored) {
            }
        }
    }

    private void refreshCalibrationLabel() {
        // Only samples taken while the blades turn (non-zero rpm) widen the range and mark
        // sectors; otherwise the dialog prompts the user to blow on the blades.
        if (windSpeedRpms > 0) {
            // The range is widened on the timer thread before the heading is computed, so the new
            // extremes already centre it.
            if (x < xMin) {
                xMin = x;
            }
            if (x > xMax) {
                xMax = x;
            }

            // z, not y, feeds yMin and yMax, matching getHeadingFromXYZ, which uses z as its
            // second component.
            if (z < yMin) {
                yMin = z;
            }
            if (z > yMax) {
                yMax = z;
            }

            Map<String, Short> cData;
            cData = new HashMap<String, Short>();
            cData.put("x", x);
            cData.put("y", y);
            cData.put("z", z);
            compassCalibData.add(cData);

            // UI work is posted to the main thread. The posted code reads the shared x, y and z
            // again, so it may see a newer sample than the one just recorded.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notSpinning.setVisibility(View.INVISIBLE);
                    // Truncated to an int, so 29.9 falls in sector1 and 30.0 in sector2; the -1 of
                    // an unavailable compass matches no sector.
                    int heading = (int) getHeadingFromXYZ(x, y, z);

                    // Sector n covers headings from 30(n-1) up to 30n; e.g. a heading of 100 sets
                    // sector4.
                    if (heading >= 0 && heading < 30) {
                        sector1 = true;
                    } else if (heading >= 30 && heading < 60) {
                        sector2 = true;

                    } else if (heading >= 60 && heading < 90) {
                        sector3 = true;
                    } else if (heading >= 90 && heading < 120) {
                        sector4 = true;

                    } else if (heading >= 120 && heading < 150) {
                        sector5 = true;
                    } else if (heading >= 150 && heading < 180) {
                        sector6 = true;

                    } else if (heading >= 180 && heading < 210) {
                        sector7 = true;
                    } else if (heading >= 210 && heading < 240) {
                        sector8 = true;
                    } else if (heading >= 240 && heading < 270) {
                        sector9 = true;
                    } else if (heading >= 270 && heading < 300) {
                        sector10 = true;
                    } else if (heading >= 300 && heading < 330) {
                        sector11 = true;
                    } else if (heading >= 330 && heading <= 360) {
                        sector12 = true;
                    }

                    // Each refresh draws onto a new transparent 400x400 bitmap. Only green wedges
                    // are painted, since the colour changes to green before any draw.
                    Bitmap mResultBitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mResultBitmap);

                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#EAEAEA"));
                    RectF rect = new RectF();
                    paint.setStyle(Paint.Style.FILL);

                    int arcEnd = (int) (400 * .97);
                    rect.set(10, 10, arcEnd, arcEnd);
                    paint.setStrokeWidth(0f);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setAntiAlias(true);

                    paint.setColor(Color.parseColor("#4DD865"));

                    // The wedge for sector n starts at canvas angle 270 + 30(n-1), wrapping past
                    // 360, and sweeps 30 degrees clockwise. Canvas angle 270 is the top, so
                    // sector1 (headings 0-30) fills clockwise from the N label.
                    if (sector1) {
                        canvas.drawArc(rect, 270, 30, true, paint);
                    }
                    if (sector2) {
                        canvas.drawArc(rect, 300, 30, true, paint);
                    }
                    if (sector3) {
                        canvas.drawArc(rect, 330, 30, true, paint);
                    }
                    if (sector4) {
                        canvas.drawArc(rect, 360, 30, true, paint);
                    }
                    if (sector5) {
                        canvas.drawArc(rect, 30, 30, true, paint);
                    }
                    if (sector6) {
                        canvas.drawArc(rect, 60, 30, true, paint);
                    }
                    if (sector7) {
                        canvas.drawArc(rect, 90, 30, true, paint);
                    }
                    if (sector8) {
                        canvas.drawArc(rect, 120, 30, true, paint);
                    }
                    if (sector9) {
                        canvas.drawArc(rect, 150, 30, true, paint);
                    }
                    if (sector10) {
                        canvas.drawArc(rect, 180, 30, true, paint);
                    }
                    if (sector11) {
                        canvas.drawArc(rect, 210, 30, true, paint);
                    }
                    if (sector12) {
                        canvas.drawArc(rect, 240, 30, true, paint);
                    }

                    compassImage.setImageBitmap(mResultBitmap);

                    // On full coverage the extremes are written to the meter, the timer stops and
                    // the positive button is relabelled OK.
                    if (sector1 && sector2 && sector3 && sector4 && sector5 && sector6
                            && sector7 && sector8 && sector9 && sector10 && sector11
                            && sector12) {
                        // DONE
                        calibrationComplete.setVisibility(View.VISIBLE);
                        notSpinning.setVisibility(View.INVISIBLE);
                        stopCompassCalibration();
                        compassDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("OK");

                        compassDialog.getButton(AlertDialog.BUTTON_POSITIVE).invalidate();

                    }
                }
            });
        } else {
            // While the blades are still, the warning shows unless every sector is already
            // covered.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sector1 && sector2 && sector3 && sector4 && sector5 && sector6
                            && sector7 && sector8 && sector9 && sector10 && sector11
                            && sector12) {
                        // DONE
                        calibrationComplete.setVisibility(View.VISIBLE);
                        notSpinning.setVisibility(View.INVISIBLE);

                    } else {
                        notSpinning.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private static double radiansToDegrees(double radians) {
        // Example: pi radians gives 180 degrees.
        return radians * (180 / Math.PI);
    }

    /**
     * Receives batched scan results; picks up a supported device and connects to it
     */
    private final static ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(final List<ScanResult> scanResults) {
            // Each result in the batch is handled in turn; a failure on one is printed and the
            // loop moves on.
            for (ScanResult scanResult : scanResults) {
                try {
                    if (scanResult.getDevice().getName() != null) {
                        // The first space-separated word of the name, lowercased, must equal an
                        // entry: "WFANO-02 ABC" gives wfano-02, a match, while "WFANO-02X" gives
                        // wfano-02x, which is not.
                        if (allowedDevices.contains(scanResult.getDevice().getName().split(" ")[0].toLowerCase())) {
                            WeatherStationSDK.mLeDeviceListAdapter.addDevice(scanResult.getDevice());
                            WeatherStationSDK.mLeDeviceListAdapter.notifyDataSetChanged();
                            if (scanResult.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                unpairDevice(scanResult.getDevice());
                            }
                            // The last match in a batch becomes selectedDevice. Its lowercased
                            // name feeds the pressure and heading checks, and its first word, case
                            // kept, becomes latestHardwareName.
                            selectedDevice = scanResult.getDevice();
                            deviceName = scanResult.getDevice().getName().toLowerCase();
                            connectedDeviceName = scanResult.getDevice().getName().toLowerCase();
                            deviceAddress = scanResult.getDevice().getAddress();
                            Log.d("deviceName", "test2");
                            Log.d("deviceName", connectedDeviceName + "|");
                            latestHardwareName = scanResult.getDevice().getName().split(" ")[0];
                            // The connection is deferred 200 ms and skipped if the link is marked
                            // connected by then.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isConnected) {
                                        initBleConnection();
                                    }
                                }
                            }, 200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {

        }

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {

        }

    };

    private static void startScan() {
        // Only one scan runs at a time; stopScan clears the flag.
        if (isScanning) {
            return;
        }

        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // Low-latency scanning, with results batched in software and delivered every 1000 ms. No
        // filters are passed, so every device is reported and scanCallback filters by name.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();

        try {
            scanner.startScan(null, settings, scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure isScanning stays false, so a later call tries again.
            return;
        }
        isScanning = true;
    }

    private static void stopScan() {
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isScanning = false;
        // Stopping the scan also cancels the watchdog. The field keeps the cancelled timer until
        // startTimer replaces it or stopTimer clears it.
        if (checkConnectionTimer != null) {
            checkConnectionTimer.cancel();
        }
    }

    @SuppressWarnings("null")
    private String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        // The body may come in more than one piece.
        int read = 0, count;
        // Reads up to len characters, not bytes, decoding UTF-8. A 120-character body with len 500
        // returns those 120 characters, and a longer body is cut at 500, which can leave the
        // descriptor JSON unparsable.
        while (read < len && (count = reader.read(buffer, read, len - read)) != -1) {
            read += count;
        }
        return new String(buffer, 0, read);
    }

    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        // Only read the first 500 characters of the retrieved
        // content.
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A 10-second read timeout and a 15-second connect timeout limit how long a stalled
            // server can hold the task.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // getInputStream throws an IOException for HTTP error statuses, which
            // DownloadConfigTask turns into its failure marker.
            int response = conn.getResponseCode();
            is = conn.getInputStream();

            // Convert the InputStream into a string
            return readIt(is, len);

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // The stream is closed whether reading succeeded or threw.
            if (is != null) {
                is.close();
            }
        }
    }

    public void setTransmitPower(short power) {
        // Does nothing until a link is open and the transmit power characteristic has been
        // discovered.
        if (bluetoothGatt == null || transmitPowerChar == null) return;
        byte[] value = new byte[1];
        // Only the low byte is sent: -4 becomes 0xFC, and 300 becomes 0x2C, which is 44.
        value[0] = (byte) (power & 0xFF);
        transmitPowerChar.setValue(value);
        bluetoothGatt.writeCharacteristic(transmitPowerChar);
    }
}
