/*
 * Adapter for a list of selectable measurement titles, split into a "measured" section starting at
 * position 0 and a "calculated" section starting at position 9. When WeatherStationSDK reports no
 * connection, titles matching any of eleven listed resource strings are drawn grey and the others
 * white. When it is connected, every title is white. Headers are placed by fixed position, so the
 * order of the items passed in must line up with those positions.
 */
package com.braravio.windmeter.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.R;
import com.braravio.windmeter.model.ItemSelect;

import java.util.List;

public class SelectAdapter extends ArrayAdapter<ItemSelect> {

    /**
     * Index of the first calculated item, which gets the "calculated" header above it. Adding or
     * removing an item before it shifts the header onto the wrong row.
     */
    private static final int CALCULATED_HEADER_POSITION = 9;
    private LayoutInflater inflater;

    public SelectAdapter(Context context, int resId, List<ItemSelect> items) {
        super(context, resId, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.selectText);
            holder.headerView = (TextView)convertView.findViewById(R.id.headerTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemSelect itemSelect = getItem(position);
        holder.textView.setText(itemSelect.getTitle());
        // Matching compares the displayed title case-insensitively with each resource string, so
        // it relies on titles built from the same strings. Colour is set in every branch because a
        // recycled row keeps its previous colour.
        if  (!WeatherStationSDK.isConnected()){
            Log.d("selectadapter", "" + holder.textView.getText());
            String text = holder.textView.getText().toString();
            if (text.equalsIgnoreCase(getContext().getString(R.string.temperature)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.pressure)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.dew_point)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.wet_bubl_temperature)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.dry_bubl_temperature)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.wind_chill)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.heat_index)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.feels_like)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.air_density)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.delta_t)) ||
                    text.equalsIgnoreCase(getContext().getString(R.string.humidity)) ) {
                holder.textView.setTextColor(Color.GRAY);
            } else {
                holder.textView.setTextColor(Color.WHITE);
            }
        } else {
            holder.textView.setTextColor(Color.WHITE);
        }
        // Header visibility is set in all three branches so a recycled row that showed a header
        // loses it at other positions.
        if (position == 0){
            holder.headerView.setVisibility(View.VISIBLE);
            holder.headerView.setText(getContext().getResources().getString(R.string.measured));
        } else if (position == CALCULATED_HEADER_POSITION) {
            holder.headerView.setText(getContext().getResources().getString(R.string.calculated));
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
        public TextView headerView;
    }

}
