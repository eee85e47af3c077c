/*
 * Offers nine sample periods as a single-choice list and stores the chosen one as a
 * PreferencesHelper int constant. onCreateView inflates the rows, sets up the activity's shared
 * title bar, registers the rows in checkBoxes and draws the saved period without navigating. A tap
 * travels through onClickListener to setChecked, which moves the checkmark to that row, saves the
 * period and, 200 ms later, loads SettingsFragment through mLoader. A selection always leads to
 * SettingsFragment, with no first-run branch.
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

public class SelectSamplePeriodFragment extends BaseFragment {

    private TypefacedTextView m3s;
    private TypefacedTextView m5s;
    private TypefacedTextView m10s;
    private TypefacedTextView m15s;
    private TypefacedTextView m20s;
    private TypefacedTextView m30s;
    private TypefacedTextView m45s;
    private TypefacedTextView m60s;
    private TypefacedTextView mis;

    /**
     * Holds every row that setChecked must clear before marking one; onCreateView refills it with
     * all nine rows.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(8);

    private TextView mTitle;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_sample_period, container, false);

        // The trash and left buttons, title, menu and arrow sit in the activity's layout. They are
        // fetched via getActivity() and set for this screen each time the view is built.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.sample_period));

        m3s = (TypefacedTextView) v.findViewById(R.id.s3);
        m5s = (TypefacedTextView) v.findViewById(R.id.s5);
        m10s= (TypefacedTextView) v.findViewById(R.id.s10);
        m15s= (TypefacedTextView) v.findViewById(R.id.s15);
        m20s= (TypefacedTextView) v.findViewById(R.id.s20);
        m30s= (TypefacedTextView) v.findViewById(R.id.s30);
        m45s= (TypefacedTextView) v.findViewById(R.id.s45);
        m60s= (TypefacedTextView) v.findViewById(R.id.s60);
        // mis is the ninth row, wired to INFINITE_SECONDS in onClickListener.
        mis= (TypefacedTextView) v.findViewById(R.id.si);

        // A rebuilt view replaces the rows of the one before.
        checkBoxes.clear();
        checkBoxes.add(m3s);
        checkBoxes.add(m5s);
        checkBoxes.add(m10s);
        checkBoxes.add(m15s);
        checkBoxes.add(m20s);
        checkBoxes.add(m30s);
        checkBoxes.add(m45s);
        checkBoxes.add(m60s);
        checkBoxes.add(mis);

        m3s.setOnClickListener(onClickListener);
        m5s.setOnClickListener(onClickListener);
        m10s.setOnClickListener(onClickListener);
        m15s.setOnClickListener(onClickListener);
        m20s.setOnClickListener(onClickListener);
        m30s.setOnClickListener(onClickListener);
        m45s.setOnClickListener(onClickListener);
        m60s.setOnClickListener(onClickListener);
        mis.setOnClickListener(onClickListener);

        // Passing false draws the stored period without navigating; setChecked also rewrites that
        // same value.
        setChecked(PreferencesHelper.getSamplePeriod(), false);


        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);


        mBackBtn = (ImageButton) getActivity().findViewById(R.id.btnArrow);
        mBackBtn.setVisibility(View.VISIBLE);
        // The arrow leaves through the activity's back handling, not through mLoader.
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
     * Removes the drawables from every row, then compares checkedPeriod with each
     * PreferencesHelper constant in turn and marks the first match, so at most one row carries the
     * checkmark. An int equal to none of them leaves all rows blank but is stored anyway.
     */
    private void setChecked(int checkedPeriod, boolean shouldDelayLoad){
        for(TypefacedTextView checkBox : checkBoxes){
            checkBox.setCompoundDrawables(null, null, null, null);
        }

        if(checkedPeriod == PreferencesHelper.THREE_SECONDS){
            // The intrinsic-bounds call sizes the checkmark from the drawable itself and places it
            // in the right-hand slot.
            m3s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.FIVE_SECONDS){
            m5s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.TEN_SECONDS){
            m10s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.FIFTEEN_SECONDS){
            m15s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.TWENTY_SECONDS){
            m20s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.THIRTY_SECONDS){
            m30s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.FORTY_FIVE_SECONDS){
            m45s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.SIXTY_SECONDS){
            m60s.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedPeriod == PreferencesHelper.INFINITE_SECONDS){
            mis.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }

        // The period is persisted before the delayed navigation, so SettingsFragment sees it when
        // it loads.
        PreferencesHelper.setSamplePeriod(checkedPeriod);


        if(shouldDelayLoad) {
            // new Handler() attaches to the looper of the thread calling setChecked, which is the
            // UI thread for clicks. The worker thread just sleeps 200 ms so the moved checkmark is
            // visible, then posts the fragment change back to that looper.
            final Handler myHandler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the worker is interrupted during the sleep, nothing is posted and the
                        // screen stays where it is.
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Without a loader the choice is still saved, but the screen does
                                // not change.
                                if (mLoader != null) {
                                    mLoader.loadFragment(new SettingsFragment());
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
            int id = view.getId();
            // Maps each of the nine row ids to its period constant; ids not listed are ignored.
            switch (id) {
                case R.id.s3:
                    setChecked(PreferencesHelper.THREE_SECONDS, true);
                    break;
                case R.id.s5:
                    setChecked(PreferencesHelper.FIVE_SECONDS, true);
                    break;
                case R.id.s10:
                    setChecked(PreferencesHelper.TEN_SECONDS, true);
                    break;
                case R.id.s15:
                    setChecked(PreferencesHelper.FIFTEEN_SECONDS, true);
                    break;
                case R.id.s20:
                    setChecked(PreferencesHelper.TWENTY_SECONDS, true);
                    break;
                case R.id.s30:
                    setChecked(PreferencesHelper.THIRTY_SECONDS, true);
                    break;
                case R.id.s45:
                    setChecked(PreferencesHelper.FORTY_FIVE_SECONDS, true);
                    break;
                case R.id.s60:
                    setChecked(PreferencesHelper.SIXTY_SECONDS, true);
                    break;
                case R.id.si:
                    // one day, in seconds
                    setChecked(PreferencesHelper.INFINITE_SECONDS, true);
                    break;
            }
        }
    };


}
