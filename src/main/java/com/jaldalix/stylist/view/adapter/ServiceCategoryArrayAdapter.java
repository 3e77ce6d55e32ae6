/*
 * A spinner adapter for service categories that shows a color swatch beside each category name.
 * Drop-down rows reuse the same layout through getView. The category's color is read as hex, with
 * "#" added when missing, and white is used when it cannot be parsed.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.object.ServiceCategory;
import com.jaldalix.stylist.R;

import java.util.List;

public class ServiceCategoryArrayAdapter extends ArrayAdapter<ServiceCategory> {

    public static final String TAG = ServiceCategoryArrayAdapter.class.getName();

    public ServiceCategoryArrayAdapter(@NonNull Context context, int resource, @NonNull List<ServiceCategory> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_service_category, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.spinnerServiceCategoryColorTV = convertView.findViewById(R.id.spinnerServiceCategoryColorTV);
            viewHolder.spinnerServiceCategoryNameTV = convertView.findViewById(R.id.spinnerServiceCategoryNameTV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServiceCategory serviceCategory = getItem(position);

        String backgroundColorText = serviceCategory.getColor();
        // With a null color the swatch is left as it was, which on a recycled view is the previous
        // item's color.
        if (null != backgroundColorText) {

            String preFixedColorText = backgroundColorText;
            // Example: "FF0000" becomes "#FF0000" before parsing.
            if (!preFixedColorText.startsWith("#")) {
                preFixedColorText = "#" + preFixedColorText;
            }

            int backgroundColor;
            try {
                backgroundColor = Color.parseColor(preFixedColorText);
            } catch (Exception e) {
                // An unparsable color shows a white swatch instead of failing the row.
                backgroundColor = Color.WHITE;
            }
            viewHolder.spinnerServiceCategoryColorTV.setBackgroundColor(backgroundColor);
        }

        viewHolder.spinnerServiceCategoryNameTV.setText(serviceCategory.getName());

        return convertView;
    }

    /**
     * Caches the swatch and name views in the row's tag for recycled rows.
     */
    public static class ViewHolder {
        public TextView spinnerServiceCategoryColorTV;
        public TextView spinnerServiceCategoryNameTV;

        private ViewHolder() {}
    }
}
