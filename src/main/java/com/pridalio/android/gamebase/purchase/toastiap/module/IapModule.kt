/*
 * Declares one store module's operations. Every default member only calls an abstract one, so the
 * behaviour lives in the implementing class, and a default overridden there stops forwarding.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.service.PurchaseResultsListener

/**
 * One store module. IapModuleImpl implements the abstract members; the defaults are the names
 * IapDelegate calls them by.
 */
interface IapModule {
    val storeCode: String
    val isInitialized: Boolean

    fun initialize()
    fun dispose()
    fun setPurchaseListener(listener: PurchaseResultsListener)
    fun queryProductDetails(activity: Activity?, listener: ProductDetailsListener)
    fun launchPurchaseFlow(activity: Activity, params: PurchaseParams)
    fun queryPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener)
    fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener)
    fun querySubscriptionStatus(activity: Activity?, includeExpiredSubscriptions: Boolean, listener: PurchaseHistoryListener)

    /**
     * The getter always returns null, so the listener cannot be read back. A non-null value is
     * registered through setPurchaseListener, and setting null does nothing here.
     */
    var purchaseUpdateListener: PurchaseResultsListener?
        get() = null
        set(value) {
            if (value != null) setPurchaseListener(value)
        }

    fun start() = initialize()

    fun queryProducts(activity: Activity?, listener: ProductDetailsListener) = queryProductDetails(activity, listener)

    fun purchase(activity: Activity, params: PurchaseParams) = launchPurchaseFlow(activity, params)

    /** Active (not expired) subscriptions, which a restore gives back. */
    fun queryPurchasable(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener) =
        querySubscriptions(activity, configuration, listener)

    /** Purchases not consumed yet. */
    fun consumePurchasable(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener) =
        queryPurchases(activity, configuration, listener)

    /**
     * An overload of queryPurchases, told apart by the Boolean in second place. It asks for
     * subscription statuses rather than purchases.
     */
    fun queryPurchases(activity: Activity?, includeExpired: Boolean, listener: PurchaseHistoryListener) =
        querySubscriptionStatus(activity, includeExpired, listener)
}
