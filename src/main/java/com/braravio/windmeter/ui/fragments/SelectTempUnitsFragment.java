/*
 * Lets the user choose Fahrenheit or Celsius, stored as an int constant from PreferencesHelper.
 * onCreateView shows the two rows, marks the saved unit without leaving, and sets the shared
 * toolbar to a back arrow. A tap calls setChecked, which moves the checkmark, saves the unit and,
 * after a short wait, opens InitialFragment during first run or SettingsFragment otherwise.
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

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.widgets.TypefacedTextView;

import java.util.ArrayList;

public class SelectTempUnitsFragment extends BaseFragment {

    private TypefacedTextView txtFahrenheit;
    private TypefacedTextView txtCelsius;
    private TextView title;
    private ImageButton mBackBtn;

    private Button mLeftBtn;
    private ImageButton mMenuBtn;

    /**
     * Both rows, so setChecked can clear every checkmark in one pass before marking the chosen
     * one.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_temp_units,
                container, false);
        // These toolbar buttons belong to the host activity and are shared across screens, so this
        // screen hides the ones it does not use.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);

        title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.temperature_units));

        // The click listener maps these views to FAHRENHEIT and CELSIUS.
        txtFahrenheit = (TypefacedTextView) rootView.findViewById(R.id.txtFahrenheit);
        txtCelsius = (TypefacedTextView) rootView.findViewById(R.id.txtCelsius);

        checkBoxes.add(txtFahrenheit);
        checkBoxes.add(txtCelsius);

        txtFahrenheit.setOnClickListener(onClickListener);
        txtCelsius.setOnClickListener(onClickListener);

        // Shows the saved unit; loadNext false keeps the screen from navigating away as it opens,
        // and the saved value is written back unchanged.
        setChecked(PreferencesHelper.getTempPrefUnit(), false);

        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);

        mBackBtn = (ImageButton) getActivity().findViewById(R.id.btnArrow);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through the activity's back handling; the unit stays as last stored.
                getActivity().onBackPressed();
            }
        });

        fixBackgroundRepeat(rootView);
        return rootView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row id maps to its PreferencesHelper constant, which setChecked both matches
            // against and stores.
            switch (view.getId()) {
                case R.id.txtCelsius:
                    setChecked(PreferencesHelper.CELSIUS, true);
                    break;
                case R.id.txtFahrenheit:
                    setChecked(PreferencesHelper.FAHRENHEIT, true);
                    break;
            }
        }
    };

    // 0 = Fahrenheit, 1 = Celsius
    private void setChecked(int unit, boolean loadNext) {
        for (TypefacedTextView item : checkBoxes) {
            item.setCompoundDrawables(null, null, null, null);
        }

        // The cases use the same constants the listener passes; any other int leaves both rows
        // unchecked but is still stored below.
        switch (unit) {
            case PreferencesHelper.FAHRENHEIT:
                txtFahrenheit.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
            case PreferencesHelper.CELSIUS:
                txtCelsius.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
        }

        PreferencesHelper.setTempUnit(unit);

        if (loadNext) {
            // Bound to the calling thread, the UI thread for a click, so the fragment change
            // posted after the 200 ms sleep runs there rather than on the worker thread.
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
                                    // During first run the flow goes on to InitialFragment;
                                    // otherwise it returns to SettingsFragment. Nothing loads when
                                    // mLoader is null.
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
