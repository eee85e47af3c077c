/*
 * Builds the settings screen, fills each value view from PreferencesHelper and then attaches the
 * handlers that react to user changes. Stored keys such as "kite" or "true north" are turned into
 * localized labels by the get… helpers, and unmatched keys show the unknown label. Most value
 * views share one click listener, which either starts a WeatherStationSDK action or hands the view
 * id to mLoader to open another screen. The privacy switch and the other-activity text field write
 * straight back to preferences. The meter section is chosen once, when the view is created, from
 * the SDK's connection and compass state.
 */
package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.braravio.weatherstationsdk.WeatherStationSDK;
import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;
import com.braravio.windmeter.ui.widgets.TypefacedTextView;
import com.braravio.windmeter.utils.KeyboardHelper;

/**
 * Fragment that allows the user to change settings
 *
 */
public class SettingsFragment extends BaseFragment implements OtherActivityDialogFragment.ValueChangeListener {
    /**
     * Value and action views. Every view given the shared listener is declared here as a
     * TypefacedTextView, because that listener casts each clicked view to this type.
     */
    private TypefacedTextView mPrimaryActivity, mSpeedUnits, mDirectionDisplay, mMagneticDeclination, mSamplePeriod, mSortOrder, mSortField, mTempUnits, mPressureUnits, mOtherUnits,
            mManualConnect, mCalibrateCompass, mUpdateFirmware, mRangeSelector, mBackgroundMode;
    /**
     * Checked means records are not private; the value shown and the value saved are both inverted
     * against PreferencesHelper.isPrivateRecord().
     */
    private SwitchCompat mPrivateSwitch;
    private TypefacedTextView mOtherActivity;
    private LinearLayout mOtherActivityLayout;
    private View mOtherActivitySeparator;
    private EditText mOtherActivityValue;
    private TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Sets up the host activity's toolbar for this screen: trash and back buttons hidden, menu
        // button shown, and the title set to the settings string.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        mTitle = (TextView) getActivity().findViewById(R.id.title);
        mTitle.setText(getString(R.string.settings));

        mPrimaryActivity = (TypefacedTextView) rootView.findViewById(R.id.primaryActivityValue);
        mOtherActivityLayout = (LinearLayout) rootView.findViewById(R.id.otherActivityLayout);
        mOtherActivitySeparator = rootView.findViewById(R.id.otherActivitySeparator);
        mOtherActivityValue = (EditText) rootView.findViewById(R.id.otherActivityValue);
        mOtherActivity = (TypefacedTextView) rootView.findViewById(R.id.otherActivity);
        mSpeedUnits = (TypefacedTextView) rootView.findViewById(R.id.speedUnitsValue);
        mDirectionDisplay = (TypefacedTextView) rootView.findViewById(R.id.directionDisplayValue);
        mMagneticDeclination = (TypefacedTextView) rootView.findViewById(R.id.magneticDeclinationValue);
        mSamplePeriod = (TypefacedTextView) rootView.findViewById(R.id.samplePeriodValue);
        mSortOrder = (TypefacedTextView) rootView.findViewById(R.id.sortOrderValue);
        mSortField = (TypefacedTextView) rootView.findViewById(R.id.sortFieldValue);
        mPrivateSwitch = (SwitchCompat) rootView.findViewById(R.id.privateSwitch);
        mTempUnits = (TypefacedTextView) rootView.findViewById(R.id.tempUnitsValue);
        mPressureUnits = (TypefacedTextView) rootView.findViewById(R.id.pressureUnitsValue);
        mOtherUnits = (TypefacedTextView) rootView.findViewById(R.id.otherUnitsValue);

        //Grab the preferences, and set the views to contain this information
        getSelectedActivity(PreferencesHelper.getPrimaryActivity());
        mSpeedUnits.setText(PreferencesHelper.getSpeedUnits());
        mDirectionDisplay.setText(PreferencesHelper.getDirectionDisplay());
        getMagneticDeclination(PreferencesHelper.getMagneticDeclination());
        getSortField(PreferencesHelper.getSortField());
        getSortOrder(PreferencesHelper.getSortOrder());
        getSamplePeriod(PreferencesHelper.getSamplePeriod());
        // Setting the switch here, before its listener is attached further down, keeps this
        // initial setChecked from writing the preference back. Passing the negation means a stored
        // private record shows the switch unchecked.
        getPrivacyMode(!PreferencesHelper.isPrivateRecord());
        mTempUnits.setText(PreferencesHelper.getTempUnit());
        mPressureUnits.setText(PreferencesHelper.getPressureUnit());
        mOtherUnits.setText(PreferencesHelper.getOtherUnit());

