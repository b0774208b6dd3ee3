/*
 * Wraps the store adapter that PurchaseProvider creates and keeps it only once the adapter's
 * initialize succeeds. Every purchase call first checks for the adapter and answers error code 1
 * without it. Store results come back through adapter callbacks. In each callback, every item or
 * receipt gets its Gamebase product id by reverse lookup in configuration.iapIdMap, then the
 * registered listeners of the matching kind are told, and then the caller's callback runs.
 * consumePurchase goes to the server over the web socket instead of through the adapter. release
 * drops both the adapter and the listeners.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.exception.ProviderException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.product.ProductUserInfo
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.callback.CoreDataListener
import com.pridalio.android.gamebase.listener.ItemListOfNotConsumedListener
import com.pridalio.android.gamebase.listener.ItemListPurchasableListener
import com.pridalio.android.gamebase.listener.PurchaseListener
import com.pridalio.android.gamebase.purchase.toastiap.validation.ReceiptValidator
import com.pridalio.android.gamebase.websocket.ApiRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Core-side purchase manager: it loads the IAP adapter, maps Gamebase product ids to store item
 * ids, finishes purchases on the server and tells its listeners of each result.
 */
class GamebaseToastIap(
    private val activity: Activity,
    private val webSocketManager: GamebaseWebSocketManager,
    private val configuration: GamebaseToastIapConfiguration
) : CoreDataListener {

    /**
     * This is set only when adapter.initialize returns no error. A failed init leaves whatever
     * value was here before.
     */
    private var purchasable: GamebaseToastPurchasable? = null
    /**
     * Being a set, a listener added twice is still told once. Being copy-on-write, each notify
     * loop walks a snapshot, so a listener added during a callback only hears later results. An
     * object that implements several listener interfaces is told through each of them.
     */
    private val listeners = CopyOnWriteArraySet<Any>()

    /**
     * Loads and sets up the adapter. An app without the adapter is no error: purchases then fail
     * as not initialized.
     */
    fun initialize(): GamebaseException? {
        Logger.d(TAG, "GamebaseToastIap.init($configuration)")
        return try {
            val adapter = PurchaseProvider.newToastPurchasable()
            // The adapter's own error is returned unchanged, and that adapter is not kept.
            val error = adapter.initialize(configuration)
            if (error == null) {
                purchasable = adapter
            }
            error
        } catch (e: ProviderException) {
            Logger.v(TAG, "This is not error : ${e.message}")
            null
        }
    }

    fun release() {
        // Listeners are cleared too, so after a later initialize, addListener must be called again
        // for results to be reported.
        purchasable = null
        listeners.clear()
    }

    /**
     * Takes any of the purchase listeners (PurchaseListener, ItemListPurchasableListener,
     * ItemListOfNotConsumedListener); each gets the results of its kind.
     */
    fun addListener(listener: Any) {
        listeners.add(listener)
    }

    override fun <T> onStoreCodeChangedData(data: T) {
        Logger.w(TAG, "The store code changed after the purchase module was set up: $data")
    }

    override fun <T> onDataInitializeResult(data: T) {
    }

    fun queryPurchasableItems(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        // The elvis return sends error code 1 and ends the call, so neither the adapter nor any
        // listener is reached. The other entry points below follow the same pattern.
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        // fillProductId on a PurchasableItem replaces gamebaseProductId with the reverse lookup,
        // which is null when the item is unmapped. For example, with iapIdMap {gem100 →
        // com.app.gem100} and active items com.app.gem100 and com.app.old, only the first is kept,
        // with id gem100. A null item list stays null.
        adapter.queryProducts(activity) { items, e ->
            // Purchasable: active items that the launching data gives a Gamebase product id.
            val purchasableItems = items?.onEach { fillProductId(it) }?.filter { it.isActive && it.gamebaseProductId != null }
            // Listeners are told before the caller, and they receive the store settings as JSON
            // plus the error, not the item list.
            for (l in listeners.filterIsInstance<ItemListPurchasableListener>()) {
                l.onItemListPurchasable(configuration.appKey, initSettingsJson(), e)
            }
            callback.onCallback(purchasableItems, e)
        }
    }

    /**
     * Unlike queryPurchasableItems, this returns every store item, including inactive or unmapped
     * ones (unmapped ones have a null gamebaseProductId), and it tells no listener.
     */
    fun queryProducts(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        adapter.queryProducts(activity) { items, e -> callback.onCallback(items?.onEach { fillProductId(it) }, e) }
    }

    fun purchaseItem(activity: Activity, gamebaseProductId: String, payload: String?, callback: GamebaseDataCallback<PurchasableReceipt>) {
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        // This is a forward lookup by Gamebase id. An id missing from iapIdMap answers 4003 with
        // the id appended, before the store opens and without telling any listener.
        val marketItemId = configuration.iapIdMap[gamebaseProductId]
            ?: return callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 4003, "gamebaseProductId: $gamebaseProductId"))
        adapter.purchase(activity, marketItemId, payload) { receipt, e ->
            receipt?.let {
                // The requested id is set directly rather than by reverse lookup, so it stays
                // correct even when two Gamebase ids map to one store item.
                it.gamebaseProductId = gamebaseProductId
            }
            for (l in listeners.filterIsInstance<PurchaseListener>()) {
                // When the purchase fails, receipt is null, so listeners get a null itemSeq and a
                // null receipt alongside e.
                l.onPurchase(configuration.appKey, configuration.storeCode, receipt?.itemSeq, gamebaseProductId, payload, receipt, null, e)
            }
            callback.onCallback(receipt, e)
        }
    }

    fun queryReceipts(activity: Activity, purchasableConfiguration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        // retryTransaction also goes through here, so a retry reaches
        // ItemListOfNotConsumedListener as well.
        adapter.queryNotConsumedPurchases(activity, purchasableConfiguration) { receipts, e ->
            receipts?.forEach { fillProductId(it) }
            for (l in listeners.filterIsInstance<ItemListOfNotConsumedListener>()) {
                l.onItemListOfNotConsumed(configuration.appKey, null, receipts, e)
            }
            callback.onCallback(receipts, e)
        }
    }

    fun restorePurchases(activity: Activity, purchasableConfiguration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        // Restored receipts only get their product ids filled, and no listener is told.
        adapter.queryActivatedPurchases(activity, purchasableConfiguration) { receipts, e ->
            callback.onCallback(receipts?.onEach { fillProductId(it) }, e)
        }
    }

    fun querySubscriptionStatus(activity: Activity, purchasableConfiguration: PurchasableConfiguration, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) {
        val adapter = purchasable ?: return callback.onCallback(null, notInitialized())
        adapter.querySubscriptionStatus(activity, purchasableConfiguration) { statuses, e ->
            callback.onCallback(statuses?.onEach { fillProductId(it) }, e)
        }
    }

    /**
     * Looks again at the purchases not finished yet: valid receipts go to the success list, the
     * others to the fail list.
     */
    fun retryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) {
        // A default PurchasableConfiguration is used. On error the method returns at once with no
        // partial result.
        queryReceipts(activity, PurchasableConfiguration()) { receipts, e ->
            if (e != null) return@queryReceipts callback.onCallback(null, e)
            val result = PurchasableRetryTransactionResult()
            // With no error and null receipts, both lists come back empty. For example, receipts
            // A, B and C where only B fails isValidReceipt give successList [A, C] and failList
            // [B], each keeping the original order.
            receipts.orEmpty().partition { ReceiptValidator.isValidReceipt(it) }.let { (valid, invalid) ->
                result.successList.addAll(valid)
                result.failList.addAll(invalid)
            }
            callback.onCallback(result, null)
        }
    }

    /**
     * Finishes (consumes) the purchase with this transaction id (its payment sequence) on the
     * server, which answers with its receipt.
     */
    fun consumePurchase(activity: Activity, transactionId: Long, callback: GamebaseDataCallback<PurchasableReceipt>) {
        // This only checks that setup happened. The adapter itself is not used, because the server
        // does the consume.
        if (purchasable == null) return callback.onCallback(null, notInitialized())
        val info = GamebaseSystemInfo.getInstance()
        // The token is null, so no token header is set, and the retry limit is 0, so
        // ApiRequest.isRetryable is false from the start.
        val request = ApiRequest(PRODUCT_ID, API_CONSUME, info.serverApiVersion, info.appId, null, 0)
        request.addParameter("transactionId", transactionId.toString())
        // The user id is read from CynoVioSdk at call time, not passed in by the caller.
        request.addParameter("userId", CynoVioSdk.getUserId())
        request.addParameter("storeCode", configuration.storeCode)
        webSocketManager.request(request) { _, response, error ->
            when {
                error != null -> callback.onCallback(null, error)
                response == null || !response.isSuccess -> callback.onCallback(null, response?.toGamebaseException(DOMAIN, API_CONSUME))
                else -> {
                    // The receipt object nested in the body is read with optJSONObject, so a
                    // missing key yields null at this step instead of throwing.
                    val receipt = PurchasableReceipt.from(JSONObject(response.body).optJSONObject("receipt")?.toString())
                    receipt?.let { fillProductId(it) }
                    callback.onCallback(receipt, null)
                }
            }
        }
    }

    /**
     * If the market id is not in the map, the id already set is kept. The PurchasableItem overload
     * below overwrites it with null instead.
     */
    private fun fillProductId(info: ProductUserInfo) {
        info.gamebaseProductId = productIdOf(info.marketItemId) ?: info.gamebaseProductId
    }

    private fun fillProductId(item: PurchasableItem) {
        item.gamebaseProductId = productIdOf(item.marketItemId)
    }

    /**
     * This scans the map linearly, and when several Gamebase ids share one market id it takes the
     * first key in iteration order. No match gives null.
     */
    private fun productIdOf(marketItemId: String?): String? =
        configuration.iapIdMap.entries.firstOrNull { it.value == marketItemId }?.key

    /**
     * A new object is built on every call, with the id map copied into a nested JSON object.
     */
    private fun initSettingsJson(): JSONObject = JSONObject()
        .put("appKey", configuration.appKey)
        .put("storeCode", configuration.storeCode)
        .put("zoneType", configuration.zoneType)
        .put("iapIdMap", JSONObject(configuration.iapIdMap))

    /**
     * Error code 1 in this class's domain, with the message appended.
     */
    private fun notInitialized(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "The purchase module is not initialized.")

    companion object {
        private const val TAG = "GamebaseToastIap"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"
        private const val PRODUCT_ID = "iap"
        private const val API_CONSUME = "consumePurchase"
    }
}
