/*
 * Shows products for a category, a keyword or both as a scrolling list, fetched from
 * ProductService in pages of 10. The static search method builds an instance with those values as
 * arguments and places it in the catalog's container frame, keeping at most one listing on the
 * back stack. When the view is created, it reads the arguments, logs keyword searches to
 * analytics, resets paging and loads page 1. The scroll listener then asks for each following page
 * as the end of the list nears. The loading flag allows one request at a time, and once a page
 * comes back short it stays set, so paging stops.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ProductV2RecyclerAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProductsV2ListingFragment extends Fragment {

    public static final String TAG = ProductsV2ListingFragment.class.getName();

    public RecyclerView productsV2ListingRV;
    public ProductV2RecyclerAdapter productV2RecyclerAdapter;

    /**
     * null when no category argument was passed; set in onCreateView and reported to the activity
     * in onActivityCreated.
     */
    public Integer categoryId;
    public String keyword;

    public TextView productsV2ListingNoSearchResultsTV;

    // paging
    public int currentPage;
    /**
     * Accumulated results in the order received, with duplicates dropped; this same list object is
     * handed to the adapter.
     */
    public List<Product> products;
    /**
     * True while a request is out, and also after the last page has arrived, which keeps the
     * scroll listener from fetching.
     */
    public boolean loading;

    // analytics
    public FirebaseAnalytics firebaseAnalytics;

    private void getMoreResults() {

        final long startScreenLoadingTime = TextHelper.getCurrentTimeMillis();

        String.format("Getting results for category %s and keyword %s (page %d)", this.categoryId, this.keyword, this.currentPage);

        firebaseAnalytics.setCurrentScreen(getActivity(), TAG, null);

        final Dialog loadingDialog;
        // Only the first page blocks the screen with a loading dialog; later pages load while the
        // user keeps scrolling.
        if (currentPage == 1) {
            loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
            loadingDialog.show();
        } else {
            loadingDialog = null;
        }

        // Requests page currentPage with 10 items; categoryId and keyword may each be null.
        ProductService.getInstance().getList(this.categoryId, currentPage, 10, this.keyword, new Response<List<Product>>() {

            @Override
            public void onError(String message) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Clearing the flag lets the next scroll retry the same page, because currentPage
                // is left unchanged on error.
                loading = false;

                if (!isAdded()) {
                    // The reply arrived after the fragment was detached; there is no context.
                } else if (message.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), message);
                }

                // Timing is tracked even when the fragment is detached, because it needs no
                // context.
                LoxaBeautyApp.getInstance().trackScreenLoadingTime(TAG, null, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);

            }

            @Override
            public void onSuccess(List<Product> productList) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                int productsRequested = 10;
                int productsInResponse = productList.size();

                // A page shorter than the 10 requested is taken as the end of the results, so
                // loading stays true and the scroll listener stops asking. A full page of 10
                // clears the flag for the next fetch.
                loading = (productsInResponse < productsRequested);

                // remove duplicates
                Set<Product> uniqueProducts = new LinkedHashSet<>(products);
                uniqueProducts.addAll(productList);
                // Cleared and refilled instead of reassigned, so the list object handed to the
                // adapter is the one that changes.
                products.clear();
                products.addAll(uniqueProducts);

                productV2RecyclerAdapter.notifyDataSetChanged();
                int resultCount = products.size();

                // The empty-state text uses getString, which needs an attached fragment.
                if (isAdded()) {
                    if (resultCount == 0) {
                        // With a keyword, the message includes it through the
                        // no_search_results_for format; otherwise the general message is used.
                        if (!TextUtils.isEmpty(keyword)) {
                            productsV2ListingNoSearchResultsTV.setText(String.format(getString(R.string.no_search_results_for), keyword));
                        } else {
                            productsV2ListingNoSearchResultsTV.setText(getString(R.string.no_search_results));
                        }
                        productsV2ListingNoSearchResultsTV.setVisibility(View.VISIBLE);
                        productsV2ListingRV.setVisibility(View.GONE);
                    } else {
                        productsV2ListingNoSearchResultsTV.setVisibility(View.GONE);
                        productsV2ListingRV.setVisibility(View.VISIBLE);
                    }
                }

                currentPage++;

                LoxaBeautyApp.getInstance().trackScreenLoadingTime(TAG, null, TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);

            }

        });

    }

    /**
     * Puts paging back to page 1 with an empty list, so the getMoreResults call that follows shows
     * the loading dialog.
     */
    private void resetResults() {
        products.clear();
        productV2RecyclerAdapter.notifyDataSetChanged();
        currentPage = 1;
        loading = false;
    }

    /**
     * Called from the activity's search field and from taps on leaf categories; the new listing
     * always goes into productsV2ContainerFL under TAG.
     */
    public static void search(FragmentManager fragmentManager, Integer categoryId, String keyword) {

        // Every listing carries the tag, so its presence marks a listing already on the back stack.
        boolean firstSearch = fragmentManager.findFragmentByTag(TAG) == null;

        Fragment productsV2ListingFragment = new ProductsV2ListingFragment();

        Bundle args = new Bundle();
        // Absent values are left out of the arguments, and onCreateView then reads both the
        // category and the keyword as null.
        if (categoryId != null) {
            args.putInt("category", categoryId);
        }
        if (keyword != null) {
            args.putString("searchKeyword", keyword);
        }
        productsV2ListingFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (firstSearch) {
            // Only one listing is kept on the back stack at a time, so Back from any later search
            // skips the earlier searches.
            fragmentTransaction.replace(R.id.productsV2ContainerFL, productsV2ListingFragment, TAG);
            fragmentTransaction.addToBackStack(null);
        } else {
            // The previous listing is popped first, then the new one takes its place on the stack.
            fragmentManager.popBackStack();
            fragmentTransaction.replace(R.id.productsV2ContainerFL, productsV2ListingFragment, TAG);
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ProductsV2Activity productsV2Activity = (ProductsV2Activity) getActivity();
        // Runs after onCreateView has set categoryId, so the activity learns this listing's
        // category and a search typed now keeps it.
        productsV2Activity.updateSubCategory(this.categoryId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_products_v2_listing, container, false);

        Context context = getContext();

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // -1 stands for a missing category argument, so a real id of -1 would also be read as no
        // category.
        int categoryId = getArguments().getInt("category", -1);
        if (categoryId != -1) {
            this.categoryId = categoryId;
        } else {
            this.categoryId = null;
        }

        this.keyword = getArguments().getString("searchKeyword");
        // Only a non-empty keyword is logged as a search. It is logged under the BEAUTYSCRIPT
        // event name and, after the country user property is set, as a separate Term_searched
        // event.
        if (!TextUtils.isEmpty(this.keyword)) {

            Bundle bundle = new Bundle();
            bundle.putString("action", "Term searched");
            bundle.putString("keyword", this.keyword);
            firebaseAnalytics.logEvent(CustomAppCompatActivity.EventCategory.BEAUTYSCRIPT.getName(), bundle);

            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Term_searched", null);

        }

        // A new list is made each time the view is built, so results from an earlier view of this
        // fragment are not kept.
        products = new ArrayList<>();

        productsV2ListingNoSearchResultsTV = view.findViewById(R.id.productsV2ListingNoSearchResultsTV);
        productsV2ListingRV = view.findViewById(R.id.productsV2ListingRV);
        productsV2ListingRV.setHasFixedSize(true);

        final LinearLayoutManager productsV2ListingLM = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        productsV2ListingRV.setLayoutManager(productsV2ListingLM);

        productV2RecyclerAdapter = new ProductV2RecyclerAdapter(context, products, false);
        productsV2ListingRV.setAdapter(productV2RecyclerAdapter);

        productsV2ListingRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // A fetch can start only on a downward scroll, and only when no request is out and
                // the last page has not been reached.
                if (dy > 0) {

                    if (!loading) {

                        int totalItemCount = productsV2ListingLM.getItemCount();
                        int firstVisibleItem = productsV2ListingLM.findFirstVisibleItemPosition();
                        int lastVisibleItem = firstVisibleItem + productsV2ListingLM.getChildCount();
                        // Counts the items past the last visible row. With 20 items, the first
                        // visible at 12 and 5 rows on screen, the last visible index counts as 17
                        // and 3 items remain.
                        int numberOfItemsLeftToLoad = totalItemCount - lastVisibleItem;

                        // Fetches when no more than one screenful remains; in the example, 3 is at
                        // most 5, so the next page is requested. The flag is set first, so further
                        // scroll events do not send a second request.
                        if (numberOfItemsLeftToLoad <= productsV2ListingLM.getChildCount()) {
                            loading = true;
                            ProductsV2ListingFragment.this.getMoreResults();
                        }

                    }

                }

            }

        });

        // Paging is reset before the first fetch, so that fetch asks for page 1 and shows the
        // loading dialog.
        resetResults();

        getMoreResults();

        return view;

    }

}
