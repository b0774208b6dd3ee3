// Stand-in for the maker's IAP SDK factory (com.cynovio.android.iap.IapServices), which is absent:
// only the members this SDK calls, plus the in-memory purchase records the stand-in services share
// and the one test hook (setNextPurchasePaid) that pays for a product's next purchase.
package com.cynovio.android.iap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

public final class IapServices {
    static final long PRICE_MICROS = 990_000L;
    static final String CURRENCY = "USD";
    static final String LOCALIZED_PRICE = "$0.99";

    private static final Set<String> productIds = new CopyOnWriteArraySet<>();
    private static final Set<String> paidProductIds = new CopyOnWriteArraySet<>();
    private static final List<IapPurchase> unconsumed = new CopyOnWriteArrayList<>();
    private static final AtomicLong paymentSeq = new AtomicLong(1000);

    private IapServices() {
    }

    public static IapService newService(IapConfiguration configuration) {
        return new IapService(configuration);
    }

    /**
     * The store products the SDK lists, as the code hands them over.
     */
    public static void setProductIds(Collection<String> ids) {
        productIds.clear();
        if (ids != null) {
            productIds.addAll(ids);
        }
    }

    /**
     * Test hook: the next purchase of this product is paid.
     */
    public static void setNextPurchasePaid(String productId) {
        paidProductIds.add(productId);
    }

    /**
     * Removes and returns the unconsumed purchase with this payment sequence, or null.
     */
    public static IapPurchase consumePurchase(String paymentSequence) {
        for (IapPurchase purchase : unconsumed) {
            if (purchase.getPaymentSequence().equals(paymentSequence) && unconsumed.remove(purchase)) {
                return purchase;
            }
        }
        return null;
    }

    public static void reset() {
        productIds.clear();
        paidProductIds.clear();
        unconsumed.clear();
    }

    static Set<String> getProductIds() {
        return Collections.unmodifiableSet(productIds);
    }

    static IapPurchase takePaidPurchase(String storeCode, IapPurchaseFlowParams params, String userId) {
        if (!paidProductIds.remove(params.getProductId())) {
            return null;
        }
        String seq = String.valueOf(paymentSeq.incrementAndGet());
        IapPurchase purchase = new IapPurchase(storeCode, seq, params.getProductId(), "CONSUMABLE", userId,
                "token-" + seq, PRICE_MICROS / 1_000_000f, CURRENCY, System.currentTimeMillis(), params.getDeveloperPayload());
        unconsumed.add(purchase);
        return purchase;
    }

    static List<IapPurchase> getUnconsumedPurchases(String storeCode, String userId) {
        List<IapPurchase> list = new ArrayList<>();
        for (IapPurchase purchase : unconsumed) {
            if ((storeCode == null || storeCode.equals(purchase.getStoreCode())) && purchase.getUserId().equals(userId)) {
                list.add(purchase);
            }
        }
        return list;
    }
}
