package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.sensor_sdk.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Edits the temperature of an ItemRecord in the user's display unit, with minus and plus buttons
 * that move to whole numbers. Each press converts the stored value to the display unit with
 * PreferencesHelper.getTemperature, steps it, and stores getReverseTemperature of the result. The
 * record is handed over as in the other edit screens and is changed in place. The display is
 * always reformatted from the stored value, so it shows the result after the round-trip
 * conversion.
 */
public class FragmentEditTemperature extends BaseFragment {
    private ItemRecord record;
    TextView tvTemp;
    RelativeLayout tempMinus;
    RelativeLayout tempPlus;

    public static FragmentEditTemperature getInstance(ItemRecord record) {
        FragmentEditTemperature f = new FragmentEditTemperature();
        if (record != null){
            f.setRecord(record);
        }
        return f;
    }

    public void setRecord(ItemRecord record) {
        this.record = record;
        keepRecord(record);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the record is rebuilt from the arguments as a new object.
        if (record == null) {
            record = keptRecord();
        }
        View view = inflater.inflate(R.layout.edit_temperature_fragment, container, false);
        tvTemp = (TextView) view.findViewById(R.id.temp);
        tempMinus = (RelativeLayout) view.findViewById(R.id.temp_minus);
        tempPlus = (RelativeLayout) view.findViewById(R.id.temp_plus);
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnMenu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.btnArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) getActivity().findViewById(R.id.title)).setText(getString(R.string.temperature));
        // One decimal with a point separator in every locale. This formatter is used for every
        // value shown on this screen, including those set by both buttons.
        DecimalFormat df = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        // A value rejected by isCorrect is replaced with 0 (stored in Celsius, shown in the display
        // unit), so the buttons have a number to step from.
        if (!Utils.isCorrect(record.getTemperature())) {
            record.setTemperature(0f);
        }
        tvTemp.setText(df.format(PreferencesHelper.getTemperature(record.getTemperature())));

        tempMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes down to the next whole number below. A fraction above 0.01 drops to the
                // truncated whole part, otherwise one is subtracted. For example, 21.5 goes to 21,
                // 21.0 and 21.005 go to 20, and -3.5 truncates to -3 with a negative fraction, so
                // it goes to -4.
                float temp = (float) PreferencesHelper.getTemperature(record.getTemperature());
                int val = (int) temp;
                if (temp - val > 0.01) {
                    record.setTemperature(PreferencesHelper.getReverseTemperature(val));
                } else {
                    record.setTemperature(PreferencesHelper.getReverseTemperature(val - 1));
                }
                tvTemp.setText(df.format(PreferencesHelper.getTemperature(record.getTemperature())));
            }
        });
        tempPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes up to the next whole number above. A fraction above 0.99 is treated as the
                // next whole number. For example, 20.995 plus 0.1 is 21.095, plus 1 is 22.095, which
                // rounds down to 22. Otherwise 21.5 goes to 22, and -3.5 goes to -3.
                float val = (float) PreferencesHelper.getTemperature(record.getTemperature());
                if (val - Math.floor(val) > 0.99) {
                    val += 0.1;
                }
                int t = (int) Math.floor(val + 1);
                // The whole display-unit number is converted back before it is stored, so the
                // record never holds a display-unit value.
                record.setTemperature(PreferencesHelper.getReverseTemperature(t));
                tvTemp.setText(df.format(PreferencesHelper.getTemperature(record.getTemperature())));
            }

        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The arrow is hidden on leaving, and the next screen that needs it shows it again.
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        super.onDestroyView();
    }
}
