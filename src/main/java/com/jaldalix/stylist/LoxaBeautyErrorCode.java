/*
 * Error codes, each tied to a string resource whose localized text is read through the application
 * instance.
 */
package com.jaldalix.stylist;

public enum LoxaBeautyErrorCode {

    MIXED_UP_ORDERS (R.string.mixed_up_orders);

    public int errorCode;

    private LoxaBeautyErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCodeMessage() {
        return LoxaBeautyApp.getInstance().getString(errorCode);
    }
}
