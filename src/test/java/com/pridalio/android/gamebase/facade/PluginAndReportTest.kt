/*
 * Drives the engine plug-ins, the internal report and the update flow, on the same GamebaseTestApp
 * the facade tests use. The plug-in test plays the engine: it sends scheme messages, each with a
 * handle, and reads the replies back in the order they arrive. The report tests set a launching
 * stability on the server before initialize, so reports go to a logger keyed by the given appKey,
 * and the logs are then looked up through LoggerManager. Statics and preferences outlive a test,
 * so each test sets up whatever it reads.
 */
package com.pridalio.android.gamebase.facade

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.cynovio.android.logger.LoggerManager
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.example.ExampleApp.Companion.awaitOnMain
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.plugin.GamebaseContactPlugin
import com.pridalio.android.gamebase.plugin.GamebaseImageNoticePlugin
import com.pridalio.android.gamebase.standin.EngineStandIn
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.base.GamebaseException
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.reportIfNeeded
import com.pridalio.android.gamebase.launching.data.LaunchingStability
import com.pridalio.android.gamebase.reportcondition.CountCondition
import org.junit.Assert.assertNotNull
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.pridalio.android.gamebase.facade.GamebaseTestApp.Companion.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue

/** Engine plug-ins, internal reports and activity results, as an app (or its engine) reaches them. */
@RunWith(RobolectricTestRunner::class)
class PluginAndReportTest {
    private val app = GamebaseTestApp()

    @After
    fun tearDown() = app.close()

