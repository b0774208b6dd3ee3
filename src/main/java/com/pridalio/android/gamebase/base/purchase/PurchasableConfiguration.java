/*
 * Holds two purchase-query switches that callers set one by one through the setters. A new object
 * has both off, so queries cover only the configured store and leave expired subscriptions out.
 */
package com.pridalio.android.gamebase.base.purchase;

/**
 * Options of the purchase queries: whether to query every store, not only the configured one, and
 * whether subscription status includes expired subscriptions.
 */
public class PurchasableConfiguration {
    private boolean allStores;
    private boolean includeExpiredSubscriptions;

    public boolean isAllStores() {
        return allStores;
    }

    public void setAllStores(boolean allStores) {
        this.allStores = allStores;
    }

    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    public void setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }
}
