/*
 * Renders each Service in a sale as a row with its name and a price built from "$" followed by
 * LoxaBeautyUtils.getTwoFixedDecimalsString of the price. Each row inflates listview_current_sale
 * once and keeps its two TextViews in a ViewHolder stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;

import java.util.List;

public class CurrentSaleArrayAdapter extends ArrayAdapter<Service>
{
    // PUBLIC STATIC PROPERTIES

    public static final String TAG = CurrentSaleArrayAdapter.class.getName();

    // PUBLIC STATIC CLASSES

    public static class ViewHolder
    {
        public TextView listViewCurrentSaleNameTV;
        public TextView listViewCurrentSalePriceTV;

        private ViewHolder()
        {
        }
    }

    // CONSTRUCTORS

    public CurrentSaleArrayAdapter(Context context, int resource, List<Service> objects)
    {
        super(context, resource, objects);
    }

    // PUBLIC METHODS

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // Only a fresh inflate looks up the child views; a recycled view reuses the holder from
        // its tag.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.listview_current_sale, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.listViewCurrentSaleNameTV = (TextView) convertView.findViewById(R.id.listViewCurrentSaleNameTV);
            viewHolder.listViewCurrentSalePriceTV = (TextView) convertView.findViewById(R.id.listViewCurrentSalePriceTV);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Service itemService = getItem(position);

        viewHolder.listViewCurrentSaleNameTV.setText(itemService.getName());
        // The dollar sign is added here; the formatting of the number itself is left to
        // LoxaBeautyUtils.
        viewHolder.listViewCurrentSalePriceTV.setText("$" + LoxaBeautyUtils.getTwoFixedDecimalsString(itemService.getPrice()));

        return convertView;
    }
}
