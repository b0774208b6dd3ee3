/*
 * Callback shapes passed between the store module and IapDelegate. Each gets the store code and
 * the SDK's IapResult, plus converted lists that may be null.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult

fun interface ProductDetailsListener {
    /**
     * Products and subscriptions arrive as two lists, which PurchaseIAPAdapter.queryProducts joins
     * with products first.
     */
    fun onResult(storeCode: String, result: IapResult, items: List<PurchasableItem>?, subscriptions: List<PurchasableItem>?)
}

fun interface PurchaseListener {
    fun onResult(storeCode: String, result: IapResult, receipts: List<PurchasableReceipt>?)
}

fun interface PurchaseHistoryListener {
    fun onResult(storeCode: String, result: IapResult, statuses: List<PurchasableSubscriptionStatus>?)
}

/** Gets the result of the one pending purchase. */
fun interface PurchaseCallback {
    /**
     * The receipt is passed both inside PurchaseResult and on its own.
     */
    fun onPurchaseResult(storeCode: String, result: PurchaseResult, receipt: PurchasableReceipt?)
}

/** Gets the purchase results that no pending purchase took. */
fun interface PurchaseUpdateListener {
    fun onPurchaseUpdated(storeCode: String, result: PurchaseResult)
}
