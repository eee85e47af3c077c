/*
 * Offers four sort fields as a single-choice list and saves the chosen one as a lowercase string
 * key through PreferencesHelper. onCreateView inflates the rows, sets up the activity's shared
 * title bar with a left button labelled for settings, and draws the saved field without
 * navigating. A tap passes through onClickListener to setChecked, which moves the checkmark,
 * stores the key and, after 200 ms, loads SettingsFragment through mLoader. The left button loads
 * SettingsFragment immediately.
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

public class SelectSortFieldFragment extends BaseFragment {

    private TypefacedTextView mTime;
    private TypefacedTextView mAverage;
    private TypefacedTextView mGust;
    private TypefacedTextView mLull;

    /**
     * Holds the rows that setChecked clears before marking one; onCreateView fills it with the
     * four rows.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(4);

    private TextView mTitle;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_sort_field, container, false);

        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        // Title-bar views belong to the activity, so they are fetched through getActivity(). On
        // this screen btnLeft, not an arrow, is the way back.
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.sort_field));

        mTime = (TypefacedTextView) v.findViewById(R.id.time);
        mAverage = (TypefacedTextView) v.findViewById(R.id.average);
        mGust= (TypefacedTextView) v.findViewById(R.id.gust);
        mLull= (TypefacedTextView) v.findViewById(R.id.lull);

        checkBoxes.add(mTime);
        checkBoxes.add(mAverage);
        checkBoxes.add(mGust);
        checkBoxes.add(mLull);

        mTime.setOnClickListener(onClickListener);
        mAverage.setOnClickListener(onClickListener);
        mGust.setOnClickListener(onClickListener);
        mLull.setOnClickListener(onClickListener);

        // Passing false draws the stored field without navigating. The key is written back
        // unchanged and must not be null, as setChecked calls equals on it.
        setChecked(PreferencesHelper.getSortField(), false);

        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);

        mLeftBtn = (Button) getActivity().findViewById(R.id.btnLeft);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setText(getString(R.string.settings));
        // Loads SettingsFragment at once, without the 200 ms pause used after a selection.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLoader != null){
                    mLoader.loadFragment(new SettingsFragment());
                }
            }
        });


        fixBackgroundRepeat(v);

        return v;
    }

    /**
     * Strips the drawables from every row, then marks the row whose key equals checkedField.
     * Matching is case-sensitive, so an unknown key such as "Gust" leaves all rows blank yet is
     * still saved.
     */
    private void setChecked(String checkedField, boolean shouldDelayLoad){
        for(TypefacedTextView checkBox : checkBoxes){
            checkBox.setCompoundDrawables(null, null, null, null);
        }

        if(checkedField.equals("time")){
            // Intrinsic bounds size the checkmark from the drawable, and the third argument is the
            // right-hand slot.
            mTime.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedField.equals("average")){
            mAverage.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedField.equals("gust")){
            mGust.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedField.equals("lull")){
            mLull.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }

        // The key is saved before the delayed load, so SettingsFragment reads the new field.
        PreferencesHelper.setSortField(checkedField);


        if(shouldDelayLoad) {
            // The Handler is built on the calling thread, the UI thread for clicks, so the posted
            // navigation runs there. The worker only sleeps 200 ms to leave the checkmark visible.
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
            // Each row id passes the same key string that setChecked compares against.
            switch (view.getId()) {
                case R.id.time:
                    setChecked("time", true);
                    break;
                case R.id.average:
                    setChecked("average", true);
                    break;
                case R.id.gust:
                    setChecked("gust", true);
                    break;
                case R.id.lull:
                    setChecked("lull", true);
                    break;
            }
        }
    };


}
