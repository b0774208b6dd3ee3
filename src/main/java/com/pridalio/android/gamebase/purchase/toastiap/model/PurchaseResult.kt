/*
 * Pairs the SDK's purchase result with the converted receipt. isSuccess and isFailure read the SDK
 * result each time and do not depend on whether receipt is null.
 */
package com.pridalio.android.gamebase.purchase.toastiap.model

import com.cynovio.android.iap.IapPurchaseResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * A store purchase result with the receipt made from it (null when it failed).
 */
class PurchaseResult(val iapPurchaseResult: IapPurchaseResult, val receipt: PurchasableReceipt?) {
    val isSuccess: Boolean get() = iapPurchaseResult.isSuccess
    val isFailure: Boolean get() = !isSuccess
}
