/*
 * Lets the user set the wind direction of an ItemRecord with a 0 to 359 seek bar, and shows the
 * compass name and whole degrees under it. The record is handed over as in the other edit screens:
 * the field is set by getInstance, or recovered from the arguments after recreation. Each bar
 * change writes straight into the record, so a caller holding the same object sees the new
 * direction with no separate save step.
 */
package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.sensor_sdk.WeatherUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FragmentEditDirection extends BaseFragment {

    private ItemRecord record;
    SeekBar directionSeekBar;
    TextView directionTv;

    public static FragmentEditDirection getInstance(ItemRecord record) {
        FragmentEditDirection f = new FragmentEditDirection();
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
        View view = inflater.inflate(R.layout.edit_direction_fragment, container, false);
        directionTv = (TextView) view.findViewById(R.id.direction_text_under_seekbar);
        directionSeekBar = (SeekBar) view.findViewById(R.id.seekbar_direction);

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
        ((TextView)getActivity().findViewById(R.id.title)).setText(getString(R.string.direction));

        DecimalFormat df = new DecimalFormat("0.0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);

        // The text is filled from the stored direction before the bar is touched.
        setDirectionText();
        // A max of 359 gives one step per whole degree. 360 is left out because it is the same
        // heading as 0.
        directionSeekBar.setMax(359);
        // The cast only truncates the bar position. The listener is attached after this call, so a
        // stored 123.7 is not overwritten here and stays 123.7 until the bar moves.
        directionSeekBar.setProgress((int) record.getDirection());

        directionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so any progress change writes a whole-degree direction into
                // the record.
                record.setDirection(progress);
                setDirectionText();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    private void setDirectionText() {
        // Shows the compass name, then the truncated degrees. For example, 123.7 shows the name
        // for that heading followed by " / 123°".
        directionTv.setText(WeatherUtils.getDirectionString(getActivity(), record.getDirection()) + " / " + (int) record.getDirection() + "\u00B0");
    }

    @Override
    public void onDestroyView() {
        // The arrow is hidden on leaving, and the next screen that needs it shows it again in its
        // own onCreateView.
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        super.onDestroyView();
    }
}
