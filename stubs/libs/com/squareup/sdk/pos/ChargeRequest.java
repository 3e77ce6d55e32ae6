/*
 * Stand-in for the Square Point of Sale SDK 2.x (com.squareup.sdk:point-of-sale-sdk, class
 * com.squareup.sdk.pos.ChargeRequest). That SDK and the Point of Sale app can't be had here, so
 * this stand-in was written from the app's calls: a charge request and the two kinds of result
 * PosClient parses from the host's answer.
 */
package com.squareup.sdk.pos;

/**
 * A request to charge an amount in Point of Sale.
 */
public class ChargeRequest {

    /**
     * Amount in the currency's smallest unit (cents).
     */
    public final int totalAmount;
    public final CurrencyCode currencyCode;
    public final String note;
    /**
     * Returned unchanged in the result.
     */
    public final String requestMetadata;

    private ChargeRequest(Builder builder) {
        this.totalAmount = builder.totalAmount;
        this.currencyCode = builder.currencyCode;
        this.note = builder.note;
        this.requestMetadata = builder.requestMetadata;
    }

    public static class Builder {

        private final int totalAmount;
        private final CurrencyCode currencyCode;
        private String note;
        private String requestMetadata;

        /**
         * @param totalAmount amount in cents, at least 0
         */
        public Builder(int totalAmount, CurrencyCode currencyCode) {
            if (totalAmount < 0) {
                throw new IllegalArgumentException("totalAmount must be non-negative");
            }
            if (currencyCode == null) {
                throw new NullPointerException("currencyCode");
            }
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public Builder requestMetadata(String requestMetadata) {
            this.requestMetadata = requestMetadata;
            return this;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }

    /**
     * Why a charge did not go through.
     */
    public enum ErrorCode {
        /** The user cancelled the charge in Point of Sale. */
        TRANSACTION_CANCELED,
        /** Point of Sale already has a charge open; it must be finished there first. */
        TRANSACTION_ALREADY_IN_PROGRESS
    }

    /**
     * A completed charge.
     */
    public static class Success {

        public final String clientTransactionId;
        public final String serverTransactionId;
        public final String requestMetadata;

        Success(String clientTransactionId, String serverTransactionId, String requestMetadata) {
            this.clientTransactionId = clientTransactionId;
            this.serverTransactionId = serverTransactionId;
            this.requestMetadata = requestMetadata;
        }
    }

    /**
     * A charge that did not go through.
     */
    public static class Error {

        public final ErrorCode code;
        public final String debugDescription;
        public final String requestMetadata;

        Error(ErrorCode code, String debugDescription, String requestMetadata) {
            this.code = code;
            this.debugDescription = debugDescription;
            this.requestMetadata = requestMetadata;
        }
    }
}
