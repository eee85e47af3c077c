package com.braravio.windmeter.networking;

import com.braravio.windmeter.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the app's web services, with JSON bodies read and written by Gson.
 */
public class RetrofitProvider {
    private static final String BASE_URL = "https://api.wind-data.example";

    public static Retrofit provideRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(Constants.serverAddress(BASE_URL) + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
