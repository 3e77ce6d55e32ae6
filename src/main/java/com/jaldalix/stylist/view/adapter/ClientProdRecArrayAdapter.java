/*
 * Lists a client's product recommendations, one row per BeautyScript, showing when it was sent and
 * a title with the total price and number of its products, optionally capped at three rows.
 * getView adds up the prices with BigDecimal and builds the title from the localized For and
 * Products strings.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ClientProdRecArrayAdapter extends ArrayAdapter<BeautyScript> {
    public static final String TAG = ClientProdRecArrayAdapter.class.getName();

    public boolean enableLimit;

    public ClientProdRecArrayAdapter(Context context, int resource, List<BeautyScript> beautyScripts, boolean enableLimit) {
        super(context, resource, beautyScripts);
        this.enableLimit = enableLimit;
    }

    @Override
    public int getCount() {
        // Example: five recommendations with the limit on show 3 rows, two show 2, and with the
        // limit off all are shown.
        if (enableLimit && super.getCount() > 3) {
            return 3;
        } return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_client_product_rec, parent, false);

            holder = new ViewHolder();
            holder.listViewClientProdRecDateTV = convertView.findViewById(R.id.listViewClientProdRecDateTV);
            holder.listViewClientProdRecTitleTV = convertView.findViewById(R.id.listViewClientProdRecTitleTV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BeautyScript rec = getItem(position);

        holder.listViewClientProdRecDateTV.setText(LoxaBeautyDateUtils.getStringifiedDate(rec.getSentAt(), LoxaBeautyDateUtils.CLIENT_PRODUCT_REC_FORMAT));

        // BigDecimal accumulates the total, which is formatted to two decimals only once at the
        // end.
        BigDecimal sum = new BigDecimal(0);
        List<Product> products;
        // A null product list is treated as empty, so the title shows a zero total and a count of
        // 0.
        if (rec.getProducts() != null) {
            products = rec.getProducts();
        } else {
            products = new ArrayList<>();
        }

        for (Product product : products) {
            // Each product's price is converted to BigDecimal before adding.
            sum = sum.add(new BigDecimal(product.getPrice()));
        }

        String sumTwoFixed = LoxaBeautyUtils.getTwoFixedDecimalsString(sum);
        String forStr = getContext().getString(R.string.For);
        int productsLength = products.size();
        String productsStr = getContext().getString(R.string.Products);
        // Example: products priced 10 and 5.5 give "$", the two-decimal form of 15.5, the For
        // text, 2, then the Products text, all separated by spaces.
        holder.listViewClientProdRecTitleTV.setText("$" + sumTwoFixed + " " + forStr + " " + productsLength + " " + productsStr);

        return convertView;
    }

    public static class ViewHolder {
        public TextView listViewClientProdRecDateTV;
        public TextView listViewClientProdRecTitleTV;

        private ViewHolder() {}
    }
}
