/*
 * Tests the terms client against a GamebaseStandInServer over the shared GamebaseWebSocketManager:
 * querying the terms, updating a user's agreement, and an update the server refuses. query and
 * update each send one request with token-1 and block for up to 20 seconds on a queue fed by the
 * callback. query fails the test on any error, while update returns the error so the test can
 * check it.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import org.json.JSONObject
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
class TermsClientTest {
    private val server = GamebaseStandInServer()
    private val client = TermsClient(GamebaseWebSocketManager.getInstance())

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

    private fun query(userId: String?): GamebaseQueryTermsResult {
        val answers = LinkedBlockingQueue<Pair<GamebaseQueryTermsResult?, GamebaseException?>>()
        client.queryTerms(userId, "token-1") { result, error -> answers.put(Pair(result, error)) }
        val (result, error) = answers.poll(20, TimeUnit.SECONDS)!!
        assertNull(error)
        return result!!
    }

    private fun update(userId: String?, payload: String): GamebaseException? {
        // The update callback takes only an error, which is null on success, and
        // LinkedBlockingQueue refuses null elements, so the error is wrapped in a Pair.
        val answers = LinkedBlockingQueue<Pair<GamebaseException?, Unit>>()
        client.updateTerms(userId, "token-1", JSONObject(payload)) { error -> answers.put(Pair(error, Unit)) }
        // poll gives null if no callback comes within 20 seconds, and the !! then fails the test;
        // first is the error, or null on success.
        return answers.poll(20, TimeUnit.SECONDS)!!.first
    }

    @Test
    fun queryTermsGivesTheTermsInForce() {
        // A null user id still gets the terms, with no content agreed.
        val terms = query(null)

        assertEquals(1, terms.termsSeq)
        assertEquals("1.0.0", terms.termsVersion)
        // The contents keep the server's order: seq 11 is required and seq 12 is optional.
        assertEquals(listOf(11, 12), terms.contents.map { it.termsContentSeq })
        assertEquals(listOf(true, false), terms.contents.map { it.required })
        assertEquals(listOf(false, false), terms.contents.map { it.agreed })
    }

    @Test
    fun anUpdatedAgreementIsQueriedBackForThatUserOnly() {
        // Agrees to content 11 and not to 12, for terms seq 1 at version 1.0.0, which is the
        // version the query returns.
        val error = update("user-1", """{"termsSeq":1,"termsVersion":"1.0.0",
            "contents":[{"termsContentSeq":11,"agreed":true},{"termsContentSeq":12,"agreed":false}]}""")
        assertNull(error)

        assertEquals(listOf(true, false), query("user-1").contents.map { it.agreed })
        // Another user still sees nothing agreed, so agreements are kept per user id.
        assertEquals(listOf(false, false), query("user-2").contents.map { it.agreed })
    }

    @Test
    fun anUpdateTheServerRefusesBecomesAServerError() {
        // Version 0.9.0 is not the 1.0.0 in force, and the server refuses the update.
        val error = update("user-1", """{"termsSeq":1,"termsVersion":"0.9.0","contents":[{"termsContentSeq":11,"agreed":true}]}""")

        assertEquals(8001, error!!.code)
        // The refusal arrives as code 8001, and the server's own detail code is kept in
        // detailCode.
        assertEquals(-4000201, error.detailCode)
    }
}
