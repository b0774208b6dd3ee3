/*
 * Thin layer over IapService: each method forwards to the service call of the same purpose and
 * adapts the SDK's callbacks to Kotlin lambdas that receive the same arguments.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapSubscriptionStatus

/**
 * Calls the IAP SDK's service with Kotlin callbacks.
 */
class IapServiceWrapper(private val service: IapService) {
    fun setUserId(userId: String?) = service.setUserId(userId)

    /**
     * Despite its name, this starts the service's setup, and the listener gets the setup result.
     */
    fun setInitializationListener(listener: (IapResult) -> Unit) = service.startSetup { listener(it) }

    fun dispose() = service.dispose()

    /**
     * The first list holds IapProductDetails and the second holds subscriptions as IapProduct;
     * either may be null.
     */
    fun queryProductDetails(activity: Activity?, callback: (IapResult, List<IapProductDetails>?, List<IapProduct>?) -> Unit) =
        service.queryProductDetails(activity) { result, details, subscriptions -> callback(result, details, subscriptions) }

    /**
     * Unlike the query calls, this passes no callback, so purchase results do not come back
     * through this method.
     */
    fun launchPurchaseFlow(activity: Activity, params: IapPurchaseFlowParams) = service.launchPurchaseFlow(activity, params)

    /**
     * Both purchase queries take IapQueryPurchasesParams and pass each result with its purchase
     * list, which may be null.
     */
    fun queryPurchases(activity: Activity?, params: IapQueryPurchasesParams, callback: (IapResult, List<IapPurchase>?) -> Unit) =
        service.queryPurchases(activity, params) { result, purchases -> callback(result, purchases) }

    fun querySubscriptions(activity: Activity?, params: IapQueryPurchasesParams, callback: (IapResult, List<IapPurchase>?) -> Unit) =
        service.querySubscriptions(activity, params) { result, purchases -> callback(result, purchases) }

    fun querySubscriptionStatus(activity: Activity?, includeExpired: Boolean, callback: (IapResult, List<IapSubscriptionStatus>?) -> Unit) =
        service.querySubscriptionStatus(activity, includeExpired) { result, statuses -> callback(result, statuses) }
}
