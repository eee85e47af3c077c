/*
 * Shows the list built by SelectConstants. When an entry is tapped, it returns that ItemSelect to
 * the calling activity as a RESULT_OK extra under SELECTED_TYPE and finishes. While the weather
 * station is disconnected, taps on a fixed set of measurement entries, such as temperature or
 * humidity, are ignored whenever WeatherUtils.isLocationAccurate reports true; every other case
 * returns the item.
 */
package com.braravio.windmeter.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.R;
import com.braravio.windmeter.adapters.SelectAdapter;
import com.braravio.windmeter.model.ItemSelect;
import com.braravio.windmeter.model.SelectConstants;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

public class SelectFragment extends Fragment {

    /**
     * Intent extra key under which the chosen ItemSelect is returned; the caller reads the item
     * from the result Intent with this key.
     */
    public static final String SELECTED_TYPE = "selected_type";

    private ListView selectList;

    private SelectAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);

        selectList = (ListView) view.findViewById(R.id.measured_list);
        SelectConstants consts = new SelectConstants(getActivity());
        mAdapter = new SelectAdapter(getActivity(), 0, consts.getList());
        selectList.setAdapter(mAdapter);

        selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // A connected station skips the filter below, and every entry is returned.
                if (!WeatherStationSDK.isConnected()) {
                    Log.d("selectfragment", "" + ((ItemSelect) adapterView.getAdapter().getItem(position)).getTitle());
                    String title = ((ItemSelect) adapterView.getAdapter().getItem(position)).getTitle();
                    // Titles are compared case-insensitively against localized strings. An entry
                    // is blocked only if its title matches one of these eleven names and
                    // isLocationAccurate is true. For example, a disconnected tap on the humidity
                    // entry still returns it when the check is false.
                    if ((title.equalsIgnoreCase(getActivity().getString(R.string.temperature))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.pressure))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.dew_point))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.wet_bubl_temperature))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.dry_bubl_temperature))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.wind_chill))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.heat_index))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.feels_like))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.air_density))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.delta_t))
                            || title.equalsIgnoreCase(getActivity().getString(R.string.humidity)))
                            && WeatherUtils.isLocationAccurate(getActivity()))
                        return;
                    // getItemAtPosition yields the tapped entry, which is packed into the result
                    // Intent.
                    ItemSelect item = (ItemSelect) selectList.getItemAtPosition(position);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(SELECTED_TYPE, item);
                    // setResult must come before finish so the caller receives RESULT_OK with the
                    // item.
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
                else {
                    // Uses the same return path as the disconnected case, without any filtering.
                    ItemSelect item = (ItemSelect) selectList.getItemAtPosition(position);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(SELECTED_TYPE, item);
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
