/*
 * Lists services with a name and an editable price, writing edits back into each Service's price.
 * Because rows are recycled, setPrice detaches the previous item's watcher, sets the new text, and
 * then attaches a watcher bound to the current service. This stops the old watcher from writing
 * the new row's price into the old service and keeps the text set in code from reaching any
 * watcher.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldalix.sdk.object.Service;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.MoneyNumberFormattingTextWatcher;

import java.util.List;

public class ServiceArrayAdapter extends ArrayAdapter<Service> {

    public static final String TAG = ServiceArrayAdapter.class.getName();

    public ServiceArrayAdapter(@NonNull Context context, int resource, @NonNull List<Service> objects) {
        super(context, resource, objects);
    }


    /**
     * The order matters: remove the old watcher, set the text, then add the new watcher.
     */
    private void setPrice(final ViewHolder viewHolder, final Service service) {
        if (null != viewHolder.listViewServicePriceTextWatcher) {
            viewHolder.listViewServicePriceET.removeTextChangedListener(viewHolder.listViewServicePriceTextWatcher);
        }

        // Shown with a "$" prefix and two decimal places.
        final String priceText = String.format("$%s", LoxaBeautyUtils.getTwoFixedDecimalsString(service.getPrice()));
        viewHolder.listViewServicePriceET.setText(priceText);

        MoneyNumberFormattingTextWatcher textWatcher =
                new MoneyNumberFormattingTextWatcher(viewHolder.listViewServicePriceET, null,
                        new MoneyNumberFormattingTextWatcher.OnTextChangedListener() {
                            @Override
                            public void setPriceToService(String price) {
                                // Strips "$" and commas before parsing. Example: "$1,234.50"
                                // becomes 1234.5, and unparsable text such as an empty string
                                // stores 0.0.
                                price = price.trim().replaceAll("[$,]", "");
                                Double doublePrice;
                                try {
                                    doublePrice = Double.parseDouble(price);
                                } catch (NumberFormatException nfe) {
                                    doublePrice = new Double("0.0");
                                }

                                service.setPrice(doublePrice);
                            }
                        });
        viewHolder.listViewServicePriceET.addTextChangedListener(textWatcher);
        // Kept in the holder so that the next bind of this view can detach it.
        viewHolder.listViewServicePriceTextWatcher = textWatcher;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_service, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.listViewServiceNameTV = convertView.findViewById(R.id.listViewServiceNameTV);
            viewHolder.listViewServicePriceET = convertView.findViewById(R.id.listViewServicePriceET);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Service service = getItem(position);
        viewHolder.listViewServiceNameTV.setText(service.getName());
        setPrice(viewHolder, service);

        return convertView;
    }

    /**
     * Also holds the active price watcher, so it lives as long as the recycled row.
     */
    public static class ViewHolder {
        public TextView listViewServiceNameTV;
        public EditText listViewServicePriceET;
        public TextWatcher listViewServicePriceTextWatcher;

        private ViewHolder() {}
    }
}
