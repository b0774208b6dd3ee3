// Stand-in for the maker's IAP SDK call result (com.cynovio.android.iap.IapResult), which is absent:
// only the members this SDK calls.
package com.cynovio.android.iap;

public class IapResult {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int NOT_PURCHASED = 2;
    public static final int PRODUCT_NOT_FOUND = 3;
    public static final int UNSUPPORTED = 4;

    private final int code;
    private final String message;

    public IapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static IapResult newSuccess() {
        return new IapResult(SUCCESS, "Success");
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String toJsonPrettyString() {
        return "{\n  \"code\": " + code + ",\n  \"message\": \"" + message + "\"\n}";
    }
}