    @Test
    fun contactAndImageNoticePluginsAnswerTheEngineThroughTheirSchemes() {
        app.initialize()
        // Reading the lazy list makes the plug-ins, once per class, before the engine sends
        // anything.
        plugins
        val engine = EngineStandIn(app.activity)

        // Handle 1 comes back on the reply, so replies can be matched to their requests.
        engine.send("gamebase://requestContactURL", 1, null, null)
        waitFor("contact URL reply") { engine.replies.isNotEmpty() }
        assertNull(engine.replies[0].error)
        assertTrue(engine.replies[0].jsonData.startsWith("https://contact.standin.invalid/cs"))

        // A third argument that does not parse as a configuration is answered under the same
        // handle with error 4; it is checked without waiting, so the reply is already there when
        // send returns.
        engine.send("gamebase://requestContactURLWithConfiguration", 2, "not a configuration", null)
        assertEquals(2, engine.replies[1].handle)
        assertEquals(4, engine.replies[1].error.code)
        // a configuration that does not parse is answered once: nothing is requested or opened without it
        engine.send("gamebase://openContactWithConfiguration", 5, "not a configuration", null)
        engine.send("gamebase://requestContactURL", 6, null, null)
        waitFor("contact URL reply") { engine.replies.any { it.handle == 6 } }
        // Each handle appears once, in send order.
        assertEquals(listOf(1, 2, 5, 6), engine.replies.map { it.handle })
        assertNull(shadowOf(app.activity).nextStartedActivity)

        engine.replies.clear()
        // The third argument carries the popup configuration and the fourth the extra data; 9
        // comes back on the close reply as the text "9".
        engine.send("gamebase://showImageNotices", 3, """{"colorA":128,"timeout":5000}""", """{"schemeEvent":9}""")
        waitFor("image notice popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        engine.send("gamebase://closeImageNotices", 4, null, null)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Closing gives exactly one reply, under the show request's scheme and handle 3, not under
        // the close request's handle 4.
        val closed = engine.replies.single()
        assertEquals("gamebase://showImageNotices" to 3, closed.scheme to closed.handle)
        assertNull(closed.error)
        assertEquals("9", closed.extraData)

        // without extra data a notice's scheme event still reaches the engine, under handle 0
        engine.send("gamebase://showImageNotices", 7, """{"colorA":128,"timeout":5000}""", null)
        waitFor("second image notice popup") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val page = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.gamebase_webview_page)
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "standin://shop"))
        ShadowLooper.idleMainLooper()
        val event = engine.replies.single { it.scheme == "gamebase://schemeEventImageNotices" }
        // jsonData of the event holds the clicked URL itself.
        assertEquals(0 to "standin://shop", event.handle to event.jsonData)
    }

    /** Initializes with a launching stability whose reports go to the logger of appKey, with no one logged in. */
    private fun initializeLoggedOutReportingTo(appKey: String) {
        // The stability goes inside the existing tcgbClient object before initialize fetches the
        // launching data, so the report starts with this appKey.
        app.server.launching.put("tcgbClient", app.server.launching.getJSONObject("tcgbClient").put("stability", JSONObject()
            .put("appKey", appKey).put("appKeyVersion", 1).put("useFlag", true).put("logLevel", "DEBUG")))
        app.initialize()
        // The logout is awaited, so the calls that follow start with no session.
        if (Gamebase.getUserID() != null) awaitOnMain<Unit> { done -> Gamebase.logout(app.activity) { e -> done(Unit, e) } }
    }

    @Test
    fun aFailedCallIsReportedThroughTheLoggerOfTheLaunchingStability() {
        initializeLoggedOutReportingTo("report-key")

        // Withdraw without a session fails with code 2, and that failure is what produces the
        // WITHDRAW report.
        val (_, error) = awaitOnMain<Unit> { done -> Gamebase.withdraw(app.activity, GamebaseCallback { e -> done(Unit, e) }) }
        assertEquals(2, error!!.code)
        // The logger may not exist yet, hence the ?. calls; the wait ends once a WITHDRAW log
        // appears.
        waitFor("withdraw report") { LoggerManager.getInstance().getLogger("report-key")?.logs?.any { it.logMessage == "WITHDRAW" } == true }
        val report = LoggerManager.getInstance().getLogger("report-key").logs.last { it.logMessage == "WITHDRAW" }
        // The report tags its log with logType Auth among the user fields.
        assertEquals("Auth", report.userFields["logType"])
    }

    @Test
    fun anEmptyThirdIdPCodeIsLeftOutOfALoginWithoutAWrongUsageReport() {
        initializeLoggedOutReportingTo("usage-key")
        // Waiting for the logger first means the WRONG_USAGE check below cannot pass merely
        // because no logger exists yet.
        waitFor("report logger") { LoggerManager.getInstance().getLogger("usage-key") != null }

        // The empty thirdIdPCode goes in the login's extra map, and the guest login still
        // succeeds.
        val (token, error) = awaitOnMain<AuthToken> { done -> Gamebase.login(app.activity, "guest", mapOf<String, Any>("thirdIdPCode" to "")) { t, e -> done(t, e) } }
        assertNull(error)
        assertEquals(token!!.userId, Gamebase.getUserID())
        assertFalse(LoggerManager.getInstance().getLogger("usage-key").logs.any { it.logMessage == "WRONG_USAGE" })
    }

    @Test
    fun aSuccessfulInitializeReachesTheReportAndResetsTheCountOfFailedOnes() {
        // The preferences key under which reportIfNeeded keeps its count for this report name.
        val failedCount = "gamebase.internal.report.duplication.checker.reportInitFailedMultipleTimes"
        // A CountCondition report with an empty action leaves a count stored, which is checked
        // before initialize.
        reportIfNeeded("reportInitFailedMultipleTimes", CountCondition()) {}
        assertNotNull(PreferencesUtil.getEncryptedString(failedCount, null))

        app.initialize()
        // A successful initialize removes the stored count, so it reads back as null.
        waitFor("failed count reset") { PreferencesUtil.getEncryptedString(failedCount, null) == null }
    }

    @Test
    fun reportsMadeWhileTheReportStartsEachWaitForIt() {
        // The same stability shape that initializeLoggedOutReportingTo writes, built straight from
        // JSON without the server.
        val stability = JsonUtil.fromJson("""{"appKey":"waiting-key","appKeyVersion":1,"useFlag":true,"logLevel":"DEBUG"}""", LaunchingStability::class.java)
        // the report's start makes its logger, which waits here longer than one wait step
        synchronized(LoggerManager.getInstance()) {
            val report = GamebaseInternalReport(app.activity, stability, "real", null)
            // All 30 withdraw reports are made while the logger cannot yet exist.
            repeat(30) { report.reportWithdraw(GamebaseError.newError("test", 2)) }
            Thread.sleep(600)
        }
        // Exactly 30 must arrive: no report made before the logger existed may be lost or
        // repeated.
        waitFor("30 reports") { LoggerManager.getInstance().getLogger("waiting-key")?.logs?.count { it.logMessage == "WITHDRAW" } == 30 }
    }

    @Test
    fun aClientThatMustUpdateIsSentToTheStoreAndInitializeEndsWhenTheAppComesBack() {
        // Every getLaunching call fails with -4000300 and an updateInfo that holds the store URL
        // and a message.
        app.server.on("launching", "getLaunching") {
            throw GamebaseStandInServer.ApiError(-4000300, "update required", JSONObject()
                .put("updateInfo", JSONObject().put("installUrl", "https://store.standin.invalid/app").put("message", "Please update")))
        }
        // enablePopup(true) lets the SDK show the update popup itself; the version here is 0.9.0
        // instead of the 1.0.0 the other tests use.
        val configuration = GamebaseConfiguration.newBuilder("test-app", "0.9.0", "GG").setServerUrl(app.server.url).enablePopup(true).build()
        val result = LinkedBlockingQueue<Pair<LaunchingInfo?, GamebaseException?>>()
        // Not awaited: initialize answers only after the store round trip, so its result goes into
        // a queue that is read later.
        Gamebase.initialize(app.activity, configuration) { info, e -> result.put(info to e) }
        waitFor("update popup") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the button click posted, so the store activity has been started before it is
        // taken.
        ShadowLooper.idleMainLooper()
        val store = shadowOf(app.activity).nextStartedActivityForResult
        assertEquals("https://store.standin.invalid/app", store.intent.dataString)
        // While the store is open, initialize has not answered.
        assertNull(result.poll())

        // Coming back from the store, even canceled, is what ends initialize.
        shadowOf(app.activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null)
        waitFor("initialize answer") { result.isNotEmpty() }
        // The answer is error 8001 and the SDK stays uninitialized, so a later facade call fails
        // with code 1.
        assertEquals(8001, result.poll()!!.second!!.code)
        assertFalse(Gamebase.isInitialized())
        assertEquals(1, awaitOnMain<String> { done -> Gamebase.Contact.requestContactURL { r, e -> done(r, e) } }.second!!.code)
    }

    companion object {
        /** The engine's plug-ins, made once as an engine does. */
        private val plugins by lazy { listOf(GamebaseContactPlugin(), GamebaseImageNoticePlugin()) }
    }
}
