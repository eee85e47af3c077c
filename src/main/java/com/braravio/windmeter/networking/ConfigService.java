package com.braravio.windmeter.networking;

import com.braravio.windmeter.sensor_sdk.SensorConfigData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ConfigService {
    @GET
    Call<SensorConfigData> getAnoConfig(@Url String url);
}
