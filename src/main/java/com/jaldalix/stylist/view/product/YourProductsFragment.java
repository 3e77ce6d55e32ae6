/*
 * Shows one product category (frequent, previous, favorites or featured) as a vertical list, with
 * an empty-state layout when there is nothing to show. The category travels in the fragment
 * arguments from newInstance and is read back in onCreateView, which also builds the shared
 * products list, the adapter and the views, so onCreateView must run before loadListing or
 * getProducts. getProducts calls the ProductService method for the category, and its callbacks
 * fill products, notify the adapter, switch views through refreshListingUi and report elapsed
 * time. The loading flag and currentPage are shared between the scroll listener and the favorites
 * and featured callbacks to drive paging.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ProductV2RecyclerAdapter;
import com.jaldalix.stylist.view.adapter.ProductsV2ViewPagerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProductsV2ListingUpdatable so that, for favorites, the adapter can call back into
 * loadListing and refreshListingUi.
 */
public class YourProductsFragment extends Fragment implements ProductsV2ListingUpdatable {

    public static final String TAG = YourProductsFragment.class.getName();

    public RecyclerView productsCategoryRV;
    public ProductV2RecyclerAdapter productV2RecyclerAdapter;
    /**
     * The same list instance is handed to the adapter, so callbacks change it in place and then
     * notify the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    public List<Product> products;
    public LinearLayout yourProductsLL;

    public ProductsV2ViewPagerAdapter.ProductsV2Category productsV2Category;

    /**
     * True while a favorites or featured page request is in flight, and left true after a short
     * last page, so the scroll listener stops asking for more.
     */
    public boolean loading;

    /**
     * Next page number to request for favorites and featured; resetResults sets it to 1 and each
     * request advances it.
     */
    public int currentPage;

    /**
     * Stores the category under the "type" key so onCreateView can read it back, including after
     * the fragment is recreated from its arguments.
     */
    public static YourProductsFragment newInstance(ProductsV2ViewPagerAdapter.ProductsV2Category productsV2Category) {
        YourProductsFragment yourProductsFragment = new YourProductsFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", productsV2Category);
        yourProductsFragment.setArguments(args);
        return yourProductsFragment;
    }

    private void getProducts() {
        final long startScreenLoadingTime = TextHelper.getCurrentTimeMillis();

        productsV2Category.name();

        // The dialog is shown for frequent and previous loads and for the first page of paged
        // categories; later pages load silently. For example, favorites with currentPage 3 gets
        // null here, while favorites after resetResults (page 1) shows the dialog.
        final Dialog loadingDialog = currentPage == 1 || ProductsV2ViewPagerAdapter.ProductsV2Category.FREQUENT.equals(productsV2Category) || ProductsV2ViewPagerAdapter.ProductsV2Category.PREVIOUS.equals(productsV2Category) ? LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false) : null;
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        switch (productsV2Category) {
            case FREQUENT:
                ProductService.getInstance().getFrequentlyUsedList(new Response<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Frequent products are not paged, so each success replaces the whole list
                        // instead of appending.
                        products.clear();
                        products.addAll(response);
                        productV2RecyclerAdapter.notifyDataSetChanged();
                        refreshListingUi();

                        trackScreenLoadingTime(R.string.frequent, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }

                    @Override
                    public void onError(String msg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Without a host there is no context for the dialog or the sign-in screen.
                        if (!isAdded()) {
                            return;
                        }

                        // An "Unauthorized" message sends the user to the pre-sign-in screen; any
                        // other message is shown in a dialog.
                        if (msg.equals("Unauthorized"))
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), msg);
                            // After a failed frequent load the list is hidden and the empty state
                            // shown, even if earlier items are still in products.
                            productsCategoryRV.setVisibility(View.GONE);
                            yourProductsLL.setVisibility(View.VISIBLE);
                        }

