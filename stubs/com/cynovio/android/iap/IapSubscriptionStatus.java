// Stand-in for the maker's IAP SDK subscription status (com.cynovio.android.iap.IapSubscriptionStatus),
// which is absent: only the members this SDK calls.
package com.cynovio.android.iap;

public class IapSubscriptionStatus {
    private final IapPurchase purchase;
    private final int statusCode;
    private final String statusDescription;

    public IapSubscriptionStatus(IapPurchase purchase, int statusCode, String statusDescription) {
        this.purchase = purchase;
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }
}
