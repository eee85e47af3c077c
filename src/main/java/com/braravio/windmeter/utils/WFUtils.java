/*
 * Loads a weather forecast for the device position and stores the outcome on App. initDataWeather
 * takes a cached location or waits for one fresh fix, then getModelObject checks the API key, asks
 * for model data at that latitude and longitude, picks a model run on a background task and
 * derives dew point on the UI thread. Every step is callback driven, so nothing is returned;
 * readers get the result from App after the last step finishes, and a step that gets no data ends
 * the chain quietly.
 */
package com.braravio.windmeter.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.braravio.library.WFHelper;
import com.braravio.library.data.ModelData;
import com.braravio.library.data.ModelDataObject;
import com.braravio.library.request.RequestManager;
import com.braravio.windmeter.App;
import com.braravio.windmeter.model.WeatherLoadedModel;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class WFUtils {

    public static void initDataWeather() {
        Location location = LocationHelper.getProvidersLocation();
        if (location == null) {
            // No cached fix: one update is requested, and the forecast is fetched only if that
            // update arrives with a location.
            LocationHelper.requestLocation(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        getModelObject(location.getLatitude(), location.getLongitude());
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
            });
        } else {
            getModelObject(location.getLatitude(), location.getLongitude());
        }
    }

    private static void getModelObject(final double lat, final double lon) {
        RequestManager.getInstance().checkToken(App.getInstance() , Constants.WEATHER_API_KEY, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // The token check's code and message are only logged; the model request below
                    // is sent whatever the code is.
                    int code = msg.what;
                    String message = WFHelper.getInstance().getErrorCodeMessage(code);
                    Log.d("Request Status Code / Message", code + ": " + message);
                    String responseObjectString = (String) msg.obj;
                    Log.d("", responseObjectString);

                    RequestManager.getInstance().getModelDataByLatLon(App.getInstance(), Constants.WEATHER_API_KEY, lat, lon, -1, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The second model is taken; a list with one model gives that one,
                            // and no list or an empty one gives none.
                            List<ModelData> models = (List<ModelData>) msg.obj;
                            // With three models the index is min(1, 2) = 1, the second; with one
                            // model it is min(1, 0) = 0.
                            final ModelData data = models == null || models.isEmpty() ? null : models.get(Math.min(1, models.size() - 1));
                            if (data != null) {
                                // The first run is kept as the fallback for when no run is recent
                                // or a run time fails to parse.
                                final ModelDataObject defaultModel = data.getModelData().get(0);
                                new AsyncTask<Void, Void, ModelDataObject>() {
                                    @Override
                                    protected ModelDataObject doInBackground(Void... params) {
                                        // The pattern sets no time zone, so run times are read in
                                        // the device's default zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            // first model run that is less than an hour old
                                            for (ModelDataObject model : data.getModelData()) {
                                                Date modelDate = dateFormat.parse(model.getModel_run_time_local());
                                                long timeDiff = System.currentTimeMillis() - modelDate.getTime();
                                                // 3,600,000 ms is one hour: a run at 10:30 checked
                                                // at 11:15 differs by 2,700,000 ms and is chosen; a
                                                // run time later than now gives a negative
                                                // difference and is chosen too.
                                                if (timeDiff < 1000 * 60 * 60) {
                                                    return model;
                                                }
                                            }
                                        } catch (ParseException e) {
                                            // One unparsable run time ends the scan, so the
                                            // fallback run is used even if a later run is recent.
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(ModelDataObject modelDataObject) {
                                        super.onPostExecute(modelDataObject);
                                        if (modelDataObject == null) {
                                            modelDataObject = defaultModel;
                                        }
                                        double temperature = WeatherUtils.convertTemperature(modelDataObject.getTemperature(), true);
                                        double relative_humidity = modelDataObject.getRelative_humidity();
                                        double pressure = modelDataObject.getPressure();

                                        // dew point by the Magnus formula
                                        double tmp = modelDataObject.getTemperature() * 17.625 / (243.04 + modelDataObject.getTemperature());
                                        // Dew point is computed from the raw model temperature and
                                        // converted afterward with the same call as temperature;
                                        // for 20 degrees, tmp is 20 × 17.625 / 263.04 ≈ 1.340.
                                        double dewPoint = 243.04 * (Math.log(modelDataObject.getRelative_humidity() / 100) + tmp) / (17.625 - Math.log(modelDataObject.getRelative_humidity() / 100) - tmp);

                                        dewPoint = WeatherUtils.convertTemperature(dewPoint, true);

                                        // Only this call publishes the outcome; temperature and
                                        // dew point are converted, while humidity and pressure are
                                        // stored as the model gives them.
                                        App.setWeatherLoadedModel(new WeatherLoadedModel(temperature, relative_humidity, pressure, dewPoint, modelDataObject));
                                    }
                                }.execute();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures in the token step, including a response that is not a String, stop
                    // here; the inner model handler runs later and is outside this catch.
                    e.printStackTrace();
                }
            }
        });
    }

}
