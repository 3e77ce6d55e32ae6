/*
 * Binds a list of products into RecyclerView rows showing image, brand, name and price, with a
 * special price shown beside a struck-through regular price when one is set. Tapping a row logs
 * analytics events and opens the product details screen with that product attached. When the
 * favourite icon is enabled, tapping it asks ProductService to remove the favourite. Only after
 * that succeeds is the row dropped from the shared products list and the optional
 * ProductsV2ListingUpdatable told to refresh. The constructor stores the caller's list reference,
 * so removals here change the caller's list as well.
 */
package com.jaldalix.stylist.view.adapter;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.product.ProductDetailsActivity;
import com.jaldalix.stylist.view.product.ProductsV2ListingUpdatable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class ProductV2RecyclerAdapter extends RecyclerView.Adapter<ProductV2RecyclerAdapter.ViewHolder> {

    public static final String TAG = "com.jaldalix.stylist.view.adapter.ProductV2RecyclerAdapter";
    /**
     * Used for string and colour lookups, analytics and starting activities; the
     * FLAG_ACTIVITY_NEW_TASK added below lets the details screen start even when this is not an
     * Activity context.
     */
    public Context context;
    /**
     * Read on every bind and shrunk on favourite removal; a null list yields zero items instead of
     * throwing.
     */
    public List<Product> products;
    /**
     * Fixed at construction; decides on each bind whether the favourite icon is shown and
     * clickable.
     */
    public boolean showFavIcon;
    /**
     * Optional callback set through setProductsV2ListingUpdatable; null is allowed and simply
     * skips the refresh after a removal.
     */
    public ProductsV2ListingUpdatable productsV2ListingUpdatable;
    /**
     * Assigned in onCreateViewHolder, so it is already set before any bound row can be clicked.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Caches the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView recyclerViewProductV2ItemImageIV;
        public TextView recyclerViewProductV2ItemBrandTV;
        public TextView recyclerViewProductV2ItemNameTV;
        public TextView recyclerViewProductV2ItemSpecialPriceTV;
        public TextView recyclerViewProductV2ItemPriceTV;
        public ImageView recyclerViewProductV2FavoriteIV;
        public Space recyclerViewProductV2DividerS;

        public ViewHolder(View view) {
            super(view);

            recyclerViewProductV2ItemImageIV = view.findViewById(R.id.recyclerViewProductV2ItemImageIV);
            recyclerViewProductV2ItemBrandTV = view.findViewById(R.id.recyclerViewProductV2ItemBrandTV);
            recyclerViewProductV2ItemNameTV = view.findViewById(R.id.recyclerViewProductV2ItemNameTV);
            recyclerViewProductV2ItemSpecialPriceTV = view.findViewById(R.id.recyclerViewProductV2ItemSpecialPriceTV);
            recyclerViewProductV2ItemPriceTV = view.findViewById(R.id.recyclerViewProductV2ItemPriceTV);
            recyclerViewProductV2FavoriteIV = view.findViewById(R.id.recyclerViewProductV2FavoriteIV);
            recyclerViewProductV2DividerS = view.findViewById(R.id.recyclerViewProductV2DividerS);
        }
    }

    public ProductV2RecyclerAdapter(Context context, List<Product> products, boolean showFavIcon) {
        this.context = context;
        this.products = products;
        this.showFavIcon = showFavIcon;
    }

    @Override
    public int getItemCount() {
        return (products != null) ? products.size() : 0;
    }

    public void setProductsV2ListingUpdatable(ProductsV2ListingUpdatable productsV2ListingUpdatable) {
        this.productsV2ListingUpdatable = productsV2ListingUpdatable;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every view state below is set in both branches of its condition because RecyclerView
        // reuses holders, and a setting left from a previous product would otherwise stay on
        // screen.
        final Product product = products.get(position);
        // Prefers the full image URL and falls back to the thumbnail when the URL is null or
        // empty.
        String imageUrl = (!TextUtils.isEmpty(product.getImageUrl())) ? product.getImageUrl() : product.getThumbnail();
        ImageService.getInstance().showImageFromUrlCenterCropped(imageUrl, holder.recyclerViewProductV2ItemImageIV);
        // A null or empty brand falls back to the shared not-available string, and the name below
        // does the same.
        String brandString = (!TextUtils.isEmpty(product.getManufacturer())) ? product.getManufacturer() : context.getString(R.string.not_available);
        holder.recyclerViewProductV2ItemBrandTV.setText(brandString);
        String nameString = (!TextUtils.isEmpty(product.getName())) ? product.getName() : context.getString(R.string.not_available);
        holder.recyclerViewProductV2ItemNameTV.setText(nameString);
        // A special price of exactly zero means there is none, and the regular price is then shown
        // plain.
        if (product.getSpecialPrice().doubleValue() != 0.0) {
            holder.recyclerViewProductV2ItemSpecialPriceTV.setVisibility(View.VISIBLE);
            holder.recyclerViewProductV2ItemSpecialPriceTV.setText(TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(product.getSpecialPrice())).toString());
            // OR-ing the strike-through bit keeps the other paint flags intact; the else branch
            // clears only that bit with AND NOT, so a reused row that last showed a sale loses the
            // line.
            holder.recyclerViewProductV2ItemPriceTV.setPaintFlags(holder.recyclerViewProductV2ItemPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.recyclerViewProductV2ItemPriceTV.setTextColor(ContextCompat.getColor(context, R.color.gray_184));
        } else {
            holder.recyclerViewProductV2ItemSpecialPriceTV.setVisibility(View.GONE);
            holder.recyclerViewProductV2ItemPriceTV.setPaintFlags(holder.recyclerViewProductV2ItemPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.recyclerViewProductV2ItemPriceTV.setTextColor(ContextCompat.getColor(context, R.color.black_74));
        }
        // A null regular price shows the n_a string instead of a dollar amount.
        String priceString = (product.getPrice() != null) ?
                TextHelper.newBuilderWith("$").append(LoxaBeautyUtils.getTwoFixedDecimalsString(product.getPrice())).toString() : context.getString(R.string.n_a);
        holder.recyclerViewProductV2ItemPriceTV.setText(priceString);
        // The listener captures this bind's product and is replaced on every rebind, so a reused
        // row opens the product it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.getName();
                Bundle bundle = new Bundle();
                bundle.putString("action", "Product selected");
                bundle.putString("product_name", product.getName());
                bundle.putLong("product_id", product.getId().intValue());
                TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
                // Two events are logged per tap: one named by the BEAUTYSCRIPT category carrying
                // action, name and id, then a bare Product_selected event with no parameters.
                firebaseAnalytics.logEvent(CustomAppCompatActivity.EventCategory.BEAUTYSCRIPT.getName(), bundle);
                firebaseAnalytics.logEvent("Product_selected", null);
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The product itself travels as the item extra, so Product must be a type an
                // Intent extra can hold.
                intent.putExtra("item", product);
                context.startActivity(intent);
            }
        });

        if (showFavIcon) {
            holder.recyclerViewProductV2FavoriteIV.setVisibility(View.VISIBLE);
            holder.recyclerViewProductV2FavoriteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the position at tap time instead of using the bound position,
                    // because earlier removals shift later rows while their listeners keep the old
                    // value.
                    final int currentPosition = products.indexOf(product);
                    // The loading dialog stays up while the request runs and is dismissed first in
                    // both callbacks.
                    final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(context, false);
                    loadingDialog.show();
                    ProductService.getInstance().removeFavorite(product.getId(), new SimpleResponse() {
                        @Override
                        public void onSuccess() {
                            loadingDialog.dismiss();
                            // Removes from the list first and then notifies with the same index,
                            // so the item count already matches when the removal animates.
                            products.remove(currentPosition);
                            notifyItemRemoved(currentPosition);
                            // Lets the hosting screen update views outside this list after a
                            // removal; with no listener set, only the list changes.
                            if (productsV2ListingUpdatable != null)
                                productsV2ListingUpdatable.refreshListingUi();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            loadingDialog.dismiss();
                            // Only the exact message Unauthorized sends the user to the
                            // pre-sign-in screen; any other message is shown in a dialog.
                            if (errorMessage.equals("Unauthorized"))
                                CustomAppCompatActivity.goToPreSignInActivity(context);
                            else
                                LoxaBeautyDialogUtils.showCustomDialog(context, errorMessage);
                        }
                    });


                }
            });
        } else {
            // The icon is hidden again for reused rows when favourites are off.
            holder.recyclerViewProductV2FavoriteIV.setVisibility(View.GONE);
        }


        // Compared against the current count on each bind; for example with five products only
        // position 4 hides its divider.
        boolean isLast = getItemCount() - 1 == position;

        // The last item has no divider below it
        if (isLast)
            holder.recyclerViewProductV2DividerS.setVisibility(View.GONE);
        else
            holder.recyclerViewProductV2DividerS.setVisibility(View.VISIBLE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_product_v2, parent, false);
        // Fetched on every holder creation, but FirebaseAnalytics.getInstance returns the same
        // shared object each time.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        return new ViewHolder(view);
    }
}
