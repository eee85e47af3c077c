/*
 * Lets the user pick magnetic north or true north as the direction reference, marks the chosen row
 * with a checkmark and stores the choice through PreferencesHelper as the string "magnetic north"
 * or "true north". A tap saves at once. After a 200 ms pause on a worker thread, it posts back to
 * the UI thread to load SettingsFragment through mLoader; unlike the other selection screens, it
 * never checks the first-run flag.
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

public class SelectMagneticDeclinationFragment extends BaseFragment {
    /**
     * Holds both rows so setChecked can strip every checkmark before drawing the selected one.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<>(2);
    private TypefacedTextView mMagneticNorth, mTrueNorth;
    private TextView mTitle;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_magnetic_declination, container, false);

        // Hides toolbar controls owned by the host activity, whose layout must contain these ids.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.magnetic_declination));
        mMagneticNorth = (TypefacedTextView) v.findViewById(R.id.magneticNorth);
        mTrueNorth = (TypefacedTextView) v.findViewById(R.id.trueNorth);

        checkBoxes.add(mMagneticNorth);
        checkBoxes.add(mTrueNorth);
        mMagneticNorth.setOnClickListener(onClickListener);
        mTrueNorth.setOnClickListener(onClickListener);

        // Shows the saved value with loadNext false, so the same value is written back and no
        // navigation starts. A null saved value would throw in setChecked.
        setChecked(PreferencesHelper.getMagneticDeclination(), false);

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

            // Maps each row to the exact string that setChecked compares; other views fall through
            // unchanged.
            int viewId = view.getId();
            switch (viewId) {
                case R.id.magneticNorth:
                    setChecked("magnetic north", true);
                    break;
                case R.id.trueNorth:
                    setChecked("true north", true);
                    break;
            }
        }
    };

    /**
     * magneticDeclination must be non-null, or equals throws NullPointerException. Any other
     * string shows no checkmark but is still saved. When loadNext is true, the fragment is replaced
     * after a short pause.
     */
    private void setChecked(String magneticDeclination, boolean loadNext) {
        for (TypefacedTextView cb : checkBoxes) {
            // Passing nulls removes any checkmark left from an earlier choice.
            cb.setCompoundDrawables(null, null, null, null);
        }
        if (magneticDeclination.equals("magnetic north"))
            mMagneticNorth.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_checkmark), null);
        else if (magneticDeclination.equals("true north"))
            mTrueNorth.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_checkmark), null);

        PreferencesHelper.setMagneticDeclination(magneticDeclination);
        if (loadNext) {

            // The Handler is bound to the UI thread's looper because setChecked runs on it, so the
            // posted Runnable can load fragments.
            final Handler myHandler = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Keeps the new checkmark visible for 200 ms before the screen is
                        // replaced.
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            public void run() {

                                if (mLoader != null) {
                                    // Always returns to SettingsFragment, whatever the first-run
                                    // state.
                                    mLoader.loadFragment(new SettingsFragment());
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // An interrupted sleep posts nothing, so the screen stays.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
