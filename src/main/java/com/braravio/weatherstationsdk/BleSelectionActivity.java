package com.braravio.weatherstationsdk;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The device selector: lists the meters the scan found and connects to the one tapped.
 */
public class BleSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView devices = new ListView(this);
        setContentView(devices);
        devices.setAdapter(WeatherStationSDK.mLeDeviceListAdapter);
        devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = WeatherStationSDK.mLeDeviceListAdapter.getDevice(position);
                WeatherStationSDK.selectedDevice = device;
                WeatherStationSDK.deviceName = device.getName().toLowerCase();
                WeatherStationSDK.connectedDeviceName = device.getName().toLowerCase();
                WeatherStationSDK.deviceAddress = device.getAddress();
                WeatherStationSDK.latestHardwareName = device.getName().split(" ")[0];
                WeatherStationSDK.initBleConnection();
                finish();
            }
        });
    }
}
