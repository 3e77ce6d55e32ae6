/*
 * Shows product categories in a list, one row per category, with the category's name in a single
 * TextView.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldalix.sdk.object.ProductCategory;
import com.jaldalix.stylist.R;

import java.util.List;

public class ProductCategoryArrayAdapter extends ArrayAdapter<ProductCategory>
{
    public static final String TAG = ProductCategoryArrayAdapter.class.getName();

    public ProductCategoryArrayAdapter(Context context, int resource, List<ProductCategory> objects) {
        super(context, resource, objects);
    }

    /**
     * Creates the adapter with no initial categories.
     */
    public ProductCategoryArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no row view is reused; the item
     * at the position must not be null, because its name is read directly.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductCategory productCategory = getItem(position);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.listview_product_category, parent, false);
        TextView listViewProductCategoryTV = (TextView) view.findViewById(R.id.listViewProductCategoryTV);
        listViewProductCategoryTV.setText(productCategory.getName());
        return view;
    }
}
