/*
 * Accepts a receipt only when it exists, has a non-empty payment sequence and purchase token, and
 * has a price above zero.
 */
package com.pridalio.android.gamebase.purchase.toastiap.validation

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

object ReceiptValidator {
    @JvmStatic
    fun isValidReceipt(receipt: PurchasableReceipt?): Boolean {
        return receipt != null
            && !receipt.paymentSeq.isNullOrEmpty()
            && !receipt.purchaseToken.isNullOrEmpty()
            && receipt.price > 0f
    }
}