        //Set onClickListeners for all the views
        mPrimaryActivity.setOnClickListener(listener);
        mSpeedUnits.setOnClickListener(listener);
        mDirectionDisplay.setOnClickListener(listener);
        mMagneticDeclination.setOnClickListener(listener);
        mSamplePeriod.setOnClickListener(listener);
        mSortOrder.setOnClickListener(listener);
        mSortField.setOnClickListener(listener);
        mTempUnits.setOnClickListener(listener);
        mPressureUnits.setOnClickListener(listener);
        mOtherUnits.setOnClickListener(listener);
        // The other-activity label opens the edit dialog instead of going through the shared
        // listener.
        mOtherActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherActivityDialog();
            }
        });

        //Update the system settings when the privacy switch is changed
        mPrivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Inverts the switch state when saving, so checked stores a private record of
                // false and unchecked stores true.
                if (isChecked) {
                    PreferencesHelper.setPrivateRecord(getActivity(), false);
                } else {
                    PreferencesHelper.setPrivateRecord(getActivity(), true);
                }
            }
        });

        //Restore previous value if user typed something in
        if (!PreferencesHelper.getOtherActivity().equals("")) {
            mOtherActivityValue.setText(PreferencesHelper.getOtherActivity());
        }

        //Save the field on action done
        mOtherActivityValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The text is saved only when the keyboard's Done action fires. Any other action
                // returns false, so the field keeps its default handling and nothing is written.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PreferencesHelper.writeStringSettings(getActivity(), PreferencesHelper.SELECTED_OTHER_ACTIVITY_KEY, mOtherActivityValue.getText().toString());
                    // The keyboard is hidden only after the value has been saved.
                    KeyboardHelper.hideKeyboard(getActivity(), mOtherActivityValue);
                    handled = true;
                }
                return handled;
            }
        });

        //Set the views for the Windmeter settings
        mCalibrateCompass = (TypefacedTextView) rootView.findViewById(R.id.calibrateCompass);
        mCalibrateCompass.setOnClickListener(listener);
        LinearLayout updateFirmwareLayout = (LinearLayout) rootView.findViewById(R.id.updateFirmwareLayout);
        mUpdateFirmware = (TypefacedTextView) rootView.findViewById(R.id.updateFirmware);
        mUpdateFirmware.setOnClickListener(listener);
        LinearLayout wirelessRangeLayout = (LinearLayout) rootView.findViewById(R.id.wirelessRangeLayout);
        mRangeSelector = (TypefacedTextView) rootView.findViewById(R.id.wirelessRangeValue);
        mRangeSelector.setOnClickListener(listener);
        // The range selector and background mode values are filled from preferences even when the
        // meter section is not shown.
        mRangeSelector.setText(PreferencesHelper.getWirelessRange());
        mManualConnect = (TypefacedTextView) rootView.findViewById(R.id.manualConnect);
        mManualConnect.setOnClickListener(listener);

        //Background mode is set up but kept hidden
        mBackgroundMode = (TypefacedTextView) rootView.findViewById(R.id.backgroundModeValue);
        mBackgroundMode.setOnClickListener(listener);
        mBackgroundMode.setText(PreferencesHelper.getBackgroundMode());
        mBackgroundMode.setVisibility(View.GONE);
        rootView.findViewById(R.id.backgroundMode).setVisibility(View.GONE);
        rootView.findViewById(R.id.backgroundModeSeparator).setVisibility(View.GONE);
        rootView.findViewById(R.id.backgroundModeLayout).setVisibility(View.GONE);


        //Hide/Show Calibrate Compass and the Wireless Range option depending on state of connection
        TextView windMeterNotConnected = (TextView) rootView.findViewById(R.id.windMeterNotConnected);
        TextView meterHeader = (TextView) rootView.findViewById(R.id.meterHeader);
        // Checked only once, in onCreateView, so connecting or disconnecting while the screen is
        // open does not change which rows are shown.
        if (WeatherStationSDK.isConnected()) {
            // The calibrate-compass row and its separator are shown only when a meter is connected
            // and reports a compass. This method only ever shows these rows and never hides them.
            if (WeatherStationSDK.isCompassAvailable()) {
                rootView.findViewById(R.id.calibrateCompassLayout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.calibrateCompassSeparator).setVisibility(View.VISIBLE);
            }
            updateFirmwareLayout.setVisibility(View.VISIBLE);
            wirelessRangeLayout.setVisibility(View.VISIBLE);
            // Puts the connected device's name, in upper case, into the meter header string.
            meterHeader.setText(getString(R.string.settings_header_meter, WeatherStationSDK.deviceName.toUpperCase()));
        } else {
            // With no connection, only the not-connected notice and its header text are set. The
            // firmware, range and compass rows are not shown by this method.
            windMeterNotConnected.setVisibility(View.VISIBLE);
            meterHeader.setText(R.string.settings_header_meter_not_connected);
        }

        fixBackgroundRepeat(rootView);
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Gets the information about the privacy mode, and sets the switch
     *
     * @param privacy - whether privacy mode is on
     */
    private void getPrivacyMode(boolean privacy) {
        // Only sets the switch's checked state. The caller passes the already-inverted value.
        mPrivateSwitch.setChecked(privacy);
    }

    /**
     * Displays a dialog fragment to allow the user to edit the other activity value
     */
    private void showOtherActivityDialog() {
        // Passes the field's current text and this fragment as the ValueChangeListener, so the
        // dialog opens with what is on screen and reports back through updateOtherActivityValue.
        OtherActivityDialogFragment dialog = OtherActivityDialogFragment.newInstance(mOtherActivityValue.getText().toString(), this);
        dialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * Called when the other activity text field is updated by the dialog
     */
    @Override
    public void updateOtherActivityValue() {
        // Reads the value back from PreferencesHelper rather than from the dialog, so the field
        // shows whatever is stored at the time of this callback.
        mOtherActivityValue.setText(PreferencesHelper.getOtherActivity());
    }

    /**
     * Set the primary activity value
     *
     * @param selectedActivity - The stored key of the selected activity
     */
    private void getSelectedActivity(String selectedActivity) {
        // Each stored key maps to one label. Only "other" also shows the other-activity layout and
        // separator, and nothing here hides them for the other keys.
        if (selectedActivity.equals("windsurf")) {
            mPrimaryActivity.setText(getString(R.string.windsurf));
        } else if (selectedActivity.equals("fish")) {
            mPrimaryActivity.setText(getString(R.string.fish));
        } else if (selectedActivity.equals("kite")) {
            mPrimaryActivity.setText(getString(R.string.kite));
        } else if (selectedActivity.equals("other")) {
            mPrimaryActivity.setText(getString(R.string.other));
            mOtherActivityLayout.setVisibility(View.VISIBLE);
            mOtherActivitySeparator.setVisibility(View.VISIBLE);
        } else if (selectedActivity.equals("pilot")) {
            mPrimaryActivity.setText(getString(R.string.pilot));
        } else if (selectedActivity.equals("sail")) {
            mPrimaryActivity.setText(getString(R.string.sail));
        } else if (selectedActivity.equals("surf")) {
            mPrimaryActivity.setText(getString(R.string.surf));
        } else if (selectedActivity.equals("work")) {
            mPrimaryActivity.setText(getString(R.string.work));
        } else {
            mPrimaryActivity.setText(getString(R.string.unknown));
        }
    }

    /**
     * Set the magnetic declination value
     *
     * @param magneticDeclination - The magnetic declination value that has been saved
     */
    private void getMagneticDeclination(String magneticDeclination) {
        // Only the two exact strings "magnetic north" and "true north" are matched. Any other
        // value, including different casing, shows the unknown label.
        if (magneticDeclination.equals("magnetic north")) {
            mMagneticDeclination.setText(getString(R.string.magnetic_north));
        } else if (magneticDeclination.equals("true north")) {
            mMagneticDeclination.setText(getString(R.string.true_north));
        } else {
            mMagneticDeclination.setText(getString(R.string.unknown));
        }
    }

    /**
     * Set the sort field value
     *
     * @param sortField - The sort field that has been saved
     */
    private void getSortField(String sortField) {
        // Matches the four stored field keys exactly. For example, "gust" shows the sort_gust
        // label, while "Gust" would show unknown.
        if (sortField.equals("time")) {
            mSortField.setText(getString(R.string.sort_time));
        } else if (sortField.equals("average")) {
            mSortField.setText(getString(R.string.sort_average));
        } else if (sortField.equals("gust")) {
            mSortField.setText(getString(R.string.sort_gust));
        } else if (sortField.equals("lull")) {
            mSortField.setText(getString(R.string.sort_lull));
        } else {
            mSortField.setText(getString(R.string.unknown));
        }
    }

    /**
     * Set the sort order for the history table
     *
     * @param sortOrder - The sort order that has been saved
     */
    private void getSortOrder(String sortOrder) {
        // Uses exact matches like the other helpers, so only "ascending" and "descending" give a
        // sort label.
        if (sortOrder.equals("ascending")) {
            mSortOrder.setText(getString(R.string.sort_ascending));
        } else if (sortOrder.equals("descending")) {
            mSortOrder.setText(getString(R.string.sort_descending));
        } else {
            mSortOrder.setText(getString(R.string.unknown));
        }
    }

    /**
     * Set the average sample period
     *
     * @param samplePeriod - The sample period in seconds that is currently set
     */
    private void getSamplePeriod(int samplePeriod) {
        // This switch has no default branch, so a period that matches none of the
        // PreferencesHelper constants leaves the view's text unchanged instead of showing unknown.
        switch (samplePeriod) {
            case PreferencesHelper.THREE_SECONDS:
                mSamplePeriod.setText(getString(R.string.three_seconds));
                break;
            case PreferencesHelper.FIVE_SECONDS:
                mSamplePeriod.setText(getString(R.string.five_seconds));
                break;
            case PreferencesHelper.TEN_SECONDS:
                mSamplePeriod.setText(getString(R.string.ten_seconds));
                break;
            case PreferencesHelper.FIFTEEN_SECONDS:
                mSamplePeriod.setText(getString(R.string.fifteen_seconds));
                break;
            case PreferencesHelper.TWENTY_SECONDS:
                mSamplePeriod.setText(getString(R.string.twenty_seconds));
                break;
            case PreferencesHelper.THIRTY_SECONDS:
                mSamplePeriod.setText(getString(R.string.thirty_seconds));
                break;
            case PreferencesHelper.FORTY_FIVE_SECONDS:
                mSamplePeriod.setText(getString(R.string.forty_five_seconds));
                break;
            case PreferencesHelper.SIXTY_SECONDS:
                mSamplePeriod.setText(getString(R.string.sixty_seconds));
                break;
            case PreferencesHelper.INFINITE_SECONDS:
                // The infinite period is shown as the infinity symbol rather than a string
                // resource.
                mSamplePeriod.setText("\u221E");
                break;
        }
    }

    /**
     * Sets the onClickListener for all views
     *
     * Starts compass calibration, firmware update or manual connection based on the
     * clicked view's text; otherwise loads a fragment based on the view's resource id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        // The action is chosen from the clicked view's displayed text, compared without regard to
        // case against the action strings, and not from its id. A view whose text matches none of
        // them falls through to loadFragment with its id, which is how all the value views open
        // their screens.
        @Override
        public void onClick(View v) {
            // Cast without a check, so a view of any other type given this listener would throw
            // ClassCastException.
            TypefacedTextView view = (TypefacedTextView) v;
            if (view.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.calibrate_compass))) {
                WeatherStationSDK.getInstance(getActivity()).startCompassCalibration();
            } else if (view.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.update_firmware))) {
                // The device listener is stopped first, and then the firmware update is started on
                // the same SDK instance.
                WeatherStationSDK.getInstance(getActivity()).stopDeviceListener();
                WeatherStationSDK.getInstance(getActivity()).updateFirmware();
            } else if (view.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.manual_connect))) {
                WeatherStationSDK.getInstance(getActivity()).displayDeviceSelector();
            } else if (mLoader != null) {
                mLoader.loadFragment(v.getId());
            }
        }
    };
}
