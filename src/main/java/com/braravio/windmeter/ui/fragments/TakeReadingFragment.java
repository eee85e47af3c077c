/*
 * Shows live wind and weather values from two sources and turns a timed sampling run into a saved
 * reading. One source is WFSensor, which delivers AnemometerObservation objects and is tied to the
 * headset state. The other is the WeatherStationSDK, whose observations are converted into the
 * same AnemometerObservation type. While a run is active, each observation from either source is
 * appended to windDataArray. The five chosen display slots show values only once isStarted is set.
 * MyTimerTask counts the sample period down once a second on the UI thread, and at zero, or on
 * Stop, writeItemRecord averages the samples, starts an upload on a background thread and opens
 * the report screen. The flags isCancel, isStarted and timerCount are shared by the buttons, the
 * timer and the listeners, and dropTimer returns them to their idle values.
 */
package com.braravio.windmeter.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.weatherstationsdk.model.WeatherStationObservation;
import com.braravio.windmeter.App;
import com.braravio.windmeter.R;
import com.braravio.windmeter.adapters.RecordAdapter;
import com.braravio.windmeter.database.DBAdapter;
import com.braravio.windmeter.entities.HeadsetState;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.loaders.RecordsLoader;
import com.braravio.windmeter.measurement_types.AirDensityType;
import com.braravio.windmeter.measurement_types.ApparentAngleType;
import com.braravio.windmeter.measurement_types.ApparentSpeedType;
import com.braravio.windmeter.measurement_types.CrosswindType;
import com.braravio.windmeter.measurement_types.DeltaTType;
import com.braravio.windmeter.measurement_types.DewPointType;
import com.braravio.windmeter.measurement_types.DirectionType;
import com.braravio.windmeter.measurement_types.DryBublTemperature;
import com.braravio.windmeter.measurement_types.FeelsLikeType;
import com.braravio.windmeter.measurement_types.GroundSpeedType;
import com.braravio.windmeter.measurement_types.HeadwindTailwindType;
import com.braravio.windmeter.measurement_types.HeatIndexType;
import com.braravio.windmeter.measurement_types.HumidityType;
import com.braravio.windmeter.measurement_types.PressureType;
import com.braravio.windmeter.measurement_types.TemperatureType;
import com.braravio.windmeter.measurement_types.TypeInterface;
import com.braravio.windmeter.measurement_types.WetBulbTemperatureType;
import com.braravio.windmeter.measurement_types.WindChillType;
import com.braravio.windmeter.measurement_types.WindSpeedAvgType;
import com.braravio.windmeter.measurement_types.WindSpeedDirectionType;
import com.braravio.windmeter.measurement_types.WindSpeedGustType;
import com.braravio.windmeter.measurement_types.WindSpeedLullType;
import com.braravio.windmeter.measurement_types.WindSpeedType;
import com.braravio.windmeter.model.ItemSelect;
import com.braravio.windmeter.model.SelectConstants;
import com.braravio.windmeter.model.WeatherLoadedModel;
import com.braravio.windmeter.sensor_sdk.AnemometerHolder;
import com.braravio.windmeter.sensor_sdk.AnemometerInterface;
import com.braravio.windmeter.sensor_sdk.AnemometerObservation;
import com.braravio.windmeter.sensor_sdk.DataEntity;
import com.braravio.windmeter.sensor_sdk.DeviceLocation;
import com.braravio.windmeter.sensor_sdk.IHeadphonesStateListener;
import com.braravio.windmeter.sensor_sdk.IReadingListener;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.RecordData;
import com.braravio.windmeter.sensor_sdk.SensorDevice;
import com.braravio.windmeter.sensor_sdk.SummaryData;
import com.braravio.windmeter.sensor_sdk.WFSensor;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;
import com.braravio.windmeter.ui.activities.MainActivity;
import com.braravio.windmeter.ui.activities.SelectActivity;
import com.braravio.windmeter.ui.widgets.TextProgressBar;
import com.braravio.windmeter.utils.Constants;
import com.braravio.windmeter.utils.ItemsComparator;
import com.braravio.windmeter.utils.PermissionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for headset, sensor and station observations, loader results,
 * clicks, location fixes and sensor events. It registers itself with WFSensor in onCreateView and
 * passes itself to PermissionsUtil in onStart.
 */
