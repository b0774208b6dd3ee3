/*
 * Gets a batch of purchase results for one store code at once; IapModule.setPurchaseListener
 * registers it.
 */
package com.pridalio.android.gamebase.purchase.toastiap.service

import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult

fun interface PurchaseResultsListener {
    fun onPurchasesUpdated(storeCode: String, results: List<PurchaseResult>)
}
