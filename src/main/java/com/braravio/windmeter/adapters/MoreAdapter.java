/*
 * Adapter that fills each item_more row with an ItemMore's left and right texts. It inflates a row
 * only when no recycled view is given and keeps the row's two TextViews in a holder stored as the
 * view's tag.
 */
package com.braravio.windmeter.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braravio.windmeter.R;
import com.braravio.windmeter.entities.ItemMore;

public class MoreAdapter extends ArrayAdapter<ItemMore> {
    private Context context;
    private LayoutInflater layoutInflater;

    public MoreAdapter(Context context, int layoutId) {
        // The layoutId only reaches the superclass, because getView always inflates item_more.
        super(context, layoutId);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_more, parent, false);
            holder = new Holder();
            holder.leftTxt = (TextView) convertView.findViewById(R.id.txtLeft);
            holder.rightTxt = (TextView) convertView.findViewById(R.id.txtRight);
            convertView.setTag(holder);
        } else {
            // Every view this adapter hands out was inflated above, so its tag is always a Holder.
            holder = (Holder) convertView.getTag();
        }

        ItemMore itemMore = getItem(position);
        holder.leftTxt.setText(itemMore.getLeftText());
        holder.rightTxt.setText(itemMore.getRightText());
        return convertView;
    }

    private static class Holder {
        TextView leftTxt;
        TextView rightTxt;
    }
}
