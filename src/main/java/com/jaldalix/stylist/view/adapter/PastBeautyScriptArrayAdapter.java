/*
 * Lists past beauty scripts, each row showing client, message, product thumbnails, quantity and
 * commission, with a date header above the first script of each date. updatePastBeautyScripts must
 * run before any row is drawn: it builds the headers map from a date string to the id of the first
 * script with that date, and getView reads that map to decide whether a row shows its header.
 * Tapping a thumbnail loads the full product through ProductService and opens
 * ProductDetailsActivity. Tapping the row opens ResendBeautyScriptActivity with the script id.
 */
package com.jaldalix.stylist.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.product.ProductDetailsActivity;
import com.jaldalix.stylist.view.product.ResendBeautyScriptActivity;

import java.util.HashMap;
import java.util.List;

public class PastBeautyScriptArrayAdapter extends ArrayAdapter<BeautyScript>
{
    public static final String TAG = PastBeautyScriptArrayAdapter.class.getName();

    /**
     * Maps a formatted creation date to the id of the script whose row carries that date's header;
     * it stays null until updatePastBeautyScripts runs.
     */
    public HashMap<String, Integer> headers;

    public PastBeautyScriptArrayAdapter(Context context, int resource, List<BeautyScript> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null)
        {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_past_beauty_script, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.listViewPastBeautyScriptDateTV = (TextView) convertView.findViewById(R.id.listViewPastBeautyScriptDateTV);
            viewHolder.listViewPastBeautyScriptLL = (LinearLayout) convertView.findViewById(R.id.listViewPastBeautyScriptLL);
            viewHolder.listViewPastBeautyScriptClientTV = (TextView) convertView.findViewById(R.id.listViewPastBeautyScriptClientTV);
            viewHolder.listViewPastBeautyScriptMessageTV = (TextView) convertView.findViewById(R.id.listViewPastBeautyScriptMessageTV);
            viewHolder.listViewPastBeautyScriptProductsLL = (LinearLayout) convertView.findViewById(R.id.listViewPastBeautyScriptProductsLL);
            viewHolder.listViewPastBeautyScriptQuantityTV = (TextView) convertView.findViewById(R.id.listViewPastBeautyScriptQuantityTV);
            viewHolder.listViewPastBeautyScriptCommissionEarnedTV = (TextView) convertView.findViewById(R.id.listViewPastBeautyScriptCommissionEarnedTV);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BeautyScript beautyScript = getItem(position);
        String date = LoxaBeautyDateUtils.getStringifiedDate(beautyScript.getCreatedAt(), LoxaBeautyDateUtils.APPT_HISTORY_DATE_FORMAT);
        // The date uses the same format as in updatePastBeautyScripts, so the keys match. Example:
        // scripts 7 and 9 share a date and script 4 has another; the map holds 7 and 4, so row 9
        // hides its header whichever row is drawn first. A date missing from the map goes to the
        // first row drawn with it.
        Integer value = headers.get(date);

        // Only the first script of each date shows the date header
        if (value == null || value.equals(beautyScript.getId()))
        {
            viewHolder.listViewPastBeautyScriptDateTV.setText(date);
            viewHolder.listViewPastBeautyScriptDateTV.setVisibility(View.VISIBLE);
            headers.put(date, beautyScript.getId());
        }
        else
        {
            viewHolder.listViewPastBeautyScriptDateTV.setVisibility(View.GONE);
        }

        viewHolder.listViewPastBeautyScriptClientTV.setText(beautyScript.getClientName());
        viewHolder.listViewPastBeautyScriptMessageTV.setText(beautyScript.getMessage());

        List<Product> products = beautyScript.getProducts();

        if (products != null && !products.isEmpty())
        {
            // Recycled rows still hold the previous script's thumbnails, so these are removed
            // before the new ones are added.
            viewHolder.listViewPastBeautyScriptProductsLL.removeAllViewsInLayout();
            // One 85dp square ImageView is made per product, with a 5dp gap to its right; all of
            // them share this single LayoutParams object.
            int imageSize = LoxaBeautyUtils.dpToPx(85);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            layoutParams.setMargins(0, 0, LoxaBeautyUtils.dpToPx(5), 0);

            for (final Product product : products)
            {
                ImageView productIV = new ImageView(getContext());
                productIV.setLayoutParams(layoutParams);
                String thumbnail = product.getThumbnail();

                // A null or empty thumbnail URL falls back to the bundled product_default image.
                if (!TextUtils.isEmpty(thumbnail))
                {
                    ImageService.getInstance().showImageFromUrlCenterCropped(thumbnail, productIV);
                }
                else
                {
                    ImageService.getInstance().showImageFromPath(R.drawable.product_default, productIV);
                }

                productIV.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A loading dialog stays up while the full product is fetched by id; both
                        // callbacks dismiss it before doing anything else.
                        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
                        loadingDialog.show();

                        ProductService.getInstance().load(product.getId(), new Response<Product>()
                        {
                            @Override
                            public void onError(String message)
                            {
                                loadingDialog.dismiss();

                                // An "Unauthorized" error sends the user back to the pre-sign-in
                                // screen; any other error text is shown in a dialog.
                                if (message.equals("Unauthorized"))
                                {
                                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                                }
                                else
                                {
                                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), message);
                                }
                            }

                            @Override
                            public void onSuccess(Product product)
                            {
                                // The freshly loaded product, not the list entry, is passed to the
                                // details screen under "item".
                                loadingDialog.dismiss();
                                Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                                intent.putExtra("item", product);
                                getContext().startActivity(intent);
                            }
                        });
                    }
                });
                viewHolder.listViewPastBeautyScriptProductsLL.addView(productIV);
            }

            viewHolder.listViewPastBeautyScriptProductsLL.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.listViewPastBeautyScriptProductsLL.setVisibility(View.GONE);
        }

        // Quantity is the product count, or 0 when the list is null; for example, three products
        // give "QTY: 3".
        viewHolder.listViewPastBeautyScriptQuantityTV.setText(new StringBuilder("QTY: ").append(products != null ? products.size() : 0).toString());
        // A null commission shows the n_a string after the dollar sign in place of a formatted
        // amount.
        String commissionEarned = beautyScript.getCommissionEarned() != null ? new StringBuilder("Commission Earned: $").append(LoxaBeautyUtils.getTwoFixedDecimalsString(beautyScript.getCommissionEarned())).toString() : new StringBuilder("Commission Earned: $").append(getContext().getString(R.string.n_a)).toString();
        viewHolder.listViewPastBeautyScriptCommissionEarnedTV.setText(commissionEarned);

        // Tapping anywhere on the row opens the resend screen for this script, passing its id
        // under "scriptId".
        viewHolder.listViewPastBeautyScriptLL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), ResendBeautyScriptActivity.class);
                intent.putExtra("scriptId", beautyScript.getId());
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * A new header map gives each date to the first script of that date in the new data, whatever
     * order the rows are drawn in. The refresh relies on ArrayAdapter's own notification from
     * clear/addAll.
     */
    public void updatePastBeautyScripts(List<BeautyScript> beautyScripts)
    {
        headers = new HashMap<>();
        for (BeautyScript beautyScript : beautyScripts) {
            String date = LoxaBeautyDateUtils.getStringifiedDate(beautyScript.getCreatedAt(), LoxaBeautyDateUtils.APPT_HISTORY_DATE_FORMAT);
            if (!headers.containsKey(date)) {
                headers.put(date, beautyScript.getId());
            }
        }
        super.clear();
        super.addAll(beautyScripts);
    }

    /**
     * Caches a row's child views, found once at inflation and kept as the row's tag.
     */
    public static class ViewHolder
    {
        public TextView listViewPastBeautyScriptDateTV;
        public LinearLayout listViewPastBeautyScriptLL;
        public TextView listViewPastBeautyScriptClientTV;
        public TextView listViewPastBeautyScriptMessageTV;
        public LinearLayout listViewPastBeautyScriptProductsLL;
        public TextView listViewPastBeautyScriptQuantityTV;
        public TextView listViewPastBeautyScriptCommissionEarnedTV;

        private ViewHolder() {}
    }
}
