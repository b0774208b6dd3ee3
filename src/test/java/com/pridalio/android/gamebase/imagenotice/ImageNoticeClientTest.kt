/*
 * Tests the image notice client against a GamebaseStandInServer, reached through the shared
 * GamebaseWebSocketManager singleton. Each test starts the server and points the manager at its
 * url. It then sends one request whose callback puts the (info, error) pair into a blocking queue,
 * and waits on that queue, because the answer comes on another thread. tearDown disconnects the
 * manager before it shuts the server down.
 */
package com.pridalio.android.gamebase.imagenotice

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImageNoticeClientTest {
    private val server = GamebaseStandInServer()
    private val client = ImageNoticeClient(GamebaseWebSocketManager.getInstance())
    /**
     * A queue hands the answer from the callback thread to the test thread; a second put would
     * show a callback that ran more than once.
     */
    private val answers = LinkedBlockingQueue<Pair<ImageNoticeInfo?, GamebaseException?>>()

    @Before
    fun setUp() {
        server.start()
        GamebaseWebSocketManager.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf(server.url), null)
    }

    @After
    fun tearDown() {
        GamebaseWebSocketManager.getInstance().disconnect()
        server.shutdown()
    }

    @Test
    fun imageNoticesAreFetchedWithTheirPageAndClickSchemes() {
        client.requestImageNotices(5_000) { info, error -> answers.put(Pair(info, error)) }

        // poll gives null after 20 seconds with no answer, and the !! then fails the test instead
        // of letting it hang.
        val (info, error) = answers.poll(20, TimeUnit.SECONDS)!!
        assertNull(error)
        assertEquals("https://notice.standin.invalid/page", info!!.url)
        // The click schemes come back in the order the server listed them.
        assertEquals(listOf("standin://event/1", "standin://shop"), info.clickSchemes)
    }

    @Test
    fun noReplyInTheConfiguredTimeEndsOnceInTheTimeoutError() {
        // A handler that returns null leaves the request unanswered, so only the client's 300 ms
        // timeout can end it.
        server.on("imageNotice", "getImageNotices") { null }

        client.requestImageNotices(300) { info, error -> answers.put(Pair(info, error)) }

        val (info, error) = answers.poll(20, TimeUnit.SECONDS)!!
        assertNull(info)
        // The client's own timeout ends the request with code 101 and no info.
        assertEquals(101, error!!.code)
        // the socket's own timeout later finds the request answered
        assertNull(answers.poll(11, TimeUnit.SECONDS))
    }
}