public class TakeReadingFragment extends BaseFragment implements IHeadphonesStateListener, WFSensor.OnValueChangedListener,
        LoaderManager.LoaderCallbacks<List<ItemRecord>>, View.OnClickListener, WeatherStationSDK.OnValueChangedListener, LocationListener,
        SensorEventListener {


    /**
     * The headset state travels in the arguments; onCreateView refreshes them with the activity's
     * state of now, as a headset may have gone in or out while another screen was shown.
     */
    public static TakeReadingFragment instance(HeadsetState headsetState) {
        // fillBundle writes the state into the new Bundle, and onCreateView reads it back with
        // fromBundle after refreshing it.
        TakeReadingFragment fragment = new TakeReadingFragment();
        Bundle bundle = new Bundle();
        headsetState.fillBundle(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the most recent not-connected dialog so that setVisibility(true) can dismiss it once a
     * device starts reporting.
     */
    private AlertDialog alertDialog;
    /**
     * Created once in onStart and kept across stop and start cycles. It stays null until the first
     * onStart, which is why the permission callback checks it first.
     */
    private PermissionsUtil permissionUtil = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to PermissionsUtil before the banner is rechecked, so the banner
        // reflects the permission just granted or denied.
        if (permissionUtil != null)
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        togglePermissionInformation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again each time the view is built, so a changed setting takes effect on return.
        // writeItemRecord compares this string with "magnetic north" to choose the direction it
        // saves.
        magneticDeclination = PreferencesHelper.getMagneticDeclination();
        isDirectionText = PreferencesHelper.getDirectionPrefDisplay().equals("text");
        View view = inflater.inflate(R.layout.fragment_take_reading, container, false);
        // Hides the activity toolbar buttons that other screens use.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);

        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnRight).setVisibility(View.GONE);

        ((Button)getActivity().findViewById(R.id.btnRight)).setText("Connect");
        // Tapping this button asks the station SDK to start its device listener.
        getActivity().findViewById(R.id.btnRight).setOnClickListener(v -> {
            Log.d("TakeReadingFragment","displayDeviceSelector");
            WeatherStationSDK.getInstance(getActivity()).startDeviceListener();
        });

        // Each of the five display slots comes from a measurement id stored in preferences and is
        // mapped by initType. onActivityResult later replaces one slot at a time.
        firstBlock = initType(PreferencesHelper.getFirstData(getActivity()));
        secondBlock = initType(PreferencesHelper.getSecondData(getActivity()));
        thirdBlock = initType(PreferencesHelper.getThirdData(getActivity()));
        fourthBlock = initType(PreferencesHelper.getFourthData(getActivity()));
        fifthBlock = initType(PreferencesHelper.getFifthData(getActivity()));

        mSpeedHolder = view.findViewById(R.id.speedHolder);
        mDirectionHolder = view.findViewById(R.id.directionHolder);
        tempPresHumHolder = view.findViewById(R.id.tempPresHumHolder);
        temperatureHolder = view.findViewById(R.id.temperatureHolder);
        pressureHolder = view.findViewById(R.id.pressureHolder);
        humidityHolder = view.findViewById(R.id.humidityHolder);
        mTitle = ((TextView) getActivity().findViewById(R.id.title));
        mItemsList = (ListView) view.findViewById(R.id.readingList);
        mBtnTakeReading = (Button) view.findViewById(R.id.btnTakeReading);
        mBtnStopReading = (Button) view.findViewById(R.id.btnStopReading);
        mBtnTakeOne = (Button) view.findViewById(R.id.btnTakeOne);
        mNoWindMeter = view.findViewById(R.id.windmeterNotFound);
        mTakeOneLayer = view.findViewById(R.id.takeOneLayer);
        mReadingContent = view.findViewById(R.id.readingContent);
        mBtnsLayout = view.findViewById(R.id.buttonsLayout);

        mProgress = (TextProgressBar) view.findViewById(R.id.textProgressBar);
        mReadingListTile = (TextView) view.findViewById(R.id.latestReadings);
        mSpeed = (TextView) view.findViewById(R.id.speed);
        mDirection = (TextView) view.findViewById(R.id.direction);
        speedText = (TextView) view.findViewById(R.id.speedText);
        temperatureTxt = (TextView) view.findViewById(R.id.temperatureTxt);
        temperature = (TextView) view.findViewById(R.id.temperature);
        pressureTxt = (TextView) view.findViewById(R.id.pressureTxt);
        pressure = (TextView) view.findViewById(R.id.pressure);
        humidityTxt = (TextView) view.findViewById(R.id.humidityTxt);
        humidity = (TextView) view.findViewById(R.id.humidity);
        directionText = (TextView) view.findViewById(R.id.directionText);

        // Each slot header reads as title, space, slash, units. For example, a title "Speed" with
        // units "mph" gives "Speed /mph".
        speedText.setText(firstBlock.getTitle() + " /" + firstBlock.getUnits());
        directionText.setText(secondBlock.getTitle() + " /" + secondBlock.getUnits());
        temperatureTxt.setText(thirdBlock.getTitle() + " /" + thirdBlock.getUnits());
        pressureTxt.setText(fourthBlock.getTitle() + " /" + fourthBlock.getUnits());
        humidityTxt.setText(fifthBlock.getTitle() + " /" + fifthBlock.getUnits());

        // Tapping a slot opens SelectActivity with that slot's request code, as routed in onClick.
        mSpeedHolder.setOnClickListener(this);
        mDirectionHolder.setOnClickListener(this);
        pressureHolder.setOnClickListener(this);
        temperatureHolder.setOnClickListener(this);
        humidityHolder.setOnClickListener(this);

        // The list is filled by loader id 1, which is started in onResume.
        mAdapter = new RecordAdapter(getActivity(), getFragmentManager(), true);
        mAdapter.setRightArrowInvisible(true);
        mItemsList.setEmptyView(view.findViewById(R.id.emptyView));
        mItemsList.setAdapter(mAdapter);
        // A tapped record opens ItemFragment with flag 0. writeItemRecord opens the same screen
        // with flag 1 for a new record.
        mItemsList.setOnItemClickListener((adapterView, view1, position, l) -> {
            if (mLoader != null) {
                mLoader.loadFragment(ItemFragment.instance(true, mAdapter.getItem(position), 0));
            }
        });

        mBtnTakeReading.setOnClickListener(v -> {
            // When a station is connected, reports that it needs calibration and has a compass,
            // this branch shows a dialog instead of starting a run. Whichever button the user
            // picks, they must tap Start again to sample.
            if (WeatherStationSDK.isConnected() && WeatherStationSDK.getInstance(getActivity()).needsCalibration() && WeatherStationSDK.isCompassAvailable()) {
                AlertDialog compassCalibrationDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.calibrate_compass))
                        .setMessage(getActivity().getString(R.string.calibrate_compass_message))
                        .setPositiveButton(getActivity().getString(R.string.now), (dialogInterface, i) -> {
                            WeatherStationSDK.getInstance(getActivity()).startCompassCalibration();
                        })
                        .setNegativeButton(getActivity().getString(R.string.later), (dialogInterface, i) -> {
                            WeatherStationSDK.getInstance(getActivity()).calibrateLater();
                        })
                        .create();
                compassCalibrationDialog.show();
            } else {
                // isCancel true means no run is active, so the tap starts a run. dropTimer runs
                // first to clear any earlier timer and reset the flags. A fresh task and Timer are
                // then built, because a cancelled java.util.Timer or TimerTask cannot be scheduled
                // again.
                if (isCancel) {
                    dropTimer();
                    takeRecordTimerTask = new MyTimerTask();
                    timer = new Timer();
                    isCancel = false;
                    // A non-null list is what makes both observation listeners start appending
                    // samples. Clearing device lets the first sample of this run supply the device
                    // information.
                    windDataArray = new ArrayList<>();
                    device = null;
                    // timerCount holds the seconds left. With a period of 30, the first label is
                    // "Stop 0" because 30 minus 30 is 0.
                    timerCount = PreferencesHelper.getSamplePeriod();
                    mBtnTakeReading.setVisibility(View.GONE);
                    mBtnStopReading.setVisibility(View.VISIBLE);
                    mBtnStopReading.setText(String.format("%s %d", getString(R.string.stop), (PreferencesHelper.getSamplePeriod() - timerCount)));
                    // readingListener is assigned near the end of onCreateView, so it is set
                    // before any click can reach this line.
                    readingListener.startReading();
                    // With a delay of 0 and a period of 1000 ms, the first tick runs at once and
                    // then each second after that.
                    timer.schedule(takeRecordTimerTask, 0, 1000);
                } else {
                    // Tapping again while a run is active cancels it. The next tick sees
                    // timerCount -1 with isCancel true, so it only restores the Start button and
                    // saves nothing.
                    isCancel = true;
                    timerCount = -1;
                }
            }
        });

        mProgress.setOnClickListener(v -> {
            // Cancels the same way as the Start branch above, then shows Start again and hides the
            // progress bar.
            if (!isCancel) {
                isCancel = !isCancel;
                timerCount = -1;
                mBtnTakeReading.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }
        });

        mBtnStopReading.setOnClickListener(v -> {
            // Ends the run early and saves what has been collected so far. dropTimer comes before
            // writeItemRecord so a later tick cannot save the same run a second time. The isCancel
            // guard ignores presses when no run is active.
            if (!isCancel) {
                dropTimer();
                mBtnTakeReading.setVisibility(View.VISIBLE);
                mBtnStopReading.setVisibility(View.GONE);
                readingListener.stopReading();
                writeItemRecord();
            }
        });

        mBtnTakeOne.setOnClickListener(v -> {
            if (mLoader != null) {
                mLoader.loadFragment(WebViewFragment.instance(getActivity().getString(R.string.get_wind_meter_url)));
            }
        });
        // Forces '.' as the decimal separator of format whatever the locale, so 1.5 never prints
        // as 1,5.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        format.setDecimalFormatSymbols(otherSymbols);
        // From here on, headset-path observations arrive in onValueChanged(AnemometerObservation).
        WFSensor.getInstance(getActivity()).setOnValueChangedListener(this);

        // The arguments are first overwritten with the activity's last known state, then read into
        // a new HeadsetState. Both this UI and WFSensor are given that state.
        if (getArguments() != null) {
            HeadsetState headsetState = new HeadsetState();
            ((MainActivity) getActivity()).getLastState().fillBundle(getArguments());
            headsetState.fromBundle(getArguments());
            onHeadphonesStateChanged(headsetState);
            WFSensor.getInstance(getActivity()).onHeadphonesStateChanged(headsetState);
        }
        // The same instance serves every run that is started or stopped from this screen.
        readingListener = AnemometerInterface.getInstance();

        // Compares the button's current label with the literal "Start". When they match, the four
        // non-speed fields show the placeholder string.
        if (mBtnTakeReading.getText().toString().equals("Start")) {
            mDirection.setText(getString(R.string.three_lines));
            temperature.setText(getString(R.string.three_lines));
            pressure.setText(getString(R.string.three_lines));
            humidity.setText(getString(R.string.three_lines));
        }
        mTitle.setText(R.string.app_name);

        getActivity().findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.btnActivity).setOnClickListener(v -> {
            HeadsetState headsetState = WFSensor.getInstance(getActivity()).headsetState;
            // The dialog appears only when neither a station is connected nor a headset with a mic
            // is plugged in. In every other case the tap does nothing.
            if (!WeatherStationSDK.isConnected() && !(headsetState.isPluggedIn() && headsetState.hasMic())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.not_connected));
                builder.setMessage(getActivity().getString(R.string.please_insert)).setCancelable(true)
                        .setPositiveButton(getActivity().getString(R.string.purchase), (dialog, id) -> {
                            if (mLoader != null) {
                                mLoader.loadFragment(WebViewFragment.instance(getActivity().getString(R.string.get_wind_meter_url)));
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.dismiss), (dialog, id) -> dialog.cancel());
                // Kept in the field so a device that connects later can close the dialog through
                // setVisibility(true).
                alertDialog = builder.create();
                alertDialog.show();
            }
        });


        return view;
    }

    /**
     * Both managers are fetched in onStart and then used by onPause, onStop and fillLocationData.
     * They are null before the first onStart.
     */
    private SensorManager mSensorManager;
    private LocationManager mLocationManager;
    @Override
    public void onStart() {
        super.onStart();
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        if (permissionUtil == null) {
            // The fragment is passed in several listener roles, alongside both managers, so
            // PermissionsUtil can register it once permissions allow.
            permissionUtil = new PermissionsUtil(requireActivity(), this, this, mSensorManager, mLocationManager, this, this);
        }

        // Runs on every start. Its results come back through onRequestPermissionsResult.
        permissionUtil.requestPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.btnActivity).setVisibility(View.VISIBLE);

        // Listeners start on each resume. onPause removes location updates, unregisters the sensor
        // listener and, when permitted, clears the station listener.
        permissionUtil.startLocationListeners();
        permissionUtil.startBluetoothListeners();
        permissionUtil.startAudioListeners();

        getView().findViewById(R.id.no_permissions_layout).setOnClickListener(v ->
        {
            // Opens this app's system settings page so the user can grant permissions that are not
            // shown in-app. NEW_TASK starts it in its own task, and EXCLUDE_FROM_RECENTS keeps it
            // out of the recents list.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        });

        togglePermissionInformation();

        // When a station is already connected but neither location permission is granted, the
        // connected UI is shown only if a headset with a mic is plugged in. Any exception while
        // reading the headset state falls back to the not-connected UI.
        if (WeatherStationSDK.isConnected()) {
            if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                getActivity().runOnUiThread(() -> {
                    try {
                        HeadsetState headsetState = WFSensor.getInstance(getActivity()).headsetState;
                        setVisibility(headsetState.isPluggedIn() && headsetState.hasMic());
                    } catch (Exception e) {
                        setVisibility(false);
                    }
                });

            } else{
                getActivity().runOnUiThread(() -> {
                    setVisibility(true);
                });
            }
        }
        // Loader id 1 maps to RecordsLoader in onCreateLoader. forceLoad starts a fresh load on
        // every resume, so a record saved on the report screen is listed on return.
        getActivity().getSupportLoaderManager().initLoader(1, null, this).forceLoad();

        // Checks after 2000 ms, so a connection or headset reported during that wait is reflected.
        new Handler().postDelayed(() -> {
            // Nothing to show on a screen that was left within the wait.
            if (!isAdded()) return;
            HeadsetState headsetState = WFSensor.getInstance(getActivity()).headsetState;
            boolean headsetPlugged = headsetState != null && headsetState.isPluggedIn() && headsetState.hasMic();
            Log.d("state", WeatherStationSDK.isConnected() + "|" + headsetPlugged);
            if (!WeatherStationSDK.isConnected() && !headsetPlugged) {
                SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                // The flag in the activity's private preferences limits this automatic dialog to a
                // single showing. The btnActivity dialog has no such limit. commit writes the flag
                // synchronously.
                if (!preferences.getBoolean("notConnectedMessagePresented", false)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.not_connected));
                    builder.setMessage(getActivity().getString(R.string.please_insert)).setCancelable(true)
                            .setPositiveButton(getActivity().getString(R.string.purchase), (dialog, id) -> {
                                if (mLoader != null) {
                                    mLoader.loadFragment(WebViewFragment.instance(getActivity().getString(R.string.get_wind_meter_url)));
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.dismiss), (dialog, id) -> {
                                dialog.cancel();
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("notConnectedMessagePresented", true);
                    editor.commit();

                }
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        // Undoes what onResume started.
        getActivity().findViewById(R.id.btnActivity).setVisibility(View.GONE);
        mLocationManager.removeUpdates(this);
        mSensorManager.unregisterListener(this);
        // Uses the same permission test as togglePermissionInformation. Android 12 (S) and later
        // need both Bluetooth connect and scan, and older versions need fine location. The station
        // listener is cleared only when that test passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                WeatherStationSDK.getInstance(getActivity()).setOnValueChangedListener(null);
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                WeatherStationSDK.getInstance(getActivity()).setOnValueChangedListener(null);
            }
        }
        super.onPause();
    }

    @Override
    public Loader<List<ItemRecord>> onCreateLoader(int id, Bundle args) {
        // Only id 1 is known. Any other id gets null.
        switch (id) {
            case 1:
                return new RecordsLoader(getActivity());

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<ItemRecord>> loader, List<ItemRecord> data) {
        switch (loader.getId()) {
            case 1:
                // Notifications are switched off during the adds so the list redraws once at
                // notifyDataSetChanged rather than once per record. Sorting runs even when data is
                // null, reordering whatever the adapter already holds.
                if (data != null) {
                    mAdapter.clear();
                    mAdapter.setNotifyOnChange(false);
                    for (ItemRecord record : data) {
                        mAdapter.add(record);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter.sort(new ItemsComparator());
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<ItemRecord>> loader) {
        switch (loader.getId()) {
            case 1:
                // Clears the list so it never shows records from a loader that has been reset.
                mAdapter.clear();
                break;
        }
    }

    /**
     * View references found in onCreateView. They belong to the current view and are reassigned
     * each time it is rebuilt.
     */
    private TextProgressBar mProgress;
    private RecordAdapter mAdapter;
    private ListView mItemsList;
    private Button mBtnTakeReading;
    private TextView mSpeed;
    private TextView mDirection;
    private TextView mTitle;
    private View mNoWindMeter;
    private Button mBtnTakeOne;
    private View mTakeOneLayer;
    private View mReadingContent, mBtnsLayout;
    private TextView mReadingListTile;

    private void togglePermissionInformation() {
        // Prevents getContext from returning null.
        if (!isAdded())
            return;

        final RelativeLayout noPermissionsLayout = ((RelativeLayout) getView().findViewById(R.id.no_permissions_layout));
        final AppCompatTextView noPermissionsText = ((AppCompatTextView) getView().findViewById(R.id.no_permissions_text));

        // On Android 12 and later, missing either Bluetooth connect or Bluetooth scan shows the
        // banner with the nearby-devices text. On older versions, missing fine location shows it
        // with the location text. Otherwise the banner is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                noPermissionsLayout.setVisibility(View.VISIBLE);
                noPermissionsText.setText(R.string.need_nearby_devices_permission);
            } else {
                noPermissionsLayout.setVisibility(View.GONE);
            }

        } else {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                noPermissionsLayout.setVisibility(View.VISIBLE);
                noPermissionsText.setText(R.string.need_location_permission);
            } else {
                noPermissionsLayout.setVisibility(View.GONE);
            }
        }
    }


    private void writeItemRecord() {
        // When the screen was opened by another app, the result Intent carries the declination
        // setting and JSON for the device and the samples. The method then goes on to build the
        // record as well.
        if (MainActivity.isFromExternal) {
            Intent intent = new Intent();
            intent.putExtra("magneticDeclination", magneticDeclination);
            Gson gson = new Gson();
            intent.putExtra("device", gson.toJson(device));
            // The TypeToken keeps the List<RecordData> element type so Gson serialises each sample
            // with its full fields.
            Type type = new TypeToken<List<RecordData>>() {}.getType();
            intent.putExtra("windDataArray", gson.toJson(windDataArray, type));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        // Stores the zone id, such as "America/Denver", alongside the record time.
        String strTimeZone = TimeZone.getDefault().getID();

        // A run with no samples saves nothing, uploads nothing and opens no report screen. This
        // happens, for example, when Stop is pressed before the first observation.
        if (windDataArray == null || windDataArray.isEmpty()) return;

        // min starts at Double.MAX_VALUE so the first sample always replaces it. For speeds 2, 5
        // and 3 the loop gives max 5, min 2 and a sum of 10, so the average is 10 / 3 ≈ 3.33.
        double maxSpeed = 0.0;
        double minSpeed = Double.MAX_VALUE;
        double avgSpeed = 0.0d;
        float temperature = 0;
        float pressure = 0;
        float humidity = 0;
        int size = 0;
        for (RecordData data : windDataArray) {
            if (maxSpeed < data.getObservation().getWindSpeed())
                maxSpeed = data.getObservation().getWindSpeed();
            if (minSpeed > data.getObservation().getWindSpeed())
                minSpeed = data.getObservation().getWindSpeed();
            avgSpeed += data.getObservation().getWindSpeed();
            // Temperature, pressure and humidity are summed only from samples described as "v2".
            // Below, each sum is divided by size, the total sample count. For example, three v2
            // samples at 20, 21 and 22 degrees give 63 / 3 = 21.
            if (data.getObservation().getSensorDescription().equalsIgnoreCase("v2")) {
                temperature += data.getObservation().getTemperature();
                pressure += data.getObservation().getPressure();
                humidity += data.getObservation().getHumidity();
            }
            size++;
        }

        avgSpeed /= size;
        pressure /= size;
        humidity /= size;
        temperature /= size;

        // The lambda needs effectively final copies. The thread keeps its own reference to the
        // list because windDataArray is set to null further down.
        ArrayList<RecordData> recordDataList = windDataArray;
        double finalAvgSpeed = avgSpeed;
        double finalMinSpeed = minSpeed;
        double finalMaxSpeed = maxSpeed;
        // Speeds are converted with WeatherUtils.convertAirVelocityToMilesHr before the upload,
        // while the saved record keeps the unconverted values.
        new Thread(() -> sendToServer(recordDataList, WeatherUtils.convertAirVelocityToMilesHr(finalAvgSpeed), WeatherUtils.convertAirVelocityToMilesHr(finalMinSpeed), WeatherUtils.convertAirVelocityToMilesHr(finalMaxSpeed)
        )).start();

        ItemRecord itemRecord = new ItemRecord();
        itemRecord.setSpeed((float) avgSpeed);
        itemRecord.setGust((float) maxSpeed);
        itemRecord.setLull((float) minSpeed);
        // The middle sample supplies the description, direction and location. Five samples give
        // index 2, and four samples also give index 2.
        RecordData data = windDataArray.get(windDataArray.size() / 2);
        itemRecord.setDeviceDescription(data.getObservation().getSensorDescription());

        // Saves the magnetic direction only when the setting equals "magnetic north". Any other
        // value saves the true direction.
        itemRecord.setDirection((float) (magneticDeclination.equals("magnetic north") ? data.getObservation().getWindDirectionDegreesMagnetic() : data.getObservation().getWindDirectionDegreesTrue()));
        // Any exception while reading the middle sample's location stores 0 for both latitude and
        // longitude.
        try {
            itemRecord.setLatitude((float) data.getObservation().getDeviceLocation().getLatitude());
            itemRecord.setLongitude((float) data.getObservation().getDeviceLocation().getLongitude());
        } catch (Exception e) {
            itemRecord.setLatitude(0);
            itemRecord.setLongitude(0);
        }

        // The first sample's timestamp becomes the record time. sendToServer uses the same value
        // as the key when it stores the upload status.
        itemRecord.setTime(windDataArray.get(0).getTimestamp());
        itemRecord.setTimeZone(strTimeZone);
        // Both listeners set device on the same step where they append a sample, so the list being
        // non-empty here means device has been set.
        itemRecord.setApplicationIdentifier(device.getApplicationIdentifier());
        // Loaded weather data fills both the shown and the observed fields. When none is loaded,
        // every one of those fields gets Float.MAX_VALUE.
        if (App.getWeatherData() != null) {
            WeatherLoadedModel api = App.getWeatherData();
            itemRecord.setHumidity((float) api.getOutdoorRH());
            itemRecord.setTemperature((float) api.getOutdoorAirTemp());
            itemRecord.setPressure((float) api.getOutdoorPressure());
            itemRecord.setObsHumidity((float) api.getOutdoorRH());
            itemRecord.setObsTemperature((float) api.getOutdoorAirTemp());
            itemRecord.setObsPressure((float) api.getOutdoorPressure());
        } else {
            itemRecord.setHumidity(Float.MAX_VALUE);
            itemRecord.setTemperature(Float.MAX_VALUE);
            itemRecord.setPressure(Float.MAX_VALUE);
            itemRecord.setObsHumidity(Float.MAX_VALUE);
            itemRecord.setObsTemperature(Float.MAX_VALUE);
            itemRecord.setObsPressure(Float.MAX_VALUE);
        }

        //over writing weather data with the sensor data
        if (itemRecord.getDeviceDescription().equalsIgnoreCase("v2")) {
            itemRecord.setHumidity(humidity);
            itemRecord.setTemperature(temperature);
            itemRecord.setPressure(pressure);
            itemRecord.setObsHumidity(humidity);
            itemRecord.setObsTemperature(temperature);
            itemRecord.setObsPressure(pressure);
        } else
            itemRecord.setDeviceDescription("v1"); // setting default value


        // Clearing the list stops late observations from being appended to a finished run. The
        // report screen is opened with flag 1.
        windDataArray = null;
        if (mLoader != null) {
            mLoader.loadFragment(ItemFragment.instance(true, itemRecord, 1));
        }


    }

    private void sendToServer(ArrayList<RecordData> recordDataList, double aveWindSpeed, double minWindSpeed, double maxWindSpeed) {
        // Runs on the background thread started by writeItemRecord. The whole file is read into an
        // array sized by File.length, which is 0 for a missing file. If opening fails, the array
        // stays zero-filled and the upload still goes ahead.
        File dataFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Windmeter" + File.separator + "debug.pcm");
        int size = (int) dataFile.length();
        byte[] bytes = new byte[size];
        try {
            InputStream inputStream = new FileInputStream(dataFile);
            inputStream.read(bytes);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String base64EncodeAudio = Base64.encodeToString(bytes, Base64.NO_WRAP);
        // The last sample's timestamp is passed along with the averaged, minimum and maximum
        // speeds in the converted unit.
        DataEntity data = new DataEntity(getActivity(), base64EncodeAudio, device, recordDataList,
                recordDataList.get(recordDataList.size() - 1).getTimestamp(), aveWindSpeed, minWindSpeed, maxWindSpeed);

        try {
            // Constants.serverAddress is given the default endpoint. The connect timeout is 15 s
            // and the read timeout is 10 s.
            URL url = new URL(Constants.serverAddress("https://api.wind-data.example/wxengine/rest/collection/mobileWeatherStation"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();

            Gson gson = new Gson();
            // The body is streamed straight into the request as one object holding
            // base64EncodeAudio, deviceInformation, an observations array and summary. Writing the
            // audio first and then clearing it from the entity keeps only one copy of the large
            // string reachable.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.beginObject();
            writer.name("base64EncodeAudio").value(data.getBase64Audio());
            data.setBase64Audio(null);
            writer.name("deviceInformation");
            gson.toJson(data.getDeviceInfo(), SensorDevice.class, writer);

            writer.name("observations");
            writer.beginArray();
            for (AnemometerHolder holder : data.getAnemometerHolders()) {
                gson.toJson(holder, AnemometerHolder.class, writer);
            }
            writer.endArray();
            writer.name("summary");
            gson.toJson(data.getSummaryData(), SummaryData.class, writer);
            writer.endObject();
            // Closing the writer flushes the remaining JSON into the request body before the
            // response is read.
            writer.close();
            os.close();
            conn.connect();

            // For an error status, HttpURLConnection throws from getInputStream. That ends in the
            // outer catch, and no status is stored.
            InputStream in = conn.getInputStream();
            if (in != null) {
                StringBuilder result = new StringBuilder();
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String line;


                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                String response = result.toString();
                Log.d("test", response);
                JSONObject jsonObject = null;
                String status = "";
                // If the response is not JSON or has no status_message, getString throws and
                // status stays as the empty string.
                try {
                    jsonObject = new JSONObject(response);
                    status = jsonObject.getString("status_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The status is stored against the first sample's timestamp, the same value
                // writeItemRecord used for the record time. It is stored on the main thread, after
                // the new report screen that writeItemRecord opened has added the record.
                final String finalStatus = status;
                // The application context is taken on this thread and captured for the database
                // update posted below.
                final Context context = getActivity().getApplicationContext();
                new Handler(Looper.getMainLooper()).post(() ->
                        DBAdapter.updateRecord(context, recordDataList.get(0).getTimestamp(), null, finalStatus));
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeadphonesStateChanged(HeadsetState headsetState) {
        setVisibility(false);
    }

    private TextView temperature;
    private TextView pressure;
    private TextView humidity;


    private TextView speedText;
    private TextView directionText;
    private TextView temperatureTxt;
    private TextView pressureTxt;
    private TextView humidityTxt;

    private TypeInterface firstBlock;
    private TypeInterface secondBlock;
    private TypeInterface thirdBlock;
    private TypeInterface fourthBlock;
    private TypeInterface fifthBlock;

    /**
     * Makes the transmit power preference apply once per connection. onStateChanged resets it on
     * DISCONNECTING.
     */
    private boolean transmitPowerSet;

    private View mSpeedHolder;
    private View mDirectionHolder;
    private View tempPresHumHolder;
    private View temperatureHolder;
    private View pressureHolder;
    private View humidityHolder;

    /**
     * true gives the connected UI: an enabled green Start button, hidden progress and Stop, a blue
     * pulsing activity button and the open dialog dismissed. false gives a disabled grey button
     * labelled not connected, placeholder values and a grey, still activity button. Both branches
     * show Start and hide Stop.
     */
    void setVisibility(boolean visibility) {
        Log.d("setVisbility", visibility + "");
        if (visibility) {
            mSpeedHolder.setVisibility(View.VISIBLE);
            mDirectionHolder.setVisibility(View.VISIBLE);
            tempPresHumHolder.setVisibility(View.VISIBLE);

            mBtnTakeReading.setVisibility(View.VISIBLE);
            mBtnTakeReading.setEnabled(true);
            mBtnTakeReading.setText(getActivity().getString(R.string.start));
            mBtnTakeReading.setBackground(getActivity().getResources().getDrawable(R.drawable.background_button_gradient_green));
            mProgress.setVisibility(View.GONE);
            mBtnStopReading.setVisibility(View.GONE);
            mNoWindMeter.setVisibility(View.GONE);
            mTakeOneLayer.setVisibility(View.GONE);
            ((ImageButton) getActivity().findViewById(R.id.btnActivity)).setColorFilter(Color.argb(255, 0, 118, 202));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
            ((ImageButton) getActivity().findViewById(R.id.btnActivity)).startAnimation(animation);

            if (alertDialog != null)
                alertDialog.dismiss();

            if(WeatherStationSDK.getInstance(getActivity()).getDeviceName() != null) {
                Log.d("deviceName", WeatherStationSDK.getInstance(getActivity()).getDeviceName());
            }else{
                Log.d("deviceName", "nothing");
            }
            // The literal is lowercased before contains, so a name only matches if it holds the
            // lowercase form, such as "wfano-01-x". A match hides the temperature, pressure and
            // humidity row.
            if(WeatherStationSDK.getInstance(getActivity()).getDeviceName() != null && WeatherStationSDK.getInstance(getActivity()).getDeviceName().contains("WFANO-01".toLowerCase())){
                Log.d("deviceName", "contains WFANO-01");
                tempPresHumHolder.setVisibility(View.GONE);

            }else{
                tempPresHumHolder.setVisibility(View.VISIBLE);

            }

        } else {

            mSpeedHolder.setVisibility(View.VISIBLE);
            mDirectionHolder.setVisibility(View.VISIBLE);
            tempPresHumHolder.setVisibility(View.VISIBLE);


            mBtnTakeReading.setVisibility(View.VISIBLE);
            mBtnTakeReading.setEnabled(false);
            mBtnTakeReading.setBackground(getActivity().getResources().getDrawable(R.drawable.background_button_gradient_gray));
            mBtnTakeReading.setText(getActivity().getString(R.string.not_connected));
            mProgress.setVisibility(View.GONE);
            mBtnStopReading.setVisibility(View.GONE);
            mNoWindMeter.setVisibility(View.GONE);
            mTakeOneLayer.setVisibility(View.GONE);


            tempPresHumHolder.setVisibility(View.VISIBLE);
            mSpeed.setText(getString(R.string.three_lines));
            mDirection.setText(getString(R.string.three_lines));
            temperature.setText(getString(R.string.three_lines));
            pressure.setText(getString(R.string.three_lines));
            humidity.setText(getString(R.string.three_lines));
            ((ImageButton) getActivity().findViewById(R.id.btnActivity)).setColorFilter(Color.argb(255, 101, 101, 101));
            ((ImageButton) getActivity().findViewById(R.id.btnActivity)).clearAnimation();
        }
    }

    /**
     * Set true by the first timer tick and false by dropTimer. Observations show real values only
     * while it is true, and placeholders otherwise.
     */
    private boolean isStarted = false;
    private DecimalFormat format = new DecimalFormat("0.0");
    /**
     * Updated by onLocationChanged. When no fix has arrived yet, fillLocationData fills it from a
     * last-known fix.
     */
    private Location mLastLocation;

    @Override
    public void onValueChanged(AnemometerObservation obs) {
        // Observations can arrive while the fragment is detached, so the method returns early
        // without an activity. Each view change is posted to the UI thread.
        if (getActivity() == null) return;
        // A disabled Start button marks the not-connected state. The first observation in that
        // state switches to the connected UI.
        if (!mBtnTakeReading.isEnabled()) // if it is in not connected state, then set the view.
        {
            getActivity().runOnUiThread(() -> {
                setVisibility(true);
            });
        }
        getActivity().runOnUiThread(() -> {
            mTitle.setText(R.string.wind_meter);
        });

        Log.d("onValueChanged-v1", obs.getStatusCode() + "");

        // Each headset observation stops the station SDK's device listener.
        WeatherStationSDK.getInstance(getActivity()).stopDeviceListener();
        // The list is non-null only from Start until writeItemRecord or onStop, so samples are
        // collected only during a run.
        if (windDataArray != null) {
            RecordData recordData = new RecordData(obs, System.currentTimeMillis());
            windDataArray.add(recordData);
            if (device == null)
                device = obs.getDeviceInformation();
        }

        getActivity().runOnUiThread(() -> {
            // The posted runnable may run after the fragment is detached, when getString would
            // fail.
            if (!isAdded())
                return;
            if (isStarted) {
                mSpeed.setText(firstBlock.getValue(obs));
                mDirection.setText(secondBlock.getValue(obs));
                temperature.setText(thirdBlock.getValue(obs));
                pressure.setText(fourthBlock.getValue(obs));
                humidity.setText(fifthBlock.getValue(obs));

            } else {
                mSpeed.setText(getString(R.string.three_lines));
                mDirection.setText(getString(R.string.three_lines));
                temperature.setText(getString(R.string.three_lines));
                pressure.setText(getString(R.string.three_lines));
                humidity.setText(getString(R.string.three_lines));

            }
        });
    }

    @Override
    public void onError(String message) {
        // Errors are shown only while an activity is attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The location listener is removed here as well as in onPause.
        mLocationManager.removeUpdates(this);
        dropTimer();
        // A reading that is running ends unsaved, as a cancel does: its samples and debug file
        // stop, and Start comes back.
        readingListener.stopReading();
        windDataArray = null;
        mBtnTakeReading.setVisibility(View.VISIBLE);
        mBtnStopReading.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * The null checks mean a call with nothing scheduled only resets the flags. Afterwards
     * isStarted is false, isCancel is true and timerCount is 0, which is the idle state the Start
     * button checks for.
     */
    private void dropTimer() {
        if (takeRecordTimerTask != null) {
            takeRecordTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        isStarted = false;
        isCancel = true;
        timerCount = 0;
    }

    /**
     * timerCount is the number of seconds left in the run, and -1 marks a cancel. isCancel is true
     * whenever no run is active.
     */
    private TakeReadingFragment.MyTimerTask takeRecordTimerTask;
    private Timer timer;
    private int timerCount;
    private boolean isCancel = true;
    private boolean isDirectionText;
    private String magneticDeclination;
    /**
     * Non-null only during a run. Both observation listeners append to it.
     */
    private ArrayList<RecordData> windDataArray;
    private Button mBtnStopReading;
    /**
     * Device information from the first sample of the current run. It is cleared on Start and read
     * by writeItemRecord.
     */
    private SensorDevice device;
    private IReadingListener readingListener;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getActivity(), SelectActivity.class);

        // Each holder sends its own request code. Pressure uses REQUEST_FOURTH and temperature
        // uses REQUEST_THIRD, matching the slot order set up in onCreateView.
        switch (view.getId()) {
            case R.id.speedHolder: {
                getActivity().startActivityForResult(intent, REQUEST_FIRST);
                break;
            }
            case R.id.directionHolder:
                getActivity().startActivityForResult(intent, REQUEST_SECOND);
                break;
            case R.id.pressureHolder: {
                getActivity().startActivityForResult(intent, REQUEST_FOURTH);
                break;
            }

            case R.id.temperatureHolder: {
                getActivity().startActivityForResult(intent, REQUEST_THIRD);
                break;
            }

            case R.id.humidityHolder: {
                getActivity().startActivityForResult(intent, REQUEST_FIFTH);
                break;
            }

        }
    }

    /**
     * Each code names one display slot, and onActivityResult uses it to choose the matching
     * preference setter and header.
     */
    public static final int REQUEST_FIRST = 1;
    public static final int REQUEST_SECOND = 2;
    public static final int REQUEST_THIRD = 3;
    public static final int REQUEST_FOURTH = 4;
    public static final int REQUEST_FIFTH = 5;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. If the extra is missing, getParcelableExtra gives null, and
        // the resulting exception is printed and ignored.
        if (resultCode == Activity.RESULT_OK) {
            try {

                ItemSelect selectedType = data.getParcelableExtra("selected_type");
                switch (requestCode) {

                    case REQUEST_FIRST:
                        // The choice is saved to preferences, the slot is rebuilt and its header
                        // is updated. The value itself refreshes with the next observation.
                        PreferencesHelper.setFirstData(getActivity(), selectedType.getConstantValue());
                        firstBlock = initType(selectedType.getConstantValue());
                        speedText.setText(firstBlock.getTitle() + " /" + firstBlock.getUnits());
                        break;
                    case REQUEST_SECOND:
                        PreferencesHelper.setSecondData(getActivity(), selectedType.getConstantValue());
                        secondBlock = initType(selectedType.getConstantValue());
                        directionText.setText(secondBlock.getTitle() + " /" + secondBlock.getUnits());
                        break;
                    case REQUEST_THIRD:
                        PreferencesHelper.setThirdData(getActivity(), selectedType.getConstantValue());
                        thirdBlock = initType(selectedType.getConstantValue());
                        temperatureTxt.setText(thirdBlock.getTitle() + " /" + thirdBlock.getUnits());
                        break;
                    case REQUEST_FOURTH:
                        PreferencesHelper.setFourthData(getActivity(), selectedType.getConstantValue());
                        fourthBlock = initType(selectedType.getConstantValue());
                        pressureTxt.setText(fourthBlock.getTitle() + " /" + fourthBlock.getUnits());
                        break;
                    case REQUEST_FIFTH:
                        PreferencesHelper.setFifthData(getActivity(), selectedType.getConstantValue());
                        fifthBlock = initType(selectedType.getConstantValue());
                        humidityTxt.setText(fifthBlock.getTitle() + " /" + fifthBlock.getUnits());
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Maps the measurement ids stored in preferences to display types. Any id not listed shows
     * wind speed, the same as WIND_SPEED.
     */
    public TypeInterface initType(int value) {
        TypeInterface result;
        // Each call builds a new type object bound to the current activity.
        switch (value) {
            case SelectConstants.WIND_DIRECTION:
                result = new DirectionType(getActivity());
                break;
            case SelectConstants.WIND_SPEED:
                result = new WindSpeedType(getActivity());
                break;
            case SelectConstants.WIND_SPEED_AVG:
                result = new WindSpeedAvgType(getActivity());
                break;
            case SelectConstants.WIND_SPEED_GUST:
                result = new WindSpeedGustType(getActivity());
                break;
            case SelectConstants.WIND_SPEED_DIRECTION:
                result = new WindSpeedDirectionType(getActivity());
                break;
            case SelectConstants.PRESSURE:
                result = new PressureType(getActivity());
                break;
            case SelectConstants.TEMPERATURE:
                result = new TemperatureType(getActivity());
                break;
            case SelectConstants.HUMIDITY:
                result = new HumidityType(getActivity());
                break;
            case SelectConstants.GROUND_SPEED:
                result = new GroundSpeedType(getActivity());
                break;
            case SelectConstants.APPARENT_SPEED:
                result = new ApparentSpeedType(getActivity());
                break;
            case SelectConstants.APPARENT_ANGLE:
                result = new ApparentAngleType(getActivity());
                break;
            case SelectConstants.FEELS_LIKE:
                result = new FeelsLikeType(getActivity());
                break;
            case SelectConstants.WET_BULB_TEMPERATURE:
                result = new WetBulbTemperatureType(getActivity());
                break;
            case SelectConstants.DEW_POINT:
                result = new DewPointType(getActivity());
                break;
            case SelectConstants.CROSSWIND:
                result = new CrosswindType(getActivity());
                break;
            case SelectConstants.HEADWIND_TAILWIND:
                result = new HeadwindTailwindType(getActivity());
                break;
            case SelectConstants.WIND_CHILL:
                result = new WindChillType(getActivity());
                break;
            case SelectConstants.HEAT_INDEX:
                result = new HeatIndexType(getActivity());
                break;
            case SelectConstants.AIR_DENSITY:
                result = new AirDensityType(getActivity());
                break;
            case SelectConstants.DELTA_T:
                result = new DeltaTType(getActivity());
                break;
            case SelectConstants.DRY_BULB_TEMPERATURE:
                result = new DryBublTemperature(getActivity());
                break;
            case SelectConstants.WIND_SPEED_LULL:
                result = new WindSpeedLullType(getActivity());
                break;
            default:
                result = new WindSpeedType(getActivity());
                break;

        }
        return result;
    }

    @Override
    public void onValueChanged(WeatherStationObservation obs) {
        Log.d("onValueChanged-v2", obs.getStatusCode() + "");


        // As in the headset path, a disabled Start button means the UI is still showing not
        // connected.
        if (!mBtnTakeReading.isEnabled()) // if it is in not connected state, then set the view.
        {
            getActivity().runOnUiThread(() -> {
                setVisibility(true);
            });
        }
        if (obs != null) {

            getActivity().runOnUiThread(() -> {
                // The title changes to the weather meter text only when the status code is 100.
                if (obs.getStatusCode() == 100) {
                    mTitle.setText(R.string.weather_meter);
                }
            });
            try {
                // Runs once per connection. A LOW preference sets a transmit power of -4, HIGH
                // sets 4, and any other value leaves the power unchanged.
                if (!transmitPowerSet) {
                    transmitPowerSet = true;
                    switch (PreferencesHelper.getWirelessRangePrefUnit()) {

                        case PreferencesHelper.LOW:
                            WeatherStationSDK.getInstance(getActivity()).setTransmitPower((short) -4);
                            break;
                        case PreferencesHelper.HIGH:
                            WeatherStationSDK.getInstance(getActivity()).setTransmitPower((short) 4);
                            break;
                        default:
                            break;

                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (getActivity() == null) return;

            // The station observation is copied into an AnemometerObservation so that both sources
            // share RecordData, the display slots and writeItemRecord. fillLocationData must run
            // before mDeviceLocation is attached.
            AnemometerObservation observation = new AnemometerObservation();

            observation.setAObsFromWSObs(obs);
            fillLocationData();
            observation.setDeviceLocation(mDeviceLocation);

            // Without a station compass, the phone heading from onSensorChanged is used for the
            // magnetic and the true direction alike.
            if (!WeatherStationSDK.isCompassAvailable()) {
                obs.setWindDirectionDegreesMagnetic(mDeviceLocation.getMagneticHeading());
                observation.setWindDirectionDegreesMagnetic(mDeviceLocation.getMagneticHeading());
                observation.setWindDirectionDegreesTrue(mDeviceLocation.getMagneticHeading());
            }

            if (mSensorDevice != null)
                mSensorDevice = null;
            // A new SensorDevice is filled for every observation. Only the first one of a run is
            // kept in device.
            mSensorDevice = new SensorDevice();
            mSensorDevice.fillInfo(getActivity());
            observation.setDeviceInformation(mSensorDevice);


            // Samples are stored only while a run is active, exactly as in the headset path.
            if (windDataArray != null) {
                RecordData recordData = new RecordData(observation, System.currentTimeMillis());
                windDataArray.add(recordData);
                if (device == null)
                    device = observation.getDeviceInformation();
            }

            getActivity().runOnUiThread(() -> {
                if (!isAdded())
                    return;
                if (isStarted) {
                    mSpeed.setText(firstBlock.getValue(observation));
                    mDirection.setText(secondBlock.getValue(observation));

                    temperature.setText(thirdBlock.getValue(observation));
                    pressure.setText(fourthBlock.getValue(observation));
                    humidity.setText(fifthBlock.getValue(observation));

                } else {
                    mSpeed.setText(getString(R.string.three_lines));
                    mDirection.setText(getString(R.string.three_lines));

                    temperature.setText(getString(R.string.three_lines));
                    pressure.setText(getString(R.string.three_lines));
                    humidity.setText(getString(R.string.three_lines));

                }
            });
        }


    }

    @Override
    public void onStateChanged(int state) {
        Log.d("TakeReadingFragment", "WeatherStationSDK-onStateChanged:" + state);

        // When disconnected, a plugged-in headset with a mic keeps the headset UI and only stops
        // the device listener. Without one, any reading in progress is dropped unsaved and the UI
        // shows "not connected".
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            HeadsetState headsetState = WFSensor.getInstance(getActivity()).headsetState;
            if (headsetState.isPluggedIn() && headsetState.hasMic()) {
                WeatherStationSDK.getInstance(getActivity()).stopDeviceListener();
            } else {
                dropTimer();
                getActivity().runOnUiThread(() ->
                {
                    setVisibility(false);
                });
            }
        } else if (state == BluetoothProfile.STATE_CONNECTED) {

            // STATE_CONNECTED switches to the connected UI only if the SDK also reports itself
            // connected.
            if (WeatherStationSDK.isConnected()) {
                getActivity().runOnUiThread(() -> {
                    setVisibility(true);
                });
            }

        } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
            // Clearing the flag lets the next connection apply the transmit power preference
            // again.
            transmitPowerSet = false;
            getActivity().runOnUiThread(() -> {
                setVisibility(false);
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Shares each fix with WeatherUtils. The first fix also becomes the previous location, so
        // mPreviousLocation is never null after it.
        WeatherUtils.getInstance(getActivity()).setCurrentLocation(location);
        mPreviousLocation = mLastLocation;
        mLastLocation = location;
        if (mPreviousLocation == null) {
            mPreviousLocation = location;
        }
    }

    private DeviceLocation mDeviceLocation;
    private Location mPreviousLocation;
    private SensorDevice mSensorDevice;

    private void fillLocationData() {
        if (mDeviceLocation != null)
            mDeviceLocation = null;

        // Each call builds a new DeviceLocation, so one sample's location is never changed by
        // later calls.
        mDeviceLocation = new DeviceLocation();

        // Falls back first to the last known GPS fix, then to the network fix. Exceptions such as
        // a missing permission are swallowed, leaving the location empty.
        if (mLastLocation == null) {
            try {
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
        }

        if (mLastLocation == null) {
            try {
                mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
        }

        // The single accuracy value fills both horizontal and vertical accuracy, and the bearing
        // becomes the true heading.
        if (mLastLocation != null) {
            mDeviceLocation.setLatitude(mLastLocation.getLatitude());
            mDeviceLocation.setLongitude(mLastLocation.getLongitude());
            mDeviceLocation.setSpeed(mLastLocation.getSpeed());
            mDeviceLocation.setAltitude(mLastLocation.getAltitude());
            mDeviceLocation.setHorizontalAccuracy(mLastLocation.getAccuracy());
            mDeviceLocation.setVerticalAccuracy(mLastLocation.getAccuracy());
            mDeviceLocation.setTrueHeading(mLastLocation.getBearing());
        }

        //Check if external compass provides the heading info.
        if (!WeatherStationSDK.isCompassAvailable()) {

            //If no compass then use the magnetic heading of the device
            float magneticHeading = latestCompassDirection;
            mDeviceLocation.setMagneticHeading(magneticHeading);
            mDeviceLocation.setHeadingAccuracy((float) latestCompassAccuracy);

        } else {
            // With a station compass, -1.0 is stored for heading accuracy and course, and the
            // magnetic heading is left unset.
            mDeviceLocation.setHeadingAccuracy(-1.0);
            mDeviceLocation.setCourse(-1.0);
        }

    }

    /**
     * Required by LocationListener. Provider changes need no action here.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps the first value of the event, rounded to the nearest whole number, so 123.6
        // becomes 124. fillLocationData reads it when no station compass is available.
        latestCompassDirection = Math.round(event.values[0]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Stored and later passed as the heading accuracy in fillLocationData.
        latestCompassAccuracy = accuracy;
    }

    private float latestCompassDirection;
    private int latestCompassAccuracy;


    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // The Timer thread only posts work, so the counter, the flags and the views are all
            // changed on the UI thread. The first tick sets isStarted, so live values appear as
            // soon as a run starts.
            getActivity().runOnUiThread(() -> {
                isStarted = true;
                if (timerCount > 0) {
                    timerCount -= 1;
                    // The label shows elapsed time. With a period of 60, the first tick leaves 59
                    // seconds, which shows "(0:01)". At 75 seconds elapsed, minute 1 and second 15
                    // show "(1:15)". Seconds below 10 get a leading zero, so 5 becomes "05".
                    int value = (PreferencesHelper.getSamplePeriod() - timerCount);
                    int minute = value / 60;
                    int second = value % 60;

                    mBtnStopReading.setText(String.format("%s %s", getString(R.string.stop), "(" + minute + ":" + (second > 9 ? second : "0" + second) + ")"));
                } else {
                    // A count at or below zero means the run is over or was cancelled, so Start
                    // comes back and Stop is hidden.
                    mBtnTakeReading.setVisibility(View.VISIBLE);
                    mBtnStopReading.setVisibility(View.GONE);
                }
                // Saves only when the count has run out and the run was not cancelled. With a
                // period of 3, ticks at 0, 1 and 2 seconds bring the count to 2, 1 and 0, and the
                // third tick saves. A cancel sets the count to -1 with isCancel true, so nothing
                // is saved.
                if (timerCount <= 0 && !isCancel) {
                    dropTimer();
                    readingListener.stopReading();
                    writeItemRecord();
                }


            });
        }
    }

}
