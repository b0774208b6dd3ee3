/*
 * Store purchase operations for an IAP module. It is set up with initialize, then queries
 * products, makes purchases, and queries unconsumed, active or subscription purchases. Each of
 * those operations answers through a GamebaseDataCallback.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

/**
 * The IAP adapter that PurchaseProvider loads by name: it runs the store purchases.
 */
public interface GamebaseToastPurchasable {
    /**
     * Initialization answers by return value rather than by callback, so it completes before
     * returning.
     */
    GamebaseException initialize(GamebaseToastIapConfiguration configuration);

    void queryProducts(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback);

    /**
     * Unlike the query methods, purchase takes no PurchasableConfiguration, only the store item id
     * and a payload string.
     */
    void purchase(Activity activity, String marketItemId, String payload, GamebaseDataCallback<PurchasableReceipt> callback);

    void queryNotConsumedPurchases(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableReceipt>> callback);

    void queryActivatedPurchases(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableReceipt>> callback);

    void querySubscriptionStatus(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback);
}
