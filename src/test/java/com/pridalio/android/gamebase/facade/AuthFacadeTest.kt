/*
 * Every test gets a fresh GamebaseTestApp, and its launching data is edited before initialize so
 * the extra IdPs are listed. Calls go through the facade and are awaited with
 * ExampleApp.awaitOnMain, via data for data callbacks and result for plain ones. The SDK's login
 * state can survive from one test to the next, so setUp logs out any leftover user. tearDown
 * removes the event handler and all observers before closing the app. Events and observer messages
 * collect in queues, and next idles the main looper until a matching one arrives.
 */
package com.pridalio.android.gamebase.facade

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.example.ExampleApp
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.standin.GamebaseStandInServer.ApiError
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The auth jobs as an app calls them through the facade, against the stand-in server. Besides the
 * built-in guest IdP the launching data names "facebook" and "twitter", whose adapters are absent:
 * they log in and map only with a credential map.
 */
@RunWith(RobolectricTestRunner::class)
class AuthFacadeTest {
    /**
     * Replaced in every setUp; activity reads through it, so it is only valid once setUp has run.
     */
    private lateinit var app: GamebaseTestApp
    private val activity get() = app.activity
    /**
     * The handler and observer only feed these queues; tests register them as needed, and tearDown
     * removes them.
     */
    private val events = LinkedBlockingQueue<GamebaseEventMessage>()
    private val eventHandler = GamebaseEventHandler { events.put(it) }
    private val observed = LinkedBlockingQueue<ObserverMessage>()
    private val observer = Observer { observed.put(it) }

    @Before
    fun setUp() {
        app = GamebaseTestApp()
        // Edits the idP object of the server's launching JSON in place; this must happen before
        // app.initialize, so the launching data the SDK receives already lists facebook and
        // twitter.
        val idPs = app.server.launching.getJSONObject("launching").getJSONObject("app").getJSONObject("idP")
        idPs.put("facebook", JSONObject().put("clientId", "facebook-client")).put("twitter", JSONObject().put("clientId", "twitter-client"))
        app.initialize()
        // the session an earlier test held on its own server ends here, without asking this one
        if (Gamebase.getUserID() != null) {
            assertNull(logout(mapOf("skip_expire_gamebase_token" to true)))
        }
    }

    @After
    fun tearDown() {
        Gamebase.removeEventHandler(eventHandler)
        Gamebase.removeAllObservers()
        app.close()
    }

    /**
     * For calls that take a GamebaseDataCallback; returns the pair of data and error.
     */
    private fun <T> data(call: (GamebaseDataCallback<T>) -> Unit) =
        ExampleApp.awaitOnMain<T> { done -> call(GamebaseDataCallback { value, error -> done(value, error) }) }

    /**
     * For calls with only an error callback; returns that error, or null on success.
     */
    private fun result(call: (GamebaseCallback) -> Unit): GamebaseException? =
        ExampleApp.awaitOnMain<Unit> { done -> call(GamebaseCallback { error -> done(null, error) }) }.second

    /**
     * With no info the plain logout runs; with a map, the overload that takes options runs, which
     * is how the skip flags are passed.
     */
    private fun logout(info: Map<String, Any>? = null) =
        result { if (info == null) Gamebase.logout(activity, it) else Gamebase.logout(activity, info, it) }

    /**
     * The credential map used for IdPs without adapters: provider_name picks the IdP and
     * access_token carries its token.
     */
    private fun credential(idPCode: String, idPToken: String) = mapOf<String, Any>("provider_name" to idPCode, "access_token" to idPToken)

    private fun loginWith(credential: Map<String, Any>) = data<AuthToken> { Gamebase.login(activity, credential, it) }

    // a member that holds this IdP account, logged out again
    private fun ownerOf(idPCode: String, idPToken: String): String {
        val owner = loginWith(credential(idPCode, idPToken)).first!!.userId
        assertNull(logout())
        return owner
    }

    // the refusal of mapping another member's IdP account carries the ticket
    private fun refusedTicket(idPCode: String, idPToken: String): ForcingMappingTicket {
        val (_, error) = data<AuthToken> { Gamebase.addMapping(activity, credential(idPCode, idPToken), it) }
        assertEquals(GamebaseStandInServer.ALREADY_MAPPED_TO_OTHER_MEMBER, error!!.detailCode)
        return ValueObject.fromJson(error.getExtraString("response"), ForcingMappingTicket::class.java)
    }

