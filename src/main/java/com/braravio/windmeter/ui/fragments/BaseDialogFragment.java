/*
 * Dialog base that keeps the host activity as an IFragmentLoader when it implements that
 * interface. Otherwise mLoader stays null, so subclasses must check it before use.
 */
package com.braravio.windmeter.ui.fragments;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.braravio.windmeter.ui.interfaces.IFragmentLoader;

public class BaseDialogFragment extends DialogFragment {
    protected IFragmentLoader mLoader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IFragmentLoader) {
            mLoader = (IFragmentLoader) activity;
        }
    }
}
