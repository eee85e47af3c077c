/*
 * Shows the setup screen. The stored primary activity, speed unit and direction display are read
 * from PreferencesHelper and shown as labels, and tapping any of the three opens its choice screen
 * through mLoader. The activity's menu button becomes a checkmark that ends setup. With an
 * activity chosen, it clears the first-run flag, restores the menu icon and opens
 * TakeReadingFragment with the activity's last state; with none chosen, it shows a dialog instead.
 */
package com.braravio.windmeter.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.activities.MainActivity;

public class InitialFragment extends BaseFragment implements View.OnClickListener {

    private TextView mPrimaryActivityValue;
    private TextView mSpeedUnitsValue;
    private TextView mDirectionDisplayValue;
    private TextView mTitle;
    private Button mBtnLeft;
    private ImageButton mMenuBtn;
    Dialog noActivityDialog;

    public InitialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale's default units are applied once per setup, before the preference reads in
        // onCreateView: by the setup screen the app starts with, which has no back stack under
        // it. The setup screens that the choice screens return to are on the back stack, so the
        // unit just chosen stays.
        if (savedInstanceState == null && getParentFragmentManager().getBackStackEntryCount() == 0) {
            PreferencesHelper.setDefaultUnits();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_initial, container, false);
        mPrimaryActivityValue = (TextView) root.findViewById(R.id.primaryActivityValue);
        mSpeedUnitsValue = (TextView) root.findViewById(R.id.speedUnitsValue);
        mDirectionDisplayValue = (TextView) root.findViewById(R.id.directionDisplayValue);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mBtnLeft = (Button) getActivity().findViewById(R.id.btnLeft);
        mMenuBtn = (ImageButton) getActivity().findViewById(R.id.btnMenu);
        mTitle.setText(R.string.init_fragment_setup);

        // These toolbar buttons belong to the activity and are shared across screens, so this
        // screen hides the ones it does not use.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnLeft).setVisibility(View.GONE);

        mMenuBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_checkmark));
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No activity counts as chosen while the stored value still equals the
                // select_activity string, so the check compares against that same resource.
                if (!PreferencesHelper.getPrimaryActivity().equals(getString(R.string.select_activity))) {
                    // With no loader attached the tap does nothing, and the first-run flag stays
                    // set.
                    if (mLoader != null) {
                        PreferencesHelper.setFirstRun(false);
                        mMenuBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_menu));
                        mLoader.loadFragment(TakeReadingFragment.instance(((MainActivity)getActivity()).getLastState()));
                    }
                } else {
                    // The dialog is built on first use and kept. dismiss() removes its window, and
                    // a later show() adds it again.
                    if (noActivityDialog == null) {
                        noActivityDialog = new Dialog(getActivity(), R.style.FullScreenDialog);
                        noActivityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        noActivityDialog.setContentView(R.layout.dialog_no_primary_activity);
                        // Full width and content height; the back key or a touch outside closes
                        // it, as does its own button.
                        noActivityDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        noActivityDialog.setCancelable(true);
                        noActivityDialog.setCanceledOnTouchOutside(true);
                        noActivityDialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                noActivityDialog.dismiss();
                            }
                        });
                    }
                    noActivityDialog.show();
                }
            }
        });

        fixBackgroundRepeat(root);


        // The labels show the values stored at the moment the view is built.
        getSelectedActivity(PreferencesHelper.getPrimaryActivity());
        getSpeedUnit(PreferencesHelper.getSpeedPrefUnit());
        getDirectionDisplay(PreferencesHelper.getDirectionPrefDisplay());

        // All three rows share onClick, which passes the id of the tapped view to the loader.
        mPrimaryActivityValue.setOnClickListener(this);
        mSpeedUnitsValue.setOnClickListener(this);
        mDirectionDisplayValue.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View view) {
        // The three value rows are the only views using this listener, and their ids tell
        // loadFragment which choice screen to open; nothing happens without a loader.
        if (mLoader != null) {
            mLoader.loadFragment(view.getId());
        }
    }


    /**
     * Sets the label for the eight known activity keys; any other stored value shows the unknown
     * label.
     */
    private void getSelectedActivity(String primaryActivity) {
        if (primaryActivity.equals("windsurf")) {
            mPrimaryActivityValue.setText(getString(R.string.windsurf));
        } else if (primaryActivity.equals("fish")) {
            mPrimaryActivityValue.setText(getString(R.string.fish));
        } else if (primaryActivity.equals("kite")) {
            mPrimaryActivityValue.setText(getString(R.string.kite));
        } else if (primaryActivity.equals("other")) {
            mPrimaryActivityValue.setText(getString(R.string.other));
        } else if (primaryActivity.equals("pilot")) {
            mPrimaryActivityValue.setText(getString(R.string.pilot));
        } else if (primaryActivity.equals("sail")) {
            mPrimaryActivityValue.setText(getString(R.string.sail));
        } else if (primaryActivity.equals("surf")) {
            mPrimaryActivityValue.setText(getString(R.string.surf));
        } else if (primaryActivity.equals("work")) {
            mPrimaryActivityValue.setText(getString(R.string.work));
        } else {
            mPrimaryActivityValue.setText(getString(R.string.unknown));
        }
    }

    /**
     * Sets the label for the six speed-unit keys; any other value shows unknown.
     */
    private void getSpeedUnit(String speedUnit) {
        if (speedUnit.equals("mph")) {
            mSpeedUnitsValue.setText(getString(R.string.miles));
        } else if (speedUnit.equals("fpm")) {
            mSpeedUnitsValue.setText(getString(R.string.feet));
        } else if (speedUnit.equals("kts")) {
            mSpeedUnitsValue.setText(getString(R.string.knots));
        } else if (speedUnit.equals("kph")) {
            mSpeedUnitsValue.setText(getString(R.string.kilometers));
        } else if (speedUnit.equals("mps")) {
            mSpeedUnitsValue.setText(getString(R.string.meters));
        } else if (speedUnit.equals("bft")) {
            mSpeedUnitsValue.setText(getString(R.string.beaufort));
        } else {
            mSpeedUnitsValue.setText(getString(R.string.unknown));
        }
    }

    /**
     * Direction shows as text or degrees; any other stored value shows unknown.
     */
    private void getDirectionDisplay(String directionDisplay) {
        if (directionDisplay.equals("text")) {
            mDirectionDisplayValue.setText(getString(R.string.text));
        } else if (directionDisplay.equals("degrees")) {
            mDirectionDisplayValue.setText(getString(R.string.degrees));
        } else {
            mDirectionDisplayValue.setText(getString(R.string.unknown));
        }
    }


}
