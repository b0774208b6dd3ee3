/*
 * Runs the in-app purchase flow of GamebaseToastIap end to end under Robolectric, against a
 * GamebaseStandInServer reached through the shared GamebaseWebSocketManager singleton. setUp
 * starts the server and stores the app id and API version on the GamebaseSystemInfo singleton. It
 * then points the socket at the server, resets IapServices, and builds and initializes one
 * GamebaseToastIap per test; tearDown disconnects and shuts the server down. Every asynchronous
 * call goes through await, which turns a GamebaseDataCallback into a returned pair of data and
 * error. A purchase succeeds only after IapServices.setNextPurchasePaid has staged its market
 * product, so each test makes that call right before the purchase it covers.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.iap.IapServices
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.delegate.IapDelegate
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.model.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModuleImpl
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchaseJobTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server, and
     * setUp's start pairs with tearDown's shutdown on that same server.
     */
    private val server = GamebaseStandInServer()
    private lateinit var activity: Activity
    private lateinit var iap: GamebaseToastIap

    @Before
    fun setUp() {
        // The server must be listening before the socket manager is given its url below.
        server.start()
        // These values sit on a singleton that outlives a single test, so every setUp writes them
        // again.
        GamebaseSystemInfo.getInstance().setAppId("app-1")
        GamebaseSystemInfo.getInstance().setServerApiVersion("v1.3.0")
        GamebaseWebSocketManager.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf(server.url), null)
        activity = Robolectric.buildActivity(Activity::class.java).get()
        // Resets IapServices before this test's GamebaseToastIap is built, so a purchase staged in
        // an earlier test cannot carry over.
        IapServices.reset()
        CynoVioSdk.setUserId("user-1")
        // Maps the gamebase product id "gem10" to the market id "market.gem10" for store code
        // "GG". The tests depend on this pair: setNextPurchasePaid takes the market id, while
        // purchaseItem takes the gamebase id.
        val configuration = GamebaseToastIapConfiguration(activity, "iap-key", mapOf("gem10" to "market.gem10"), "GG", "real", false)
        iap = GamebaseToastIap(activity, GamebaseWebSocketManager.getInstance(), configuration)
        // initialize returns null on success and the error otherwise; a configuration with store
        // code "ONESTORE" returns code 10 in the failure test.
        assertNull(iap.initialize())
    }

    @After
    fun tearDown() {
        GamebaseWebSocketManager.getInstance().disconnect()
        server.shutdown()
    }

    /**
     * Calls block with a callback that queues its result, then alternates a 100 ms poll with
     * idling the Robolectric main looper, so callbacks posted to the main thread get delivered.
     * 200 rounds give about 20 s of polling before it fails with "no callback". Only the first
     * result is returned.
     */
    private fun <T> await(block: (GamebaseDataCallback<T>) -> Unit): Pair<T?, GamebaseException?> {
        val result = LinkedBlockingQueue<Pair<T?, GamebaseException?>>()
        block(GamebaseDataCallback { data, e -> result.put(Pair(data, e)) })
        for (i in 0 until 200) {
            result.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
            ShadowLooper.idleMainLooper()
        }
        throw AssertionError("no callback")
    }

    /**
     * Walks one product through its life. The listing shows only "gem10", and a purchase with
     * nothing staged fails with code 4002. A staged purchase returns a receipt carrying the
     * payload, and that receipt appears in both queryReceipts and retryTransaction's successList.
     * consumePurchase then takes it out of queryReceipts.
     */
    @Test
    fun purchaseIsRefusedAsUnpaidThenAPaidPurchaseGivesAReceiptThatConsumeFinishes() {
        val (items, _) = await { iap.queryPurchasableItems(activity, it) }
        assertEquals(listOf("gem10"), items!!.map { it.gamebaseProductId })

        assertEquals(4002, await<PurchasableReceipt> { iap.purchaseItem(activity, "gem10", null, it) }.second!!.code)

        // Stages the next purchase of this market id as paid; it applies to the purchase right
        // below.
        IapServices.setNextPurchasePaid("market.gem10")
        val (receipt, error) = await<PurchasableReceipt> { iap.purchaseItem(activity, "gem10", "payload-1", it) }
        assertNull(error)
        assertEquals("gem10", receipt!!.gamebaseProductId)
        assertEquals("payload-1", receipt.payload)
        // Until it is consumed, this receipt is the only one outstanding, so both the query and
        // the retry success list hold exactly its paymentSeq.
        assertEquals(listOf(receipt.paymentSeq), await { iap.queryReceipts(activity, PurchasableConfiguration(), it) }.first!!.map { it.paymentSeq })
        assertEquals(listOf(receipt.paymentSeq), await { iap.retryTransaction(activity, it) }.first!!.successList.map { it.paymentSeq })

        // consumePurchase takes the paymentSeq as a Long, so the receipt's value is converted
        // before the call.
        val (consumed, consumeError) = await<PurchasableReceipt> { iap.consumePurchase(activity, receipt.paymentSeq.toLong(), it) }
        assertNull(consumeError)
        assertEquals("gem10", consumed!!.gamebaseProductId)
        assertTrue(await { iap.queryReceipts(activity, PurchasableConfiguration(), it) }.first!!.isEmpty())
    }

    /**
     * Nothing has been bought in this test, so restore and subscription status both answer with an
     * empty list and no error.
     */
    @Test
    fun restoreAndSubscriptionStatusAnswerWithTheActiveSubscriptions() {
        val (restored, error) = await { iap.restorePurchases(activity, PurchasableConfiguration(), it) }
        assertNull(error)
        assertTrue(restored!!.isEmpty())
        assertTrue(await { iap.querySubscriptionStatus(activity, PurchasableConfiguration(), it) }.first!!.isEmpty())
    }

    /**
     * Checks the codes for a product id missing from the map (4003) and for a paymentSeq that was
     * never issued (8001). It also builds a configuration with store code "ONESTORE" and no
     * products: its initialize returns code 10, and a purchase on that object fails with code 1.
     */
    @Test
    fun unknownProductsAndTransactionsAndAMissingModuleFail() {
        assertEquals(4003, await<PurchasableReceipt> { iap.purchaseItem(activity, "unknown", null, it) }.second!!.code)
        assertEquals(8001, await<PurchasableReceipt> { iap.consumePurchase(activity, 42L, it) }.second!!.code)

        val store = GamebaseToastIapConfiguration(activity, "iap-key", emptyMap(), "ONESTORE", "real", false)
        val noModule = GamebaseToastIap(activity, GamebaseWebSocketManager.getInstance(), store)
        // initialize reports this failure as a returned error instead of throwing, and the object
        // still answers purchaseItem with an error.
        assertEquals(10, noModule.initialize()!!.code)
        assertEquals(1, await<PurchasableReceipt> { noModule.purchaseItem(activity, "gem10", null, it) }.second!!.code)
    }

    /**
     * IapDelegate.purchase for "ONESTORE" throws GbIapServiceNotInitException. The staged paid
     * purchase that follows, through the initialized iap, must then succeed with no error.
     */
    @Test
    fun aPurchaseThatFailsToStartDoesNotLeaveTheNextOneInProgress() {
        assertThrows(GbIapServiceNotInitException::class.java) {
            IapDelegate.purchase(activity, "ONESTORE", PurchaseParams("market.gem10", null, null)) { _, _, _ -> }
        }
        IapServices.setNextPurchasePaid("market.gem10")
        assertNull(await<PurchasableReceipt> { iap.purchaseItem(activity, "gem10", null, it) }.second)
    }

    /**
     * Calling dispose after initialize must leave isInitialized false.
     */
    @Test
    fun aDisposedModuleIsNotInitialized() {
        val module = IapModuleImpl(activity, "iap-key", "GG", "real")
        module.initialize()
        module.dispose()
        assertFalse(module.isInitialized)
    }
}
