/*
 * Tests the catalogue and script screens end to end against the stub server, with a seeded stylist
 * signed in before each test. The helpers load products and send scripts through the SDK services
 * and block on waitFor until the callbacks run, so a test can set up server state before it opens
 * any screen. shown reports which fragment is attached in the catalogue's container frame, and tab
 * reads the product ids from one pager page. State passes between steps through CacheService's
 * bag, which the screens read and empty, and through the stub routes, which the tests query for
 * what was saved, sent or favourited.
 */
package com.jaldalix.stylist.view.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.BeautyScript;
import com.jaldalix.sdk.object.Client;
import com.jaldalix.sdk.object.Product;
import com.jaldalix.sdk.object.ProductCategory;
import com.jaldalix.sdk.service.implementation.BeautyScriptService;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.sdk.service.implementation.ProductService;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.BeautyScriptRoutes;
import com.jaldalix.stubserver.ProductRoutes;
import com.jaldalix.stylist.AppTestCase;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.view.adapter.ProductsV2ViewPagerAdapter.ProductsV2Category;
import com.jaldalix.stylist.view.client.ClientDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * The product catalogue and Loxa Scripts, driven on the real screens against the
 * replacement API server: browse and search, product details with sizes, the bag and favourites,
 * compose, save and send a script, a client's past scripts with resend and edit, and the About
 * Loxa Scripts screen with its video.
 */
public class LoxaScriptTest extends AppTestCase {

    /**
     * The signed-in stylist's stub account; the tests read its favourites, scripts and sent
     * scripts from the routes.
     */
    private Account stylist;

    @Before
    public void signIn() {
        stylist = signInSeededStylist();
    }

