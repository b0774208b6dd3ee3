/*
 * A single callback carries the whole purchase outcome. AnalyticsManager, for example, ignores it
 * when the error is set or the receipt is null.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

/**
 * Told of the result of each purchase.
 */
public interface PurchaseListener {
    void onPurchase(String iapAppKey, String storeCode, Long itemSeq, String gamebaseProductId, String payload,
                    PurchasableReceipt purchasableReceipt, Integer taaUserLevel, GamebaseException gbException);
}
