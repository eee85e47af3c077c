/*
 * Lets the user step a record's wind speed and gust by whole numbers with four plus and minus
 * buttons, changing the ItemRecord in place. Each value is read through
 * PreferencesHelper.getSpeed, stepped, written back through getReverseSpeed, and then shown again
 * with one decimal. A step is refused where it would put the gust below the speed, so a gust that
 * starts at or above the speed stays there. While its view exists the fragment takes over the
 * activity's toolbar, and it hides the arrow button again when the view goes.
 */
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FragmentEditWind extends BaseFragment {

    TextView tvSpeed;
    TextView tvGust;
    RelativeLayout speedMinus;
    RelativeLayout speedPlus;
    RelativeLayout gustMinus;
    RelativeLayout gustPlus;
    private ItemRecord record;


    public FragmentEditWind() {
    }

    public static FragmentEditWind getInstance(ItemRecord record) {
        FragmentEditWind fragment = new FragmentEditWind();
        if (record != null) {
            fragment.setRecord(record);
        }
        return fragment;
    }

    public void setRecord(ItemRecord record) {
        this.record = record;
        keepRecord(record);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null on an instance made with the no-argument constructor, so the record
        // falls back on keptRecord(), which setRecord fed through keepRecord.
        if (record == null) {
            record = keptRecord();
        }
        View v = inflater.inflate(R.layout.edit_wind_fragment, container, false);
        tvSpeed = (TextView) v.findViewById(R.id.speed);
        tvGust = (TextView) v.findViewById(R.id.gust);
        speedMinus = (RelativeLayout) v.findViewById(R.id.speed_minus);
        speedPlus = (RelativeLayout) v.findViewById(R.id.speed_plus);
        gustMinus = (RelativeLayout) v.findViewById(R.id.gust_minus);
        gustPlus = (RelativeLayout) v.findViewById(R.id.gust_plus);
        // The toolbar belongs to the activity: trash, back and menu are hidden, and the arrow is
        // shown and acts as back.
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
        TextView tvTitle = (TextView) getActivity().findViewById(R.id.title);
        tvTitle.setText(getString(R.string.wind));
        // One decimal place with '.' as separator in every locale, so 12.34 shows as 12.3.
        DecimalFormat df = new DecimalFormat("0.0");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        tvSpeed.setText(df.format(PreferencesHelper.getSpeed(record.getSpeed())));
        tvGust.setText(df.format(PreferencesHelper.getSpeed(record.getGust())));
        speedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fractional value drops to its own whole number, and a whole one drops by one:
                // 5.3 gives 5, 5.0 gives 4, 1.0 gives 0, and 0.0 stays, so the speed never goes
                // below zero. A fraction of 0.01 or less counts as whole.
                float speed = (float) PreferencesHelper.getSpeed(record.getSpeed());
                int round = (int) speed;
                if (speed - round > 0.01) {
                    record.setSpeed(PreferencesHelper.getReverseSpeed(round));
                } else if (round - 1 > 0 || Math.abs(round - 1) < 0.1) {
                    record.setSpeed(PreferencesHelper.getReverseSpeed(round - 1));
                }
                tvSpeed.setText(df.format(PreferencesHelper.getSpeed(record.getSpeed())));
            }
        });
        gustMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps as for speed, but only when the new gust is still at least the speed: gust
                // 7.4 with speed 7.2 would become 7, which is below 7.2, so it stays 7.4.
                float gust = (float) PreferencesHelper.getSpeed(record.getGust());
                int round = (int) gust;
                if (gust - round > 0.01) {
                    if (round >= (float) PreferencesHelper.getSpeed(record.getSpeed())) {
                        record.setGust(PreferencesHelper.getReverseSpeed(round));
                    }
                } else if (round - 1 > 0 || Math.abs(round - 1) < 0.0001) {
                    if (round - 1 >= (float) PreferencesHelper.getSpeed(record.getSpeed())) {
                        record.setGust(PreferencesHelper.getReverseSpeed(round - 1));
                    }
                }
                tvGust.setText(df.format(PreferencesHelper.getSpeed(record.getGust())));
            }
        });
        speedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float speed = (float) PreferencesHelper.getSpeed(record.getSpeed());
                // A fraction above 0.99 displays as the next whole number, so it is nudged past it
                // first: 4.995 becomes 5.095 and steps to 6, not to 5, which would look unchanged.
                if (speed - (int) speed > 0.99) {
                    speed = (float) (speed + 0.1);
                }
                // Speed rises to the next whole number only if the gust is at least that high:
                // speed 3.4 with gust 4.0 becomes 4, but with gust 3.8 it stays.
                float res = (int) (speed + 1f);
                if ((float) PreferencesHelper.getSpeed(record.getGust()) >= res) {
                    record.setSpeed(PreferencesHelper.getReverseSpeed(res));
                }
                tvSpeed.setText(df.format(PreferencesHelper.getSpeed(record.getSpeed())));
            }
        });
        gustPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float gust = (float) PreferencesHelper.getSpeed(record.getGust());
                if (gust - (int) gust > 0.99) {
                    gust = (float) (gust + 0.1);
                }
                float res = (int) gust + 1;
                float speed = (float) PreferencesHelper.getSpeed(record.getSpeed());
                // The new gust is above the old one, so this check fails only when the gust was
                // already below the speed.
                if (res >= speed)
                    record.setGust(PreferencesHelper.getReverseSpeed(res));
                tvGust.setText(df.format(PreferencesHelper.getSpeed(record.getGust())));
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Undoes the arrow shown in onCreateView; the other toolbar buttons are left for the next
        // screen to set.
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        super.onDestroyView();
    }
}
