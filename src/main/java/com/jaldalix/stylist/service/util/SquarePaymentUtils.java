package com.jaldalix.stylist.service.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.object.Transaction;
import com.jaldalix.sdk.object.TransactionTypeEnum;
import com.jaldalix.stylist.BuildConfig;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.model.SquareTransactionType;
import com.jaldalix.stylist.service.CacheService;
import com.jaldalix.stylist.service.SquareTransactionService;
import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.CurrencyCode;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosSdk;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Hands charges over to the Square Point of Sale app, registered with Square under
 * BuildConfig.SQUARE_APP_ID, and back. The result arrives in the calling activity's
 * onActivityResult under CHARGE_REQUEST_CODE.
 */
public class SquarePaymentUtils {

    /**
     * Request code of a Point of Sale charge.
     */
    public static final int CHARGE_REQUEST_CODE = 100;

    /**
     * Largest total that can be charged. Point of Sale takes the amount as a whole number of
     * cents in an int, so the limit is Integer.MAX_VALUE cents.
     */
    public static final BigDecimal SQUARE_AMOUNT_LIMIT = BigDecimal.valueOf(Integer.MAX_VALUE, 2);

    /**
     * Square's OAuth page where the stylist lets this app take payments for their Square account.
     * Square then calls back the square-callback deep link with the code and this state.
     */
    public static final String UNAUTHORIZED_CLIENT_ID_URL = "https://connect.squareup.com/oauth2/authorize?client_id="
            + BuildConfig.SQUARE_APP_ID
            + "&scope=MERCHANT_PROFILE_READ+PAYMENTS_READ+PAYMENTS_WRITE"
            + "&state=" + BuildConfig.SQUARE_SECRET_STATE;

    public static PosClient getPosClient(Activity activity) {
        return PosSdk.createClient(activity, BuildConfig.SQUARE_APP_ID);
    }

    /**
     * Whether Point of Sale is installed. When it is not, the dialog offering to install it is
     * shown, so callers only have to stop.
     */
    public static boolean isPosInstalled(Activity activity) {
        PosClient posClient = getPosClient(activity);
        if (posClient.isPointOfSaleInstalled()) {
            return true;
        }
        showDialogToInstallPos(posClient, activity);
        return false;
    }

    /**
     * Says that Point of Sale is needed; OK opens its store listing.
     */
    public static void showDialogToInstallPos(final PosClient posClient, Activity activity) {
        LoxaBeautyDialogUtils.showCustomDialog(activity, R.string.square_point_of_sale_not_installed,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        posClient.openPointOfSalePlayStoreListing();
                    }
                });
    }

    /**
     * Opens Point of Sale to charge amount, in US or Canadian dollars by the app's country.
     * requestMetadata (the appointment or client id, or null) comes back with the result. If Point
     * of Sale cannot be opened, the install dialog is shown instead; otherwise the charge is
     * recorded on the device.
     */
    public static void startTransaction(Activity activity, String requestMetadata, BigDecimal amount) {
        PosClient posClient = getPosClient(activity);
        int amountInCents = amount.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValueExact();
        ChargeRequest chargeRequest = new ChargeRequest.Builder(amountInCents,
                LoxaBeautySdk.isCanadaFlavor() ? CurrencyCode.CAD : CurrencyCode.USD)
                .requestMetadata(requestMetadata)
                .build();
        try {
            activity.startActivityForResult(posClient.createChargeIntent(chargeRequest), CHARGE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            showDialogToInstallPos(posClient, activity);
            return;
        }
        recordTransaction(amount);
    }

    /**
     * Keeps a SquareTransaction row for the charge handed to Point of Sale, from the transaction
     * the caller saved in the cart: its POS transaction id, appointment and type.
     */
    private static void recordTransaction(BigDecimal amount) {
        Transaction transaction = CacheService.getInstance().getCart().getTransaction();
        if (transaction == null) {
            return;
        }
        SquareTransactionService.getInstance().create(String.valueOf(transaction.getTransactionId()),
                transaction.appointmentId != null ? transaction.appointmentId.toString() : null, null, amount,
                transaction.type == TransactionTypeEnum.REGULAR ? SquareTransactionType.REGULAR : SquareTransactionType.QUICK_PAY);
    }
}
