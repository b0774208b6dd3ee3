/*
 * Adapts the purchase interface to the IAP SDK. initialize finds the store's module by reflection,
 * stores the upper-cased store code, gives the product ids to IapServices and sets up IapDelegate.
 * Every later call passes that store code to IapDelegate inside run, which turns thrown exceptions
 * into callback errors, while failed IapResults reach the same callback through toError. Each
 * callback gets either a value or an error, never both.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapServices
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.common.TextUtilsKt
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams

/**
 * The IAP adapter PurchaseProvider loads by name: it runs purchases on IapDelegate's store module
 * and turns the IAP SDK's results into the SDK's errors.
 */
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    /**
     * Stays empty until initialize passes the module check; a configured code of Xyz is then
     * stored as XYZ.
     */
    private var storeCode: String = ""

    override fun initialize(configuration: GamebaseToastIapConfiguration): GamebaseException? {
        val code = configuration.storeCode.lowercase()
        // The store's module (purchase.<code>.Purchase<Code>) must be in the app.
        val module = try {
            // get(null) reads the static INSTANCE field that a Kotlin object exposes, and the cast
            // requires that object to implement Purchasable.
            Class.forName("com.pridalio.android.gamebase.purchase.$code.Purchase${TextUtilsKt.capitalize(code)}")
                .getField("INSTANCE").get(null) as Purchasable
        } catch (e: Exception) {
            // A missing class, a missing field or a failed cast all end here with code 10, before
            // storeCode is set.
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, 10, "No purchase module for the store '${configuration.storeCode}'.", e)
        }
        Logger.d(TAG, "Store module ${configuration.storeCode} ${module.adapterVersion}")
        // storeCode is set before the SDK setup below, so it stays set even when that setup fails
        // with 4999.
        storeCode = configuration.storeCode.uppercase()
        return try {
            // The IAP SDK lists the store items the launching data names.
            IapServices.setProductIds(configuration.iapIdMap.values)
            IapDelegate.initialize(configuration)
            null
        } catch (e: Exception) {
            GamebaseError.newError(DOMAIN, 4999, e)
        }
    }

    /**
     * Products and subscriptions come back as one list with products first; a null list from
     * either side counts as empty.
     */
    override fun queryProducts(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        run(callback) {
            IapDelegate.queryProducts(activity, storeCode) { _, result, items, subscriptions ->
                if (result.isSuccess) callback.onCallback(items.orEmpty() + subscriptions.orEmpty(), null)
                else callback.onCallback(null, toError(result))
            }
        }
    }

    /**
     * The one payload fills both the Gamebase payload and the developer payload. On failure the
     * error is made from result.iapPurchaseResult.result.
     */
    override fun purchase(activity: Activity, marketItemId: String, payload: String?, callback: GamebaseDataCallback<PurchasableReceipt>) {
        run(callback) {
            IapDelegate.purchase(activity, storeCode, PurchaseParams(marketItemId, payload, payload)) { _, result, receipt ->
                if (result.isSuccess) callback.onCallback(receipt, null)
                else callback.onCallback(null, toError(result.iapPurchaseResult.result))
            }
        }
    }

    /**
     * A null receipt list on success is passed on as an empty list.
     */
    override fun queryNotConsumedPurchases(activity: Activity?, configuration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        run(callback) {
            IapDelegate.consumePurchasable(activity, storeCode, configuration) { _, result, receipts ->
                if (result.isSuccess) callback.onCallback(receipts.orEmpty(), null) else callback.onCallback(null, toError(result))
            }
        }
    }

    override fun queryActivatedPurchases(activity: Activity?, configuration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        run(callback) {
            IapDelegate.queryPurchasable(activity, storeCode, configuration) { _, result, receipts ->
                if (result.isSuccess) callback.onCallback(receipts.orEmpty(), null) else callback.onCallback(null, toError(result))
            }
        }
    }

    /**
     * Only isIncludeExpiredSubscriptions is read from the configuration; null statuses on success
     * become an empty list.
     */
    override fun querySubscriptionStatus(activity: Activity?, configuration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) {
        run(callback) {
            IapDelegate.queryPurchasesIncludingExpired(activity, storeCode, configuration.isIncludeExpiredSubscriptions) { _, result, statuses ->
                if (result.isSuccess) callback.onCallback(statuses.orEmpty(), null) else callback.onCallback(null, toError(result))
            }
        }
    }

    /**
     * Runs a call on IapDelegate; what it throws (a purchase in progress, no service) goes to the
     * callback as an error.
     */
    private fun <T> run(callback: GamebaseDataCallback<T>, block: () -> Unit) {
        try {
            block()
        } catch (e: GbIapInProgressException) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, 4001, e))
        } catch (e: Exception) {
            // Every other exception gives 4999 with the exception's message appended.
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 4999, e.message, e))
        }
    }

    /**
     * Maps the SDK result code to an error code: NOT_PURCHASED gives 4002, PRODUCT_NOT_FOUND gives
     * 4003 and any other code gives 4999, with the SDK's message appended.
     */
    private fun toError(result: IapResult): GamebaseException {
        val code = when (result.code) {
            IapResult.NOT_PURCHASED -> 4002
            IapResult.PRODUCT_NOT_FOUND -> 4003
            else -> 4999
        }
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, code, result.message)
    }

    companion object {
        private const val TAG = "PurchaseIAPAdapter"
        private const val DOMAIN = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
    }
}
