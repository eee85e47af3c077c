/*
 * Adapter that renders saved ItemRecord measurements as list rows. Each row has a wind line with
 * direction, speed, gust, units and comment, an optional second line with temperature, pressure
 * and humidity, and a date-time in the device format. Units and direction style are read from
 * PreferencesHelper on every bind, so changed preferences show on the next getView. Checkbox and
 * chevron visibility follow two flags set through the setters, and each checkbox's tag holds its
 * row position.
 */
package com.braravio.windmeter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.Utils;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RecordAdapter extends ArrayAdapter<ItemRecord> {
    /**
     * Used for resource strings and, when it is a FragmentActivity, to reach the WeatherStationSDK
     * instance for the device-name check.
     */
    Context mContext;
    private LayoutInflater mLayoutInflater;
    private FragmentManager fragmentManager;
    private boolean isSelectCheckboxVisible = false;
    private boolean isRightArrowInvisible = false;
    private boolean isFromMain;

    private DecimalFormat mFormatter;
    SimpleDateFormat sdf;

    DateFormat dateFormat;
    DateFormat timeFormat;


    public RecordAdapter(Context context, FragmentManager fragmentManager, boolean isFromMain) {
        super(context, 0);
        this.mContext = context;
        this.isFromMain = isFromMain;
        this.fragmentManager = fragmentManager;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Formats to one decimal place with '.' as the separator whatever the locale, so 12.34
        // becomes "12.3".
        mFormatter = new DecimalFormat("0.0");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        mFormatter.setDecimalFormatSymbols(otherSymbols);
        sdf = new SimpleDateFormat("M/dd/yy. HH.mm");
        sdf.setTimeZone(TimeZone.getDefault());

        // Both formats follow the device's locale and its 12/24-hour setting.
        dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder holder;
        View view;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.item_record, parent, false);

            holder = new DataHolder();

            holder.recordData = (TextView)view.findViewById(R.id.recordData);
            holder.recordSecondData = (TextView)view.findViewById(R.id.recordSecondData);
            holder.recordTime = (TextView)view.findViewById(R.id.recordTime);
            holder.chkSelect = (CheckBox) view.findViewById(R.id.chkSelect);
            holder.rightBtn = (ImageView) view.findViewById(R.id.rightArrow);
            holder.chevron = (ImageView) view.findViewById(R.id.chevron);


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DataHolder) convertView.getTag();
        }

        ItemRecord item = getItem(position);
        final String directionText;
        // When the preference is "text", WeatherUtils turns the degrees into a direction name.
        // Otherwise the value is shown as rounded degrees, so 247.6 becomes "248°".
        if (PreferencesHelper.getDirectionPrefDisplay().equals("text")) {
            directionText = WeatherUtils.getDirectionString(getContext(), item.getDirection());
        } else {
            directionText = String.format(Locale.US, "%.0f\u00B0", item.getDirection());
        }
        // Speed and gust are converted by PreferencesHelper.getSpeed and then given one decimal,
        // so a row reads like "248° 5.2 - 7.9" followed by the speed unit label and the record's
        // comment.
        holder.recordData.setText(String.format(Locale.US,
                "%s %s - %s %s %s",
                directionText,
                 mFormatter.format(PreferencesHelper.getSpeed(item.getSpeed())),
                 mFormatter.format(PreferencesHelper.getSpeed(item.getGust())),
                PreferencesHelper.getSpeedUnits(),
                item.getComment()
        ));

        // Secondary data is only shown when the context is an activity whose device is not a WFANO-01
        boolean isWfano01 = !(mContext instanceof FragmentActivity && (WeatherStationSDK.getInstance((FragmentActivity) mContext).getDeviceName() == null
                || !WeatherStationSDK.getInstance((FragmentActivity) mContext).getDeviceName()
                .contains("WFANO-01".toLowerCase())));

        // The second line needs all three conditions: a device description of "v2" in any case, a
        // temperature that Utils.isCorrect accepts, and !isWfano01. isWfano01 is also true when
        // the context is not a FragmentActivity. The name is matched against lowercase "wfano-01"
        // with a case-sensitive contains.
        if (item.getDeviceDescription().equalsIgnoreCase("v2") && (Utils.isCorrect(item.getTemperature())) && !isWfano01) {
            holder.recordSecondData.setVisibility(View.VISIBLE);
            // Inches of mercury get two decimals (e.g. 29.92) and other pressure units get one
            // (e.g. 1013.2). Temperature always has one decimal, and humidity is rounded to a
            // whole number after the rh string, followed by a "%" sign.
            if (PreferencesHelper.getPressurePrefUnit() == PreferencesHelper.INCHES_OF_MERCURY) {
                holder.recordSecondData.setText(String.format(Locale.US,
                        "%.1f %s   %.2f %s   %s %.0f %s",
                        PreferencesHelper.getTemperature(item.getTemperature()),
                        PreferencesHelper.getTempUnit(),
                        PreferencesHelper.getBarometricPressure(item.getPressure()),
                        PreferencesHelper.getPressureUnit(),
                        mContext.getString(R.string.rh),
                        item.getHumidity(), "%"));
            } else {
                holder.recordSecondData.setText(String.format(Locale.US,
                        "%.1f %s   %.1f %s   %s %.0f %s",
                        PreferencesHelper.getTemperature(item.getTemperature()),
                        PreferencesHelper.getTempUnit(),
                        PreferencesHelper.getBarometricPressure(item.getPressure()),
                        PreferencesHelper.getPressureUnit(),
                        mContext.getString(R.string.rh),
                        item.getHumidity(), "%"));
            }
        } else {
            // GONE collapses the row's space, and it also resets recycled rows that previously
            // showed the line.
            holder.recordSecondData.setVisibility(View.GONE);
        }


        // Date and time of the same timestamp, joined by ", ".
        holder.recordTime.setText(dateFormat.format(item.getTime()) + ", " + timeFormat.format(item.getTime()));

        // Both visibilities are set on every bind so recycled rows follow the current flags.
        if (isSelectCheckboxVisible) {
            holder.chkSelect.setVisibility(View.VISIBLE);
        } else {
            holder.chkSelect.setVisibility(View.GONE);
        }
        if (isRightArrowInvisible) {
            holder.chevron.setVisibility(View.GONE);
        } else {
            holder.chevron.setVisibility(View.VISIBLE);
        }

        // Reset on every bind because a recycled row may still hold another position.
        holder.chkSelect.setTag(position);
        // The rightArrow image is hidden on every row whatever the flags say;
        // isRightArrowInvisible controls the chevron instead.
        holder.rightBtn.setVisibility(View.GONE);
        return view;
    }

    private class DataHolder {
        public TextView recordData;
        public TextView recordSecondData;
        public TextView recordTime;
        public CheckBox chkSelect;
        public ImageView rightBtn;
        public ImageView chevron;

    }

    /**
     * Only rows bound after this call see the new value, so visible rows change once the list
     * rebinds them, for example after notifyDataSetChanged.
     */
    public void setSelectCheckboxVisibility(boolean isVisible) {
        isSelectCheckboxVisible = isVisible;
    }
    /**
     * Like the checkbox flag, this applies only to rows bound afterwards.
     */
    public void setRightArrowInvisible(boolean isRightArrowInvisible){
        this.isRightArrowInvisible = isRightArrowInvisible;
    }
}
