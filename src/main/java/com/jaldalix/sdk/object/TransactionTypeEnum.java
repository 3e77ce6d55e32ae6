/*
 * Transaction kinds, each carrying the lowercase text that toJson sends as "type".
 */
package com.jaldalix.sdk.object;

public enum TransactionTypeEnum {
    QUICK_PAY("quickpay"),
    REGULAR("regular");

    public String name;

    TransactionTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
