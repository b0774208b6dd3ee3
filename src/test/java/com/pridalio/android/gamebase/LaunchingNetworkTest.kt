/*
 * Robolectric tests that run the launching manager, the socket manager and server push handling
 * against a local test server. setUp starts the server, gives the system info an app id and API
 * version, and points the socket manager at it. tearDown disconnects and stops the server, so each
 * test starts on a fresh connection. The await helper turns callback APIs into blocking calls.
 * Tests force failures or silence by swapping a server handler with on().
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.job.WebSocket
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launchingmanager.LaunchingManager
import com.pridalio.android.gamebase.launchingmanager.LaunchingSession
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushListener
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.websocket.ApiRequest
import com.pridalio.android.gamebase.websocket.ApiResponse
import com.pridalio.android.gamebase.websocket.ReconnectListener
import com.pridalio.android.gamebase.websocket.WebSocketClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LaunchingNetworkTest {
    private val server = GamebaseStandInServer()
    /**
     * A session with no user, a zero timestamp and a fixed device id.
     */
    private val session = object : LaunchingSession {
        override fun getUserId(): String? = null
        override fun getClientTimestamp(): Long = 0
        override fun getDeviceId(): String = "device-1"
    }

    @Before
    fun setUp() {
        server.start()
        GamebaseSystemInfo.getInstance().setAppId("app-1")
        GamebaseSystemInfo.getInstance().setServerApiVersion("v1.3.0")
        connectTo(server.url)
    }

    @After
    fun tearDown() {
        GamebaseWebSocketManager.getInstance().disconnect()
        server.shutdown()
    }

    private fun connectTo(url: String) {
        // Initializing again replaces the URL list, which is how tests point the shared manager at
        // other addresses.
        GamebaseWebSocketManager.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf(url), null)
    }

    private fun <T> await(block: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
        // A queue rather than a plain variable, because the callback may run on another thread.
        val result = LinkedBlockingQueue<Pair<T?, GamebaseException?>>()
        block { data, error -> result.put(Pair(data, error)) }
        // If nothing arrives within twenty seconds, the !! fails the test with a null pointer
        // instead of hanging it.
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    @Test
    fun launchingIsFetchedDecryptedAndReRequestedWhenItsStatusChanges() {
        val statusUpdates = CopyOnWriteArrayList<LaunchingStatus>()
        val manager = LaunchingManager(Executors.newSingleThreadScheduledExecutor(), 120_000, 30_000,
            { statusUpdates.add(it) }, null)
        manager.setSession(session)

        val (info, error) = await<LaunchingInfo> { done -> manager.start { data, e -> done(data, e) } }
        assertNull(error)
        assertEquals(200, info!!.status.code)
        assertEquals("standin-iap-appkey", info.getAppKey("iap"))
        assertEquals("guest", (info.idpInfo["guest"] as Map<*, *>)["clientId"])
        assertEquals("SDK", info.tcgbClient.forceRemoteSettings.log.policy)

        // a status that is no longer 2xx is told to the listener, and the whole launching is fetched again
        server.setLaunchingStatus(503, "maintenance")
        val (status, _) = await<LaunchingStatus> { done -> manager.requestGetLaunchingStatus { data, e -> done(data, e) } }
        assertEquals(503, status!!.code)
        // The listener hears exactly one change, the 503.
        assertEquals(listOf(503), statusUpdates.map { it.code })
        val deadline = System.currentTimeMillis() + 10_000
        // The second fetch of launching is asynchronous, so the test polls for up to ten seconds
        // until the stored info shows 503.
        while (manager.launchingInfo.status.code != 503 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertEquals(503, manager.launchingInfo.status.code)
        manager.stop()
    }

    @Test
    fun aFailedReplyBecomesTheCallersErrorWithTheServerCodeAsCause() {
        // Every getLaunching call now fails with this server code and message.
        server.on("launching", "getLaunching") { throw GamebaseStandInServer.ApiError(-4000100, "no such app") }
        val manager = LaunchingManager(Executors.newSingleThreadScheduledExecutor(), 120_000, 30_000, {}, null)
        manager.setSession(session)

        val (info, error) = await<LaunchingInfo> { done -> manager.start { data, e -> done(data, e) } }
        assertNull(info)
        // The caller's error has code 8001, and the server's code is expected as its detailCode.
        assertEquals(8001, error!!.code)
        assertEquals(-4000100, error.detailCode)
        manager.stop()
    }

    @Test
    fun aManagerWithNoSessionStillRequestsLaunchingAndItsStatus() {
        // setSession is never called on this manager.
        val manager = LaunchingManager(Executors.newSingleThreadScheduledExecutor(), 120_000, 30_000, {}, null)

        val (info, error) = await<LaunchingInfo> { done -> manager.start { data, e -> done(data, e) } }
        assertNull(error)
        assertEquals(200, info!!.status.code)
        val (status, statusError) = await<LaunchingStatus> { done -> manager.requestGetLaunchingStatus { data, e -> done(data, e) } }
        assertNull(statusError)
        assertEquals(200, status!!.code)
        manager.stop()
    }

    @Test
    fun aReconnectListenerSetEarlierHearsTheNextClientReconnectThroughItsSecondUrl() {
        val reconnects = LinkedBlockingQueue<String>()
        GamebaseWebSocketManager.getInstance().setReconnectListener(object : ReconnectListener {
            override fun onReconnected(socket: WebSocket) = reconnects.put(socket.url)
            override fun onReconnectFailure(error: GamebaseException, retryCount: Int) {}
        })
        // The first URL can never resolve, so the request only succeeds after the client
        // reconnects through the second URL; the listener set before initialize must still hear
        // it.
        GamebaseWebSocketManager.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf("ws://nosuch.invalid/", server.url), null)

        val (_, error) = await<ApiResponse> { done ->
            GamebaseWebSocketManager.getInstance().request(ApiRequest("presence", "heartbeat", "v1.3.0", "app-1", null, 0)) { _, r, e -> done(r, e) }
        }
        assertNull(error)
        // The socket reported to the listener is the one on the second URL.
        assertEquals(server.url, reconnects.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun aRequestToAClosedPortEndsInTheConnectionError() {
        // Binds a free port and closes it straight away, so nothing is listening there.
        val closedPort = ServerSocket(0).use { it.localPort }
        connectTo("ws://127.0.0.1:$closedPort/")

        val request = ApiRequest("presence", "heartbeat", "v1.3.0", "app-1", null, 0)
        val (response, error) = await<ApiResponse> { done ->
            GamebaseWebSocketManager.getInstance().request(request) { _, r, e -> done(r, e) }
        }
        assertNull(response)
        // The manager reports the refused connection with code 110.
        assertEquals(110, error!!.code)

        // the client under the manager answers the failed request once
        val answers = LinkedBlockingQueue<GamebaseException>()
        // A client built directly on the same dead URL must answer exactly once: the second poll
        // expects nothing within a second.
        WebSocketClient.Builder(RuntimeEnvironment.getApplication()).setUrls(listOf("ws://127.0.0.1:$closedPort/")).build()
            .send(ApiRequest("presence", "heartbeat", "v1.3.0", "app-1", null, 0)) { _, _, e -> answers.put(e) }
        assertEquals(110, answers.poll(10, TimeUnit.SECONDS)!!.code)
        assertNull(answers.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun aRequestWithNoReplyTimesOutOnce() {
        // The handler returns null, so the server never answers heartbeats.
        server.on("presence", "heartbeat") { null }
        val answers = CopyOnWriteArrayList<GamebaseException?>()
        val request = ApiRequest("presence", "heartbeat", "v1.3.0", "app-1", null, 10)
        val (_, error) = await<ApiResponse> { done ->
            GamebaseWebSocketManager.getInstance().request(request) { _, r, e -> answers.add(e); done(r, e) }
        }
        // The missing reply ends in code 101.
        assertEquals(101, error!!.code)
        Thread.sleep(1_000)
        // A second later there is still only one answer, so the timeout fired once.
        assertEquals(1, answers.size)
    }

    @Test
    fun aKickoutPushReachesServerPushListenersAndTheEvent() {
        val pushes = LinkedBlockingQueue<String>()
        val listener = ServerPushListener { pushes.put(it.type) }
        val events = CopyOnWriteArrayList<GamebaseEventMessage>()
        val handler = GamebaseEventHandler { events.add(it) }
        GamebaseServerPushEventManager.getInstance().addListener(listener)
        GamebaseEventHandlerManager.addEventHandler(handler)
        try {
            // a request opens the connection the push comes back on
            val (_, error) = await<ApiResponse> { done ->
                GamebaseWebSocketManager.getInstance().request(ApiRequest("presence", "heartbeat", "v1.3.0", "app-1", null, 0)) { _, r, e -> done(r, e) }
            }
            assertNull(error)
            // The push comes back over the socket that the heartbeat opened.
            server.sendServerPush("appKickout", JSONObject().put("popup", JSONObject().put("title", "bye")))

            // Listeners hear a message-received type before the kickout type itself.
            assertEquals("appKickoutMessageReceived", pushes.poll(10, TimeUnit.SECONDS))
            assertEquals("appKickout", pushes.poll(10, TimeUnit.SECONDS))
            // the event is posted to the main looper just after the listeners hear the push
            for (i in 0 until 100) {
                ShadowLooper.idleMainLooper()
                if (events.any { it.category == "serverPushAppKickout" }) break
                Thread.sleep(50)
            }
            // single() also fails if the event was posted more than once.
            val kickout = events.single { it.category == "serverPushAppKickout" }
            assertEquals("bye", JSONObject(kickout.data).getJSONObject("popup").getString("title"))
        } finally {
            // Listener and handler registries are shared across tests, so both are removed even
            // when an assertion fails.
            GamebaseServerPushEventManager.getInstance().removeListener(listener)
            GamebaseEventHandlerManager.removeEventHandler(handler)
        }
    }
}
