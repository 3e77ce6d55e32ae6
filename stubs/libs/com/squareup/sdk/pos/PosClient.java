/*
 * Stand-in for the Square Point of Sale SDK 2.x (com.squareup.sdk:point-of-sale-sdk, interface
 * com.squareup.sdk.pos.PosClient). That SDK and the Point of Sale app can't be had here, so this
 * stand-in was written from the app's calls. Instances come from PosSdk.createClient; how the
 * missing host answers is described there.
 */
package com.squareup.sdk.pos;

import android.content.Intent;

/**
 * Talks to the Point of Sale app through Intents.
 */
public interface PosClient {

    /**
     * An Intent to start for result that asks Point of Sale to charge the request.
     */
    Intent createChargeIntent(ChargeRequest chargeRequest);

    boolean isPointOfSaleInstalled();

    /**
     * Opens Point of Sale's store listing, so the user can install it.
     */
    void openPointOfSalePlayStoreListing();

    /**
     * Brings Point of Sale to the front.
     *
     * @throws android.content.ActivityNotFoundException when it is not installed
     */
    void launchPointOfSale();

    /**
     * Reads a successful charge from the result data (result code RESULT_OK).
     */
    ChargeRequest.Success parseChargeSuccess(Intent data);

    /**
     * Reads a failed charge from the result data (result code other than RESULT_OK).
     */
    ChargeRequest.Error parseChargeError(Intent data);
}
