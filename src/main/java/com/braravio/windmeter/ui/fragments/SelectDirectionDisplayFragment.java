/*
 * Lets the user choose whether direction is shown as text or in degrees, marks the chosen row with
 * a checkmark and stores the choice through PreferencesHelper as the string "text" or "degrees". A
 * tap saves at once. A worker thread then waits 200 ms and posts back to the UI thread, which
 * hides the back arrow and loads the next fragment through mLoader.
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

public class SelectDirectionDisplayFragment extends BaseFragment {
    /**
     * Holds both rows so setChecked can remove every checkmark before drawing one.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<>(2);
    private TypefacedTextView mText, mDegrees;
    private TextView mTitle;
    private Button mLeftBtn;
    private ImageButton mMenuBtn;
    private ImageButton mBackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_direction_display, container, false);

        // Hides toolbar controls that belong to the host activity; the activity layout must
        // provide these ids.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.direction_display));
        mText = (TypefacedTextView) v.findViewById(R.id.text);
        mDegrees = (TypefacedTextView) v.findViewById(R.id.degrees);

        checkBoxes.add(mText);
        checkBoxes.add(mDegrees);
        mText.setOnClickListener(onClickListener);
        mDegrees.setOnClickListener(onClickListener);

        // Restores the saved choice with loadNext false, so the value is rewritten unchanged and
        // no navigation follows. A null saved value would make setChecked throw.
        setChecked(PreferencesHelper.getDirectionPrefDisplay(), false);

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

            // Each row maps to the exact string that setChecked compares against; other views are
            // ignored.
            int viewId = view.getId();
            switch (viewId) {
                case R.id.text:
                    setChecked("text", true);
                    break;
                case R.id.degrees:
                    setChecked("degrees", true);
                    break;
            }
        }
    };

    /**
     * display must be non-null, or equals throws NullPointerException. A value other than "text"
     * or "degrees" shows no checkmark but is still saved.
     */
    private void setChecked(String display, boolean loadNext) {
        // Calling setCompoundDrawables with all nulls removes any checkmark drawn earlier.
        for (TypefacedTextView cb : checkBoxes) {
            cb.setCompoundDrawables(null, null, null, null);
        }
        if (display.equals("text"))
            mText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_checkmark), null);
        else if (display.equals("degrees"))
            mDegrees.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.ic_checkmark), null);

        PreferencesHelper.setDirectionPrefDisplay(display);
        if (loadNext) {

            // Bound to the UI thread's looper because setChecked runs from onCreateView or a
            // click, so the posted Runnable may touch views and load fragments.
            final Handler myHandler = new Handler();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // A 200 ms pause keeps the checkmark visible before the screen changes.
                        Thread.sleep(200);
                        myHandler.post(new Runnable() {
                            public void run() {

                                if (mLoader != null) {
                                    // Unlike the background-mode and units screens, this screen
                                    // hides the back arrow before loading the next fragment.
                                    mBackBtn.setVisibility(View.GONE);
                                    // On first run the flow continues to InitialFragment;
                                    // otherwise it returns to SettingsFragment.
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
                        // If the sleep is interrupted, nothing is posted and the screen stays put.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
