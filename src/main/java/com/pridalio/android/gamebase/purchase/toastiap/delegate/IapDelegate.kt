/*
 * Routes in-app purchase calls to a per-store module from a registry that initialize builds and
 * starts on the UI thread, disposing any earlier one first. Only one purchase may be pending at a
 * time. Its callback, store code and product id are recorded so that results arriving from any
 * module through one shared listener can be matched to it. The matched result goes to that
 * callback, and every other result goes to the update listener.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import android.app.Activity
import com.cynovio.android.iap.mobill.MobillConfig
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.base.util.ZoneTypeUtil
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModule
import com.pridalio.android.gamebase.purchase.toastiap.module.IapServiceRegistry
import com.pridalio.android.gamebase.purchase.toastiap.module.ProductDetailsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseCallback
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseHistoryListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseListener
import com.pridalio.android.gamebase.purchase.toastiap.service.PurchaseResultsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseUpdateListener
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import java.net.MalformedURLException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object IapDelegate {
    /**
     * Null until initialize runs; while it is null, getService fails with the
     * IllegalStateException from checkNotNull.
     */
    private var serviceContainer: IapServiceRegistry? = null
    private var updateListener: PurchaseUpdateListener? = null
    /**
     * At most one purchase may be pending at a time. This is cleared when a matching result is
     * delivered, or when starting the purchase throws.
     */
    private val purchaseInProgress = AtomicBoolean()
    /**
     * The pending callback, store code and product id (held in pendingPayload) are guarded by
     * stateLock and are all null when no purchase is pending.
     */
    private var pendingListener: PurchaseCallback? = null
    private var pendingStoreCode: String? = null
    private var pendingPayload: String? = null
    private val stateLock = Any()
    /**
     * Set true only once initialize has started the modules, and never set back to false.
     */
    private var initialized = false
    /**
     * The one listener handed to every module, so results from all stores funnel into
     * dispatchPurchaseResults.
     */
    private val purchaseUpdateCallback: PurchaseResultsListener =
        PurchaseResultsListener { storeCode, purchaseResultList -> dispatchPurchaseResults(storeCode, purchaseResultList) }

    /**
     * A result matches only when its store code equals the pending one, ignoring case. The first
     * failure wins; otherwise the first success whose receipt market item id equals the pending
     * product id is taken. For example, with pending store "gg", product "gem" and results
     * [success gem, failure], index 1 is chosen: the failure goes to the pending callback and the
     * gem success goes to the update listener.
     */
    private fun dispatchPurchaseResults(storeCode: String, purchaseResultList: List<PurchaseResult>) {
        val list = ArrayList(purchaseResultList)
        val resultIndex =
            if (storeCode.equals(pendingStoreCode, ignoreCase = true)) {
                var index = findFailedIndex(purchaseResultList)
                if (index == -1 && pendingPayload != null) {
                    index = findSuccessIndex(purchaseResultList, pendingPayload!!)
                }
                index
            } else {
                -1
            }
        // With no pending purchase, pendingStoreCode is null, so the case-insensitive equals is
        // false and every result goes to the update listener.
        if (resultIndex != -1) {
            val matchedResult = purchaseResultList[resultIndex]
            // The callback runs while stateLock is held, and the pending state is cleared
            // afterward so the next purchase can start.
            synchronized(this.stateLock) {
                if (this.pendingListener != null) {
                    val purchaseCallback = this.pendingListener
                    if (purchaseCallback != null) {
						purchaseCallback.onPurchaseResult(storeCode, matchedResult, matchedResult.receipt)
                    }
                    this.pendingPayload = null
                    this.pendingStoreCode = null
                    this.pendingListener = null
                    this.purchaseInProgress.set(false)
                }
            }
            // Removed from the copy so the same result is not reported again to the update
            // listener.
            list.removeAt(resultIndex)
        }
        if (list.isNotEmpty()) {
            notifyUpdateListener(storeCode, list)
        }
    }

    /**
     * Start services on UiThread.
     */
    @Throws(InterruptedException::class)
    private fun startServicesOnUiThread(container: IapServiceRegistry) {
        runOnUiThreadAndWait { this.startAllServices(container) }
    }

    private fun startAllServices(container: IapServiceRegistry) {
        for (module in container.modules) {
            // The listener is set before start so that results emitted during start already reach
            // dispatchPurchaseResults.
            module.purchaseUpdateListener = purchaseUpdateCallback
            module.start()
        }
    }

    fun getPurchaseUpdateCallback(): PurchaseResultsListener {
        return purchaseUpdateCallback
    }

    @JvmStatic
    fun initialize() {
    }

    /**
     * @return Returns `true` if initialize method had already called, `false` otherwise.
     */
    @Synchronized
    fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Dispose services on UiThread.
     */
    @Throws(InterruptedException::class)
    private fun disposeServicesOnUiThread(container: IapServiceRegistry) {
        runOnUiThreadAndWait { disposeAllServices(container) }
    }

    @Synchronized
    fun setUpdateListener(listener: PurchaseUpdateListener) {
        updateListener = listener
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryProducts(activity: Activity?, storeCode: String, listener: ProductDetailsListener) {
        getService(storeCode).queryProducts(activity, listener)
    }

    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, storeCode: String, purchaseParams: PurchaseParams, listener: PurchaseCallback) {
        // The flag is claimed atomically before any state is written, so a second concurrent call
        // fails here instead of overwriting the pending callback.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw GbIapInProgressException("User already processing the purchase order.")
        }
        synchronized(stateLock) {
            pendingListener = listener
            pendingStoreCode = storeCode
            // Only the product id is kept; it is compared against each success receipt's market
            // item id.
            pendingPayload = purchaseParams.productId
        }
        // Pending state is recorded before the store call so that a result delivered during the
        // call can still be matched.
        try {
            getService(storeCode).purchase(activity, purchaseParams)
        } catch (e: Exception) {
            // Any failure, including the error from getService when uninitialized, releases the
            // slot so a later purchase is not blocked, then the exception propagates.
            synchronized(stateLock) {
                pendingListener = null
                pendingStoreCode = null
                pendingPayload = null
                purchaseInProgress.set(false)
            }
            throw e
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasable(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: PurchaseListener) {
        getService(storeCode).queryPurchasable(activity, configuration, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchases(activity: Activity?, storeCode: String, listener: PurchaseHistoryListener) {
        queryPurchasesIncludingExpired(activity, storeCode, false, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasesIncludingExpired(activity: Activity?, storeCode: String, includingExpired: Boolean, listener: PurchaseHistoryListener) {
        getService(storeCode).queryPurchases(activity, includingExpired, listener)
    }

    /**
     * Synchronized on the object, the same monitor as initialize, so a lookup waits until a
     * running initialize has finished.
     */
    @Synchronized
    private fun getService(storeCode: String): IapModule {
        val container = serviceContainer
        val message =
            "The in-app purchase service is not valid. " +
                    "You must activate the service by calling IapDelegate.initialize()."
        return checkNotNull(container) { message }
            .getModule(storeCode)
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun initialize(configuration: GamebaseToastIapConfiguration) {
        // The earlier registry's modules are disposed on the UI thread; an interrupt there is
        // printed and initialization carries on.
        if (serviceContainer != null) {
            try {
                disposeServicesOnUiThread(serviceContainer!!)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // Swallow exception.
            }
        }

        val url = getSandboxUrl(configuration)
        try {
            // A MalformedURLException from setting the URL is ignored, so initialization proceeds
            // anyway.
            MobillConfig.setForcedUrl(url)
        } catch (ignored: MalformedURLException) {
        }

        serviceContainer = IapServiceRegistry.create(configuration)
        // Blocks the caller until every module has started; if interrupted, the exception
        // propagates and initialized stays false although the new registry is already stored.
        startServicesOnUiThread(serviceContainer!!)

        initialized = true
    }

    /**
     * Provides URL of sandbox server.
     * @param configuration IAP configuration.
     * @return URL string. It will return null if sandbox url is not available.
     */
    fun getSandboxUrl(configuration: GamebaseToastIapConfiguration): String? {
        // Both conditions are required; for example, a supported zone with isLaunchingSandbox
        // false yields null.
        return if (ZoneTypeUtil.supportsLaunchingSandbox(configuration.zoneType) && configuration.isLaunchingSandbox) {
            "https://sandbox-api-iap.cloud.pridalio.com"
        } else {
            null
        }
    }

    private fun findFailedIndex(purchaseResultList: List<PurchaseResult>): Int {
        return purchaseResultList.indexOfFirst { it.isFailure }
    }

    private fun findSuccessIndex(purchaseResultList: List<PurchaseResult>, productId: String): Int {
        // Results without a receipt or market item id never match, since the ?. chain yields null
        // and null == true is false.
        return purchaseResultList.indexOfFirst { result ->
			result.isSuccess &&
				result.receipt
						?.marketItemId
						?.equals(productId, ignoreCase = true) == true
        }
    }

    /**
     * Runs on the UI thread; it can take the lock only after the waiting thread's await has
     * released it, and it signals while still holding the lock.
     */
    private fun runLockedAndSignal(lock: ReentrantLock, runnable: Runnable, doneCondition: Condition) {
        lock.withLock {
            runnable.run()
            doneCondition.signal()
        }
    }

    @Throws(InterruptedException::class)
    private fun runOnUiThreadAndWait(runnable: Runnable) {
        // On the UI thread the work runs inline, because posting and then waiting there would
        // block the very thread that must run it.
        if (!UiThreadHelper.isOnUiThread()) {
            val lock = ReentrantLock()
            val doneCondition = lock.newCondition()
            // The lock is held before posting so the signal cannot arrive before the wait starts.
            lock.withLock {
                UiThreadHelper.runOnUiThread { runLockedAndSignal(lock, runnable, doneCondition) }
                doneCondition.await()
            }
        } else {
            runnable.run()
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    fun consumePurchasable(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: PurchaseListener) {
        getService(storeCode).consumePurchasable(activity, configuration, listener)
    }

    private fun disposeAllServices(container: IapServiceRegistry) {
        for (module in container.modules) {
            module.dispose()
        }
    }

    @Synchronized
    private fun notifyUpdateListener(storeCode: String, purchaseResultList: List<PurchaseResult>) {
        // With no update listener set, the results are dropped; otherwise each is delivered in
        // list order under the object monitor.
        updateListener?.run {
            for (purchaseResult in purchaseResultList) {
                this.onPurchaseUpdated(storeCode, purchaseResult)
            }
        }
    }
}
