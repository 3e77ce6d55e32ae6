/*
 * Renders each product into a recycled row showing its image, brand, name and price, and strikes
 * through the regular price when a nonzero special price is shown above it. getView inflates a row
 * only when no recycled view is passed in, and caches the row's child views in a ViewHolder stored
 * as the view's tag so later binds skip the lookups. When the adapter's context is
 * BeautyScriptActivity, each row's remove button deletes its product from the MyBag cache, redraws
 * the list and asks the activity to regenerate its BeautyScript.
 */
package com.jaldalix.stylist.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.object.Product;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.product.BeautyScriptActivity;

import java.util.List;

public class BeautyScriptProductArrayAdapter extends ArrayAdapter<Product> {
    public static final String TAG = BeautyScriptProductArrayAdapter.class.getName();

    /**
     * The list is handed to ArrayAdapter, which then supplies getCount and getItem for every row.
     */
    public BeautyScriptProductArrayAdapter(Context context, int resource, List<Product> beautyScriptProducts) {
        super(context, resource, beautyScriptProducts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Android passes null here only when it has no scrapped row to reuse, so inflation and the
        // findViewById calls run once per physical row rather than once per item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_my_bag_product, parent, false);

            holder = new ViewHolder();
            holder.listViewMyBagProductIV = convertView.findViewById(R.id.listViewMyBagProductIV);
            holder.listViewMyBagProductBrandTV = convertView.findViewById(R.id.listViewMyBagProductBrandTV);
            holder.listViewMyBagProductNameTV = convertView.findViewById(R.id.listViewMyBagProductNameTV);
            holder.listViewMyBagProductSpecialPriceTV = convertView.findViewById(R.id.listViewMyBagProductSpecialPriceTV);
            holder.listViewMyBagProductPriceTV = convertView.findViewById(R.id.listViewMyBagProductPriceTV);
            holder.listViewMyBagProductRemoveBT = convertView.findViewById(R.id.listViewMyBagProductRemoveBT);

            // The tag is what the else branch casts back, so any row reaching getView must have
            // been created here with a ViewHolder attached.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Product beautyScriptProduct = getItem(position);

        // Photo
        String thumbnail;
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // thumbnail, which is used even if it is empty too.
        if (!TextUtils.isEmpty(beautyScriptProduct.getImageUrl())) {
            thumbnail = beautyScriptProduct.getImageUrl();
        } else {
            thumbnail = beautyScriptProduct.getThumbnail();
        }
        ImageService.getInstance().showImageFromUrlCenterCropped(thumbnail, holder.listViewMyBagProductIV);

        // Brand
        String brand = !TextUtils.isEmpty(beautyScriptProduct.getManufacturer()) ? beautyScriptProduct.getManufacturer() : getContext().getString(R.string.not_available);
        // A missing or empty manufacturer shows the localized not_available text instead of a
        // blank field.
        holder.listViewMyBagProductBrandTV.setText(brand);

        // Name
        String name = !TextUtils.isEmpty(beautyScriptProduct.getName()) ? beautyScriptProduct.getName() : getContext().getString(R.string.not_available) ;
        holder.listViewMyBagProductNameTV.setText(name);

        // Price
        if (beautyScriptProduct.getSpecialPrice() != 0) {
            // Both branches set visibility, paint flags and text color because a recycled row
            // keeps whatever the previous product set. Example: with price 25 and special price
            // 19.5, the special line shows "$" plus 19.5 to two decimals, and the 25 below is
            // struck through in gray.
            holder.listViewMyBagProductSpecialPriceTV.setVisibility(View.VISIBLE);
            String specialPrice = new StringBuilder("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(beautyScriptProduct.getSpecialPrice())).toString();
            holder.listViewMyBagProductSpecialPriceTV.setText(specialPrice);
            // OR-ing adds only the strike-through bit and keeps any other paint flags already on
            // the view.
            holder.listViewMyBagProductPriceTV.setPaintFlags(holder.listViewMyBagProductPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.listViewMyBagProductPriceTV.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_184));
        } else {
            holder.listViewMyBagProductSpecialPriceTV.setVisibility(View.GONE);
            // AND with the complement clears just the strike-through bit, undoing what a previous
            // special-price product left on this recycled row.
            holder.listViewMyBagProductPriceTV.setPaintFlags(holder.listViewMyBagProductPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.listViewMyBagProductPriceTV.setTextColor(ContextCompat.getColor(getContext(), R.color.black_74));
        }

        String price;
        // A null price shows the n_a string rather than a formatted amount.
        if (beautyScriptProduct.getPrice() != null) {
            price = new StringBuilder("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(beautyScriptProduct.getPrice())).toString();
        } else {
            price = getContext().getString(R.string.n_a);
        }

        holder.listViewMyBagProductPriceTV.setText(price);

        // Remove
        // The remove button is only displayed when the list is shown inside BeautyScriptActivity
        if (getContext() instanceof BeautyScriptActivity) {
            // A new listener is set on every bind so it captures this row's final product; a
            // recycled button would otherwise remove the item it was first bound to.
            holder.listViewMyBagProductRemoveBT.setVisibility(View.VISIBLE);
            holder.listViewMyBagProductRemoveBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Remove product from MyBag cache
                    CacheService.getInstance().getMyBag().removeProduct(beautyScriptProduct);

                    // Re-render listview
                    notifyDataSetChanged();

                    // Update generation of BeautyScript
                    BeautyScriptActivity activity = (BeautyScriptActivity) getContext();
                    // The cast holds because this listener is only attached after the instanceof
                    // check, and ArrayAdapter.getContext returns the same context given to the
                    // constructor.
                    activity.updateBeautyScript();
                }
            });
        }

        return convertView;
    }

    /**
     * Holds one row's child views so rebinding only sets values; the private constructor means
     * only this adapter creates holders.
     */
    public static class ViewHolder {
        public ImageView listViewMyBagProductIV;
        public TextView listViewMyBagProductBrandTV;
        public TextView listViewMyBagProductNameTV;
        public TextView listViewMyBagProductSpecialPriceTV;
        public TextView listViewMyBagProductPriceTV;
        public Button listViewMyBagProductRemoveBT;

        private ViewHolder() {}
    }
}
