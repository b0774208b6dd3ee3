// Stand-in for the maker's IAP SDK purchase result (com.cynovio.android.iap.IapPurchaseResult),
// which is absent: only the members this SDK calls.
package com.cynovio.android.iap;

public class IapPurchaseResult {
    private final IapResult result;
    private final IapPurchase purchase;

    public IapPurchaseResult(IapResult result, IapPurchase purchase) {
        this.result = result;
        this.purchase = purchase;
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public int getCode() {
        return result.getCode();
    }

    public IapResult getResult() {
        return result;
    }

    public IapPurchase getPurchase() {
        return purchase;
    }
}
