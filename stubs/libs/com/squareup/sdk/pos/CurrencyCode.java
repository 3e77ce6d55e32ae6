/*
 * Stand-in for the Square Point of Sale SDK 2.x (com.squareup.sdk:point-of-sale-sdk, enum
 * com.squareup.sdk.pos.CurrencyCode). That SDK is not served, so this stand-in was written for
 * the app's use: the currencies of its two markets, the United States and Canada.
 */
package com.squareup.sdk.pos;

/**
 * Currency of a charge amount.
 */
public enum CurrencyCode {
    USD,
    CAD
}
