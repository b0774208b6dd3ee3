/*
 * Adapts the in-app purchase service library to the IapModule interface for one store code.
 * initialize() builds the service from appKey, storeCode and serviceZone, wraps it, keeps its user
 * id in sync through a local broadcast, and must run before any query; otherwise
 * getInitializedService() throws GbIapServiceNotInitException. Each query checks the Activity and
 * store code, calls the wrapped service, and passes the callback to a companion handler. That
 * handler converts library types into Purchasable* types and reports them under storeCode.
 * Purchase-flow results do not come back through launchPurchaseFlow: they arrive in
 * purchasesUpdatedListener and go to the listener set by setPurchaseListener. dispose() tears this
 * down so the module can be initialized again.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.IapConfiguration
import com.cynovio.android.iap.IapLog
import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapPurchaseResult
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapServices
import com.cynovio.android.iap.IapSubscriptionStatus
import com.cynovio.android.util.UiThreadHelper
import com.cynovio.android.util.Validate
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.dialog.OneStoreDialogs
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapResults
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.service.PurchaseResultsListener

/**
 * Only initialize() and toServiceZone() read appKey and serviceZone, while storeCode also tags
 * every result handed to listeners and picks the store-specific branches below.
 */
class IapModuleImpl(
    context: Context,
    val appKey: String,
    override val storeCode: String,
    val serviceZone: String,
) : IapModule {
    /**
     * Null until initialize() and again after dispose(); getInitializedService() and
     * userIdReceiver read it under this instance's monitor.
     */
    private var _service: IapServiceWrapper? = null
    /**
     * Becomes true as soon as the wrapper is stored, before the setup result arrives, so it does
     * not mean setup succeeded; onServiceInitialized only logs that outcome.
     */
    private var _isInitialized: Boolean = false
    /**
     * Remembered by launchPurchaseFlow so onPurchasesUpdated has an Activity for the ONESTORE
     * login dialog; kept until the next launch or dispose().
     */
    private var _activity: Activity? = null
    /**
     * Assigned without the lock and cleared by dispose(); purchase updates that arrive while it is
     * null are converted and then dropped.
     */
    private var _purchaseListener: PurchaseResultsListener? = null

    /**
     * Created once and handed to the service configuration in initialize(), so every purchase
     * update from the library runs onPurchasesUpdated with this module.
     */
    private val purchasesUpdatedListener = IapService.PurchasesUpdatedListener {
        onPurchasesUpdated(this, it)
    }

    private val userIdReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            IapLog.i(TAG, "User id changed. ($storeCode).")
            synchronized(this@IapModuleImpl) {
                _service?.setUserId(CynoVioSdk.getUserId())
            }
        }
    }

    /**
     * The application context is kept, not the passed context, so a passed Activity is not
     * retained; registerReceiver and unregisterReceiver both use it and reach the same
     * LocalBroadcastManager instance.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Resets the user id on every call before returning, so each query uses the current id even if
     * a change broadcast was missed.
     */
    @Synchronized
    @Throws(GbIapServiceNotInitException::class)
    fun getInitializedService(): IapServiceWrapper {
        val service = _service
            ?: throw GbIapServiceNotInitException(
                "The IapService is not valid. You must activate the service by calling GbIapModule.initialize().",
            )
        service.setUserId(CynoVioSdk.getUserId())
        return service
    }

    /**
     * Read under the same monitor that initialize() and dispose() hold while changing the flag.
     */
    override val isInitialized: Boolean get() = synchronized(this) { _isInitialized }

    //--------------------------------------------------------------------------------------------
    // Initialize / Dispose
    //--------------------------------------------------------------------------------------------

    @Synchronized
    override fun initialize() {
        IapLog.i(TAG, "Initialize the TOAST In-app purchase service (${storeCode}).")

        // Both initialize() and dispose() are checked to run on the UI thread.
        Validate.runningOnUiThread("ToastIapModule#initialize() method should be called from the UI thread")

        // A second initialize() without dispose() in between throws; dispose() clears _service, so
        // initialize() can be called again afterwards.
        if (_service != null) {
            throw IllegalStateException("_service is already created.")
        }

        // The service zone string is mapped first, and purchasesUpdatedListener is attached here;
        // launchPurchaseFlow depends on this attachment to report any outcome.
        val service = IapServices.newService(
            IapConfiguration.newBuilder(appContext)
                .setAppKey(appKey)
                .setStoreCode(storeCode)
                .setServiceZone(toServiceZone(serviceZone))
                .setPurchasesUpdatedListener(purchasesUpdatedListener)
                .build(),
        )

        // Wrapping
        val wrapper = IapServiceWrapper(service)
        // Sets the user id before the wrapper is published in _service, so no query can see a
        // service without one.
        wrapper.setUserId(CynoVioSdk.getUserId())
        // Listen user id changed.
        val intentFilter = IntentFilter(ACTION_USER_ID_CHANGED)
        // dispose() unregisters this receiver with the same appContext.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(userIdReceiver, intentFilter)

        // Listen for the setup result.
        wrapper.setInitializationListener { onServiceInitialized(this, it) }

        // Published only after the user id, receiver and setup listener are in place.
        _service = wrapper
        _isInitialized = true
    }

    /**
     * Matching is case-sensitive and falls back to REAL: "beta" gives BETA, but "Beta" or any
     * unknown value gives REAL.
     */
    private fun toServiceZone(serviceZone: String): ServiceZone {
        return when (serviceZone) {
            "alpha" -> ServiceZone.ALPHA
            "real" -> ServiceZone.REAL
            "beta" -> ServiceZone.BETA
            else -> ServiceZone.REAL
        }
    }

    @Synchronized
    override fun dispose() {
        IapLog.i(TAG, "Dispose the In-app purchase service. (${storeCode}).")

        // Check current UI Thread
        Validate.runningOnUiThread("GbIapModule#dispose() method should be called from the UI thread")

        // Unregister listener
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(userIdReceiver)

        // Cleared before the service is disposed, so later purchase updates are not forwarded.
        _purchaseListener = null

        val service = _service
        service?.dispose()
        _service = null
        _isInitialized = false
        _activity = null
    }

    //--------------------------------------------------------------------------------------------
    // Actions
    //--------------------------------------------------------------------------------------------

    override fun setPurchaseListener(listener: PurchaseResultsListener) {
        // Replaces any earlier listener; only one receives purchase updates.
        _purchaseListener = listener
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryProductDetails(
        activity: Activity?,
        listener: ProductDetailsListener,
    ) {
        // A null Activity is accepted only when storeCode is GG (any case); for other stores the
        // error goes to the listener synchronously on the caller's thread, and the service is
        // never called.
        if (isActivityMissing(activity)) {
            val result = IapResults.createErrorResult("Activity cannot be null.")
            listener.onResult(storeCode, result, null, null)
            return
        }
        // For GG the Activity may still be null here and is passed through unchanged.
        getInitializedService().queryProductDetails(activity) { iapResult, products, subscriptions ->
            onProductDetailsResult(listener, this, activity, iapResult, products, subscriptions)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun launchPurchaseFlow(
        activity: Activity,
        params: PurchaseParams,
    ) {
        // Stored before the flow starts, because any login-required update that arrives later
        // needs it to show the dialog.
        _activity = activity

        // Convert purchase params.
        val flowParams = IapPurchaseFlowParams.newBuilder()
            .setProductId(params.productId)
            .putExtra(KEY_GAMEBASE_PAYLOAD, params.gamebasePayload)
            .setDeveloperPayload(params.developerPayload)
            .build()

        // Nothing is returned here; the outcome reaches onPurchasesUpdated through
        // purchasesUpdatedListener.
        getInitializedService().launchPurchaseFlow(
            activity,
            flowParams,
        )
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryPurchases(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener) {
        if (isActivityMissing(activity)) {
            val result = IapResults.createErrorResult("Activity cannot be null.")
            listener.onResult(storeCode, result, null)
            return
        }
        // isAllStores decides whether purchases from every store are queried or only from
        // storeCode.
        val params = IapQueryPurchasesParams.newBuilder()
            .setQueryAllStores(configuration.isAllStores)
            .build()
        getInitializedService().queryPurchases(
            activity,
            params,
        ) { iapResult, purchases ->
            onPurchasesResult(listener, this, activity, iapResult, purchases)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun querySubscriptions(activity: Activity?, configuration: PurchasableConfiguration, listener: PurchaseListener) {
        // For stores other than GG, subscriptions are allowed only with isAllStores, and then an
        // Activity is required. For example, ONESTORE with isAllStores false gets the unsupported
        // result. Unlike queryPurchases, these early results are posted to the UI thread, not
        // delivered inline.
        if (!GOOGLE.equals(storeCode, ignoreCase = true)) {
            if (!configuration.isAllStores) {
                UiThreadHelper.runOnUiThread { onSubscriptionNotSupported(listener, this) }
                return
            }
            if (activity == null) {
                val result = IapResults.createErrorResult("Activity cannot be null.")
                UiThreadHelper.runOnUiThread { deliverResult(listener, this, result) }
                return
            }
        }
        val params = IapQueryPurchasesParams.newBuilder()
            .setQueryAllStores(configuration.isAllStores)
            .build()
        // Results go through deliverPurchases, which has no login-required dialog handling, unlike
        // queryPurchases.
        getInitializedService().querySubscriptions(
            activity,
            params,
        ) { iapResult, purchases ->
            deliverPurchases(listener, this, iapResult, purchases)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun querySubscriptionStatus(
        activity: Activity?,
        includeExpiredSubscriptions: Boolean,
        listener: PurchaseHistoryListener,
    ) {
        // Subscription status is limited to GG whatever the configuration; any other store gets
        // the unsupported result posted to the UI thread.
        if (!GOOGLE.equals(storeCode, ignoreCase = true)) {
            UiThreadHelper.runOnUiThread { onSubscriptionStatusNotSupported(listener, this) }
            return
        }
        getInitializedService().querySubscriptionStatus(
            activity,
            includeExpiredSubscriptions,
        ) { iapResult, subscriptionStatuses ->
            onSubscriptionStatusResult(listener, this, iapResult, subscriptionStatuses)
        }
    }

    /**
     * true only for a null Activity on a non-GG store: null with "ONESTORE" gives true, null with
     * "gg" gives false.
     */
    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && !GOOGLE.equals(storeCode, ignoreCase = true)
    }

    private fun handleLoginRequired(activity: Activity?, iapResult: IapResult) {
        // The ONESTORE check is case-sensitive, unlike the GG checks, so "onestore" never shows
        // the dialog.
        if (ONE_STORE == storeCode && iapResult.code == CODE_LOGIN_REQUIRED && activity != null) {
            OneStoreDialogs.showLoginRequiredDialog(activity, LoginRequiredRetryHandler())
        }
    }

    companion object {
        private const val TAG = "GbIapModuleImpl"
        private const val ONE_STORE = "ONESTORE"
        private const val GOOGLE = "GG"
        private const val KEY_GAMEBASE_PAYLOAD = "gamebasePayload"
        private const val ACTION_USER_ID_CHANGED = "com.pridalio.core.USER_ID_CHANGED"

        // Result code that makes the ONE store login dialog show.
        private const val CODE_LOGIN_REQUIRED = 302

        /**
         * Produces one PurchaseResult per library result, in input order. The receipt stays null
         * for a failed result or a null purchase. For example, three results where the second has
         * code 302 give three entries, and loginRequired becomes true.
         */
        private fun onPurchasesUpdated(module: IapModuleImpl, results: List<IapPurchaseResult>) {
            val purchaseResults = mutableListOf<PurchaseResult>()
            var loginRequired = false
            for (result in results) {
                var receipt: PurchasableReceipt? = null
                if (result.isSuccess) {
                    val purchase = result.purchase
                    if (purchase != null) {
                        receipt = PurchasableConverter.toReceipt(purchase)
                    }
                }
                purchaseResults.add(PurchaseResult(result, receipt))

                if (result.code == CODE_LOGIN_REQUIRED) {
                    loginRequired = true
                }
            }

            // Show login required dialog
            if (ONE_STORE == module.storeCode && loginRequired) {
                val activity = module._activity
                if (activity != null && !activity.isFinishing) {
                    OneStoreDialogs.showLoginRequiredDialog(activity, LoginRequiredHandler())
                }
            }

            // Callback purchase result
            val purchaseListener = module._purchaseListener
            // The listener receives the whole list even when the login dialog was shown.
            purchaseListener?.onPurchasesUpdated(module.storeCode, purchaseResults)
        }

        private fun onProductDetailsResult(
            listener: ProductDetailsListener,
            module: IapModuleImpl,
            activity: Activity?,
            iapResult: IapResult,
            productDetails: List<IapProductDetails>?,
            subscriptions: List<IapProduct>?,
        ) {
            // On failure both lists stay null. On success a non-null input yields a list, possibly
            // empty, so listeners can tell a failure from an empty catalog. Items whose conversion
            // returns null are skipped.
            var itemList: MutableList<PurchasableItem>? = null
            var subsList: MutableList<PurchasableItem>? = null
            if (iapResult.isSuccess) {
                if (productDetails != null) {
                    itemList = mutableListOf()
                    for (details in productDetails) {
                        val item = PurchasableConverter.toItem(details)
                        if (item != null) {
                            itemList.add(item)
                        }
                    }
                }
                if (subscriptions != null) {
                    subsList = mutableListOf()
                    for (details in subscriptions) {
                        val item = PurchasableConverter.toItem(details)
                        if (item != null) {
                            subsList.add(item)
                        }
                    }
                }
            }
            // The listener is notified first; only then may the ONESTORE login dialog appear.
            listener.onResult(module.storeCode, iapResult, itemList, subsList)
            module.handleLoginRequired(activity, iapResult)
        }

        private fun onPurchasesResult(
            listener: PurchaseListener,
            module: IapModuleImpl,
            activity: Activity?,
            iapResult: IapResult,
            purchases: List<IapPurchase>?,
        ) {
            // Null on failure or null input; otherwise receipts whose conversion returns null are
            // omitted, so the list can be shorter than purchases.
            var purchaseList: MutableList<PurchasableReceipt>? = null
            if (iapResult.isSuccess && purchases != null) {
                purchaseList = mutableListOf()
                for (purchase in purchases) {
                    val receipt = PurchasableConverter.toReceipt(purchase)
                    if (receipt != null) {
                        purchaseList.add(receipt)
                    }
                }
            }
            listener.onResult(module.storeCode, iapResult, purchaseList)

            module.handleLoginRequired(activity, iapResult)
        }

        private fun onSubscriptionNotSupported(listener: PurchaseListener, module: IapModuleImpl) {
            listener.onResult(
                module.storeCode,
                IapResults.createUnsupportedResult("Subscription products are currently supported by Google Play Store only."),
                null,
            )
        }

        /**
         * Used for the null-Activity error in querySubscriptions, always without a purchase list.
         */
        private fun deliverResult(listener: PurchaseListener, module: IapModuleImpl, result: IapResult) {
            listener.onResult(module.storeCode, result, null)
        }

        /**
         * Converts the same way as onPurchasesResult but never triggers the login-required dialog.
         */
        private fun deliverPurchases(listener: PurchaseListener, module: IapModuleImpl, iapResult: IapResult, purchases: List<IapPurchase>?) {
            var purchaseList: MutableList<PurchasableReceipt>? = null
            if (iapResult.isSuccess && purchases != null) {
                purchaseList = mutableListOf()
                for (purchase in purchases) {
                    val receipt = PurchasableConverter.toReceipt(purchase)
                    if (receipt != null) {
                        purchaseList.add(receipt)
                    }
                }
            }
            listener.onResult(module.storeCode, iapResult, purchaseList)
        }

        private fun onSubscriptionStatusNotSupported(listener: PurchaseHistoryListener, module: IapModuleImpl) {
            listener.onResult(
                module.storeCode,
                IapResults.createUnsupportedResult("Subscription products are currently supported by Google Play Store only."),
                null,
            )
        }

        private fun onSubscriptionStatusResult(
            listener: PurchaseHistoryListener,
            module: IapModuleImpl,
            iapResult: IapResult,
            subscriptionStatuses: List<IapSubscriptionStatus>?,
        ) {
            // Null on failure; on success, statuses that convert to null are left out.
            var subsList: MutableList<PurchasableSubscriptionStatus>? = null
            if (iapResult.isSuccess && subscriptionStatuses != null) {
                subsList = mutableListOf()
                for (subs in subscriptionStatuses) {
                    val item = PurchasableConverter.toSubscriptionStatus(subs)
                    if (item != null) {
                        subsList.add(item)
                    }
                }
            }
            listener.onResult(module.storeCode, iapResult, subsList)
        }

        /**
         * Only logs the setup outcome; a failure does not reset _service or _isInitialized, so
         * queries still reach the wrapper.
         */
        private fun onServiceInitialized(module: IapModuleImpl, result: IapResult) {
            if (result.isSuccess) {
                IapLog.d(TAG, "In-app purchase service setup process successful (${module.storeCode}).")
            } else {
                IapLog.e(TAG, "Failed to setup in-app purchase service (${module.storeCode}): ${result.toJsonPrettyString()}")
            }
        }
    }
}
