/*
 * Stand-in for the Square Point of Sale SDK 2.x (com.squareup.sdk:point-of-sale-sdk, class
 * com.squareup.sdk.pos.PosSdk). That SDK and the Point of Sale app (the payment host) can't be
 * had here, so this stand-in was written from the app's calls.
 *
 * The host answers unpaid: Point of Sale is not installed (isPointOfSaleInstalled() is false),
 * and a charge Intent started anyway gets no answer data (RESULT_CANCELED, null data). Only a
 * test's own calls change that:
 *   setPointOfSaleInstalled(true)            - Point of Sale is installed; a charge is then
 *                                              answered as cancelled by the user
 *                                              (RESULT_CANCELED, ErrorCode.TRANSACTION_CANCELED)
 *   succeedNextCharge(clientTxId, serverTxId) - the next charge answered succeeds (RESULT_OK)
 *   failNextCharge(code, description)        - the next charge answered fails with that error
 *   answerCharge(chargeIntent)               - the host's answer to a charge Intent the app
 *                                              started: an Instrumentation.ActivityResult to hand
 *                                              back to the activity's onActivityResult (e.g. with
 *                                              Robolectric's ShadowActivity.receiveResult)
 *   resetHost()                              - back to the unpaid defaults
 * Nothing goes over the network and no money moves.
 */
package com.squareup.sdk.pos;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Creates PosClients, and plays the Point of Sale host for tests.
 */
public final class PosSdk {

    static final String POINT_OF_SALE_PACKAGE = "com.squareup";
    static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";

    static final String EXTRA_CLIENT_ID = "com.squareup.pos.CLIENT_ID";
    static final String EXTRA_TOTAL_AMOUNT = "com.squareup.pos.TOTAL_AMOUNT";
    static final String EXTRA_CURRENCY_CODE = "com.squareup.pos.CURRENCY_CODE";
    static final String EXTRA_NOTE = "com.squareup.pos.NOTE";
    static final String EXTRA_REQUEST_METADATA = "com.squareup.pos.REQUEST_METADATA";

    static final String RESULT_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    static final String RESULT_SERVER_TRANSACTION_ID = "com.squareup.pos.SERVER_TRANSACTION_ID";
    static final String RESULT_ERROR_CODE = "com.squareup.pos.ERROR_CODE";
    static final String RESULT_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";
    static final String RESULT_REQUEST_METADATA = "com.squareup.pos.RESULT_REQUEST_METADATA";

    private static boolean pointOfSaleInstalled;
    private static ChargeRequest.Success nextSuccess;
    private static ChargeRequest.Error nextError;

    private PosSdk() {
    }

