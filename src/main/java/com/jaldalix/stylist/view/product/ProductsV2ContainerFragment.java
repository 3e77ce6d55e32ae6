package com.jaldalix.stylist.view.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.stylist.R;

/**
 * Page-level host whose frame holds the category list, plus any listings or nested categories
 * pushed into it.
 */
public class ProductsV2ContainerFragment extends Fragment {

    public static final String TAG = ProductsV2ContainerFragment.class.getName();

    public static ProductsV2ContainerFragment newInstance() {

        ProductsV2ContainerFragment productsV2ContainerFragment = new ProductsV2ContainerFragment();

        Bundle args = new Bundle();
        productsV2ContainerFragment.setArguments(args);

        return productsV2ContainerFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_products_v2_container, container, false);

        // commit is asynchronous, so it runs once the returned view holding productsV2ContainerFL
        // is attached. It is not added to the back stack, so Back never empties the frame. A
        // fragment already shown there (after a rotation, or when the page's view is rebuilt) is
        // detached and attached again, in two commits, so its view moves into the new frame.
        Fragment shown = getFragmentManager().findFragmentById(R.id.productsV2ContainerFL);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (shown == null) {
            fragmentTransaction.replace(R.id.productsV2ContainerFL, ProductsV2CategoriesFragment.newInstance(null));
        } else {
            getFragmentManager().beginTransaction().detach(shown).commit();
            fragmentTransaction.attach(shown);
        }
        fragmentTransaction.commit();

        return view;

    }

}
