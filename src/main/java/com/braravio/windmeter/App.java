/*
 * Application subclass holding process-wide static state: a per-path cache of typefaces loaded
 * from assets, the running App instance, and the most recently stored WeatherLoadedModel. The
 * typeface map is created in onCreate, so getTypeface must not be called before the application
 * has been created.
 */
package com.braravio.windmeter;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.braravio.windmeter.model.WeatherLoadedModel;

import java.util.HashMap;

public class App extends Application {
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        typefaces = new HashMap<>();
        app = this;
    }

    private static HashMap<String, Typeface> typefaces;

    /**
     * Returns the Typeface cached under assetPath, or creates it from the context's assets and
     * caches it, so each path is read from assets once per process.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        // assetPath should contain the name of the .otf or .ttf file to load
        if (typefaces.containsKey(assetPath)) {
            return typefaces.get(assetPath);
        } else {
            Typeface typeFace;
            typeFace = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeFace);
            return typeFace;
        }
    }

    public static App getInstance() {
        return app;
    }
    /**
     * Holds whatever was last passed to setWeatherLoadedModel and is null until the first call.
     */
    private static WeatherLoadedModel weatherLoadedModel;

    public static WeatherLoadedModel getWeatherData() {
        return weatherLoadedModel;
    }

    public static void setWeatherLoadedModel(WeatherLoadedModel data) {
        weatherLoadedModel = data;
    }

}
