// Stand-in for the maker's IAP SDK server product (com.cynovio.android.iap.IapProduct), which is
// absent: only the members this SDK calls.
package com.cynovio.android.iap;

public class IapProduct {
    private final String productId;
    private final String productType;
    private final boolean activated;

    public IapProduct(String productId, String productType, boolean activated) {
        this.productId = productId;
        this.productType = productType;
        this.activated = activated;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public boolean isActivated() {
        return activated;
    }
}
