/*
 * Lets the user pick one of eight primary activities from a single-choice list, marking the chosen
 * row with a checkmark drawable at its right edge. The choice is stored as a lowercase string key
 * through PreferencesHelper. onCreateView inflates the rows, sets up the activity's shared title
 * bar and draws the saved activity without navigating. A tap goes through onClickListener to
 * setChecked, which redraws the mark and saves the key, then after 200 ms hides the back arrow and
 * loads either InitialFragment or SettingsFragment through mLoader.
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

public class SelectPrimaryActivityFragment extends BaseFragment {

    private TypefacedTextView mWindsurf;
    private TypefacedTextView mKite;
    private TypefacedTextView mSurf;
    private TypefacedTextView mSail;
    private TypefacedTextView mFish;
    private TypefacedTextView mPilot;
    private TypefacedTextView mWork;
    private TypefacedTextView mOther;

    /**
     * Holds every row that setChecked clears before marking one; the eight adds in onCreateView
     * fill it.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(8);

    private TextView mTitle;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_primary_activity, container, false);
        // btnTrash, btnLeft, the title, btnMenu and btnArrow belong to the activity rather than to
        // v, so each screen looks them up through getActivity() and sets their state itself.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.primary_activity));

        mWindsurf = (TypefacedTextView) v.findViewById(R.id.windsurf);
        mKite = (TypefacedTextView) v.findViewById(R.id.kite);
        mSurf = (TypefacedTextView) v.findViewById(R.id.surf);
        mSail = (TypefacedTextView) v.findViewById(R.id.sail);
        mFish = (TypefacedTextView) v.findViewById(R.id.fish);
        mPilot = (TypefacedTextView) v.findViewById(R.id.pilot);
        mWork = (TypefacedTextView) v.findViewById(R.id.work);
        mOther = (TypefacedTextView) v.findViewById(R.id.other);

        checkBoxes.add(mWindsurf);
        checkBoxes.add(mKite);
        checkBoxes.add(mSurf);
        checkBoxes.add(mSail);
        checkBoxes.add(mFish);
        checkBoxes.add(mPilot);
        checkBoxes.add(mWork);
        checkBoxes.add(mOther);

        mWindsurf.setOnClickListener(onClickListener);
        mKite.setOnClickListener(onClickListener);
        mSurf.setOnClickListener(onClickListener);
        mSail.setOnClickListener(onClickListener);
        mFish.setOnClickListener(onClickListener);
        mPilot.setOnClickListener(onClickListener);
        mWork.setOnClickListener(onClickListener);
        mOther.setOnClickListener(onClickListener);

        // Passing false renders the saved key without leaving the screen, and the value is written
        // back unchanged. The key must not be null, since setChecked calls equals on it.
        setChecked(PreferencesHelper.getPrimaryActivity(), false);

        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);


        mBackBtn = (ImageButton) getActivity().findViewById(R.id.btnArrow);
        mBackBtn.setVisibility(View.VISIBLE);
        // The arrow defers to the activity's back handling instead of choosing a fragment.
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
     * Clears the right-hand drawables of every row, then marks the row whose key equals
     * checkedActivity, so at most one row is marked. Keys are compared case-sensitively: "Kite"
     * matches nothing, which leaves all rows blank while the string is still saved as is.
     */
    private void setChecked(String checkedActivity, boolean shouldDelayLoad){
        for(TypefacedTextView checkBox : checkBoxes){
            checkBox.setCompoundDrawables(null, null, null, null);
        }

        if(checkedActivity.equals("windsurf")){
            // setCompoundDrawablesWithIntrinsicBounds gives the drawable its own size as bounds,
            // and the third slot puts it after the text.
            mWindsurf.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("kite")){
            mKite.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("surf")){
            mSurf.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("sail")){
            mSail.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("fish")){
            mFish.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("pilot")){
            mPilot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("work")){
            mWork.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }
        else if(checkedActivity.equals("other")){
            mOther.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }

        // The key is saved before the delayed load, so the following screen reads the new
        // activity.
        PreferencesHelper.setPrimaryActivity(checkedActivity);

        if(shouldDelayLoad) {
            // The Handler is created on the calling thread, which for a click is the UI thread.
            // The worker only sleeps 200 ms so the checkmark is seen, then posts the navigation
            // back to that thread.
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
                                    // The arrow is an activity-level view shared with other
                                    // screens, so it is hidden here before the next fragment takes
                                    // over.
                                    mBackBtn.setVisibility(View.GONE);
                                    // On first run the flow continues to InitialFragment;
                                    // otherwise it returns to SettingsFragment.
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
            // Each row id passes the key string that setChecked compares against, so the literals
            // here and in setChecked must stay identical.
            switch (view.getId()) {
                case R.id.windsurf:
                    setChecked("windsurf", true);
                    break;
                case R.id.kite:
                    setChecked("kite", true);
                    break;
                case R.id.surf:
                    setChecked("surf", true);
                    break;
                case R.id.sail:
                    setChecked("sail", true);
                    break;
                case R.id.fish:
                    setChecked("fish", true);
                    break;
                case R.id.pilot:
                    setChecked("pilot", true);
                    break;
                case R.id.work:
                    setChecked("work", true);
                    break;
                case R.id.other:
                    setChecked("other", true);
                    break;
            }
        }
    };



}
