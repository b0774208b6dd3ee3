// Stand-in for the maker's IAP SDK store product details (com.cynovio.android.iap.IapProductDetails),
// which is absent: only the members this SDK calls.
package com.cynovio.android.iap;

public class IapProductDetails {
    private final String productId;
    private final String productType;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String localizedPrice;
    private final boolean activated;

    public IapProductDetails(String productId, String productType, long priceAmountMicros, String priceCurrencyCode,
                             String localizedPrice, boolean activated) {
        this.productId = productId;
        this.productType = productType;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
        this.activated = activated;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public boolean isActivated() {
        return activated;
    }
}
