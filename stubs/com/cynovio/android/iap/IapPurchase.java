// Stand-in for the maker's IAP SDK purchase (com.cynovio.android.iap.IapPurchase), which is absent:
// only the members this SDK calls.
package com.cynovio.android.iap;

public class IapPurchase {
    private final String storeCode;
    private final String paymentSequence;
    private final String productId;
    private final String productType;
    private final String userId;
    private final String accessToken;
    private final float price;
    private final String priceCurrencyCode;
    private final long purchaseTime;
    private final String developerPayload;

    public IapPurchase(String storeCode, String paymentSequence, String productId, String productType, String userId,
                       String accessToken, float price, String priceCurrencyCode, long purchaseTime, String developerPayload) {
        this.storeCode = storeCode;
        this.paymentSequence = paymentSequence;
        this.productId = productId;
        this.productType = productType;
        this.userId = userId;
        this.accessToken = accessToken;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public float getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
