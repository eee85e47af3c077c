/*
 * Lets the user turn background mode off or on by tapping one of two rows, marks the chosen row
 * with a checkmark and saves the choice through PreferencesHelper. It reuses the other-units
 * layout and relabels its imperial and metric rows as disabled and enabled. A tap saves at once;
 * after a 200 ms pause, mLoader swaps in the next fragment on the UI thread.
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

public class SelectBackgroundModeFragment extends BaseFragment {
    /**
     * Holds both option rows so setChecked can clear every checkmark before drawing the new one.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<>(2);
    private TypefacedTextView txtDisabled, txtEnabled;
    private TextView title;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's row ids are txtImperial and txtMetric, so the click listener below switches
        // on those ids.
        View v = inflater.inflate(R.layout.fragment_select_other_units, container, false);

        // These lines hide toolbar controls owned by the host activity, so the activity layout
        // must contain these ids.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        title = (TextView) getActivity().findViewById(R.id.title);
        title.setText(getString(R.string.background_mode));
        txtDisabled = (TypefacedTextView) v.findViewById(R.id.txtImperial);
        txtDisabled.setText(getString(R.string.disabled));
        txtEnabled = (TypefacedTextView) v.findViewById(R.id.txtMetric);
        txtEnabled.setText(getString(R.string.enabled));

        checkBoxes.add(txtDisabled);
        checkBoxes.add(txtEnabled);
        txtDisabled.setOnClickListener(onClickListener);
        txtEnabled.setOnClickListener(onClickListener);

        // Draws the saved mode with loadNext false, so opening the screen writes the same value
        // back and never navigates away.
        setChecked(PreferencesHelper.getBackgroundModePrefUnit(), false);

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

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Taps on any other view fall through the switch and change nothing.
            switch (view.getId()) {
                case R.id.txtImperial:
                    setChecked(PreferencesHelper.DISABLED, true);
                    break;
                case R.id.txtMetric:
                    setChecked(PreferencesHelper.ENABLED, true);
                    break;
            }
        }
    };

    /**
     * Clears every checkmark, then marks the option for DISABLED or ENABLED. Any other mode leaves
     * nothing marked but is still saved. When loadNext is true, the fragment is replaced after a
     * short pause.
     */
    private void setChecked(int mode, boolean loadNext) {
        for (TypefacedTextView cb : checkBoxes) {
            cb.setCompoundDrawables(null, null, null, null);
        }
        switch (mode) {
            case PreferencesHelper.DISABLED:
                txtDisabled.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
            case PreferencesHelper.ENABLED:
                txtEnabled.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.ic_checkmark), null);
                break;
        }
        PreferencesHelper.setBackgroundModePref(mode);
        if (loadNext) {

            // Created on the calling thread, which is the UI thread here, so the Runnable posted
            // from the worker thread runs where fragment transactions are allowed.
            final Handler myHandler = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The pause lets the new checkmark show before the screen is replaced.
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            public void run() {
                                if (mLoader != null) {
                                    // When IS_FIRST_RUN is set, the flow continues to
                                    // InitialFragment; otherwise the user returns to
                                    // SettingsFragment.
                                    if (PreferencesHelper.IS_FIRST_RUN) {
                                        mLoader.loadFragment(new InitialFragment());
                                    }
                                    else {
                                        mLoader.loadFragment(new SettingsFragment());
                                    }
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the post, so no navigation happens.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
