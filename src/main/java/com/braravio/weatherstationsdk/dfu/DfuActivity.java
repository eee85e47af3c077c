package com.braravio.weatherstationsdk.dfu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.braravio.weatherstationsdk.WeatherStationSDK;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * The firmware-update screen: sends the downloaded firmware (filesDir/firmware.hex) to the
 * connected meter through Nordic's DFU service and shows its progress and result.
 */
public class DfuActivity extends Activity {
    private TextView mStatus;

    private final DfuProgressListener mProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            mStatus.setText("Connecting…");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            mStatus.setText("Updating firmware: " + percent + " %");
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            mStatus.setText("Firmware updated");
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            mStatus.setText("Firmware update aborted");
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            mStatus.setText("Firmware update failed: " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = new TextView(this);
        mStatus.setText("Starting firmware update…");
        setContentView(mStatus);
        DfuServiceListenerHelper.registerProgressListener(this, mProgressListener);
        if (savedInstanceState == null) {
            new DfuServiceInitiator(WeatherStationSDK.deviceAddress)
                    .setKeepBond(false)
                    .setBinOrHex(DfuBaseService.TYPE_APPLICATION, new File(getFilesDir(), "firmware.hex").getPath())
                    .start(this, DfuService.class);
        }
    }

    @Override
    protected void onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, mProgressListener);
        super.onDestroy();
    }
}