    // the next item the SDK hands to the app that matches, while the main looper runs
    private fun <T> next(queue: LinkedBlockingQueue<T>, matches: (T) -> Boolean): T {
        // Items that do not match are dropped, not requeued, so a skipped event cannot be found by
        // a later call.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            queue.poll(20, TimeUnit.MILLISECONDS)?.let { if (matches(it)) return it }
        }
        throw AssertionError("nothing arrived within 10 s")
    }

    /**
     * A guest login fills the session reads. getAuthProviderUserID accepts "Guest" as well as
     * "guest", and for guest the IdP user id equals the IdP access token.
     */
    @Test
    fun guestLoginGivesTheSessionAndTheIdPReads() {
        val token = app.loginAsGuest()
        assertEquals(token.userId, Gamebase.getUserID())
        assertEquals(token.accessToken, Gamebase.getAccessToken())
        assertEquals("guest", Gamebase.getLastLoggedInProvider())
        assertEquals(listOf("guest"), Gamebase.getAuthMappingList())
        assertTrue(Gamebase.getAuthProviderUserID("Guest")!!.startsWith("GAMEBASE"))
        assertEquals(Gamebase.getAuthProviderUserID("guest"), Gamebase.getAuthProviderAccessToken("guest"))
        assertNotNull(Gamebase.getAuthProviderProfile("guest"))
        assertNull(Gamebase.getBanInfo())
    }

    /**
     * A named login fails with 3002 for facebook, which has launching settings but no adapter, and
     * with 3202 for line, which has no launching settings; no user is logged in after either.
     */
    @Test
    fun anIdPWithoutItsAdapterOrWithoutLaunchingSettingsIsRefused() {
        assertEquals(3002, data<AuthToken> { Gamebase.login(activity, "facebook", it) }.second!!.code)
        assertEquals(3202, data<AuthToken> { Gamebase.login(activity, "line", it) }.second!!.code)
        assertNull(Gamebase.getUserID())
    }

    @Test
    fun aCredentialMapLogsInTheIdPsMemberWithoutItsAdapter() {
        // A credential map without provider_name fails with code 3. With it, the capitalized
        // "Facebook" logs in and is recorded as "facebook".
        assertEquals(3, loginWith(mapOf("access_token" to "fb-1")).second!!.code)
        val (token, error) = loginWith(credential("Facebook", "fb-1"))
        assertNull(error)
        assertEquals(listOf("facebook"), token!!.authMappingList)
        assertEquals(token.userId, Gamebase.getUserID())
        assertEquals("facebook", Gamebase.getLastLoggedInProvider())
    }

    /**
     * While logged in, loginForLastLoggedInProvider keeps the member but replaces the access
     * token; after a logout it logs in again and reaches the same member.
     */
    @Test
    fun theLastProviderLogsInWithItsTokenOrAfterALogoutWithTheIdP() {
        val first = app.loginAsGuest()
        val (again, error) = data<AuthToken> { Gamebase.loginForLastLoggedInProvider(activity, it) }
        assertNull(error)
        assertEquals(first.userId, again!!.userId)
        assertNotEquals(first.accessToken, Gamebase.getAccessToken())

        assertNull(logout())
        val (afterLogout, idPError) = data<AuthToken> { Gamebase.loginForLastLoggedInProvider(activity, it) }
        assertNull(idPError)
        assertEquals(first.userId, afterLogout!!.userId)
    }

    @Test
    fun aTicketLogsInAsTheMemberThatHoldsTheIdP() {
        // ownerOf leaves facebook held by another member, logged out, so the guest's mapping
        // attempt is refused with a ticket. Logging in with that ticket switches the session to
        // the owner.
        val owner = ownerOf("facebook", "fb-1")
        app.loginAsGuest()
        val ticket = refusedTicket("facebook", "fb-1")
        val (token, error) = data<AuthToken> { Gamebase.login(activity, ticket, it) }
        assertNull(error)
        assertEquals(owner, token!!.userId)
        assertEquals(owner, Gamebase.getUserID())
    }

    /**
     * A second plain logout fails with code 2. With both skip flags set, the access token is gone
     * but the last provider is kept.
     */
    @Test
    fun logoutEndsTheSessionInBothFormsAndASecondOneIsNotLoggedIn() {
        app.loginAsGuest()
        assertNull(logout())
        assertNull(Gamebase.getUserID())
        assertEquals(2, logout()!!.code)

        app.loginAsGuest()
        assertNull(logout(mapOf("skip_expire_gamebase_token" to true, "skip_idp_logout" to true)))
        assertNull(Gamebase.getAccessToken())
        assertEquals("guest", Gamebase.getLastLoggedInProvider())
    }

    /**
     * The heartbeat result is set before login, so the first heartbeat returns INVALID_SESSION.
     * The SDK then sends a loggedOut event whose data JSON carries a non-empty message, and it
     * clears the user.
     */
    @Test
    fun anInvalidSessionHeartbeatLogsOutWithALoggedOutEvent() {
        Gamebase.addEventHandler(eventHandler)
        app.server.setHeartbeatResultCode(GamebaseStandInServer.INVALID_SESSION)
        // the first heartbeat goes out right after the login
        app.loginAsGuest()
        val event = next(events) { it.category == "loggedOut" }
        assertTrue(JSONObject(event.data).getString("message").isNotEmpty())
        assertNull(Gamebase.getUserID())
    }

    /**
     * A BANNED_MEMBER heartbeat reaches observers as a heartbeat message with code 7, and -4010204
     * arrives as code 6. In both cases the user is still logged in afterwards.
     */
    @Test
    fun banAndInvalidMemberHeartbeatsReachTheObservers() {
        Gamebase.addObserver(observer)
        app.server.setHeartbeatResultCode(GamebaseStandInServer.BANNED_MEMBER)
        app.loginAsGuest()
        assertEquals(7, next(observed) { it.type == "heartbeat" }.data["code"])

        app.server.setHeartbeatResultCode(-4010204)
        // a new token sends a heartbeat at once
        assertNull(data<AuthToken> { Gamebase.loginForLastLoggedInProvider(activity, it) }.second)
        assertEquals(6, next(observed) { it.type == "heartbeat" }.data["code"])
        assertNotNull(Gamebase.getUserID())
    }

    /**
     * withdraw clears both the user and the last provider, and the next guest login creates a new
     * member.
     */
    @Test
    fun withdrawRemovesTheMember() {
        val member = app.loginAsGuest()
        assertNull(result { Gamebase.withdraw(activity, it) })
        assertNull(Gamebase.getUserID())
        assertNull(Gamebase.getLastLoggedInProvider())
        assertNotEquals(member.userId, app.loginAsGuest().userId)
    }

    @Test
    fun aTemporaryWithdrawalIsRequestedAndCancelledOnce() {
        app.loginAsGuest()
        // A second cancel, with no withdrawal pending, fails with NO_TEMPORARY_WITHDRAWAL.
        val (info, error) = data<TemporaryWithdrawalInfo> { Gamebase.TemporaryWithdrawal.requestWithdrawal(it) }
        assertNull(error)
        assertTrue(info!!.gracePeriodDate > System.currentTimeMillis())
        assertNull(result { Gamebase.TemporaryWithdrawal.cancelWithdrawal(it) })
        assertEquals(GamebaseStandInServer.NO_TEMPORARY_WITHDRAWAL, result { Gamebase.TemporaryWithdrawal.cancelWithdrawal(it) }!!.detailCode)
    }

    @Test
    fun anIdPIsMappedAndRemoved() {
        app.loginAsGuest()
        val (token, error) = data<AuthToken> { Gamebase.addMapping(activity, credential("facebook", "fb-1"), it) }
        assertNull(error)
        assertEquals(listOf("guest", "facebook"), token!!.authMappingList)
        assertEquals(listOf("guest", "facebook"), Gamebase.getAuthMappingList())

        // removeMapping's callback reports only an error, so the mapping list is read back from
        // the facade.
        assertNull(result { Gamebase.removeMapping(activity, "facebook", it) })
        assertEquals(listOf("guest"), Gamebase.getAuthMappingList())
    }

    /**
     * Takes two IdPs over from their owners, once with the whole ticket and once with a credential
     * map plus the ticket's forcingMappingKey; the list keeps the order of mapping.
     */
    @Test
    fun anotherMembersIdPIsTakenOverWithItsTicketOrItsForcingKey() {
        ownerOf("facebook", "fb-1")
        ownerOf("twitter", "tw-1")
        app.loginAsGuest()

        val ticket = refusedTicket("facebook", "fb-1")
        assertNull(data<AuthToken> { Gamebase.addMappingForcibly(activity, ticket, it) }.second)
        val key = refusedTicket("twitter", "tw-1").forcingMappingKey
        assertNull(data<AuthToken> { Gamebase.addMappingForcibly(activity, credential("twitter", "tw-1"), key, it) }.second)
        assertEquals(listOf("guest", "facebook", "twitter"), Gamebase.getAuthMappingList())
    }

    /**
     * AUTO password renewal keeps the account id and issues a new password. After logout, the
     * issued password is refused with WRONG_TRANSFER_ACCOUNT and leaves no session. The renewed
     * password logs in as the facebook member, whose mapping list then shows guest after facebook.
     */
    @Test
    fun aTransferAccountIsIssuedQueriedRenewedAndLogsInOnlyWithItsPassword() {
        val member = loginWith(credential("facebook", "fb-1")).first!!
        val issued = data<TransferAccountInfo> { Gamebase.issueTransferAccount(it) }.first!!
        assertEquals(issued.accountId, data<TransferAccountInfo> { Gamebase.queryTransferAccount(it) }.first!!.accountId)
        val auto = TransferAccountRenewConfiguration(RenewalModeType.AUTO, RenewalTargetType.PASSWORD, null, null)
        val renewed = data<TransferAccountInfo> { Gamebase.renewTransferAccount(auto, it) }.first!!
        assertEquals(issued.accountId, renewed.accountId)
        assertNotEquals(issued.accountPassword, renewed.accountPassword)
        assertNull(logout())

        val (_, refused) = data<AuthToken> { Gamebase.transferAccountWithIdPLogin(issued.accountId, issued.accountPassword, it) }
        assertEquals(GamebaseStandInServer.WRONG_TRANSFER_ACCOUNT, refused!!.detailCode)
        assertNull(Gamebase.getUserID())
        val (token, error) = data<AuthToken> { Gamebase.transferAccountWithIdPLogin(renewed.accountId, renewed.accountPassword, it) }
        assertNull(error)
        assertEquals(member.userId, token!!.userId)
        assertEquals(listOf("facebook", "guest"), Gamebase.getAuthMappingList())
    }

    /**
     * After server.ban, the guest login fails with BANNED_MEMBER, and getBanInfo names the banned
     * member even though no session exists.
     */
    @Test
    fun aBannedMembersLoginIsRefusedWithItsBanInfo() {
        val member = app.loginAsGuest()
        assertNull(logout())
        app.server.ban(member.userId)
        val (_, error) = data<AuthToken> { Gamebase.login(activity, "guest", it) }
        assertEquals(GamebaseStandInServer.BANNED_MEMBER, error!!.detailCode)
        assertEquals(member.userId, Gamebase.getBanInfo()!!.userId)
        assertNull(Gamebase.getUserID())
    }

    /**
     * A 503 launching status makes login fail in domain Launching with code 3701, with 503 kept as
     * the cause's code. An initialize whose launching call throws reports an error and leaves the
     * SDK uninitialized, after which login fails with code 1.
     */
    @Test
    fun loginIsRefusedWhileLaunchingIsNot2xxAndAfterAFailedInitialize() {
        app.server.setLaunchingStatus(503, "maintenance")
        app.initialize()
        val (_, launching) = data<AuthToken> { Gamebase.login(activity, "guest", it) }
        assertEquals("Launching", launching!!.domain)
        assertEquals(3701, launching.code)
        assertEquals(503, (launching.cause as GamebaseException).code)

        // Replaces the server's handler for launching/getLaunching, so the next initialize's
        // launching request fails with this ApiError.
        app.server.on("launching", "getLaunching") { throw ApiError(-4000500, "launching down") }
        val configuration = GamebaseConfiguration.newBuilder("test-app", "1.0.0", "GG").setServerUrl(app.server.url).build()
        assertNotNull(data<LaunchingInfo> { Gamebase.initialize(activity, configuration, it) }.second)
        assertFalse(Gamebase.isInitialized())
        assertEquals(1, data<AuthToken> { Gamebase.login(activity, "guest", it) }.second!!.code)
    }
}
