/*
 * Copies IAP SDK records field by field onto new PurchasableItem, PurchasableReceipt and
 * PurchasableSubscriptionStatus objects, returning null for a record that lacks its key. The
 * functions read only their argument and keep no state.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

/**
 * Turns the IAP SDK's records into the SDK's public ones; a record without its id gives null.
 */
object PurchasableConverter {
    fun toReceipt(purchase: IapPurchase): PurchasableReceipt? {
        // A purchase with a null or empty payment sequence gives null, so every receipt returned
        // has a paymentSeq.
        if (purchase.paymentSequence.isNullOrEmpty()) return null
        return PurchasableReceipt().apply {
            storeCode = purchase.storeCode
            paymentSeq = purchase.paymentSequence
            marketItemId = purchase.productId
            productType = purchase.productType
            userId = purchase.userId
            // The SDK's access token becomes purchaseToken, and further down its developer payload
            // becomes payload.
            purchaseToken = purchase.accessToken
            price = purchase.price
            currency = purchase.priceCurrencyCode
            purchaseTime = purchase.purchaseTime
            payload = purchase.developerPayload
        }
    }

    fun toItem(details: IapProductDetails): PurchasableItem? {
        if (details.productId.isNullOrEmpty()) return null
        return PurchasableItem().apply {
            marketItemId = details.productId
            productType = details.productType
            // Converts micros to units in float arithmetic: a priceAmountMicros of 1990000 gives a
            // price of 1.99.
            price = details.priceAmountMicros / 1_000_000f
            currency = details.priceCurrencyCode
            localizedPrice = details.localizedPrice
            isActive = details.isActivated
        }
    }

    /**
     * An IapProduct supplies no price here, so the item gets only its id, type and active flag,
     * and its price fields keep PurchasableItem's defaults.
     */
    fun toItem(product: IapProduct): PurchasableItem? {
        if (product.productId.isNullOrEmpty()) return null
        return PurchasableItem().apply {
            marketItemId = product.productId
            productType = product.productType
            isActive = product.isActivated
        }
    }

    fun toSubscriptionStatus(status: IapSubscriptionStatus): PurchasableSubscriptionStatus? {
        // A status without a purchase gives null; unlike toReceipt, an empty paymentSequence is
        // still accepted.
        val purchase = status.purchase ?: return null
        return PurchasableSubscriptionStatus().apply {
            storeCode = purchase.storeCode
            paymentSeq = purchase.paymentSequence
            marketItemId = purchase.productId
            productType = purchase.productType
            userId = purchase.userId
            purchaseToken = purchase.accessToken
            price = purchase.price
            currency = purchase.priceCurrencyCode
            purchaseTime = purchase.purchaseTime
            // Only the status code and description come from the status itself; every other field
            // is copied from its purchase, and no payload is set.
            statusCode = status.statusCode
            statusDescription = status.statusDescription
        }
    }
}
