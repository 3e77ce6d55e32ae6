/*
 * Renders each service in a ListView row as its name and a dollar-prefixed price formatted to two
 * decimals, reusing recycled rows through a tagged view holder.
 */
package com.jaldalix.stylist.view.adapter;

import app.util.TextHelper;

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

public class SaleArrayAdapter extends ArrayAdapter<Service> {

    public static final String TAG = SaleArrayAdapter.class.getName();

    public SaleArrayAdapter(Context context, int resource, List<Service> values) {
        super(context, resource, values);
    }

    /**
     * Stored as the row view's tag, so a recycled row reuses its two text views instead of looking
     * them up again.
     */
    public static class ServiceViewHolder {
        public TextView listViewAlphabetServiceNameTV;
        public TextView listViewAlphabetServicePriceTV;

        private ServiceViewHolder() {}
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceViewHolder viewHolder;
        Service serviceItem = getItem(position);
        // Only a newly inflated row performs the lookups; a convertView handed back by the
        // ListView already carries its holder tag.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.listview_alphabet_service, parent, false);
            viewHolder = new ServiceViewHolder();
            viewHolder.listViewAlphabetServiceNameTV = convertView.findViewById(R.id.listViewAlphabetServiceNameTV);
            viewHolder.listViewAlphabetServicePriceTV = convertView.findViewById(R.id.listViewAlphabetServicePriceTV);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ServiceViewHolder) convertView.getTag();

        // Both fields are set on every call, so a reused row never keeps the previous service's
        // text.
        viewHolder.listViewAlphabetServiceNameTV.setText(serviceItem.getName());
        // The price string comes from LoxaBeautyUtils with a dollar sign prepended; no other
        // currency handling is applied.
        viewHolder.listViewAlphabetServicePriceTV.setText(TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(serviceItem.getPrice())).toString());
        return convertView;
    }
}
