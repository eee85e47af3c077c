/*
 * List adapter that shows each BrowserData as one row of text with an optional left icon, reusing
 * recycled rows through a holder stored as the view's tag. Rows whose text equals the localized
 * cancel string are centred, and all other rows are left-aligned.
 */
package com.braravio.windmeter.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.BrowserData;

public class BrowserAdapter extends ArrayAdapter<BrowserData> {
    private LayoutInflater mLayoutInflater;

    public BrowserAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates item_browser itself.
        super(context,0);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder holder;
        if ( null == convertView ) {
            convertView = mLayoutInflater.inflate(R.layout.item_browser, parent, false);

            holder = new DataHolder();

            holder.title = (TextView) convertView.findViewById(R.id.browserTitle);

            convertView.setTag(holder);
        } else {
            holder = (DataHolder) convertView.getTag();
        }

        BrowserData data = getItem(position);
        holder.title.setText(data.getName());
        if (data.getIcon() != null) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(data.getIcon(), null, null, null);
        } else {
            // Clears any icon left on a recycled row that previously showed one.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        // Gravity is set in both branches because a recycled view may still carry the centred
        // setting from an earlier cancel row.
        if (getContext().getString(R.string.cancel).equals(holder.title.getText())) {
            holder.title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            holder.title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        return convertView;
    }

    private class DataHolder {
        public TextView title;
    }
}
