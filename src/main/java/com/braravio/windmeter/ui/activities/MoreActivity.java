/*
 * Shows a read-only list of label and value rows for one wind record passed in the launching
 * Intent. onCreate sets up a custom action bar whose arrow finishes the activity. It then rebuilds
 * an ItemRecord from the Intent's bundle and adds rows to a MoreAdapter in a fixed order,
 * converting units through PreferencesHelper and deriving values through WeatherUtils. The adapter
 * is attached to the list only after every row is in it.
 */
package com.braravio.windmeter.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braravio.windmeter.R;
import com.braravio.windmeter.adapters.MoreAdapter;
import com.braravio.windmeter.entities.ItemMore;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.Utils;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.util.Locale;

public class MoreActivity extends AppCompatActivity {

    /**
     * Intent extra key. Its value must be a Bundle that ItemRecord.fromBundle can read, because
     * onCreate reads the record from it with getBundleExtra.
     */
    public static final String ITEM_KEY = "item_key";

    private MoreAdapter adapter;
    private ListView listView;
    /**
     * Created empty when the activity is constructed, then filled from the Intent in onCreate
     * before any row reads it.
     */
    private ItemRecord record = new ItemRecord();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.action_bar);

        findViewById(R.id.btnMenu).setVisibility(View.GONE);
        findViewById(R.id.btnArrow).setVisibility(View.VISIBLE);
        findViewById(R.id.btnArrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(R.string.more_data);

        listView = (ListView) findViewById(R.id.list);
        adapter = new MoreAdapter(this, 0);

        // Must run before the rows below, since every row reads a field of this record.
        record.fromBundle(getIntent().getBundleExtra(ITEM_KEY));
        adapter.add(new ItemMore(getString(R.string.wind_direction), WeatherUtils.getDirectionString(this, record.getDirection())));
        // Average, gust and lull speeds are formatted without an isCorrect check, unlike the rows
        // after them. Locale.US keeps the decimal separator a point in every locale.
        adapter.add(new ItemMore(getString(R.string.wind_speed_avg), String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getSpeed()), PreferencesHelper.getSpeedUnits())));
        adapter.add(new ItemMore(getString(R.string.wind_speed_gust), String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getGust()), PreferencesHelper.getSpeedUnits())));
        adapter.add(new ItemMore(getString(R.string.wind_speed_lull), String.format(Locale.US, "%.1f %s", PreferencesHelper.getSpeed(record.getLull()), PreferencesHelper.getSpeedUnits())));
        // When isCorrect rejects the input, the row keeps its label and gets an empty value. This
        // way the list always has the same rows in the same order.
        adapter.add(new ItemMore(getString(R.string.temperature), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(record.getTemperature()), PreferencesHelper.getTempUnit()) : ""));
        // Inches of mercury gets two decimals and every other unit gets one. For example, a
        // converted 29.921 shows as 29.92 rather than 29.9.
        if (PreferencesHelper.getPressurePrefUnit() == PreferencesHelper.INCHES_OF_MERCURY) {
            adapter.add(new ItemMore(getString(R.string.pressure), Utils.isCorrect(record.getPressure()) ? String.format(Locale.US, "%.2f %s", PreferencesHelper.getBarometricPressure(record.getPressure()), PreferencesHelper.getPressureUnit()) : ""));
        } else {
            adapter.add(new ItemMore(getString(R.string.pressure), Utils.isCorrect(record.getPressure()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getBarometricPressure(record.getPressure()), PreferencesHelper.getPressureUnit()) : ""));
        }
        // Humidity is shown as stored, with no unit conversion and zero decimals. For example,
        // 54.6 shows as "55 %".
        adapter.add(new ItemMore(getString(R.string.humidity), Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.0f %s", record.getHumidity(), "%") : ""));
        // Dew point and wet bulb are gated on humidity alone, although they also read temperature,
        // and wet bulb also reads pressure. Each is computed in Celsius-side units and then
        // converted for display.
        adapter.add(new ItemMore(getString(R.string.dew_point), Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getDewPointByTempHum(record.getTemperature(), record.getHumidity())), PreferencesHelper.getTempUnit()) : ""));
        adapter.add(new ItemMore(getString(R.string.wet_bubl_temperature), Utils.isCorrect(record.getHumidity()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getWetBulbWithHumidity(record.getHumidity(), record.getTemperature(), record.getPressure())), PreferencesHelper.getTempUnit()) : ""));
        adapter.add(new ItemMore(getString(R.string.dry_bubl_temperature), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(record.getTemperature()), PreferencesHelper.getTempUnit()) : ""));
        // Wind chill, heat index, feels-like and air density are gated on temperature alone,
        // although they also take speed, humidity or pressure.
        adapter.add(new ItemMore(getString(R.string.wind_chill), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getWindChillWithWindTemp(record.getSpeed(), record.getTemperature())), PreferencesHelper.getTempUnit()) : ""));
        adapter.add(new ItemMore(getString(R.string.heat_index), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getHeatIndexWithTemperature(record.getTemperature(), record.getHumidity())), PreferencesHelper.getTempUnit()) : ""));
        adapter.add(new ItemMore(getString(R.string.feels_like), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.1f %s", PreferencesHelper.getTemperature(WeatherUtils.getApparentTemperatureWithTemperatureHumWind(record.getTemperature(), record.getHumidity(), record.getSpeed())), PreferencesHelper.getTempUnit()) : ""));
        // Six decimals are used because density values are small, so one decimal would show almost
        // nothing.
        adapter.add(new ItemMore(getString(R.string.air_density), Utils.isCorrect(record.getTemperature()) ? String.format(Locale.US, "%.6f %s", PreferencesHelper.getAirDensity(WeatherUtils.getAirDensityWithPressure(record.getPressure(), record.getTemperature())), PreferencesHelper.getAirDensityUnit()) : ""));
        listView.setAdapter(adapter);
    }

}
