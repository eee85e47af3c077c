/*
 * Presents two pressure-unit rows as a single-choice list, with the selected row showing a
 * checkmark drawable at its right edge. onCreateView inflates the layout, sets up the host
 * activity's shared title bar, registers both rows in checkBoxes and draws the stored unit without
 * navigating. A tap reaches setChecked through onClickListener. setChecked redraws the mark,
 * stores the unit through PreferencesHelper and, 200 ms later, asks mLoader for the next screen.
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

public class SelectPressureUnitsFragment extends BaseFragment {

    private TypefacedTextView txtInchesMercury;
    private TypefacedTextView txtMillibar;

    /**
     * Holds the rows that setChecked clears before marking one; a row left out here would keep a
     * stale checkmark.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(2);

    private TextView title;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_pressure_units, container, false);

        // These buttons and the title live in the activity's layout, not in v, so they are found
        // through getActivity() and reset for this screen.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.pressure_units));

        txtInchesMercury = (TypefacedTextView) v.findViewById(R.id.txtInchesMercury);
        txtMillibar = (TypefacedTextView) v.findViewById(R.id.txtMillibar);

        checkBoxes.add(txtInchesMercury);
        checkBoxes.add(txtMillibar);

        txtInchesMercury.setOnClickListener(onClickListener);
        txtMillibar.setOnClickListener(onClickListener);

        // Passing false draws the saved unit without navigating away; setChecked still writes that
        // same value back.
        setChecked(PreferencesHelper.getPressurePrefUnit(), false);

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

        fixBackgroundRepeat(v);

        return v;
    }

    /**
     * Clears the drawables of every row in checkBoxes, then puts the checkmark on the row matching
     * checkedUnit, so at most one row is marked. A value matching neither constant leaves all rows
     * blank but is still stored.
     */
    private void setChecked(int checkedUnit, boolean shouldDelayLoad){
        for(TypefacedTextView checkBox : checkBoxes){
            checkBox.setCompoundDrawables(null, null, null, null);
        }

        switch (checkedUnit){
            case PreferencesHelper.INCHES_OF_MERCURY:
                // The intrinsic-bounds variant sizes the drawable for display, and the third
                // argument is the right-hand slot.
                txtInchesMercury.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
            case PreferencesHelper.MILLIBAR:
                txtMillibar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
        }

        // The unit is stored before the delayed navigation, so the screen loaded next already sees
        // it.
        PreferencesHelper.setPressureUnit(checkedUnit);


        if(shouldDelayLoad) {
            // new Handler() binds to the calling thread's looper. Clicks arrive on the UI thread,
            // so the posted Runnable changes fragments there, while the worker thread only sleeps
            // the 200 ms that keep the checkmark visible.
            final Handler myHandler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mLoader != null) {
                                    // On first run the flow hands back to InitialFragment;
                                    // afterwards the selection returns to SettingsFragment.
                                    if(PreferencesHelper.IS_FIRST_RUN) {
                                        mLoader.loadFragment(new InitialFragment());
                                    }
                                    else {
                                        mLoader.loadFragment(new SettingsFragment());
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row id maps to one PreferencesHelper unit constant; any other id does nothing.
            int id = view.getId();
            switch (id) {
                case R.id.txtInchesMercury:
                    setChecked(PreferencesHelper.INCHES_OF_MERCURY, true);
                    break;
                case R.id.txtMillibar:
                    setChecked(PreferencesHelper.MILLIBAR, true);
                    break;
            }
        }
    };


}