                        trackScreenLoadingTime(R.string.frequent, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }
                });
                break;
            case PREVIOUS:
                ProductService.getInstance().getRecentlyUsedList(new Response<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Previous products are not paged either, so the list is replaced on every
                        // success.
                        products.clear();
                        products.addAll(response);
                        productV2RecyclerAdapter.notifyDataSetChanged();
                        refreshListingUi();

                        trackScreenLoadingTime(R.string.previous, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }

                    @Override
                    public void onError(String msg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Without a host there is no context for the dialog or the sign-in screen.
                        if (!isAdded()) {
                            return;
                        }

                        if (msg.equals("Unauthorized"))
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), msg);
                            productsCategoryRV.setVisibility(View.GONE);
                            yourProductsLL.setVisibility(View.VISIBLE);
                        }

                        trackScreenLoadingTime(R.string.previous, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }
                });

                break;
            case FAVORITES:
                // The post-increment sends the current page and then advances it. After
                // resetResults the first request asks for page 1 and the next asks for page 2. The
                // counter moves when the request is sent and moves back when it fails.
                ProductService.getInstance().getFavoriteList(currentPage++, 10, new Response<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A page shorter than 10 is taken as the last one: 10 items leave loading
                        // false so scrolling can ask for the next page, while 7 items set it true
                        // and paging stops.
                        loading = response.size() < 10;
                        // Pages are appended, so items accumulate across requests; loadListing
                        // clears the list before asking for page 1 again.
                        products.addAll(response);
                        productV2RecyclerAdapter.notifyDataSetChanged();
                        refreshListingUi();

                        trackScreenLoadingTime(R.string.favorites, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }

                    @Override
                    public void onError(String msg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Without a host there is no context for the dialog or the sign-in screen.
                        if (!isAdded()) {
                            return;
                        }
                        // Clearing the flag and stepping the counter back lets the next scroll
                        // retry the same page. For example, page 2 is sent with the counter moving
                        // to 3; on failure it returns to 2.
                        loading = false;
                        currentPage--;

                        if (msg.equals("Unauthorized"))
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), msg);
                            // Unlike frequent and previous, the view is chosen from the current
                            // list, so pages already loaded stay visible after an error.
                            refreshListingUi();
                        }

                        trackScreenLoadingTime(R.string.favorites, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }
                });
                break;
            case FEATURED:
                // Featured is paged like favorites, 10 items per request, with the same counter
                // and loading-flag handling.
                ProductService.getInstance().getFeaturedList(currentPage++, 10, new Response<List<Product>>() {
                    @Override
                    public void onSuccess(List<Product> response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        loading = response.size() < 10;
                        products.addAll(response);
                        productV2RecyclerAdapter.notifyDataSetChanged();
                        refreshListingUi();

                        trackScreenLoadingTime(R.string.featured, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }

                    @Override
                    public void onError(String msg) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Without a host there is no context for the dialog or the sign-in screen.
                        if (!isAdded()) {
                            return;
                        }
                        loading = false;
                        currentPage--;

                        if (msg.equals("Unauthorized"))
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), msg);
                            refreshListingUi();
                        }

                        trackScreenLoadingTime(R.string.featured, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                    }
                });
                break;
        }
    }

    /**
     * Puts paged categories back at their start: empty list, page 1 next, and scrolling allowed to
     * load again.
     */
    private void resetResults() {
        products.clear();
        productV2RecyclerAdapter.notifyDataSetChanged();
        currentPage = 1;
        loading = false;
    }



    /**
     * getString needs the fragment to be attached, so the report is skipped when a callback
     * arrives after detach; title is a string resource resolved to the category label.
     */
    private void trackScreenLoadingTime(int title, long duration) {
        if (isAdded()) {
            LoxaBeautyApp.getInstance().trackScreenLoadingTime("Loxa Script", getString(title), duration);
        }
    }

    @Override
    public void loadListing() {
        // Only paged categories need their accumulated items and page counter reset; frequent and
        // previous replace their contents in the callback.
        if (ProductsV2ViewPagerAdapter.ProductsV2Category.FAVORITES.equals(productsV2Category) || ProductsV2ViewPagerAdapter.ProductsV2Category.FEATURED.equals(productsV2Category)) {
            resetResults();
        }
        getProducts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_your_products, container, false);

        // A fresh list is created on every view creation, so items from an earlier view are not
        // carried over.
        products = new ArrayList<>();
        productsV2Category = (ProductsV2ViewPagerAdapter.ProductsV2Category) getArguments().getSerializable("type");

        productsCategoryRV = (RecyclerView) root.findViewById(R.id.yourProductsRV);
        productsCategoryRV.setHasFixedSize(true);
        final LinearLayoutManager productsCategoryLM = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        productsCategoryRV.setLayoutManager(productsCategoryLM);

        // The third argument is true only for favorites, and only then does the adapter get this
        // fragment as its listing callback.
        productV2RecyclerAdapter = new ProductV2RecyclerAdapter(getContext(), products, ProductsV2ViewPagerAdapter.ProductsV2Category.FAVORITES.equals(productsV2Category));
        if (ProductsV2ViewPagerAdapter.ProductsV2Category.FAVORITES.equals(productsV2Category)) {
            productV2RecyclerAdapter.setProductsV2ListingUpdatable(this);
        }
        productsCategoryRV.setAdapter(productV2RecyclerAdapter);

        yourProductsLL = (LinearLayout) root.findViewById(R.id.yourProductsLL);
        ImageView yourProductsIV = (ImageView) root.findViewById(R.id.yourProductsIV);
        TextView yourProductsTV = (TextView) root.findViewById(R.id.yourProductsTV);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are considered, and nothing is requested while a page is
                // in flight or after the last page.
                if (dy > 0) {
                    if (!loading) {
                        int total = productsCategoryLM.getItemCount();
                        int first = productsCategoryLM.findFirstVisibleItemPosition();
                        int visible = productsCategoryLM.getChildCount();
                        // Loads when the items left below the visible window are no more than one
                        // screenful. For example, total 20, first 8 and visible 6 give 20 - 14 =
                        // 6, which is at most 6, so the next page is requested.
                        if (total - (first + visible) <= visible) {
                            // Set before the request so further scroll events do not start the
                            // same page again before the callback clears or keeps it.
                            loading = true;
                            getProducts();
                        }
                    }
                }
            }
        };

        // Picks the empty-state image and text per category; only favorites and featured get the
        // scroll listener, since frequent and previous are not paged.
        switch (productsV2Category) {
            case FREQUENT:
                yourProductsIV.setImageResource(R.drawable.no_products);
                yourProductsTV.setText(R.string.you_dont_have_any_frequent_products_yet);
                break;
            case PREVIOUS:
                yourProductsIV.setImageResource(R.drawable.no_products);
                yourProductsTV.setText(R.string.you_dont_have_any_recent_products_yet);
                break;
            case FAVORITES:
                yourProductsIV.setImageResource(R.drawable.no_favorites);
                yourProductsTV.setText(R.string.you_dont_have_any_favorite_products_yet);

                productsCategoryRV.addOnScrollListener(onScrollListener);
                break;
            case FEATURED:
                yourProductsIV.setImageResource(R.drawable.no_products);
                yourProductsTV.setText(R.string.you_dont_have_any_featured_products_yet);

                productsCategoryRV.addOnScrollListener(onScrollListener);
                break;
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favorites are reloaded from page 1 on each resume while the fragment is marked visible,
        // so changes made elsewhere show up when the user returns.
        if (getUserVisibleHint() && ProductsV2ViewPagerAdapter.ProductsV2Category.FAVORITES.equals(productsV2Category)) {
            loadListing();
        }
    }

    @Override
    public void refreshListingUi() {
        // A null or empty list shows the empty-state layout in place of the list; otherwise the
        // list is shown and the empty state hidden.
        if (products == null || products.isEmpty()) {
            productsCategoryRV.setVisibility(View.GONE);
            yourProductsLL.setVisibility(View.VISIBLE);
        } else {
            productsCategoryRV.setVisibility(View.VISIBLE);
            yourProductsLL.setVisibility(View.GONE);
        }
    }
}
