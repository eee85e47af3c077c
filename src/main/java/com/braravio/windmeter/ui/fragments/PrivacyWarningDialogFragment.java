/*
 * Shows a dialog without a title bar that has OK and Cancel buttons; both only close it, and
 * nothing is saved or reported back.
 */
package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.braravio.windmeter.R;

public class PrivacyWarningDialogFragment extends BaseDialogFragment {

    private Button mOkBtn;
    private Button mCancelBtn;

    public static final String VALUE_KEY = "value_key";

    public static final int REQUEST_CODE = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process death.
     */
    public PrivacyWarningDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog's content is set, which is why
        // this call comes before the inflated view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_privacy_warning, container, false);

        mOkBtn = (Button) v.findViewById(R.id.okBtn);
        mCancelBtn = (Button) v.findViewById(R.id.cancelBtn);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
