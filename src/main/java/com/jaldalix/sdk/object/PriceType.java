/*
 * Lists the price kinds, each paired with a display label that getPriceType matches against and
 * toString returns.
 */
package com.jaldalix.sdk.object;

public enum PriceType {
    FIXED("Fixed"), STARTING_AT("Starting At"), PRICE_VARIES("Price Varies"), BLANK("Blank"), FREE("Free");

    public String text;

    private PriceType(String text) {
        this.text = text;
    }

    public static PriceType getPriceType(String value) {
        for (PriceType priceType : PriceType.values()) {
            // The match is exact and case-sensitive: "Starting At" gives STARTING_AT, while
            // "starting at" or null gives null.
            if (priceType.text.equals(value)) {
                return priceType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}
