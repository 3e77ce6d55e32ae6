/*
 * Shows the product passed in the launching intent under "item" and lets the user pick among its
 * associated products as sizes, toggle a favorite, and add it to the cached bag. onCreate binds
 * the views, picks the first associated product (or the parent itself) as selectedProduct, and
 * calls updateProductDetails, which redraws everything from that choice. Tapping a size button
 * replaces selectedProduct and redraws. Brand, prices, image, sizes, favorite state and
 * description come from selectedProduct, while the name, rating and review count always come from
 * parentProduct. The bag badge is refreshed on resume and again when the drop-into-bag animation
 * ends.
 */
package com.jaldalix.stylist.view.product;

import app.util.TextHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.LoxaBeautyUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class ProductDetailsActivity extends CustomAppCompatActivity {

    /**
     * Fully qualified class name, usable as a log tag.
     */
    public static final String TAG = ProductDetailsActivity.class.getName();

    /**
     * Product read from the intent extra "item"; it supplies the name, rating and review count
     * whichever size is selected.
     */
    public Product parentProduct;
    /**
     * Size variants of parentProduct; null or empty means the product has a single size. Their
     * order matches the order of the size buttons.
     */
    public List<Product> associatedProducts;
    /**
     * Product whose details are currently displayed; it is also the product added to the bag or
     * favorited. It is never null after onCreate.
     */
    public Product selectedProduct;

    public FrameLayout productDetailsMyBagFL;
    public TextView productDetailsMyBagCountTV;

    public TextView productDetailsBrand1TV;
    public TextView productDetailsBrand2TV;
    public TextView productDetailsNameTV;
    public TextView productDetailsSpecialPriceTV;
    public TextView productDetailsPriceTV;

    public ImageView productDetailsImageIV;
    /**
     * Second copy of the main image used only for the drop animation, so the visible product image
     * stays in place.
     */
    public ImageView productDetailsAnimatedImageIV;
    public ImageView productDetailsFavoriteIV;

    public LinearLayout productDetailsSizesLL;

    public LinearLayout productDetailsRatingAndReviewsLL;
    public ImageView productDetailsStar1IV;
    public ImageView productDetailsStar2IV;
    public ImageView productDetailsStar3IV;
    public ImageView productDetailsStar4IV;
    public ImageView productDetailsStar5IV;
    public TextView productDetailsStartsAndReviewsTV;

    public TextView productDetailsDescTV;

    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with ViewPump so its inflation interceptors apply to this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        // 0... - instantiate component's
        parentProduct = getIntent().getParcelableExtra("item");
        // parentProduct is dereferenced here without a check, so the activity must be started with
        // a Parcelable "item" extra.
        associatedProducts = parentProduct.getAssociatedProducts();

        productDetailsMyBagFL = findViewById(R.id.productDetailsMyBagFL);
        productDetailsMyBagCountTV = findViewById(R.id.productDetailsMyBagCountTV);

        productDetailsBrand1TV = findViewById(R.id.productDetailsBrand1TV);
        productDetailsBrand2TV = findViewById(R.id.productDetailsBrand2TV);
        productDetailsNameTV = findViewById(R.id.productDetailsNameTV);
        productDetailsSpecialPriceTV = findViewById(R.id.productDetailsSpecialPriceTV);
        productDetailsPriceTV = findViewById(R.id.productDetailsPriceTV);

        productDetailsImageIV = findViewById(R.id.productDetailsImageIV);
        productDetailsAnimatedImageIV = findViewById(R.id.productDetailsAnimatedImageIV);
        productDetailsFavoriteIV = findViewById(R.id.productDetailsFavoriteIV);

        productDetailsSizesLL = findViewById(R.id.productDetailsSizesLL);

        productDetailsRatingAndReviewsLL = findViewById(R.id.productDetailsRatingAndReviewsLL);
        productDetailsStar1IV = findViewById(R.id.productDetailsStar1IV);
        productDetailsStar2IV = findViewById(R.id.productDetailsStar2IV);
        productDetailsStar3IV = findViewById(R.id.productDetailsStar3IV);
        productDetailsStar4IV = findViewById(R.id.productDetailsStar4IV);
        productDetailsStar5IV = findViewById(R.id.productDetailsStar5IV);
        productDetailsStartsAndReviewsTV = findViewById(R.id.productDetailsStartsAndReviewsTV);

        productDetailsDescTV = findViewById(R.id.productDetailsDescTV);

        // 1... - Google Analytics initialisation
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 2... - set the selected product
        if (associatedProducts != null && !associatedProducts.isEmpty()) {
            // The first variant is selected initially, so its button is the one inflated in the
            // selected style.
            selectedProduct = associatedProducts.get(0);
        } else {
            selectedProduct = parentProduct;
        }

        // 3... - display
        initApiCallsTiming(1);
        // Runs after every view reference above has been bound, because it writes into all of
        // them.
        updateProductDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every resume, so bag changes made on another screen, such as the
        // bag screen opened by checkoutMyBag, show up on return.
        updateMyBagCount();
        decreaseApiCallsCount();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Click handler set from the layout. It logs two analytics events, adds selectedProduct to the
     * shared cached bag, then plays the drop animation; the badge count is updated only when that
     * animation ends.
     */
    public void addProductToBeautyScript(View view) {
        if (selectedProduct != null) {
            // 1... - Google Analytics
            Bundle googleAnalyticsBundle = new Bundle();

            googleAnalyticsBundle.putString("action", "Product added");
            googleAnalyticsBundle.putInt("product_id", selectedProduct.getId());
            googleAnalyticsBundle.putString("product_name", selectedProduct.getName());

            // Category event carrying the product id and name, followed by a separate
            // parameterless "Product_added" event.
            firebaseAnalytics.logEvent(EventCategory.BEAUTYSCRIPT.getName(), googleAnalyticsBundle);

            TextHelper.setCountryUserProperty(firebaseAnalytics, "Country");
            firebaseAnalytics.logEvent("Product_added", null);
            // 1... - Google Analytics

            CacheService.getInstance().getMyBag().addProduct(selectedProduct);

            dropProductOnMyBag(productDetailsAnimatedImageIV, productDetailsMyBagFL);
        }
    }

    public void checkoutMyBag(View view) {
        startActivity(new Intent(ProductDetailsActivity.this, BeautyScriptActivity.class));
    }

    /**
     * Click handler that flips the favorite state on the server. The local flag and the heart tint
     * change only in onSuccess, so a failed request leaves the display as it was. The loading
     * dialog is dismissed in every callback path.
     */
    public void addToFavorites(View view) {
        Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
        loadingDialog.show();

        if (selectedProduct.isFavorite()) {
            ProductService.getInstance().removeFavorite(selectedProduct.getId(), new SimpleResponse() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    selectedProduct.setFavorite(false);
                    updateFavorite();
                }

                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();

                    // An "Unauthorized" error sends the user to sign in; any other message is
                    // shown in a dialog.
                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(ProductDetailsActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(ProductDetailsActivity.this, errorMessage);
                    }
                }
            });
        } else {
            ProductService.getInstance().addFavorite(selectedProduct.getId(), new SimpleResponse() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    selectedProduct.setFavorite(true);
                    updateFavorite();
                }

                @Override
                public void onError(String errorMessage) {
                    loadingDialog.dismiss();

                    if (errorMessage.equals("Unauthorized")) {
                        goToPreSignInActivity(ProductDetailsActivity.this);
                    } else {
                        LoxaBeautyDialogUtils.showCustomDialog(ProductDetailsActivity.this, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Maps the tapped button to a product by its child index. This works because updateSizeOptions
     * adds exactly one child per associated product, in list order, with nothing else in the
     * layout. Tapping the already selected size does nothing.
     */
    public void selectProductSize(View view) {
        if (associatedProducts != null && !associatedProducts.isEmpty()) {
            int indexOfView = productDetailsSizesLL.indexOfChild(view);
            Product item = associatedProducts.get(indexOfView);
            if (!item.equals(selectedProduct)) {
                selectedProduct = item;
                updateProductDetails();
            }
        }
    }

    /*Product updates*/

    private void updateProductDetails() {
        String brand = TextUtils.isEmpty(selectedProduct.getManufacturer()) ?
                getString(R.string.not_available) :
                selectedProduct.getManufacturer();
        productDetailsBrand1TV.setText(brand);
        productDetailsBrand2TV.setText(brand);

        // The name comes from parentProduct, not selectedProduct, so it stays the same across
        // sizes.
        String name = TextUtils.isEmpty(parentProduct.getName()) ?
                getString(R.string.not_available) :
                parentProduct.getName();
        productDetailsNameTV.setText(name);

        // A special price of zero means none. Otherwise the special price is shown and the regular
        // price is struck through and greyed. For example, special 19.5 with price 25 gives
        // "$19.50" next to a struck "$25.00", assuming the helper formats to two decimals.
        if (selectedProduct.getSpecialPrice().doubleValue() != 0.0) {
            productDetailsSpecialPriceTV.setText(TextHelper.newBuilderWith("$")
                    .append(LoxaBeautyUtils.getTwoFixedDecimalsString(selectedProduct.getSpecialPrice())).toString());

            productDetailsPriceTV.setPaintFlags(productDetailsPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productDetailsPriceTV.setTextColor(ContextCompat.getColor(this, R.color.gray_184));
        } else {
            productDetailsSpecialPriceTV.setText("");

            // Clears only the strike-through bit and keeps any other paint flags; this is needed
            // when switching from a discounted size to an undiscounted one.
            productDetailsPriceTV.setPaintFlags(productDetailsPriceTV.getPaintFlags() &~ Paint.STRIKE_THRU_TEXT_FLAG);
            productDetailsPriceTV.setTextColor(Color.BLACK);
        }
        if (selectedProduct.getPrice() != null) {
            String priceText = TextHelper.newBuilderWith("$")
                    .append(LoxaBeautyUtils.getTwoFixedDecimalsString(selectedProduct.getPrice()))
                    .toString();
            productDetailsPriceTV.setText(priceText);
        } else {
            productDetailsPriceTV.setText(getString(R.string.n_a));
        }

        // Falls back to the thumbnail when there is no full image URL. The same URL is loaded into
        // the animated copy so that it matches what is shown.
        String mainImageUrl = TextUtils.isEmpty(selectedProduct.getImageUrl()) ?
                selectedProduct.getThumbnail() :
                selectedProduct.getImageUrl();
        ImageService.getInstance().showImageFromUrlCenterCropped(mainImageUrl, productDetailsImageIV);
        ImageService.getInstance().showImageFromUrlCenterCropped(mainImageUrl, productDetailsAnimatedImageIV);

        updateSizeOptions();
        updateFavorite();

        // 2... update the review
        int reviewCount = parentProduct.getReviewCount() != null ?
                parentProduct.getReviewCount() : 0;
        // A null rating counts as 0, which hides the whole rating row below; the review count
        // alone never shows it.
        float stars = parentProduct.getRating() != null ?
                parentProduct.getRating() : 0;

        if (stars != 0) {
            setupRating(stars);

            // Picks singular or plural. For example, rating 4.0 with 1 review reads "4.0 Stars (1
            // Review)", and 4.5 with 3 reviews reads "4.5 Stars (3 Reviews)".
            if (reviewCount == 1) {
                productDetailsStartsAndReviewsTV.setText(String.format(
                        "%.1f Stars (%d Review)",
                        stars,
                        reviewCount));
            } else {
                productDetailsStartsAndReviewsTV.setText(String.format(
                        "%.1f Stars (%d Reviews)",
                        stars,
                        reviewCount));
            }

            productDetailsRatingAndReviewsLL.setVisibility(View.VISIBLE);
        } else {
            productDetailsRatingAndReviewsLL.setVisibility(View.GONE);
        }

        // The description is parsed as HTML; an empty one is wrapped as plain Spanned text so that
        // both branches share one type.
        Spanned description = TextUtils.isEmpty(selectedProduct.getDescription()) ?
                new SpannedString(getString(R.string.not_available)) :
                LoxaBeautyUtils.fromHtml(selectedProduct.getDescription());
        productDetailsDescTV.setText(description);
    }

    /**
     * Rebuilds the size buttons from scratch. With no variants, it shows a single selected-style
     * label with the product's own size. Otherwise it adds one button per variant, selected style
     * for selectedProduct and unselected for the rest.
     */
    private void updateSizeOptions() {
        productDetailsSizesLL.removeAllViewsInLayout();

        if (associatedProducts == null || associatedProducts.isEmpty()) {
            // Inflating with the parent but without attaching gives the view the parent's
            // LinearLayout.LayoutParams, which the margin code below casts to.
            TextView productSizeSelectedTV = (TextView) getLayoutInflater().inflate(
                    R.layout.product_size_selected,
                    productDetailsSizesLL, false);
            String productSize = TextUtils.isEmpty(selectedProduct.getProductSize()) ?
                    getString(R.string.n_a) :
                    selectedProduct.getProductSize();
            productSizeSelectedTV.setText(productSize);

            productDetailsSizesLL.addView(productSizeSelectedTV);
        } else {
            for (Product item: associatedProducts) {
                TextView productSizeTV;
                if (item.equals(selectedProduct)) {
                    productSizeTV = (TextView) getLayoutInflater().inflate(
                            R.layout.product_size_selected,
                            productDetailsSizesLL, false);
                } else {
                    productSizeTV = (TextView) getLayoutInflater().inflate(
                            R.layout.product_size_not_selected,
                            productDetailsSizesLL, false);
                }
                String productSize = TextUtils.isEmpty(item.getProductSize()) ?
                        getString(R.string.n_a) :
                        item.getProductSize();
                productSizeTV.setText(productSize);

                // Every button except the first gets a 20-pixel left margin, so the buttons are
                // spaced apart without a leading gap.
                if (associatedProducts.indexOf(item) != 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) productSizeTV.getLayoutParams();
                    params.setMargins(20, 0, 0, 0);
                    productSizeTV.setLayoutParams(params);
                }

                productDetailsSizesLL.addView(productSizeTV);
            }
        }
    }

    /**
     * Tints the favorite icon with SRC_ATOP, which keeps the icon's shape and replaces its colour:
     * red when favorited, light grey when not.
     */
    private void updateFavorite() {
        if (selectedProduct.isFavorite()) {
            productDetailsFavoriteIV.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(this, R.color.red_255_56),
                    PorterDuff.Mode.SRC_ATOP));
        } else  {
            productDetailsFavoriteIV.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(this, R.color.gray_226),
                    PorterDuff.Mode.SRC_ATOP));
        }
    }

    private void updateMyBagCount() {
        int productCount = CacheService.getInstance().getMyBag().size();
        // An empty bag makes the badge INVISIBLE rather than GONE, so the bag icon keeps its
        // layout position.
        if (productCount > 0) {
            String productCountStr = String.valueOf(productCount);

            productDetailsMyBagCountTV.setText(productCountStr);
            productDetailsMyBagCountTV.setVisibility(View.VISIBLE);
        } else {
            productDetailsMyBagCountTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shrinks the animated image to nothing over 500 ms, pivoting on the bag's centre so it
     * appears to fly into the bag. Both positions are taken from getLocationOnScreen, so this runs
     * only after layout.
     */
    private void dropProductOnMyBag(View animatedView, View destinationView) {
        makeViewTransparent(animatedView);

        int[] animatedViewPosition = new int[2];
        animatedView.getLocationOnScreen(animatedViewPosition);
        int animatedViewStartingX = animatedViewPosition[0] + (animatedView.getWidth() / 2);
        int animatedViewStartingY = animatedViewPosition[1] + (animatedView.getHeight() / 2);

        int[] destinationPosition = new int[2];
        destinationView.getLocationOnScreen(destinationPosition);
        int destinationX = destinationPosition[0] + (destinationView.getWidth() / 2);
        int destinationY = destinationPosition[1] + (destinationView.getHeight() / 2);

        // Pivot values with ABSOLUTE are in the animated view's own coordinates, and the
        // expression reduces to destination centre minus the view's left or top edge. For example,
        // a view at x=100 with width 200 has a centre of 200; with the bag centre at 900 the pivot
        // X is 900-200+100=800, which is 900 minus 100.
        ScaleAnimation fadeAndScaleAnimation = new ScaleAnimation(
                1f, 0f,
                1f, 0f,
                Animation.ABSOLUTE, ((destinationX - animatedViewStartingX) + (animatedView.getWidth() / 2)),
                Animation.ABSOLUTE, ((destinationY - animatedViewStartingY) + (animatedView.getHeight() / 2))
        );
        fadeAndScaleAnimation.setDuration(500);
        fadeAndScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The badge is refreshed here rather than at add time, so the count changes as the
                // image reaches the bag.
                updateMyBagCount();
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        // Cancels any drop still running from a previous tap before starting the new one.
        animatedView.clearAnimation();
        animatedView.startAnimation(fadeAndScaleAnimation);
    }

    /**
     * Redraws the view into a bitmap of its layout-param size and turns every exactly white pixel
     * transparent. The result is set back as the image, so the shrinking copy does not show a
     * white box over the bag. Pixels that are only near-white stay as they are.
     */
    private void makeViewTransparent(View view) {
        Bitmap b = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        int width = b.getWidth();
        int height = b.getHeight();
        int[] pix = new int[width * height];
        b.getPixels(pix, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < pix.length; i++) {
            if (pix[i] == Color.WHITE) {
                pix[i] = Color.TRANSPARENT;
            }
        }
        b.setPixels(pix, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        ImageView imageView = (ImageView) view;
        Drawable drawable = new BitmapDrawable(getResources(), b);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Fills the star icons by drawable level, where 10000 is the maximum level. Stars before the
     * partial one get the full level, and the partial one gets its fraction scaled to 10000. For
     * example, 3.4 gives three full stars and star 4 at level 4000. A rating of 5 or more takes
     * the else branch and fills all five.
     */
    private void setupRating(float stars) {
        if (stars != 0) {
            int numberOfFullStars = (int) stars;
            float fractionOfLastStar = stars - numberOfFullStars;

            Drawable currentStarDraw = null;
            int currentStarNumber = numberOfFullStars + 1;
            // currentStarNumber is 6 or more only when stars is at least 5, so the switch covers 1
            // through 5 and never leaves currentStarDraw unset in that range.
            if (currentStarNumber < 6) {
                switch (currentStarNumber) {
                    case 1:
                        currentStarDraw = productDetailsStar1IV.getDrawable();
                        break;
                    case 2:
                        productDetailsStar1IV.getDrawable().setLevel(10000);
                        currentStarDraw = productDetailsStar2IV.getDrawable();
                        break;
                    case 3:
                        productDetailsStar1IV.getDrawable().setLevel(10000);
                        productDetailsStar2IV.getDrawable().setLevel(10000);
                        currentStarDraw = productDetailsStar3IV.getDrawable();
                        break;
                    case 4:
                        productDetailsStar1IV.getDrawable().setLevel(10000);
                        productDetailsStar2IV.getDrawable().setLevel(10000);
                        productDetailsStar3IV.getDrawable().setLevel(10000);
                        currentStarDraw = productDetailsStar4IV.getDrawable();
                        break;
                    case 5:
                        productDetailsStar1IV.getDrawable().setLevel(10000);
                        productDetailsStar2IV.getDrawable().setLevel(10000);
                        productDetailsStar3IV.getDrawable().setLevel(10000);
                        productDetailsStar4IV.getDrawable().setLevel(10000);
                        currentStarDraw = productDetailsStar5IV.getDrawable();
                        break;
                }
                if (currentStarDraw != null) {
                    // With a whole rating such as 3.0, the fraction is 0, so star 4 is set to
                    // level 0.
                    currentStarDraw.setLevel((int) (fractionOfLastStar * 10000));
                }

            } else {
                productDetailsStar1IV.getDrawable().setLevel(10000);
                productDetailsStar2IV.getDrawable().setLevel(10000);
                productDetailsStar3IV.getDrawable().setLevel(10000);
                productDetailsStar4IV.getDrawable().setLevel(10000);
                productDetailsStar5IV.getDrawable().setLevel(10000);
            }
        }
    }


}