    //region helpers

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent becomes an explicit intent with no extras.
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        // setup takes the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A catalogue product as ProductService reads it (GET /products/v1/details/{id}). */
    private static Product product(int id) {
        // The response may arrive later, so the product is passed out through an AtomicReference;
        // only onSuccess is handled, so a failed load never sets it and waitFor never sees it.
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
        // Null when no dialog is showing or the top one lacks the custom message view, so callers
        // can compare with equals or poll for non-null.
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.customDialogMessageTV) : null;
        return message != null ? text(message) : null;
    }

    private static <F extends Fragment> F shown(ProductsV2Activity activity, Class<F> type) {
        // The manager can still hold a fragment for the id whose view is not a child of the frame,
        // so the parent is checked too; the result is null unless the frame shows the requested
        // type.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.productsV2ContainerFL);
        boolean inFrame = fragment != null && fragment.getView() != null
                && fragment.getView().getParent() == activity.findViewById(R.id.productsV2ContainerFL);
        return inFrame && type.isInstance(fragment) ? type.cast(fragment) : null;
    }
    //endregion

    /** Categories, drilling down to a leaf's products kept across a page swipe and a rotation, and searches paged by scrolling. */
    @Test
    public void browseCategoriesAndPageThroughASearch() {
        // The controller is kept so the activity can later be recreated as on a rotation.
        ActivityController<ProductsV2Activity> controller = Robolectric.buildActivity(ProductsV2Activity.class).setup();
        ProductsV2Activity products = controller.get();
        // The first visit also opens the introduction to Loxa Scripts.
        assertEquals(AboutLoxaBeautyActivity.class.getName(),
                shadowOf(products).getNextStartedActivity().getComponent().getClassName());

        // Waits until the categories fragment is in the frame with its three top-level categories.
        waitFor("the categories", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).productCategoryArrayAdapter.getCount() == 3);
        ProductsV2CategoriesFragment top = shown(products, ProductsV2CategoriesFragment.class);
        ListView categories = top.getView().findViewById(R.id.productsV2CategoriesLV);
        assertEquals("Hair Care", ((ProductCategory) categories.getAdapter().getItem(0)).getName());

        // A keyword search from the top level spans the catalogue: 13 products, 10 a page.
        EditText search = products.findViewById(R.id.productsV2SearchET);
        // The empty keyword matches all 13 products, which come back 10 to a page.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the first page", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class).products.size() == 10);
        ProductsV2ListingFragment listing = shown(products, ProductsV2ListingFragment.class);
        RecyclerView list = listing.productsV2ListingRV;
        // Under Robolectric the list gets no layout by itself; measuring and laying it out at 480
        // by 800 gives it rows, so the scroll can reach the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Scrolling 5000 pixels reaches the end and fetches the second page of 3, giving 10 + 3 =
        // 13.
        list.scrollBy(0, 5000);
        waitFor("the second page", () -> listing.products.size() == 13);
        assertTrue("a short page ends the paging", listing.loading);

        // A second search takes the first one's place: one Back returns to the categories alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A different listing instance with a fresh first page shows that the new search replaced
        // the old one instead of being stacked.
        waitFor("the second search", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class) != listing
                && shown(products, ProductsV2ListingFragment.class).products.size() == 10);

        // Back to the categories; Hair Care opens its subcategories, Shampoo lists its products.
        products.onBackPressed();
        waitFor("the categories again", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).productCategoryArrayAdapter.getCount() == 3);
        // No listing fragment may remain anywhere in the manager, not only in the frame.
        for (Fragment fragment : products.getSupportFragmentManager().getFragments()) {
            assertFalse("a listing left in the frame after Back", fragment instanceof ProductsV2ListingFragment);
        }
        ListView level1 = shown(products, ProductsV2CategoriesFragment.class).getView().findViewById(R.id.productsV2CategoriesLV);
        // Position 0 is Hair Care; the clicked view may be null because only the position is used.
        level1.performItemClick(null, 0, 0);
        // The subcategory level is told apart from the top level by its category argument.
        waitFor("the subcategories", () -> shown(products, ProductsV2CategoriesFragment.class) != null
                && shown(products, ProductsV2CategoriesFragment.class).getArguments().containsKey("category"));
        ListView level2 = shown(products, ProductsV2CategoriesFragment.class).getView().findViewById(R.id.productsV2CategoriesLV);
        assertEquals(3, level2.getAdapter().getCount());
        level2.performItemClick(null, 0, 0);
        waitFor("the shampoos", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class).products.size() == 3);
        // Shampoo, the first subcategory, has id 11, which the activity keeps for its listing.
        assertEquals(Integer.valueOf(11), products.subCategoryId);
        assertEquals("Moisture Shampoo", shown(products, ProductsV2ListingFragment.class).products.get(0).getName());

        // The other tabs: products used in scripts (110 twice, then 202), a favourite, and the featured ones.
        sentScript(0, "5550001111", 110);
        sentScript(0, "5550001111", 110);
        sentScript(0, "5550001111", 202);
        ProductDetailsActivity details = open(ProductDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("item", product(106)));
        // The favourite is stored under the selected product's id, which the FAVORITES tab reports
        // as 209, not 106.
        details.productDetailsFavoriteIV.performClick();
        waitFor("the favourite", () -> details.selectedProduct.isFavorite());
        // The tabs are addressed relative to the All page's position, which the activity chooses.
        int all = products.productsV2VP.getCurrentItem();
        assertEquals(Arrays.asList(110, 202), tab(products, all + 1, ProductsV2Category.FREQUENT, 2));
        assertEquals(Arrays.asList(202, 110), tab(products, all + 2, ProductsV2Category.PREVIOUS, 2));
        assertEquals(Collections.singletonList(209), tab(products, all + 3, ProductsV2Category.FAVORITES, 1));
        assertEquals(Arrays.asList(101, 102, 104, 106, 108, 110, 111, 112, 113),
                tab(products, all + 4, ProductsV2Category.FEATURED, 9));

        // Back on All, and after a rotation, the frame still shows the shampoos.
        products.productsV2VP.setCurrentItem(all);
        waitFor("the shampoos on All again", () -> shown(products, ProductsV2ListingFragment.class) != null
                && shown(products, ProductsV2ListingFragment.class).products.size() == 3);
        // recreate destroys and rebuilds the activity; the new instance must restore the shampoo
        // listing into its frame.
        ProductsV2Activity rotated = controller.recreate().get();
        waitFor("the shampoos after a rotation", () -> shown(rotated, ProductsV2ListingFragment.class) != null
                && shown(rotated, ProductsV2ListingFragment.class).products.size() == 3);
    }

    /** Selects a page of the catalogue's pager, checks its category and answers the ids of the products it lists. */
    private static List<Integer> tab(ProductsV2Activity products, int position, ProductsV2Category category, int count) {
        products.productsV2VP.setCurrentItem(position);
        // A FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
        // so this finds the page just selected.
        YourProductsFragment tab = (YourProductsFragment) products.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.productsV2VP + ":" + position);
        assertEquals(category, tab.productsV2Category);
        // The wait matches only the exact count, so a tab listing more or fewer products never
        // passes.
        waitFor(category + " products", () -> tab.products.size() == count);
        List<Integer> ids = new ArrayList<>();
        for (Product product : tab.products) {
            ids.add(product.getId());
        }
        return ids;
    }

    /** Details of a product with two sizes, picking the second, favouring it and adding it to the bag. */
    @Test
    public void pickASizeFavouriteItAndAddItToTheBag() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("item", product(101));
        ProductDetailsActivity details = open(ProductDetailsActivity.class, intent);
        assertEquals("Moisture Shampoo", text(details.productDetailsNameTV));
        assertEquals("$14.50", text(details.productDetailsPriceTV));
        // Product 101 comes in two sizes, each shown as one child view.
        assertEquals(2, details.productDetailsSizesLL.getChildCount());

        // Picking the second size, 33 oz, switches selectedProduct to 202, as the favourites and
        // the bag show; its special price is $27.50, with the regular $32.00 struck through.
        details.productDetailsSizesLL.getChildAt(1).performClick();
        assertEquals("33 oz", text((TextView) details.productDetailsSizesLL.getChildAt(1)));
        assertEquals("$27.50", text(details.productDetailsSpecialPriceTV));
        assertEquals("$32.00", text(details.productDetailsPriceTV));
        // A non-zero result means the strike-through flag is set on the regular price.
        assertNotEquals(0, details.productDetailsPriceTV.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        details.productDetailsFavoriteIV.performClick();
        waitFor("the favourite", () -> details.selectedProduct.isFavorite());
        assertTrue(ProductRoutes.favorites(stylist).contains(202));
        details.productDetailsFavoriteIV.performClick();
        waitFor("the favourite removed", () -> !details.selectedProduct.isFavorite());
        // A second click removes the favourite, which empties the server's list.
        assertTrue(ProductRoutes.favorites(stylist).isEmpty());

        // The view argument is unused here; the selected size, 202, goes into the cached bag.
        details.addProductToBeautyScript(null);
        List<Product> bag = CacheService.getInstance().getMyBag().getProducts();
        assertEquals(1, bag.size());
        assertEquals(Integer.valueOf(202), bag.get(0).getId());

        details.findViewById(R.id.productDetailsMyBagFL).performClick();
        assertEquals(BeautyScriptActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** About Loxa Scripts; the video player reports the missing YouTube app through the screen's own handling. */
    @Test
    public void aboutLoxaScriptsOffersTheYouTubeAppForItsVideo() {
        // The bag holds one product before the screen opens, so its count reads 1.
        CacheService.getInstance().getMyBag().addProduct(product(203));
        AboutLoxaBeautyActivity about = open(AboutLoxaBeautyActivity.class, null);

        assertEquals("1", text(about.aboutLoxaBeautyMyBagCountTV));
        // Opening the screen records the introduction as shown under this key.
        assertTrue(CacheService.getInstance().getTutorialInfo().isTutorialDisplayed("introductionToLoxaPage"));
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertNotNull("the YouTube recovery dialog", recovery);
        assertTrue(recovery.isShowing());

        about.createLoxaScript(null);
        Intent create = shadowOf(about).getNextStartedActivity();
        assertEquals(ProductsV2Activity.class.getName(), create.getComponent().getClassName());
        // CLEAR_TOP is set on the intent that opens the catalogue to create a script.
        assertNotEquals(0, create.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        about.checkoutMyBag(null);
        assertEquals(BeautyScriptActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Checking out the bag also finishes the About screen.
        assertTrue(about.isFinishing());
    }

    /** Picks a client in the script screen's recipient field as its dropdown does. */
    private static void pickClient(BeautyScriptActivity script, String fullName) {
        Client picked = null;
        // The last client matching the name wins; with no match, picked stays null and the
        // dropdown holds one null item.
        for (Client client : script.availableClients) {
            if (fullName.equals(client.getFullName())) {
                picked = client;
            }
        }
        ListView dropdown = new ListView(script);
        dropdown.setAdapter(new ArrayAdapter<>(script, 0, Collections.singletonList(picked)));
        script.myBagClientACTV.setText(fullName);
        // Calls the field's listener as its dropdown would, with a one-item list so that position
        // 0 is the picked client.
        script.myBagClientACTV.getOnItemClickListener().onItemClick(dropdown, null, 0, 0);
    }

    /** A script saved and sent through the SDK, as an earlier visit to the script screen leaves it. */
    private int sentScript(int clientId, String phone, int productId) {
        // A submitted script with a fixed message and one product; clientId 0 is used for a
        // phone-only recipient.
        BeautyScript script = new BeautyScript();
        script.setStatus("Submitted");
        script.setClientId(clientId);
        script.setPhone(phone);
        script.setMessage("See you in six weeks");
        script.setProducts(Collections.singletonList(product(productId)));
        AtomicReference<String> sent = new AtomicReference<>();
        BeautyScriptService.getInstance().create(script, new Response<String>() {
            @Override
            public void onSuccess(String message) {
                // The SMS send is chained inside create's success because it uses the id that
                // create sets on the script.
                BeautyScriptService.getInstance().sendBySms(script.getId(), new Response<String>() {
                    @Override
                    public void onSuccess(String message) {
                        sent.set(message);
                    }
                });
            }
        });
        // Waits until the SMS send answers, so the server holds both the script and its sent
        // record.
        waitFor("the script sent", () -> sent.get() != null);
        return script.getId();
    }

    /** The checks before saving and sending, a draft saved for a client, and a script sent by SMS to a typed number. */
    @Test
    public void composeSaveForAClientAndSendBySmsToATypedNumber() {
        BeautyScriptActivity script = open(BeautyScriptActivity.class, null);
        // The screen loads the stylist's four clients before it can validate a recipient.
        waitFor("the clients", () -> script.availableClients.size() == 4);

        // Send and save are checked in order: no recipient, then no client, then a client but an
        // empty bag.
        script.myBagSendBeautyScriptBT.performClick();
        assertEquals(script.getString(R.string.beauty_script_sending_message_no_client_or_phone_or_email), dialogMessage());
        script.myBagSaveToClientBT.performClick();
        assertEquals(script.getString(R.string.beauty_script_saving_message_no_client), dialogMessage());
        pickClient(script, "Ava Brooks");
        script.myBagSaveToClientBT.performClick();
        assertEquals(script.getString(R.string.beauty_script_saving_message_no_product), dialogMessage());

        CacheService.getInstance().getMyBag().addProduct(product(202));
        // The bag changed outside the screen, so updateBeautyScript refreshes the quantity and
        // subtotal.
        script.updateBeautyScript();
        assertEquals("QTY: 1", text(script.myBagQuantityTV));
        assertEquals("SUBTOTAL: $27.50", text(script.myBagPriceTV));
        script.myBagSaveToClientBT.performClick();
        waitFor("the saved script", () -> "Loxa Script saved successfully.".equals(dialogMessage()));
        // The first saved script on the server is a Draft for Ava Brooks.
        JsonObject saved = BeautyScriptRoutes.scripts(stylist).get(0);
        assertEquals("Draft", saved.get("status").getAsString());
        assertEquals("Ava Brooks", saved.get("clientName").getAsString());
        TextView view = ShadowDialog.getLatestDialog().findViewById(R.id.customDialogLeftOptionTV);
        assertEquals(script.getString(R.string.view), text(view));
        view.performClick();
        Intent opened = shadowOf(script).getNextStartedActivity();
        assertEquals(ResendBeautyScriptActivity.class.getName(), opened.getComponent().getClassName());
        // View opens the resend screen for the saved script's id, and saving has emptied the bag.
        assertEquals(saved.get("beautyscriptId").getAsInt(), opened.getIntExtra("scriptId", 0));
        assertTrue(CacheService.getInstance().getMyBag().isEmpty());

        // A typed phone number takes a new script, sent by SMS: the only channel offered.
        CacheService.getInstance().getMyBag().addProduct(product(214));
        script.updateBeautyScript();
        // A typed number that matches no client becomes the recipient.
        script.myBagClientACTV.setText("(555) 201-0000");
        script.myBagSendBeautyScriptBT.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Only a phone number is known, so the e-mail option is hidden.
        assertEquals(View.GONE, choice.findViewById(R.id.sendBeautyScriptEmailTV).getVisibility());
        choice.findViewById(R.id.sendBeautyScriptSmsTV).performClick();
        waitFor("the sending", () -> dialogMessage() != null && dialogMessage().startsWith("Your Loxa Script has been sent"));
        JsonObject sms = BeautyScriptRoutes.sentScripts(stylist).get(0);
        assertEquals("sms", sms.get("type").getAsString());
        assertEquals("(555) 201-0000", sms.get("to").getAsString());
        // The new script is second in the server's list, with status Sent.
        assertEquals("Sent", BeautyScriptRoutes.scripts(stylist).get(1).get("status").getAsString());
        assertTrue(CacheService.getInstance().getMyBag().isEmpty());
    }

    /** A client's past scripts, searched, resent by e-mail, and an edit of a sent one refused; a client without e-mail or phone can't be resent to. */
    @Test
    public void pastScriptsSearchResendAndEditASentOne() {
        // The server knows the stylist's clients once they were listed, as the script screen does.
        AtomicBoolean listed = new AtomicBoolean();
        ClientService.getInstance().getList(new Response<List<Client>>() {
            @Override
            public void onSuccess(List<Client> clients) {
                listed.set(true);
            }
        });
        waitFor("the clients", listed::get);
        // Scripts for clients 201 and 202 without a phone, and for 203 with one; the first and
        // third ids are kept.
        int id = sentScript(201, null, 202);
        sentScript(202, null, 110);
        int unreachable = sentScript(203, "5550001111", 203);

        // Ava's details hold her sent script, and View All opens her past scripts.
        ClientDetailsActivity details = open(ClientDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClientDetailsActivity.class).putExtra("client", 201));
        // Ava's details list exactly one past script: the one sent to client 201.
        waitFor("Ava's sent script", () -> details.clientDetailsPastProdRecLV.getCount() == 1
                && id == ((BeautyScript) details.clientDetailsPastProdRecLV.getItemAtPosition(0)).getId());
        details.viewAllPastBeautyScripts(null);
        Intent viewAll = shadowOf(details).getNextStartedActivity();
        assertEquals(PastBeautyScriptsActivity.class.getName(), viewAll.getComponent().getClassName());
        PastBeautyScriptsActivity past = open(PastBeautyScriptsActivity.class, viewAll);
        waitFor("Ava's scripts", () -> past.pastBeautyScriptArrayAdapter.getCount() == 1);
        EditText search = past.findViewById(R.id.pastBeautyScriptsSearchET);
        // The search filters her scripts by keyword: hairspray matches nothing, moisture matches
        // her one script.
        search.setText("hairspray");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no match", () -> past.pastBeautyScriptArrayAdapter.getCount() == 0);
        search.setText("moisture");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the match", () -> past.pastBeautyScriptArrayAdapter.getCount() == 1);
        // The row is inflated against a throwaway parent so it can be read and clicked outside the
        // list.
        View row = past.pastBeautyScriptArrayAdapter.getView(0, null, new LinearLayout(past));
        assertEquals("Ava Brooks", text(row.findViewById(R.id.listViewPastBeautyScriptClientTV)));
        row.findViewById(R.id.listViewPastBeautyScriptLL).performClick();
        Intent opened = shadowOf(past).getNextStartedActivity();
        assertEquals(id, opened.getIntExtra("scriptId", 0));

        ResendBeautyScriptActivity resend = open(ResendBeautyScriptActivity.class, opened);
        waitFor("the script", () -> "Ava Brooks".equals(text(resend.resendMyBagClientTV)));
        assertEquals("QTY: 1", text(resend.resendMyBagQuantityTV));
        assertEquals("SUBTOTAL: $32.00", text(resend.resendMyBagPriceTV));
        resend.findViewById(R.id.resendMyBagResendTV).performClick();
        waitFor("the channels", () -> ShadowDialog.getLatestDialog().findViewById(R.id.sendBeautyScriptEmailTV) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sendBeautyScriptEmailTV).performClick();
        // The three SMS sends from setup plus this e-mail resend make four; the fourth goes to
        // Ava's address.
        waitFor("the resending", () -> BeautyScriptRoutes.sentScripts(stylist).size() == 4);
        assertEquals("ava.brooks@example.com", BeautyScriptRoutes.sentScripts(stylist).get(3).get("to").getAsString());

        // Editing a sent script: the server refuses the update, and the screen asks for a new one.
        ResendBeautyScriptActivity edit = open(ResendBeautyScriptActivity.class,
                new Intent(opened).putExtra("edit", true));
        waitFor("the script", () -> "Ava Brooks".equals(text(edit.resendMyBagClientTV)));
        // Edit opens the script screen with CLEAR_TOP and the script's client and product loaded
        // into it.
        edit.findViewById(R.id.resendMyBagEditTV).performClick();
        Intent editing = shadowOf(edit).getNextStartedActivity();
        assertNotEquals(0, editing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        BeautyScriptActivity script = open(BeautyScriptActivity.class, editing);
        assertEquals("Ava Brooks", text(script.myBagClientACTV));
        assertEquals("QTY: 1", text(script.myBagQuantityTV));
        // The server refuses to update a sent script; the screen shows the refusal and empties the
        // bag.
        script.myBagSaveToClientBT.performClick();
        waitFor("the refusal", () -> "Please create a new loxa script and try again".equals(dialogMessage()));
        assertTrue(CacheService.getInstance().getMyBag().isEmpty());

        ResendBeautyScriptActivity none = open(ResendBeautyScriptActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResendBeautyScriptActivity.class).putExtra("scriptId", unreachable));
        waitFor("the script", () -> "Chloe Diaz".equals(text(none.resendMyBagClientTV)));
        none.findViewById(R.id.resendMyBagResendTV).performClick();
        waitFor("the message", () -> none.getString(R.string.phone_number_or_email_is_required_to_send_a_loxa_script).equals(dialogMessage()));
        // The refused resend leaves the count of sent scripts at four.
        assertEquals(4, BeautyScriptRoutes.sentScripts(stylist).size());
    }
}
