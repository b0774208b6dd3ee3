// Stand-in for the maker's IAP SDK store service (com.cynovio.android.iap.IapService), which is
// absent: only the members this SDK calls. It is billing that answers unpaid: a purchase ends in
// NOT_PURCHASED unless a test's own call (IapServices.setNextPurchasePaid) paid it; the products it
// lists are the ones the code handed to IapServices.setProductIds. Results come back at once.
package com.cynovio.android.iap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IapService {
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(List<IapPurchaseResult> results);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IapResult result);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(IapResult result, List<IapProductDetails> productDetails, List<IapProduct> subscriptions);
    }

    public interface PurchasesResponseListener {
        void onPurchasesResponse(IapResult result, List<IapPurchase> purchases);
    }

    public interface SubscriptionStatusResponseListener {
        void onSubscriptionStatusResponse(IapResult result, List<IapSubscriptionStatus> statuses);
    }

    private final IapConfiguration configuration;
    private volatile String userId;
    private volatile boolean disposed;

    IapService(IapConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(IapResult.newSuccess());
    }

    public void dispose() {
        disposed = true;
    }

    public void queryProductDetails(Activity activity, ProductDetailsResponseListener listener) {
        List<IapProductDetails> details = new ArrayList<>();
        for (String productId : IapServices.getProductIds()) {
            details.add(new IapProductDetails(productId, "CONSUMABLE", IapServices.PRICE_MICROS, IapServices.CURRENCY,
                    IapServices.LOCALIZED_PRICE, true));
        }
        listener.onProductDetailsResponse(IapResult.newSuccess(), details, new ArrayList<>());
    }

    public void launchPurchaseFlow(Activity activity, IapPurchaseFlowParams params) {
        IapPurchaseResult result;
        if (disposed || userId == null) {
            result = new IapPurchaseResult(new IapResult(IapResult.ERROR, "The service is not ready or no user is set."), null);
        } else if (!IapServices.getProductIds().contains(params.getProductId())) {
            result = new IapPurchaseResult(new IapResult(IapResult.PRODUCT_NOT_FOUND, "Product not found: " + params.getProductId()), null);
        } else {
            IapPurchase purchase = IapServices.takePaidPurchase(configuration.getStoreCode(), params, userId);
            result = purchase == null
                    ? new IapPurchaseResult(new IapResult(IapResult.NOT_PURCHASED, "Not purchased."), null)
                    : new IapPurchaseResult(IapResult.newSuccess(), purchase);
        }
        configuration.getPurchasesUpdatedListener().onPurchasesUpdated(Collections.singletonList(result));
    }

    public void queryPurchases(Activity activity, IapQueryPurchasesParams params, PurchasesResponseListener listener) {
        String storeCode = params.isQueryAllStores() ? null : configuration.getStoreCode();
        listener.onPurchasesResponse(IapResult.newSuccess(), IapServices.getUnconsumedPurchases(storeCode, userId));
    }

    public void querySubscriptions(Activity activity, IapQueryPurchasesParams params, PurchasesResponseListener listener) {
        // Nothing here sells subscriptions, so no subscription is active.
        listener.onPurchasesResponse(IapResult.newSuccess(), new ArrayList<>());
    }

    public void querySubscriptionStatus(Activity activity, boolean includeExpiredSubscriptions, SubscriptionStatusResponseListener listener) {
        listener.onSubscriptionStatusResponse(IapResult.newSuccess(), new ArrayList<>());
    }
}
