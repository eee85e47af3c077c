/*
 * Lets the user pick ascending or descending sort order and saves it through PreferencesHelper.
 * onCreateView inflates the two rows, adjusts the host activity's shared toolbar and marks the
 * stored choice. A tap on either row goes through onClickListener to setChecked, which moves the
 * checkmark, saves the order string and then returns to SettingsFragment. The toolbar's left
 * button, labelled with the settings string, also returns to SettingsFragment when mLoader is set,
 * without changing the stored order.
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

public class SelectSortOrderFragment extends BaseFragment {

    private TypefacedTextView mAscending;


    private Button mLeftBtn;

    private TypefacedTextView mDescending;
    private ImageButton mMenuBtn;

    private TextView mTitle;

    /**
     * Holds both selectable rows so setChecked can clear every checkmark in one loop; it is filled
     * in onCreateView.
     */
    private ArrayList<TypefacedTextView> checkBoxes = new ArrayList<TypefacedTextView>(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_sort_order,
                container, false);
        // The toolbar views belong to the host activity rather than this layout, so each screen
        // hides or shows what it needs; here trash and back are hidden and the left button is used
        // instead.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);

        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.sort_order));

        mAscending = (TypefacedTextView) rootView.findViewById(R.id.ascending);
        mDescending = (TypefacedTextView) rootView.findViewById(R.id.descending);

        checkBoxes.add(mAscending);
        checkBoxes.add(mDescending);

        mAscending.setOnClickListener(onClickListener);
        mDescending.setOnClickListener(onClickListener);

        // Marks the saved order without navigating, because loadNext is false. The value read is
        // written back unchanged.
        setChecked(PreferencesHelper.getSortOrder(), false);

        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mMenuBtn.setVisibility(View.GONE);

        mLeftBtn = (Button) getActivity().findViewById(R.id.btnLeft);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setText(getString(R.string.settings));
        // Goes back to SettingsFragment without touching the stored order; nothing happens when
        // mLoader is null.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoader != null) {
                    mLoader.loadFragment(new SettingsFragment());
                }
            }
        });


        fixBackgroundRepeat(rootView);
        return rootView;
    }

    /**
     * Maps each row's view id to the order string that setChecked compares and stores; clicks from
     * any other id fall through with no effect.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ascending:
                    setChecked("ascending", true);
                    break;
                case R.id.descending:
                    setChecked("descending", true);
                    break;
            }
        }
    };

    /**
     * Clears the checkmark from every option, then puts it on the one matching order. A value
     * matching neither leaves both unchecked but is still stored. With loadNext, SettingsFragment
     * loads about 200 ms later, so the new checkmark is seen before the screen changes.
     */
    private void setChecked(String order, boolean loadNext) {
        for (TypefacedTextView item : checkBoxes) {
            // Passing null for all four sides removes every compound drawable, including an
            // earlier checkmark.
            item.setCompoundDrawables(null, null, null, null);
        }

        if (order.equals("ascending")) {
            // The third argument is the right-hand drawable, so the checkmark sits at the end of
            // the row.
            mAscending.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        } else if (order.equals("descending")) {
            mDescending.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_checkmark), null);
        }

        PreferencesHelper.setSortOrder(order);
        if (loadNext) {
            // The Handler is bound to the calling thread, which is the UI thread for a click, so
            // the posted fragment change runs there while the worker thread only sleeps.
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
                                    mLoader.loadFragment(new SettingsFragment());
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
