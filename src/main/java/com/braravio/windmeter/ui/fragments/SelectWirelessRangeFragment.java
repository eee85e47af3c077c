/*
 * Lets the user choose a low or high wireless range, saved through PreferencesHelper and applied
 * as a transmit power through WeatherStationSDK. It reuses a two-row layout and replaces the rows'
 * text with the range descriptions. onCreateView marks the saved range, which also sends the
 * matching power to the SDK each time the screen opens. A tap does the same for the new choice and
 * then, after a short wait, opens InitialFragment during first run or SettingsFragment otherwise.
 */
package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.widgets.TypefacedTextView;

import java.util.ArrayList;

public class SelectWirelessRangeFragment extends BaseFragment {

    private TypefacedTextView txtLow;
    private TypefacedTextView txtHigh;
    private TextView title;
    private ImageButton mBackBtn;

    private Button mLeftBtn;
    private ImageButton mMenuBtn;

    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_other_units,
                container, false);
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);

        title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.wireless_range));

        // The layout's rows have ids txtImperial and txtMetric; here the first stands for low and
        // the second for high. Changing these ids means changing the listener's cases too.
        txtLow = (TypefacedTextView) rootView.findViewById(R.id.txtImperial);
        txtLow.setText(getString(R.string.low_desc));
        txtHigh = (TypefacedTextView) rootView.findViewById(R.id.txtMetric);
        txtHigh.setText(getString(R.string.high_desc));

        checkBoxes.add(txtLow);
        checkBoxes.add(txtHigh);

        txtLow.setOnClickListener(onClickListener);
        txtHigh.setOnClickListener(onClickListener);

        // Even with loadNext false this reaches setTransmitPower, so opening the screen re-applies
        // the stored range's power.
        setChecked(PreferencesHelper.getWirelessRangePrefUnit(), false);

        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);

        mBackBtn = (ImageButton) getActivity().findViewById(R.id.btnArrow);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        fixBackgroundRepeat(rootView);
        return rootView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // txtMetric is the high row and txtImperial the low row, matching how they were
            // relabelled in onCreateView.
            switch (view.getId()) {
                case R.id.txtMetric:
                    setChecked(PreferencesHelper.HIGH, true);
                    break;
                case R.id.txtImperial:
                    setChecked(PreferencesHelper.LOW, true);
                    break;
            }
        }
    };

    // 0 = low range, 1 = high range
    private void setChecked(int unit, boolean loadNext) {
        for (TypefacedTextView item : checkBoxes) {
            item.setCompoundDrawables(null, null, null, null);
        }

        // Each case checks its row and sends the SDK a transmit power: -4 for LOW and 4 for HIGH,
        // cast to short for the call. A value matching neither changes no power and checks no row,
        // yet it is still stored.
        switch (unit) {
            case PreferencesHelper.LOW:
                txtLow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                //lower transmit power
                WeatherStationSDK.getInstance(getActivity()).setTransmitPower((short) -4);
                break;
            case PreferencesHelper.HIGH:
                txtHigh.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                //raise transmit power
                WeatherStationSDK.getInstance(getActivity()).setTransmitPower((short) 4);
                break;
        }

        // Written after any SDK call; the preference is saved whether or not the value matched a
        // case.
        PreferencesHelper.setWirelessRangePref(unit);

        if (loadNext) {
            // Created on the calling thread, the UI thread for a click, so the later fragment
            // change runs there after the worker's 200 ms sleep.
            final Handler myHandler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoader != null) {
                                    // First run continues to InitialFragment; otherwise the flow
                                    // returns to SettingsFragment.
                                    if (PreferencesHelper.IS_FIRST_RUN) {
                                        mLoader.loadFragment(new InitialFragment());
                                    } else {
                                        mLoader.loadFragment(new SettingsFragment());
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

}
