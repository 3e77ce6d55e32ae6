/*
 * A checked app exception. The error-code constructor passes that code's localized message to
 * String.format, and params fill its placeholders in order.
 */
package com.jaldalix.stylist;

public class LoxaBeautyException extends Exception {

    public LoxaBeautyException() {
    }

    public LoxaBeautyException(String message) {
        super(message);
    }

    public LoxaBeautyException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoxaBeautyException(LoxaBeautyErrorCode errorCode, Object... params) {
        this(String.format(errorCode.getErrorCodeMessage(),params));
    }
}
