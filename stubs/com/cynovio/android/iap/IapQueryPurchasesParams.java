// Stand-in for the maker's IAP SDK purchase-query parameters (com.cynovio.android.iap.IapQueryPurchasesParams),
// which is absent: only the members this SDK calls.
package com.cynovio.android.iap;

public class IapQueryPurchasesParams {
    private final boolean queryAllStores;

    private IapQueryPurchasesParams(boolean queryAllStores) {
        this.queryAllStores = queryAllStores;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isQueryAllStores() {
        return queryAllStores;
    }

    public static class Builder {
        private boolean queryAllStores;

        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        public IapQueryPurchasesParams build() {
            return new IapQueryPurchasesParams(queryAllStores);
        }
    }
}
