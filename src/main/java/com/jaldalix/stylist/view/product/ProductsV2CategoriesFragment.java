/*
 * Shows one level of the product category tree as a list inside the catalog's container frame. An
 * instance created without a category fetches the top-level list from ProductCategoryService
 * behind a loading dialog. An instance created with a category shows that category's subcategories
 * straight from its arguments. Tapping an entry with no real subcategories opens a product
 * listing; tapping any other entry replaces the frame with a new instance for that entry on the
 * back stack, so Back walks up the tree. Each instance reports its category id to
 * ProductsV2Activity when created and clears it when destroyed.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.ProductCategory;
import com.jaldalix.sdk.service.implementation.ProductCategoryService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.adapter.ProductCategoryArrayAdapter;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.util.List;

public class ProductsV2CategoriesFragment extends Fragment {

    public static final String TAG = ProductsV2CategoriesFragment.class.getName();

    public ProductsV2Activity productsV2Activity;

    public ProductCategoryArrayAdapter productCategoryArrayAdapter;

    private void getCategories() {

        // Start time for the loading-time metric, which runs from the request to whichever reply
        // arrives.
        final long startScreenLoadingTime = TextHelper.getCurrentTimeMillis();

        final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
        loadingDialog.show();

        ProductCategoryService.getInstance().getList(new Response<List<ProductCategory>>() {

            @Override
            public void onError(String message) {

                // Dismissed before the isAdded check, so the dialog closes even when the reply
                // comes after the fragment has left its activity.
                loadingDialog.dismiss();

                // Without a host there is no context for the dialog or the sign-in screen.
                if (!isAdded()) {
                    return;
                }

                // An "Unauthorized" reply sends the user to the pre-sign-in screen; any other
                // message is shown in a dialog.
                if (message.equals("Unauthorized")) {
                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                } else {
                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), message);
                }

                if (isAdded()) {
                    LoxaBeautyApp.getInstance().trackScreenLoadingTime("Salon Catalog", getString(R.string.all), TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                }

            }

            @Override
            public void onSuccess(List<ProductCategory> result) {

                loadingDialog.dismiss();

                refreshCategories(result);

                // getString needs an attached fragment, so the timing is tracked only while the
                // fragment is added.
                if (isAdded()) {
                    LoxaBeautyApp.getInstance().trackScreenLoadingTime("Salon Catalog", getString(R.string.all), TextHelper.getCurrentTimeMillis() - startScreenLoadingTime);
                }

            }

        });

    }

    /**
     * A null category leaves the arguments empty, and onActivityCreated reads that as the root
     * level, which has to be fetched.
     */
    public static ProductsV2CategoriesFragment newInstance(ProductCategory productCategory) {

        ProductsV2CategoriesFragment productsV2CategoriesFragment = new ProductsV2CategoriesFragment();
        Bundle args = new Bundle();
        if (productCategory != null) {
            args.putParcelable("category", productCategory);
        }
        productsV2CategoriesFragment.setArguments(args);

        return productsV2CategoriesFragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter that refreshCategories fills already exists
        // here.
        productsV2Activity = (ProductsV2Activity) getActivity();

        ProductCategory productCategory =
                getArguments().getParcelable("category");

        if (productCategory != null) {
            // The activity keeps this id, so a keyword search from its search field stays inside
            // the browsed category; the root level reports null.
            productsV2Activity.updateSubCategory(productCategory.getId());
            refreshCategories(productCategory.getSubCategories());
        } else {
            productsV2Activity.updateSubCategory(null);
            getCategories();
        }

    }

    /**
     * Required empty public constructor; use {@link ProductsV2CategoriesFragment#newInstance(ProductCategory)}
     * instead to create a new instance
     */
    public ProductsV2CategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_products_v2_categories, container, false);

        ListView productsV2CategoriesLV = view.findViewById(R.id.productsV2CategoriesLV);

        // The adapter starts empty and is filled by refreshCategories, either from the arguments
        // or from the fetched list.
        productCategoryArrayAdapter = new ProductCategoryArrayAdapter(getContext(), 0);
        productsV2CategoriesLV.setAdapter(productCategoryArrayAdapter);

        productsV2CategoriesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // productsV2Activity is assigned only in onActivityCreated, so a tap before then
                // is ignored.
                if (productsV2Activity == null) {
                    return;
                }

                ProductCategory productCategory = (ProductCategory) adapterView.getItemAtPosition(i);
                List<ProductCategory> subCategories = productCategory.getSubCategories();

                // A category counts as a leaf when it has no subcategories, or only one
                // subcategory named "View All". For example, a category whose sole child is "View
                // All" opens a listing for its own id instead of another list.
                if (subCategories == null || subCategories.isEmpty() || (subCategories.size() == 1 && "View All".equals(subCategories.get(0).getName()))) {

                    LoxaBeautyApp.getInstance().trackEvent(CustomAppCompatActivity.EventCategory.BEAUTYSCRIPT, "Level 2 category drilldown", productCategory.getName(), productCategory.getId().longValue());

                    // Passes no keyword, so the new listing's arguments carry only this category's
                    // id.
                    ProductsV2ListingFragment.search(productsV2Activity.getSupportFragmentManager(), productCategory.getId(), null);

                    return;
                }

                LoxaBeautyApp.getInstance().trackEvent(CustomAppCompatActivity.EventCategory.BEAUTYSCRIPT, "Level 1 category drilldown", productCategory.getName(), productCategory.getId().longValue());

                FragmentManager fragmentManager = productsV2Activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The new level takes this one's place in the shared frame, and the back stack
                // entry lets Back bring this level back.
                fragmentTransaction.replace(R.id.productsV2ContainerFL, ProductsV2CategoriesFragment.newInstance(productCategory));
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state, at the cost of the change not being restored with that state.
                fragmentTransaction.commitAllowingStateLoss();

            }
        });

        return view;

    }

    private void refreshCategories(List<ProductCategory> productCategories) {
        // Replaces the whole list instead of appending, so repeated calls do not duplicate
        // entries.
        productCategoryArrayAdapter.clear();
        productCategoryArrayAdapter.addAll(productCategories);
    }

    @Override
    public void onDestroy() {
        // Resets the activity's category to null whenever this instance is destroyed, whatever
        // level it showed.
        productsV2Activity.updateSubCategory(null);
        super.onDestroy();
    }
}
