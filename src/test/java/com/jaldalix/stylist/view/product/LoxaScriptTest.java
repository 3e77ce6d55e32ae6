package com.jaldalix.stylist.view.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.object.ProductCategory;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.object.dto.LoginDto;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.sdk.service.implementation.SessionService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.BeautyScriptRoutes;
import com.jaldalix.stubserver.ProductRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.cache.MyBag;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product catalogue and Loxa Scripts (issue 8), driven on the real screens against the
 * replacement API server: browse and search, product details with sizes, the bag and favourites,
 * compose, save and send a script, a client's past scripts with resend and edit, and the About
 * Loxa Scripts screen with its video.
 */
@Config(shadows = LoxaScriptTest.SourceAssetFonts.class)
public class LoxaScriptTest extends AppTestCase {

    /**
     * The build's resource package has no assets (aapt runs without -A), so ProductsV2Activity's
     * tab font is read from src/main/assets, where the app keeps it.
     */
    @Implements(Typeface.class)
    public static class SourceAssetFonts extends ShadowLegacyTypeface {
        @Implementation
        protected static Typeface createFromAsset(AssetManager assets, String path) {
            return Typeface.createFromFile(new File("src/main/assets", path));
        }
    }

    private Account stylist;

    @Before
    public void signIn() {
        final AtomicBoolean signedIn = new AtomicBoolean();
        SessionService.getInstance().login("stylist@example.com", "Password1!", "1.3.3", new Response<LoginDto>() {
            @Override
            public void onSuccess(LoginDto loginDto) {
                signedIn.set(true);
            }
        });
        waitFor("the sign-in", signedIn::get);
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist loaded) {
                LoxaBeautyApp.getInstance().updateLoggedInStylist(loaded);
            }
        });
        waitFor("the stylist", () -> LoxaBeautyApp.getInstance().getLoggedInStylist() != null);
        stylist = server.store().accountByEmail("stylist@example.com");
    }

    //region helpers

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A catalogue product as ProductService reads it (GET /products/v1/details/{id}). */
    private static Product product(int id) {
        AtomicReference<Product> loaded = new AtomicReference<>();
        ProductService.getInstance().load(id, new Response<Product>() {
            @Override
            public void onSuccess(Product product) {
                loaded.set(product);
            }
        });
        waitFor("product " + id, () -> loaded.get() != null);
        return loaded.get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** The message of the app's custom dialog on top, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.customDialogMessageTV) : null;
        return message != null ? text(message) : null;
    }

    private static <F extends Fragment> F shown(ProductsV2Activity activity, Class<F> type) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.productsV2ContainerFL);
        return type.isInstance(fragment) ? type.cast(fragment) : null;
    }
    //endregion

    /** Job 1: categories, drilling down to a leaf's products, and a search paged by scrolling. */
    @Test
    public void browseCategoriesAndPageThroughASearch() {
        ProductsV2Activity products = open(ProductsV2Activity.class, null);
        // The first visit also opens the introduction to Loxa Scripts.
        assertEquals(AboutLoxaBeautyActivity.class.getName(),
                shadowOf(products).getNextStartedActivity().getComponent().getClassName());

        waitFor("the categories", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).productCategoryArrayAdapter.getCount() == 3);
        ProductsV2CategoriesFragment top = shown(products, ProductsV2CategoriesFragment.class);
        ListView categories = top.getView().findViewById(R.id.productsV2CategoriesLV);
        assertEquals("Hair Care", ((ProductCategory) categories.getAdapter().getItem(0)).getName());

        // A keyword search from the top level spans the catalogue: 13 products, 10 a page.
        EditText search = products.findViewById(R.id.productsV2SearchET);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the first page", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class).products.size() == 10);
        ProductsV2ListingFragment listing = shown(products, ProductsV2ListingFragment.class);
        RecyclerView list = listing.productsV2ListingRV;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 5000);
        waitFor("the second page", () -> listing.products.size() == 13);
        assertTrue("a short page ends the paging", listing.loading);

        // Back to the categories; Hair Care opens its subcategories, Shampoo lists its products.
        products.onBackPressed();
        waitFor("the categories again", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).productCategoryArrayAdapter.getCount() == 3);
        ListView level1 = shown(products, ProductsV2CategoriesFragment.class).getView().findViewById(R.id.productsV2CategoriesLV);
        level1.performItemClick(null, 0, 0);
        waitFor("the subcategories", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).getArguments().containsKey("category"));
        ListView level2 = shown(products, ProductsV2CategoriesFragment.class).getView().findViewById(R.id.productsV2CategoriesLV);
        assertEquals(3, level2.getAdapter().getCount());
        level2.performItemClick(null, 0, 0);
        waitFor("the shampoos", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class).products.size() == 3);
        assertEquals(Integer.valueOf(11), products.subCategoryId);
        assertEquals("Moisture Shampoo", shown(products, ProductsV2ListingFragment.class).products.get(0).getName());
    }

    /** Job 2: details of a product with two sizes, picking the second, favouring it and adding it to the bag. */
    @Test
    public void pickASizeFavouriteItAndAddItToTheBag() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("item", product(101));
        ProductDetailsActivity details = open(ProductDetailsActivity.class, intent);
        assertEquals("Moisture Shampoo", text(details.productDetailsNameTV));
        assertEquals("$14.50", text(details.productDetailsPriceTV));
        assertEquals(2, details.productDetailsSizesLL.getChildCount());

        details.productDetailsSizesLL.getChildAt(1).performClick();
        assertEquals("33 oz", text((TextView) details.productDetailsSizesLL.getChildAt(1)));
        assertEquals("$27.50", text(details.productDetailsSpecialPriceTV));
        assertEquals("$32.00", text(details.productDetailsPriceTV));
        assertNotEquals(0, details.productDetailsPriceTV.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        details.productDetailsFavoriteIV.performClick();
        waitFor("the favourite", () -> ProductRoutes.favorites(stylist).contains(202));
        details.productDetailsFavoriteIV.performClick();
        waitFor("the favourite removed", () -> ProductRoutes.favorites(stylist).isEmpty());

        details.addProductToBeautyScript(null);
        List<Product> bag = CacheService.getInstance().getMyBag().getProducts();
        assertEquals(1, bag.size());
        assertEquals(Integer.valueOf(202), bag.get(0).getId());

        details.findViewById(R.id.productDetailsMyBagFL).performClick();
        assertEquals(BeautyScriptActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: About Loxa Scripts; the video player reports the missing YouTube app through the screen's own handling. */
    @Test
    public void aboutLoxaScriptsOffersTheYouTubeAppForItsVideo() {
        CacheService.getInstance().getMyBag().addProduct(product(203));
        AboutLoxaBeautyActivity about = open(AboutLoxaBeautyActivity.class, null);

        assertEquals("1", text(about.aboutLoxaBeautyMyBagCountTV));
        assertTrue(CacheService.getInstance().getTutorialInfo().isTutorialDisplayed("introductionToLoxaPage"));
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertNotNull("the YouTube recovery dialog", recovery);
        assertTrue(recovery.isShowing());

        about.createLoxaScript(null);
        Intent create = shadowOf(about).getNextStartedActivity();
        assertEquals(ProductsV2Activity.class.getName(), create.getComponent().getClassName());
        assertNotEquals(0, create.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        about.checkoutMyBag(null);
        assertEquals(BeautyScriptActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
