/*
 * Drives the service, quick-pay, current-sale, checkout and Square settings screens under
 * Robolectric against the stub server, then checks the views, the shared cart, the server's stored
 * records and the local database. Screens are built by start(), which keeps each controller so
 * resume() can pause and resume that same screen later. Navigation follows the next started intent
 * via next() or waitForStarted(), and results return through receiveResult. PosSdk stands in for
 * Point of Sale: tests set whether it is installed and how the next charge answers, and answer()
 * turns the charge intent into the result.
 */
package com.jaldalix.stylist;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.stubserver.Account;
import com.jaldalix.stubserver.ServiceRoutes;
import com.jaldalix.stubserver.SquareRoutes;
import com.jaldalix.stylist.model.SquareTransaction;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.SquareTransactionService;
import com.jaldalix.stylist.service.cache.Cart;
import com.jaldalix.stylist.service.persistence.PersistenceHelper;
import com.jaldalix.stylist.view.dashboard.DashboardActivity;
import com.jaldalix.stylist.view.service.AddServiceActivity;
import com.jaldalix.stylist.view.service.CurrentSaleActivity;
import com.jaldalix.stylist.view.service.CurrentSaleEditActivity;
import com.jaldalix.stylist.view.service.QuickPayActivity;
import com.jaldalix.stylist.view.service.ServiceDetailsActivity;
import com.jaldalix.stylist.view.service.ServicesByCategoryActivity;
import com.jaldalix.stylist.view.setting.CheckoutSettingsActivity;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.PosSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Services, quick pay, the current sale, Square Point of Sale checkout and the Square connection,
 * driven on the real screens against the replacement API server.
 */
public class QuickPayTest extends AppTestCase {

    /**
     * Maps every screen built by start() to its controller; resume() looks the screen up here, so
     * it only works on screens that start() created.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * The seeded account signed in before each test; the stub-server lookups for services, the
     * Square link and transactions are all keyed by it.
     */
    private Account stylist;

    @Before
    public void signIn() {
        // Reset before signing in as well as after the test, so PosSdk state set by an earlier
        // test is not in place when this test's screens start.
        PosSdk.resetHost();
        stylist = signInSeededStylist();
    }

    @After
    public void resetHostAndDatabase() {
        PosSdk.resetHost();
        // The persistence helper may never have been created in a test that did not touch the
        // database, so it is released only when it exists.
        if (PersistenceHelper.instance != null) {
            PersistenceHelper.instance.release();
        }
    }

    @Test
    public void servicesAreListedByCategorySearchedAndShownInDetail() {
        ServicesByCategoryActivity list = start(ServicesByCategoryActivity.class, null);
        // The services arrive from the stub server after the screen is up, so the test polls until
        // the field is filled.
        waitFor("the services", () -> list.services != null);
        assertEquals("[Full Highlights, Bang Trim, Women's Cut]", names(list.servicesByCategoryArrayAdapter).toString());

        // The upper-case query still matches "Women's Cut", so the search ignores case and filters
        // the same adapter that names() reads.
        list.servicesByCategorySearchET.setText("CUT");
        assertEquals("[Women's Cut]", names(list.servicesByCategoryArrayAdapter).toString());

        // row() builds a fresh row from the adapter; clicking its inner layout reaches the
        // listener that starts the details screen with that service.
        row(list, R.id.servicesByCategoryLV, 0).findViewById(R.id.listViewServiceByCategoryServiceLL).performClick();
        ServiceDetailsActivity details = start(ServiceDetailsActivity.class, next(list, ServiceDetailsActivity.class));
        assertEquals("Haircut", details.serviceDetailsCategoryNameTV.getText().toString());
        assertEquals("Women's Cut", details.serviceDetailsNameTV.getText().toString());
        assertEquals("Fixed $45.00", details.serviceDetailsPriceTV.getText().toString());
        assertEquals("45 Minutes", details.serviceDetailsDurationTV.getText().toString());
    }

