/*
 * Lets the user pick one of six wind speed units, stored as a short code string through
 * PreferencesHelper. onCreateView finds the six rows, registers them with one listener, marks the
 * saved unit and sets the activity's toolbar to show a back arrow. A tap maps the row to its code
 * and calls setChecked, which moves the checkmark, saves the code and, after a short wait, opens
 * InitialFragment during first run or SettingsFragment otherwise. The back arrow leaves through
 * the activity's back handling without saving anything new.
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

public class SelectSpeedUnitsFragment extends BaseFragment {

    private TypefacedTextView mMilesPH;
    private TypefacedTextView mFeetPM;
    private TypefacedTextView mKnots;
    private TypefacedTextView mKilometersPH;
    private TypefacedTextView mMetersPS;
    private TypefacedTextView mBeaufort;
    private TextView mTitle;
    private ImageButton mBackBtn;

    private Button mLeftBtn;
    private ImageButton mMenuBtn;

    /**
     * Rows that setChecked clears before marking the chosen one.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_speed_units,
                container, false);
        // The toolbar belongs to the host activity and keeps what an earlier screen set, so the
        // trash and left buttons are hidden here and the back arrow is shown further down.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);

        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.speed_units));

        mMilesPH = (TypefacedTextView) rootView.findViewById(R.id.milesPerHour);
        mFeetPM = (TypefacedTextView) rootView.findViewById(R.id.feetPerMinute);
        mKnots = (TypefacedTextView) rootView.findViewById(R.id.knots);
        mKilometersPH = (TypefacedTextView) rootView.findViewById(R.id.kilometersPerHour);
        mMetersPS = (TypefacedTextView) rootView.findViewById(R.id.metersPerSecond);
        mBeaufort = (TypefacedTextView) rootView.findViewById(R.id.beaufort);


        // Order in this list does not matter; setChecked clears each entry regardless of position.
        checkBoxes.add(mMilesPH);
        checkBoxes.add(mFeetPM);
        checkBoxes.add(mKnots);
        checkBoxes.add(mKilometersPH);
        checkBoxes.add(mMetersPS);
        checkBoxes.add(mBeaufort);


        mMilesPH.setOnClickListener(onClickListener);
        mFeetPM.setOnClickListener(onClickListener);
        mKnots.setOnClickListener(onClickListener);
        mKilometersPH.setOnClickListener(onClickListener);
        mMetersPS.setOnClickListener(onClickListener);
        mBeaufort.setOnClickListener(onClickListener);


        // The stored code sets the initial checkmark and loadNext false keeps the screen open. A
        // stored code matching none of the six leaves every row unchecked.
        String speedPref = PreferencesHelper.getSpeedPrefUnit();
        setChecked(speedPref, false);


        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);

        mBackBtn = (ImageButton) getActivity().findViewById(R.id.btnArrow);
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns through the activity, so the previous screen comes back with the unit
                // left as stored.
                getActivity().onBackPressed();
            }
        });

        fixBackgroundRepeat(rootView);
        return rootView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row id maps to the code setChecked compares against; for example, tapping the
            // knots row passes "kts".
            switch (view.getId()) {
                case R.id.milesPerHour:
                    setChecked("mph", true);
                    break;
                case R.id.feetPerMinute:
                    setChecked("fpm", true);
                    break;
                case R.id.knots:
                    setChecked("kts", true);
                    break;
                case R.id.kilometersPerHour:
                    setChecked("kph", true);
                    break;
                case R.id.metersPerSecond:
                    setChecked("mps", true);
                    break;
                case R.id.beaufort:
                    setChecked("bft", true);
                    break;

            }
        }
    };

    /**
     * Clears every row's checkmark, puts it on the row whose code equals unit, and stores unit
     * even when it matches none. With loadNext it waits about 200 ms on a worker thread so the
     * checkmark can be seen, then changes screen on the caller's thread. Example: "kts" leaves
     * only mKnots checked and saves "kts"; about 200 ms later InitialFragment opens if
     * IS_FIRST_RUN is true, else SettingsFragment.
     */
    private void setChecked(String unit, boolean loadNext) {
        for (TypefacedTextView item : checkBoxes) {
            item.setCompoundDrawables(null, null, null, null);
        }

        if (unit.equals("mph")) {
            mMilesPH.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (unit.equals("fpm")) {
            mFeetPM.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (unit.equals("kts")) {
            mKnots.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (unit.equals("kph")) {
            mKilometersPH.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (unit.equals("mps")) {
            mMetersPS.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (unit.equals("bft")) {
            mBeaufort.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }

        PreferencesHelper.setSpeedPrefUnit(unit);
        if (loadNext) {
            // Created on the caller's thread, the UI thread for a click, so the Runnable posted
            // from the worker runs there, where view and fragment changes are made.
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
                                    // Hides the activity's back arrow before the next fragment
                                    // loads; this happens only when mLoader is set.
                                    mBackBtn.setVisibility(View.GONE);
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
