/*
 * Robolectric tests that drive ShopWebViewActivity with a signed-in session and check the URLs it
 * asks its web view to load. The first test checks the start page and that the progress view hides
 * once the web view client reports the page finished. It then runs the barcode flow: the shop
 * starts ScanCosmprofCardActivity for a result, the scanner is fed a code, and its result is
 * handed back so the shop loads a search. The second test shows that an empty scan result changes
 * nothing and that an app link given to the dashboard opens a shop page.
 */
package com.jaldalix.stylist.view.custom;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.ViewConstants;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.registration.ScanCosmprofCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shopping the supplier's site in the app's web view: the page it is asked to load, the listener's
 * progress handling, a scanned product's search, and links handed over by an app link.
 */
public class ShopTest extends AppTestCase {

    /**
     * The page the shop loads when it is started with no link; matching it after a result shows
     * that nothing else was loaded.
     */
    private static final String SHOP = "https://www.beautysupply.example/shop-by-brand?cosmoprof_app=true&utm_source=app_cp";

    @Before
    public void signIn() {
        // Runs before each test: stores a token for stub account 1 so the screens start signed in.
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));
    }

    private static String loaded(ShopWebViewActivity shop) {
        // Reads the shadow's record of the last load call, so it reports what was asked for, not
        // what was rendered.
        return shadowOf(shop.loxaBeautyWebView).getLastLoadedUrl();
    }

    @Test
    public void shopLoadsTheSiteHidesProgressWhenLoadedAndSearchesAScannedProduct() {
        ShopWebViewActivity shop = Robolectric.buildActivity(ShopWebViewActivity.class).setup().get();
        assertEquals(SHOP, loaded(shop));
        assertEquals(View.VISIBLE, shop.mProgress.getVisibility());

        // The shadow web view never finishes a page by itself, so the activity's own client is
        // told directly.
        shadowOf(shop.loxaBeautyWebView).getWebViewClient().onPageFinished(shop.loxaBeautyWebView, SHOP);
        assertEquals(View.GONE, shop.mProgress.getVisibility());

        // The barcode button opens the scanner in product mode, which takes a UPC-A code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shop.findViewById(R.id.barCodeIV).performClick();
        // Takes the start-for-result request that the click recorded, which holds both the intent
        // and the request code.
        ShadowActivity.IntentForResult scan = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ScanCosmprofCardActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(ShopWebViewActivity.SCAN_PRODUCT, scan.requestCode);
        assertTrue(scan.intent.getBooleanExtra("scanProduct", false));
        ScanCosmprofCardActivity scanner = Robolectric.buildActivity(ScanCosmprofCardActivity.class, scan.intent).setup().get();
        // A decoded UPC-A result goes straight to the scanner, which must finish with a result for
        // the shop.
        scanner.handleResult(new Result("012345678905", null, null, BarcodeFormat.UPC_A));
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's code and intent back to the shop; the code goes into both q and
        // upc, and the tracking parameters are kept.
        shadowOf(shop).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("https://www.beautysupply.example/search?q=012345678905&upc=012345678905&cosmoprof_app=true&utm_source=app_cp", loaded(shop));
    }

    @Test
    public void anEmptyScanLoadsNothingAndAShoppingAppLinkOpensItsPage() {
        ShopWebViewActivity shop = Robolectric.buildActivity(ShopWebViewActivity.class).setup().get();
        // An OK result whose scanProduct extra is empty must leave the start page as the last
        // load.
        shop.onActivityResult(ShopWebViewActivity.SCAN_PRODUCT, Activity.RESULT_OK, new Intent().putExtra("scanProduct", ""));
        assertEquals(SHOP, loaded(shop));

        // The link has no scheme and ends in a shopping fragment; the shop loads it over https and
        // without the fragment.
        Intent link = new Intent().putExtra(ViewConstants.APP_LINK_ID, "www.beautysupply.example/p/hair-color-42#shopping");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, link).setup().get();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        ShopWebViewActivity product = Robolectric.buildActivity(ShopWebViewActivity.class, opened).setup().get();
        assertEquals("https://www.beautysupply.example/p/hair-color-42", loaded(product));
    }
}
