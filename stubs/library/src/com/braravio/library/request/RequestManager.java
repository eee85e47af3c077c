/*
 * Stand-in for the weather-data library com.braravio.library (outside code that no registry
 * serves): only the members the app calls. It asks the weather-data server (by default its own
 * address; the "windmeter.server" setting points it at the stand-in server in stubs/server).
 */
package com.braravio.library.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.braravio.library.data.ModelData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Makes the library's requests off the main thread and answers each on the given handler: the
 * message's what is the status code (-1 without an answer) and its obj the result.
 */
public class RequestManager {
    private static final String BASE_URL = "https://weather-library.example";
    private static final RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the API key; obj is the server's answer as text.
     */
    public void checkToken(Context context, String key, final Handler handler) {
        final String url = address("token").appendQueryParameter("key", key).build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] answer = get(url);
                handler.obtainMessage(Integer.parseInt(answer[0]), answer[1]).sendToTarget();
            }
        }).start();
    }

    /**
     * The runs of each weather model for the point nearest to lat, lon (modelId -1: every model);
     * obj is a List of ModelData, null without an answer.
     */
    public void getModelDataByLatLon(Context context, String key, double lat, double lon, int modelId, final Handler handler) {
        final String url = address("model_data").appendQueryParameter("key", key)
                .appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lon", String.valueOf(lon))
                .appendQueryParameter("model_id", String.valueOf(modelId)).build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] answer = get(url);
                List<ModelData> data = answer[0].equals("200")
                        ? new Gson().<List<ModelData>>fromJson(answer[1], new TypeToken<List<ModelData>>() {}.getType())
                        : null;
                handler.obtainMessage(Integer.parseInt(answer[0]), data).sendToTarget();
            }
        }).start();
    }

    private static Uri.Builder address(String path) {
        return Uri.parse(System.getProperty("windmeter.server", BASE_URL)).buildUpon().appendPath("library").appendPath(path);
    }

    /**
     * The status code and body of a GET, or -1 and the error when no answer came.
     */
    private static String[] get(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            connection.disconnect();
            return new String[]{String.valueOf(code), body.toString("UTF-8")};
        } catch (Exception e) {
            return new String[]{"-1", String.valueOf(e.getMessage())};
        }
    }
}
