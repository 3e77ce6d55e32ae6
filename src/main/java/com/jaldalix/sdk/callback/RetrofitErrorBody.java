package com.jaldalix.sdk.callback;

/**
 * Gson model of the JSON body the server sends with a failed request, e.g.
 * {"code": "NotFound", "message": "...", "url": "...", "accountStatus": "..."}. Every field is
 * optional and stays null when the body leaves it out.
 */
public class RetrofitErrorBody {

    public String code;
    public String message;
    public String url;
    public String accountStatus;

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Lists all four fields for logging, e.g. code=NotFound, message=No such client, url=null,
     * accountStatus=null.
     */
    @Override
    public String toString() {
        return "code=" + code + ", message=" + message + ", url=" + url + ", accountStatus=" + accountStatus;
    }
}