    /**
     * A client for the app registered with Square under clientId.
     */
    public static PosClient createClient(Context context, String clientId) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("clientId must not be empty");
        }
        return new HostPosClient(context, clientId);
    }

    /**
     * Test hook: whether Point of Sale counts as installed.
     */
    public static synchronized void setPointOfSaleInstalled(boolean installed) {
        pointOfSaleInstalled = installed;
    }

    /**
     * Test hook: the next charge answered succeeds with these transaction ids.
     */
    public static synchronized void succeedNextCharge(String clientTransactionId, String serverTransactionId) {
        if (TextUtils.isEmpty(clientTransactionId)) {
            throw new IllegalArgumentException("clientTransactionId must not be empty");
        }
        nextSuccess = new ChargeRequest.Success(clientTransactionId, serverTransactionId, null);
        nextError = null;
    }

    /**
     * Test hook: the next charge answered fails with this error.
     */
    public static synchronized void failNextCharge(ChargeRequest.ErrorCode code, String debugDescription) {
        if (code == null) {
            throw new NullPointerException("code");
        }
        nextError = new ChargeRequest.Error(code, debugDescription, null);
        nextSuccess = null;
    }

    /**
     * Test hook: back to the unpaid defaults (not installed, no charge answer set).
     */
    public static synchronized void resetHost() {
        pointOfSaleInstalled = false;
        nextSuccess = null;
        nextError = null;
    }

    /**
     * Test hook, the host's side: answers a charge Intent made by PosClient.createChargeIntent.
     * Not installed: RESULT_CANCELED with no data. Installed: the answer set by succeedNextCharge
     * or failNextCharge (used up), otherwise a charge cancelled by the user. The request metadata
     * comes back unchanged.
     */
    public static synchronized Instrumentation.ActivityResult answerCharge(Intent chargeIntent) {
        if (chargeIntent == null || !ACTION_CHARGE.equals(chargeIntent.getAction())) {
            throw new IllegalArgumentException("Not a Point of Sale charge Intent: " + chargeIntent);
        }
        if (!pointOfSaleInstalled) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        Intent data = new Intent();
        data.putExtra(RESULT_REQUEST_METADATA, chargeIntent.getStringExtra(EXTRA_REQUEST_METADATA));
        if (nextSuccess != null) {
            data.putExtra(RESULT_CLIENT_TRANSACTION_ID, nextSuccess.clientTransactionId);
            data.putExtra(RESULT_SERVER_TRANSACTION_ID, nextSuccess.serverTransactionId);
            nextSuccess = null;
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        }
        if (nextError != null) {
            data.putExtra(RESULT_ERROR_CODE, nextError.code.name());
            data.putExtra(RESULT_ERROR_DESCRIPTION, nextError.debugDescription);
            nextError = null;
        } else {
            data.putExtra(RESULT_ERROR_CODE, ChargeRequest.ErrorCode.TRANSACTION_CANCELED.name());
            data.putExtra(RESULT_ERROR_DESCRIPTION, "The charge was canceled in Point of Sale.");
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
    }

    static synchronized boolean isPointOfSaleInstalled() {
        return pointOfSaleInstalled;
    }

    /**
     * The client: builds and reads the Intents exchanged with Point of Sale.
     */
    private static final class HostPosClient implements PosClient {

        private final Context context;
        private final String clientId;

        HostPosClient(Context context, String clientId) {
            this.context = context;
            this.clientId = clientId;
        }

        @Override
        public Intent createChargeIntent(ChargeRequest chargeRequest) {
            if (chargeRequest == null) {
                throw new NullPointerException("chargeRequest");
            }
            Intent intent = new Intent(ACTION_CHARGE);
            intent.setPackage(POINT_OF_SALE_PACKAGE);
            intent.putExtra(EXTRA_CLIENT_ID, clientId);
            intent.putExtra(EXTRA_TOTAL_AMOUNT, chargeRequest.totalAmount);
            intent.putExtra(EXTRA_CURRENCY_CODE, chargeRequest.currencyCode.name());
            intent.putExtra(EXTRA_NOTE, chargeRequest.note);
            intent.putExtra(EXTRA_REQUEST_METADATA, chargeRequest.requestMetadata);
            return intent;
        }

        @Override
        public boolean isPointOfSaleInstalled() {
            return PosSdk.isPointOfSaleInstalled();
        }

        @Override
        public void openPointOfSalePlayStoreListing() {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + POINT_OF_SALE_PACKAGE));
            startActivity(intent);
        }

        @Override
        public void launchPointOfSale() {
            if (!PosSdk.isPointOfSaleInstalled()) {
                throw new ActivityNotFoundException("Point of Sale is not installed");
            }
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(POINT_OF_SALE_PACKAGE);
            startActivity(intent);
        }

        private void startActivity(Intent intent) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public ChargeRequest.Success parseChargeSuccess(Intent data) {
            String clientTransactionId = data == null ? null : data.getStringExtra(RESULT_CLIENT_TRANSACTION_ID);
            if (clientTransactionId == null) {
                throw new IllegalArgumentException("Not a Point of Sale charge success: " + data);
            }
            return new ChargeRequest.Success(clientTransactionId,
                    data.getStringExtra(RESULT_SERVER_TRANSACTION_ID),
                    data.getStringExtra(RESULT_REQUEST_METADATA));
        }

        @Override
        public ChargeRequest.Error parseChargeError(Intent data) {
            String code = data == null ? null : data.getStringExtra(RESULT_ERROR_CODE);
            if (code == null) {
                throw new IllegalArgumentException("Not a Point of Sale charge error: " + data);
            }
            return new ChargeRequest.Error(ChargeRequest.ErrorCode.valueOf(code),
                    data.getStringExtra(RESULT_ERROR_DESCRIPTION),
                    data.getStringExtra(RESULT_REQUEST_METADATA));
        }
    }
}
