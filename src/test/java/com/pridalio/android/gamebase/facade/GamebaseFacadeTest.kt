/*
 * Drives the SDK's public facade end to end under Robolectric, one job per test. Each test gets a
 * new GamebaseTestApp (server, activity, activated SDK) and initializes it against that server.
 * Where a job needs a session, the test first logs out any user an earlier test left behind, then
 * logs in as guest. Callbacks become return values through awaitOnMain, which hands back a pair of
 * result and GamebaseException; awaitDone keeps only the error for callbacks that carry no result.
 * Gamebase keeps its state in statics that outlive a test, so observers and handlers added here
 * are removed again, and every test calls initialize itself instead of relying on test order.
 */
package com.pridalio.android.gamebase.facade

import com.cynovio.android.iap.IapServices
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.example.ExampleApp.Companion.awaitOnMain
import android.app.Activity
import android.webkit.WebView
import com.cynovio.android.logger.CynoVioLogger
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.GamebaseWebViewActivity
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.webpage.WebPageIntent
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.pridalio.android.gamebase.facade.GamebaseTestApp.Companion.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs an app reaches through the facade once initialized (and, where the job asks, logged in). */
@RunWith(RobolectricTestRunner::class)
class GamebaseFacadeTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own app and server;
     * tearDown shuts that server down again.
     */
    private val app = GamebaseTestApp()
    private val activity get() = app.activity

    /**
     * Runs after every test, passed or failed, so no server outlives the test that started it.
     */
    @After
    fun tearDown() = app.close()

    /**
     * For callbacks that carry only an error: the callback reports Unit as the result, and only
     * the pair's second element, the error or null, is returned.
     */
    private fun awaitDone(call: (GamebaseCallback) -> Unit): GamebaseException? =
        awaitOnMain<Unit> { done -> call(GamebaseCallback { e -> done(Unit, e) }) }.second

    /** Statics outlive a test: a user left logged in by another test is logged out first. */
    private fun logOut() {
        // The logout is awaited rather than fired, so the next step starts with the session really
        // gone.
        if (Gamebase.getUserID() != null) awaitDone { Gamebase.logout(activity, it) }
    }

    @Test
    fun initializeDeliversTheLaunchingInfoAndAStatusChangeReachesObservers() {
        // initialize already asserts there was no error, so the !! fails only if the launching
        // info itself is null.
        val info = app.initialize()!!
        // Before setLaunchingStatus is called below, the server answers with status 200; the later
        // login must see it change to 203.
        assertEquals(200, info.status.code)
        assertTrue(Gamebase.isInitialized())
        assertEquals("https://contact.standin.invalid/cs", Gamebase.Launching.getLaunchingInformations().customerServiceUrl)

        // A login restarts the launching checks: the server's new status is published as a "launching" event.
        val events = CopyOnWriteArrayList<ObserverMessage>()
        val handled = CopyOnWriteArrayList<GamebaseEventMessage>()
        // Both routes are registered because the same launching change is checked on each: the
        // observer gets the code in its data map, the handler gets it as JSON text under category
        // observerLaunching.
        Gamebase.addObserver { events += it }
        val handler = GamebaseEventHandler { handled += it }
        Gamebase.addEventHandler(handler)
        // The status changes on the server before the login, so the launching check that the login
        // restarts reads the new value.
        app.server.setLaunchingStatus(203, "changed")
        // Logging out first makes loginAsGuest a real new login even if a user from another test
        // is still in the statics.
        logOut()
        app.loginAsGuest()
        waitFor("launching event") { events.any { it.type == "launching" } }
        assertEquals(203, events.first { it.type == "launching" }.data["code"])
        waitFor("launching event to the handler") { handled.any { it.category == "observerLaunching" } }
        assertEquals(203, JSONObject(handled.first { it.category == "observerLaunching" }.data).getInt("code"))
        // Observers and handlers are static, so they are removed here or they would keep receiving
        // events in later tests.
        Gamebase.removeAllObservers()
        Gamebase.removeEventHandler(handler)
    }

    @Test
    fun purchaseNeedsALoginIsRefusedUnpaidAndAPaidOneIsConsumed() {
        // The launching data maps the product id gem10 to the store id market.gem10; it is set
        // before initialize so the launching answer carries the map.
        app.server.launching.getJSONObject("launching").put("iapIdMap", JSONObject().put("gem10", "market.gem10"))
        // Clears any purchase state an earlier test left in the static IapServices before the
        // purchase checks below.
        IapServices.reset()
        app.initialize()
        logOut()
        // Logged out, requestPurchase fails with code 2, the same code the other logged-out calls
        // in this file expect.
        assertEquals(2, awaitOnMain<PurchasableReceipt> { done -> Gamebase.Purchase.requestPurchase(activity, "gem10") { r, e -> done(r, e) } }.second!!.code)

        app.loginAsGuest()
        val (items, _) = awaitOnMain<List<*>> { done -> Gamebase.Purchase.requestItemListPurchasable(activity) { r, e -> done(r, e) } }
        assertEquals(1, items!!.size)
        // Logged in, with no paid purchase queued in IapServices, the purchase is refused with
        // 4002.
        assertEquals(4002, awaitOnMain<PurchasableReceipt> { done -> Gamebase.Purchase.requestPurchase(activity, "gem10") { r, e -> done(r, e) } }.second!!.code)

        // Queues the next store purchase as paid; it names the store id market.gem10, while the
        // request below still asks for gem10.
        IapServices.setNextPurchasePaid("market.gem10")
        // The third argument is the payload, and it comes back unchanged on the receipt.
        val (receipt, error) = awaitOnMain<PurchasableReceipt> { done -> Gamebase.Purchase.requestPurchase(activity, "gem10", "p-1") { r, e -> done(r, e) } }
        assertNull(error)
        assertEquals("p-1", receipt!!.payload)
        // consume takes the paymentSeq as a Long; the consumed receipt maps back to the product id
        // gem10.
        val (consumed, consumeError) = awaitOnMain<PurchasableReceipt> { done -> Gamebase.Purchase.consume(activity, receipt.paymentSeq.toLong()) { r, e -> done(r, e) } }
        assertNull(consumeError)
        assertEquals("gem10", consumed!!.gamebaseProductId)
        // Once the only purchase is consumed, there is nothing left to restore, so the activated
        // list is empty.
        val (restored, restoreError) = awaitOnMain<List<*>> { done -> Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration()) { r, e -> done(r, e) } }
        assertNull(restoreError)
        assertTrue(restored!!.isEmpty())
    }

    @Test
    fun pushRegistersWithAndWithoutOptionsAndReadsBack() {
        app.initialize()
        logOut()
        // Registering needs a session: while logged out it fails with code 2.
        assertEquals(2, awaitDone { Gamebase.Push.registerPush(activity, PushConfiguration(true), it) }!!.code)
        app.loginAsGuest()
        assertNull(awaitDone { Gamebase.Push.registerPush(activity, PushConfiguration(true), it) })
        val (token, error) = awaitOnMain<GamebasePushTokenInfo> { done -> Gamebase.Push.queryTokenInfo(activity) { r, e -> done(r, e) } }
        assertNull(error)
        assertTrue(token!!.token.isNotEmpty())
        // The token is tied to the user who is logged in when it is queried.
        assertEquals(Gamebase.getUserID(), token.userId)

        // Registers again, now with push disabled and options whose second flag is false;
        // badgeEnabled reads back false afterwards.
        assertNull(awaitDone { Gamebase.Push.registerPush(activity, PushConfiguration(false), GamebaseNotificationOptions(true, false, true), it) })
        assertEquals(false, awaitOnMain<PushConfiguration> { done -> Gamebase.Push.queryPush(activity) { r, e -> done(r, e) } }.first!!.pushEnabled)
        assertEquals(false, Gamebase.Push.getNotificationOptions(activity).badgeEnabled)
        assertEquals(true, awaitOnMain<Boolean> { done -> Gamebase.Push.isPushEnabled(activity) { r, e -> done(r, e) } }.first)
    }

    @Test
    fun termsAreQueriedUpdatedAndShownInTheWebViewScreen() {
        app.initialize()
        logOut()
        // Two contents, 11 agreed and 12 not. The same configuration is sent logged out, where it
        // fails with code 2, and logged in, where it is stored.
        val update = GamebaseUpdateTermsConfiguration.newBuilder(1, "1.0.0", listOf(GamebaseTermsContent(11, true), GamebaseTermsContent(12, false))).build()
        assertEquals(2, awaitDone { Gamebase.Terms.updateTerms(activity, update, it) }!!.code)

        // Not agreed: showing opens the terms page fullscreen; its close answers "opened".
        val shown = LinkedBlockingQueue<GamebaseDataContainer>()
        // With a null configuration, showTermsView starts the fullscreen web screen for a result.
        Gamebase.Terms.showTermsView(activity, null) { data, _ -> shown.put(data) }
        val started = shadowOf(activity).nextStartedActivityForResult
        // 38290 is the request code the fullscreen web screen is started with; the web view tests
        // below expect the same one.
        assertEquals(38290, started.requestCode)
        assertEquals("https://terms.standin.invalid/terms", WebPageIntent(started.intent).url)
        // Robolectric does not deliver results by itself: receiveResult hands RESULT_OK back to
        // the activity, and only then can the terms callback fire.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // poll waits up to 5 s; if the callback never ran it returns null and the !! fails the
        // test.
        assertTrue(JSONObject(shown.poll(5, TimeUnit.SECONDS)!!.data).getBoolean("isTermsUIOpened"))

        app.loginAsGuest()
        // Right after login, before any update, the first content is not agreed.
        assertEquals(false, awaitOnMain<GamebaseQueryTermsResult> { done -> Gamebase.Terms.queryTerms(activity) { r, e -> done(r, e) } }.first!!.contents[0].agreed)
        assertNull(awaitDone { Gamebase.Terms.updateTerms(activity, update, it) })
        val (terms, _) = awaitOnMain<GamebaseQueryTermsResult> { done -> Gamebase.Terms.queryTerms(activity) { r, e -> done(r, e) } }
        // After the update, the agreed flags follow the contents in order: 11 agreed, 12 not.
        assertEquals(listOf(true, false), terms!!.contents.map { it.agreed })
        assertTrue(Gamebase.Terms.isShowingTermsView())
    }

    @Test
    fun loggerMessagesReachTheLoggerWithTheirLevel() {
        // Clears logs held by the logger's statics, so getSentLogs holds only this test's two
        // entries.
        CynoVioLogger.reset()
        Gamebase.Logger.initialize(activity, LoggerConfiguration("logger-key"))
        Gamebase.Logger.log(LogLevel.WARN, "boss escaped")
        // The message is a format string: 3 fills %d, so the logger receives the finished text.
        Gamebase.Logger.log(LogLevel.INFO, "stage %d cleared", 3)
        assertEquals(listOf(LogLevel.WARN to "boss escaped", LogLevel.INFO to "stage 3 cleared"),
            CynoVioLogger.getSentLogs().map { it.logLevel to it.logMessage })
    }

    @Test
    fun gameUserDataAndLevelUpReachTheServer() {
        app.initialize()
        logOut()
        // The user id is kept to look up the analytics the server stored for this user.
        val userId = app.loginAsGuest().userId
        // an initialize while logged in rewires the modules; logging in again tells them of the session
        app.initialize()
        app.loginAsGuest()
        Gamebase.Analytics.setGameUserData(GameUserData(7))
        Gamebase.Analytics.traceLevelUp(LevelUpData(8, 1_700_000_000_000L))
        // Only the level-up is polled for; the game user data, sent first, is read once the
        // level-up has arrived.
        waitFor("level-up on the server") { app.server.getAnalytics("traceLevelUp", userId) != null }
        // getAnalytics returns the JSON the server stored for that API and user; userLevel 7 comes
        // from GameUserData and 8 from LevelUpData.
        assertEquals(7, app.server.getAnalytics("setGameUserData", userId).getInt("userLevel"))
        assertEquals(8, app.server.getAnalytics("traceLevelUp", userId).getInt("userLevel"))
    }

    @Test
    fun displayLanguageIsSetAndRead() {
        app.initialize()
        // Setting two different codes in turn shows the value follows each call rather than
        // keeping the first.
        Gamebase.setDisplayLanguageCode("ko")
        assertEquals("ko", Gamebase.getDisplayLanguageCode())
        Gamebase.setDisplayLanguageCode("en")
        assertEquals("en", Gamebase.getDisplayLanguageCode())
    }

    @Test
    fun imageNoticesShowAsAPopupAndCloseOnce() {
        app.initialize()
        val closes = CopyOnWriteArrayList<GamebaseException?>()
        // The arguments are the configuration (null), the close callback and the scheme-event
        // callback, which is left out here.
        Gamebase.ImageNotice.showImageNotices(activity, null, { closes += it }, null)
        waitFor("popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val page = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.gamebase_webview_page)
        assertEquals("https://notice.standin.invalid/page", shadowOf(page).lastLoadedUrl)
        // closeImageNotices is called twice; the second call must not report another close, so
        // closes holds a single null.
        Gamebase.ImageNotice.closeImageNotices(activity)
        Gamebase.ImageNotice.closeImageNotices(activity)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf<GamebaseException?>(null), closes)

        // A notice's click scheme reaches the app, and the popup closes by itself.
        val clicked = CopyOnWriteArrayList<String>()
        Gamebase.ImageNotice.showImageNotices(activity, null, { closes += it }) { url, _ -> clicked += url }
        waitFor("second popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val second = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.gamebase_webview_page)
        // Robolectric does not follow links, so the web view client is called directly; true means
        // the SDK takes the URL itself instead of letting the page load it.
        assertTrue(shadowOf(second).webViewClient.shouldOverrideUrlLoading(second, "standin://shop"))
        // Runs whatever that click posted to the main looper before the scheme and the close are
        // checked.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("standin://shop"), clicked)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Each of the two popups closed exactly once, with no error.
        assertEquals(listOf<GamebaseException?>(null, null), closes)
    }

    @Test
    fun contactUrlComesFromTheLaunchingDataAndOpensInTheWebView() {
        app.initialize()
        // No login is made here; the URL comes from the launching data that initialize fetched.
        val (url, error) = awaitOnMain<String> { done -> Gamebase.Contact.requestContactURL { r, e -> done(r, e) } }
        assertNull(error)
        // Only the prefix is checked, so anything appended after the launching URL is allowed.
        assertTrue(url!!.startsWith("https://contact.standin.invalid/cs"))
        Gamebase.Contact.openContact(activity) { }
        // The contact screen is not started at once, so the test peeks until a started activity
        // appears before taking it.
        waitFor("contact page") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(38290, started.requestCode)
        assertTrue(WebPageIntent(started.intent).url.startsWith("https://contact.standin.invalid/cs"))
    }

    @Test
    fun fullscreenWebViewSendsTheAppsSchemeAndClosesOnceThenTheBrowserOpens() {
        app.initialize()
        val closes = CopyOnWriteArrayList<GamebaseException?>()
        val schemes = CopyOnWriteArrayList<String>()
        // The list holds the app's scheme; the last lambda receives URLs loaded in the page that
        // start with it.
        Gamebase.WebView.showWebView(activity, "https://example.com/event", null, { closes += it }, listOf("mygame://")) { url, _ -> schemes += url }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(38290, started.requestCode)
        // Builds the web screen from the started intent, so its web view can be driven directly.
        val screen = Robolectric.buildActivity(GamebaseWebViewActivity::class.java, started.intent).setup().get()

        Gamebase.WebView.loadUrl(screen.findViewById<WebView>(R.id.gamebase_webview_page), "MyGame://reward?id=3")
        Gamebase.WebView.loadUrl(screen.findViewById<WebView>(R.id.gamebase_webview_page), "other://x")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("MyGame://reward?id=3"), schemes)

        // closeWebView finishes the screen; the looper is run so a finish posted to it takes
        // effect before the check.
        Gamebase.WebView.closeWebView(activity)
        ShadowLooper.idleMainLooper()
        assertTrue(screen.isFinishing)
        // The screen's result is handed back to the activity and also passed to
        // Gamebase.onActivityResult with the same request code.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, null)
        Gamebase.onActivityResult(38290, Activity.RESULT_OK, null)
        // The result arrives by two routes, yet the close callback runs only once, with no error.
        assertEquals(listOf<GamebaseException?>(null), closes)

        Gamebase.WebView.openWebBrowser(activity, "https://example.com/shop")
        // openWebBrowser starts an activity directly, not for a result, with the URL as its data.
        assertEquals("https://example.com/shop", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun aFullscreenViewOpenedOverAnotherEndsItWith7004AndWaitsForItsOwnResult() {
        app.initialize()
        val closes = CopyOnWriteArrayList<Pair<String, Int?>>()
        Gamebase.WebView.showWebView(activity, "https://example.com/a", null, { closes += "a" to it?.code }, null, null)
        Gamebase.WebView.showWebView(activity, "https://example.com/b", null, { closes += "b" to it?.code }, null, null)
        // Opening b while a is showing ends a at once with code 7004; b stays open.
        assertEquals(listOf("a" to 7004), closes)

        // the first screen's late result leaves the second open; the second's own result closes it
        Gamebase.onActivityResult(38290, Activity.RESULT_OK, null)
        assertEquals(listOf("a" to 7004), closes)
        // b's result is RESULT_CANCELED, which reaches its close callback as code 31.
        Gamebase.onActivityResult(38290, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("a" to 7004, "b" to 31), closes)
    }

    @Test
    fun sessionActiveSwitchIsKept() {
        app.initialize()
        // Turning the flag off and then on shows it follows each call.
        Gamebase.setSessionActive(false)
        assertFalse(Gamebase.isSessionActive())
        Gamebase.setSessionActive(true)
        assertTrue(Gamebase.isSessionActive())
    }
}