    @Test
    public void aServiceIsAddedEditedAndDeleted() {
        ServicesByCategoryActivity list = start(ServicesByCategoryActivity.class, null);
        waitFor("the services", () -> list.services != null);
        click(list, "Add");
        AddServiceActivity add = start(AddServiceActivity.class, next(list, AddServiceActivity.class));
        // The wait is for more than one entry, not for a non-empty adapter.
        waitFor("the categories", () -> add.serviceCategoryArrayAdapter.getCount() > 1);
        // Position 3 is the category the server later reports as "Styling" on the stored service.
        add.addServiceCategorySP.setSelection(3);
        add.addServiceNameET.setText("Updo");
        add.addServicePriceET.setText("$60.00");
        add.addServiceDescET.setText("Pinned style");
        click(add, "Save");
        // Saving posts to the server and the screen finishes only after the reply, so finishing
        // marks the save as done.
        waitFor("the new service", add::isFinishing);
        // Reads the stub server's store directly, so the check does not depend on how the app
        // displays the new service.
        JsonObject added = serviceNamed("Updo");
        assertEquals("Styling", added.get("categoryName").getAsString());
        assertEquals(60.0, added.get("price").getAsDouble(), 0);

        // edit: from the list, through the details screen
        list.servicesByCategorySearchET.setText("updo");
        resume(list);
        waitFor("the list again", () -> list.servicesByCategoryArrayAdapter.getCount() == 1);
        row(list, R.id.servicesByCategoryLV, 0).findViewById(R.id.listViewServiceByCategoryServiceLL).performClick();
        ServiceDetailsActivity details = start(ServiceDetailsActivity.class, next(list, ServiceDetailsActivity.class));
        click(details, "Edit");
        // Kept because the same intent is used for the edit result and for opening the delete
        // screen.
        Intent editIntent = next(details, AddServiceActivity.class);
        AddServiceActivity edit = start(AddServiceActivity.class, editIntent);
        waitFor("the categories", () -> edit.serviceCategoryArrayAdapter.getCount() > 1);
        // The edit screen preselects the service's stored category, the same position 3 picked
        // when it was added.
        assertEquals(3, edit.addServiceCategorySP.getSelectedItemPosition());
        edit.addServiceNameET.setText("Bridal Updo");
        click(edit, "Save");
        waitFor("the edit", edit::isFinishing);
        assertEquals("Bridal Updo", serviceNamed("Bridal Updo").get("name").getAsString());
        Intent result = shadowOf(edit).getResultIntent();
        // Hands the edit screen's result to the details screen as Android would on return; the
        // resume that follows makes details show the new name.
        shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, result);
        resume(details);
        assertEquals("Bridal Updo", details.serviceDetailsNameTV.getText().toString());

