/*
 * Fetches anemometer configuration with Retrofit and stores it in SharedPreferences. getAnoConfig
 * queues the request, onResponse passes the parsed body to fillPrefs, and fillPrefs writes three
 * independent groups (URLs, calibration, not-connected text), each only when the server sent it.
 * Values land in the "prefs_" + app name file, where SummaryData later reads the calibration
 * version.
 */
package com.braravio.windmeter.sensor_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braravio.windmeter.R;
import com.braravio.windmeter.networking.ConfigService;
import com.braravio.windmeter.networking.RetrofitProvider;
import com.braravio.windmeter.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class WFConfig {
    private static final String CONFIG_URL = "https://config.example/anemometer_config.json";

    /**
     * Provide configuration information from server. All received information will be saved in
     * SharedPreferences and can be accessed in any moment from the application.
     *
     * @param context used to get the needed information from the Android API
     */
    public static void getAnoConfig(final Context context) {
        // enqueue returns at once and the callback runs later, so the preferences are not filled
        // yet when this method returns.
        RetrofitProvider.provideRetrofit().create(ConfigService.class).getAnoConfig(Constants.serverAddress(CONFIG_URL)).enqueue(new Callback<SensorConfigData>() {
            @Override
            @EverythingIsNonNull
            public void onResponse(Call<SensorConfigData> call, Response<SensorConfigData> response) {
                // Retrofit gives a null body for non-2xx responses, and fillPrefs then writes
                // nothing.
                SensorConfigData configData = response.body();
                fillPrefs(context, configData);
            }

            @Override
            @EverythingIsNonNull
            public void onFailure(Call<SensorConfigData> call, Throwable t) {
                // A failure is only logged, so earlier stored values stay in place. String.valueOf
                // turns a null message into the text "null".
                Log.e("sensor config", String.valueOf(t.getMessage()));
            }
        });
    }

    private static void fillPrefs(final Context context, SensorConfigData configData) {
        if (configData != null) {
            SharedPreferences prefs = context.getSharedPreferences("prefs_" + context.getString(R.string.app_name), Context.MODE_PRIVATE);
            // Each group gets its own editor and synchronous commit, so a group missing from the
            // response leaves its older stored values untouched.
            if (configData.getUrls() != null) {
                prefs.edit()
                        .putString(SensorConfigData.GET_WIND_METER, configData.getUrls().getGetWindMeter())
                        .putString(SensorConfigData.HELP_FAQ, configData.getUrls().getHelpFAQ())
                        .putString(SensorConfigData.PREMIUM_PARTNERS, configData.getUrls().getPremiumPartners())
                        .putString(SensorConfigData.DEVELOPER_INQUIRY, configData.getUrls().getDeveloperInquiry())
                        .putString(SensorConfigData.BECOME_RETAILER, configData.getUrls().getBecomeRetailer())
                        .putString(SensorConfigData.SUPPORT, configData.getUrls().getSupport())
                        .commit();
            }
            if (configData.getCalibration() != null) {
                // SharedPreferences has no double type, so coefficients A to D are narrowed to
                // float and can lose precision.
                prefs.edit()
                        .putInt(SensorConfigData.VERSION, configData.getCalibration().getVersion())
                        .putInt(SensorConfigData.TYPE, configData.getCalibration().getType())
                        .putFloat(SensorConfigData.A, (float) configData.getCalibration().getA())
                        .putFloat(SensorConfigData.B, (float) configData.getCalibration().getB())
                        .putFloat(SensorConfigData.C, (float) configData.getCalibration().getC())
                        .putFloat(SensorConfigData.D, (float) configData.getCalibration().getD())
                        .commit();
            }
            if (configData.getText() != null) {
                prefs.edit()
                        .putString(SensorConfigData.NOT_CONNECTED_STRING_1, configData.getText().getNotConnectedLine1())
                        .putString(SensorConfigData.NOT_CONNECTED_STRING_2, configData.getText().getNotConnectedLine2())
                        .putString(SensorConfigData.NOT_CONNECTED_STRING_3, configData.getText().getNotConnectedLine3())
                        .commit();
            }
        }
    }
}
