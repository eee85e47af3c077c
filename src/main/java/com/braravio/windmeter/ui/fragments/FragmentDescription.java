/*
 * Edits the comment text of an ItemRecord. getInstance stores the record both in the field and,
 * through keepRecord, in the arguments. onCreateView falls back to the kept copy when the field is
 * empty. The edited text is written back in onStop. When the view is destroyed, the keyboard and
 * the arrow button are hidden.
 */
package com.braravio.windmeter.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.ItemRecord;
import com.braravio.windmeter.ui.widgets.CountingEditText;
import com.braravio.windmeter.utils.KeyboardHelper;

public class FragmentDescription extends BaseFragment {
    CountingEditText countingEditText;
    ItemRecord record;

    public static FragmentDescription getInstance(ItemRecord record) {
        FragmentDescription f = new FragmentDescription();
        if (record != null){
            f.setRecord(record);
        }
        return f;
    }

    public void setRecord(ItemRecord record) {
        this.record = record;
        keepRecord(record);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field is null after the system recreates the fragment. The record then comes from
        // the arguments as a new object, so edits land on that copy and not on the caller's
        // object.
        if (record == null) {
            record = keptRecord();
        }
        View view = inflater.inflate(R.layout.description_fragment, container, false);
        countingEditText = (CountingEditText) view.findViewById(R.id.postMessage);
        countingEditText.setText(record.getComment());
        // Trash, back and menu belong to the host activity's action bar. This fragment hides them
        // and never shows them again; only the arrow is hidden again in onDestroyView.
        getActivity().findViewById(R.id.btnTrash).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnMenu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.btnArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        ((TextView)getActivity().findViewById(R.id.title)).setText(getString(R.string.description));
        return view;
    }

    @Override
    public void onStop() {
        // onStop runs before onDestroyView, so the text is copied into the record while the edit
        // field still exists. This happens each time the screen stops, not only when it leaves.
        record.setComment(countingEditText.getText());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden through the edit field while the view is still attached, before
        // super tears it down.
        KeyboardHelper.hideKeyboard(getActivity(), countingEditText);
        getActivity().findViewById(R.id.btnArrow).setVisibility(View.GONE);
        super.onDestroyView();
    }
}