        // delete, confirmed
        AddServiceActivity delete = start(AddServiceActivity.class, editIntent);
        click(delete, "Delete Service");
        // The left option of the app's custom dialog is the confirm choice here.
        dialogView(R.id.customDialogLeftOptionTV).performClick();
        waitFor("the deletion", () -> "The service has been deleted.".equals(dialogText()));
        // Checking for any name ending in "Updo" covers both the added and the renamed service.
        assertFalse(ServiceRoutes.services(server.store(), stylist).values().stream()
                .anyMatch(s -> s.get("name").getAsString().endsWith("Updo")));
        dialogView(R.id.customDialogOkTV).performClick();
        Intent back = next(delete, ServicesByCategoryActivity.class);
        // CLEAR_TOP returns to an existing list screen and finishes the details and edit screens
        // stacked above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aServiceEditedBeforeTheFirstTutorialKeepsItsValues() {
        // Opens the first seeded service ("Full Highlights") for editing straight away and checks
        // that its name, price and description are loaded into the fields.
        ServicesByCategoryActivity list = start(ServicesByCategoryActivity.class, null);
        waitFor("the services", () -> list.services != null);
        row(list, R.id.servicesByCategoryLV, 0).findViewById(R.id.listViewServiceByCategoryServiceLL).performClick();
        ServiceDetailsActivity details = start(ServiceDetailsActivity.class, next(list, ServiceDetailsActivity.class));
        click(details, "Edit");
        AddServiceActivity edit = start(AddServiceActivity.class, next(details, AddServiceActivity.class));
        assertEquals("Full Highlights", edit.addServiceNameET.getText().toString());
        assertEquals("$120.00", edit.addServicePriceET.getText().toString());
        assertEquals("Foils, toner included", edit.addServiceDescET.getText().toString());
    }

    @Test
    public void aServiceWithoutCategoryNameOrPriceIsRefused() {
        // Validation runs in a fixed order: category, then name, then price, each refusal showing
        // its own dialog without saving.
        AddServiceActivity add = start(AddServiceActivity.class, null);
        waitFor("the categories", () -> add.serviceCategoryArrayAdapter.getCount() > 1);
        click(add, "Save");
        assertEquals(add.getString(R.string.please_select_service_category), dialogText());

        add.addServiceCategorySP.setSelection(1);
        // A name made only of spaces is refused like an empty one.
        add.addServiceNameET.setText("  ");
        click(add, "Save");
        assertEquals(add.getString(R.string.please_enter_service_name), dialogText());

        add.addServiceNameET.setText("Fringe");
        add.addServicePriceET.setText("");
        click(add, "Save");
        assertEquals(add.getString(R.string.please_enter_a_valid_price), dialogText());
        // Still only the three seeded services, so none of the refused saves reached the server.
        assertEquals(3, ServiceRoutes.services(server.store(), stylist).size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aQuickPaySaleIsBuiltAndEditedAsTheCurrentSale() {
        QuickPayActivity quickPay = start(QuickPayActivity.class, null);
        // "+" adds the keyed item to the sale; with no note and no price it only shows the prompt.
        press(quickPay, "+");
        assertEquals("Please enter a service note\nand a service price", dialogText());

        quickPay.quickPayServiceNoteET.setText("Blow-dry");
        // The keys fill the price as cents from the right: 2, 5, 0, 0 make 2500 cents, shown as
        // $25.00.
        press(quickPay, "2", "5", "0", "0");
        assertEquals("$25.00", quickPay.quickPayServicePriceTV.getText().toString());
        press(quickPay, "+");
        assertEquals("1", quickPay.quickPayCurrentSaleItemsTV.getText().toString());
        // The charge button shows the cart total, here the single $25.00 item.
        assertEquals("Charge $25.00", quickPay.quickPayChargeBT.getText().toString());

        // a stylist's service picked from the list
        click(quickPay, "Services");
        Intent pickIntent = next(quickPay, ServicesByCategoryActivity.class);
        // The services screen is opened in select mode through this extra, so a tap picks a
        // service instead of opening its details.
        assertTrue(pickIntent.getBooleanExtra("enableSelectMode", false));
        ServicesByCategoryActivity picker = start(ServicesByCategoryActivity.class, pickIntent);
        waitFor("the services", () -> picker.services != null);
        // Row 1 is Bang Trim at $10.00, so the total becomes 25 + 10 = $35.00.
        row(picker, R.id.servicesByCategoryLV, 1).findViewById(R.id.listViewServiceByCategoryServiceLL).performClick();
        // In select mode a tap finishes the picker with the chosen service as its result, which is
        // then passed back to the quick-pay screen.
        assertTrue(picker.isFinishing());
        shadowOf(quickPay).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Charge $35.00", quickPay.quickPayChargeBT.getText().toString());

        // the current sale, then its edit screen: the quick-pay item is removed
        click(quickPay, "Current Sale");
        CurrentSaleActivity sale = start(CurrentSaleActivity.class, next(quickPay, CurrentSaleActivity.class));
        assertEquals("$35.00", sale.currentSaleTotalTV.getText().toString());
        // The quick-pay item is listed first, ahead of the picked service.
        assertEquals("Blow-dry", ((TextView) row(sale, R.id.currentSaleProductsLV, 0)
                .findViewById(R.id.listViewCurrentSaleNameTV)).getText().toString());
        click(sale, "Edit");
        Intent editIntent = next(sale, CurrentSaleEditActivity.class);
        CurrentSaleEditActivity edit = start(CurrentSaleEditActivity.class, editIntent);
        ViewGroup firstRow = (ViewGroup) edit.currentSaleEditServicesLV.getChildAt(0);
        // The first child of the first row is handed to removeService, which removes the quick-pay
        // item and leaves a count of 1.
        edit.removeService(firstRow.getChildAt(0));
        assertEquals("QTY: 1", edit.listViewCount.getText().toString());
        click(edit, "Save");
        // The edit result is delivered back and the sale screen resumed, so it re-reads the cart:
        // only Bang Trim is left, 35 − 25 = $10.00.
        shadowOf(sale).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        resume(sale);
        Cart cart = CacheService.getInstance().getCart();
        assertEquals(1, cart.getItems().size());
        assertEquals("Bang Trim", cart.getItems().get(0).getName());
        assertEquals("$10.00", sale.currentSaleTotalTV.getText().toString());
    }

    @Test
    public void aQuickPaySaleChargedInPointOfSaleIsRecordedAndCleared() {
        // An access token on the stylist's Square link makes the app treat the account as linked;
        // without it checkout asks for authorization instead.
        SquareRoutes.link(stylist).accessToken = "linked";
        // Puts the item straight into the shared cart, so the charge starts from a known cart
        // without going through the number pad.
        addToCart("Blow-dry", 25.0);
        PosSdk.setPointOfSaleInstalled(true);
        // The next charge succeeds with these client and server ids, which the recorded
        // transaction must carry.
        PosSdk.succeedNextCharge("client-tx-1", "server-tx-1");

        QuickPayActivity quickPay = start(QuickPayActivity.class, null);
        quickPay.quickPayChargeBT.performClick();
        // The Point of Sale charge intent may start only after other work, so the test polls for
        // it rather than reading it at once.
        Intent charge = waitForStarted(quickPay);
        answer(quickPay, charge);
        waitFor("the success message",
                () -> quickPay.getString(R.string.transaction_successfully_processed_by_square_register).equals(dialogText()));

        // The single transaction the app posted to the stub server for this stylist.
        JsonObject transaction = SquareRoutes.transactions(stylist).values().iterator().next();
        assertEquals("quickpay", transaction.get("type").getAsString());
        assertEquals(25.0, transaction.get("total").getAsDouble(), 0);
        assertEquals("Blow-dry", transaction.getAsJsonArray("quickPayServicesList").get(0).getAsJsonObject()
                .get("note").getAsString());
        assertEquals("ok", transaction.get("squareStatus").getAsString());
        assertEquals("server-tx-1", transaction.get("squareTransactionId").getAsString());
        assertEquals("client-tx-1", transaction.get("squareClientTransactionId").getAsString());
        // After a successful charge the cart is emptied and the button drops back to $0.00.
        assertTrue(CacheService.getInstance().getCart().isEmpty());
        assertEquals("Charge $0.00", quickPay.quickPayChargeBT.getText().toString());

        // A row is also written to the local database, tied to the server's posTransactionId, the
        // stylist and the price.
        List<SquareTransaction> rows = SquareTransactionService.getInstance().squareTransactionDao.queryForAll();
        assertEquals(1, rows.size());
        assertEquals(transaction.get("posTransactionId").getAsString(), rows.get(0).transactionId);
        assertEquals(Integer.valueOf(stylist.id), rows.get(0).stylistId);
        // compareTo is used because BigDecimal equals also compares scale, so 25.00 would not
        // equal 25.
        assertEquals(0, rows.get(0).price.compareTo(new java.math.BigDecimal("25")));
    }

    @Test
    public void checkoutNeedsPointOfSaleAndALinkedSquareAccountAndKeepsACancelledSale() {
        addToCart("Blow-dry", 25.0);
        CurrentSaleActivity sale = start(CurrentSaleActivity.class, null);
        // With Point of Sale not installed, checkout stops at a message and nothing is posted.
        click(sale, "Checkout");
        assertEquals(sale.getString(R.string.square_point_of_sale_not_installed), dialogText());

        PosSdk.setPointOfSaleInstalled(true);
        click(sale, "Checkout");
        // Installed but not linked: the app asks for Square authorization and posts no
        // transaction.
        waitFor("the authorization request",
                () -> sale.getString(R.string.square_register_authorization_request).equals(dialogText()));
        assertTrue(SquareRoutes.transactions(stylist).isEmpty());

        SquareRoutes.link(stylist).accessToken = "linked";
        // Linked, and the customer cancels: the transaction is still recorded with the error text
        // as its status and no Square id, and the cart is kept.
        PosSdk.failNextCharge(ChargeRequest.ErrorCode.TRANSACTION_CANCELED, "Canceled by the customer");
        click(sale, "Checkout");
        Intent charge = waitForStarted(sale);
        answer(sale, charge);
        waitFor("the charge error", () -> "Canceled by the customer".equals(dialogText()));
        JsonObject transaction = SquareRoutes.transactions(stylist).values().iterator().next();
        assertEquals("Canceled by the customer", transaction.get("squareStatus").getAsString());
        assertFalse(transaction.has("squareTransactionId"));
        assertEquals(1, CacheService.getInstance().getCart().getItems().size());
        assertEquals("$25.00", sale.currentSaleTotalTV.getText().toString());
    }

    @Test
    public void squareIsLinkedWithTheSignInCodeAndUnlinked() throws Exception {
        CheckoutSettingsActivity settings = start(CheckoutSettingsActivity.class, null);
        // The status text starts empty and is filled once the server answers, so its length marks
        // the load.
        waitFor("the status", () -> settings.checkoutSettingsSquareStatusTV.getText().length() > 0);
        assertEquals(settings.getString(R.string.account_not_connected), settings.checkoutSettingsSquareStatusTV.getText().toString());
        assertEquals(View.VISIBLE, settings.checkoutSettingsSquareReconnectDescTV.getVisibility());

        // Square's sign-in page redirects the browser to the square-callback app link; Android
        // hands it to the screen that views it, which passes it on through the dashboard
        DashboardActivity dashboard = followAppLink("https://www.beautysupply.example/square-callback?code=sq0cgp-code&state="
                + BuildConfig.SQUARE_SECRET_STATE);
        // A one-element array lets the lambda keep the intent; the poll drains the dashboard's
        // started intents and keeps only the one for the checkout settings screen.
        final Intent[] shown = new Intent[1];
        waitFor("the checkout settings", () -> {
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && CheckoutSettingsActivity.class.getName().equals(next.getComponent().getClassName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        });
        assertEquals("sq0cgp-code", SquareRoutes.link(stylist).authorizationCode);

        CheckoutSettingsActivity linked = start(CheckoutSettingsActivity.class, shown[0]);
        waitFor("the status", () -> linked.checkoutSettingsSquareStatusTV.getText().length() > 0);
        assertEquals(linked.getString(R.string.account_connected), linked.checkoutSettingsSquareStatusTV.getText().toString());
        // Unlinking asks for confirmation; after it the revoke icon is hidden, the status reads
        // not connected and the server's access token is cleared.
        linked.checkoutSettingsSquareRevokeIV.performClick();
        assertEquals(linked.getString(R.string.are_you_sure_you_want_to_unlink_your_account_to_square), dialogText());
        dialogView(R.id.customDialogLeftOptionTV).performClick();
        waitFor("the unlink", () -> linked.checkoutSettingsSquareRevokeIV.getVisibility() == View.GONE);
        assertEquals(linked.getString(R.string.account_not_connected), linked.checkoutSettingsSquareStatusTV.getText().toString());
        assertNull(SquareRoutes.link(stylist).accessToken);
    }

    // region helpers

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // With no intent given, an explicit intent for the screen's class is built; setup() takes
        // the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent != null ? intent
                : new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        controllers.put(controller.get(), controller);
        // Idling the main looper runs work the screen posted while starting before the test looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Brings the screen back to the front, as when the user returns to it. */
    private void resume(Activity activity) {
        // Pausing then resuming triggers the screen's resume handling, as when the user comes back
        // to it.
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Reading the next started intent removes it from the queue, so consecutive calls return
        // consecutive screens.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent waitForStarted(final Activity from) {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent found on the successful poll.
        waitFor("the charge request", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Hands Point of Sale's answer to the charge back to the screen that asked for it. */
    private static void answer(Activity activity, Intent charge) {
        // PosSdk produces the result Point of Sale would return for this charge, following the
        // success or failure set up earlier in the test.
        Instrumentation.ActivityResult result = PosSdk.answerCharge(charge);
        shadowOf(activity).receiveResult(charge, result.getResultCode(), result.getResultData());
    }

    private static void addToCart(String note, double price) {
        Service service = new Service();
        service.setName(note);
        service.setPrice(price);
        service.setServiceId(-1);
        // Added to the same cart instance the screens read through CacheService.
        CacheService.getInstance().getCart().addItem(service);
    }

    private JsonObject serviceNamed(String name) {
        for (Map.Entry<Integer, JsonObject> entry : ServiceRoutes.services(server.store(), stylist).entrySet()) {
            if (name.equals(entry.getValue().get("name").getAsString())) {
                return entry.getValue();
            }
        }
        // Throwing AssertionError makes a missing service show up as a test failure with its name.
        throw new AssertionError("no service " + name);
    }

    private static List<String> names(android.widget.ArrayAdapter<Service> adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads the adapter's current items, so the result reflects any active search filter.
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    private static View row(Activity activity, int listId, int position) {
        ListView listView = activity.findViewById(listId);
        // Passing no recycled view makes the adapter build a new row, whose click listeners work
        // without the list having been laid out.
        return listView.getAdapter().getView(position, null, listView);
    }

    /** Presses the number pad keys of the quick-pay screen. */
    private static void press(QuickPayActivity quickPay, String... keys) {
        for (String key : keys) {
            // Every touchable in the number pad whose text equals the key is clicked, one key
            // after another in the given order.
            for (View view : ((ViewGroup) quickPay.findViewById(R.id.quickPayNumPadLL)).getTouchables()) {
                if (key.equals(((TextView) view).getText().toString())) {
                    view.performClick();
                }
            }
        }
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; with no dialog at all the lookup returns
        // null.
        return dialog != null ? dialog.findViewById(id) : null;
    }

    /** The message of the latest dialog the app showed, or null. */
    private static String dialogText() {
        View message = dialogView(R.id.customDialogMessageTV);
        // Text is returned only while the message view is shown, so a hidden or no longer
        // displayed dialog gives null rather than old text.
        return message instanceof TextView && ((View) message).isShown() ? ((TextView) message).getText().toString() : null;
    }

    // endregion
}
