/*
 * Shows a dialog whose text field is prefilled from the arguments bundle. OK stores the edited
 * text as the selected other activity in preferences and tells the target fragment to refresh,
 * while Cancel closes without saving. Create it through newInstance so that both the VALUE_KEY
 * argument and the target fragment are set, because onCreateView reads the argument and the OK
 * handler casts the target fragment.
 */
package com.braravio.windmeter.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.braravio.windmeter.R;
import com.braravio.windmeter.sensor_sdk.PreferencesHelper;

public class OtherActivityDialogFragment extends BaseDialogFragment {

    private Button mOkBtn;
    private Button mCancelBtn;
    private EditText mValue;

    /**
     * Bundle key for the prefill text; newInstance writes it and onCreateView reads it back.
     */
    public static final String VALUE_KEY = "value_key";

    public static final int REQUEST_CODE = 0;

    public interface ValueChangeListener {
        void updateOtherActivityValue();
    }

    /**
     * The listener must be a Fragment, or the cast throws ClassCastException. It becomes the
     * target fragment, which the OK handler reaches through getTargetFragment(). otherActivity
     * prefills the text field.
     */
    public static OtherActivityDialogFragment newInstance(String otherActivity, ValueChangeListener listener) {

        OtherActivityDialogFragment frag = new OtherActivityDialogFragment();
        frag.setTargetFragment((Fragment) listener, REQUEST_CODE);
        Bundle args = new Bundle();
        args.putString(VALUE_KEY, otherActivity);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_other_activity, container, false);
        Dialog dialog = getDialog();
        // Relies on the fragment being shown as a dialog, since getDialog() returns null
        // otherwise.
        dialog.setTitle(R.string.enter_activity_name);

        mValue = (EditText) v.findViewById(R.id.value);
        mOkBtn = (Button) v.findViewById(R.id.okBtn);
        mCancelBtn = (Button) v.findViewById(R.id.cancelBtn);
        String param = getArguments().getString(VALUE_KEY);
        // A null argument leaves the field empty.
        mValue.setText(param);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newParam = mValue.getText().toString();
                // The text is saved exactly as typed, without trimming, so an empty field stores
                // an empty string. Saving comes before the callback because
                // updateOtherActivityValue takes no argument, and the new value is reachable only
                // through this preference.
                PreferencesHelper.writeStringSettings(getActivity(), PreferencesHelper.SELECTED_OTHER_ACTIVITY_KEY, newParam);
                ((ValueChangeListener) getTargetFragment()).updateOtherActivityValue();
                dismiss();
            }
        });
        return v;
    }
}
