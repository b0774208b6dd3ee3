/*
 * Sends the auth requests directly over GamebaseWebSocketManager to a GamebaseStandInServer,
 * without the facade: logins, logout, withdrawal, IdP mapping and transfer accounts. Each test
 * starts a fresh server and reinitializes the socket with its url, after PreferencesUtil is set up
 * with the Robolectric application. await blocks on a queue, and send, addMapping, transferCall
 * and transferLogin adapt the different callback shapes to it. idPLogin is the usual first step:
 * it logs an IdP token in and decodes the AuthToken whose user id and access token later requests
 * carry.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.LogoutHandler
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authmapping.AuthMappingApi
import com.pridalio.android.gamebase.authmapping.AuthMappingImpl
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi
import com.pridalio.android.gamebase.authtransfer.TransferAccountService
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.WithdrawRequest
import com.pridalio.android.gamebase.standin.GamebaseStandInServer
import com.pridalio.android.gamebase.websocket.ApiRequest
import com.pridalio.android.gamebase.websocket.ApiResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthNetworkTest {
    /**
     * The server is recreated for each test instance, but the socket is a process-wide singleton
     * that setUp reinitializes with this server's url.
     */
    private val server = GamebaseStandInServer()
    private val socket = GamebaseWebSocketManager.getInstance()
    /**
     * Lazy, so each is built on first use in a test; both share the socket, version and app id
     * used by the raw requests.
     */
    private val mapping by lazy { AuthMappingImpl(socket, VERSION, APP_ID) }
    private val transfer by lazy { TransferAccountService(socket, VERSION, APP_ID) }

    @Before
    fun setUp() {
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
        server.start()
        socket.initialize(RuntimeEnvironment.getApplication(), listOf(server.url), null)
    }

    @After
    fun tearDown() {
        socket.disconnect()
        server.shutdown()
    }

    /**
     * Waits up to 20 s in a single poll and never idles the main looper. If nothing arrives, poll
     * returns null and the !! throws a NullPointerException instead of an assertion message.
     */
    private fun <T> await(block: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
        val result = LinkedBlockingQueue<Pair<T?, GamebaseException?>>()
        block { data, error -> result.put(Pair(data, error)) }
        return result.poll(20, TimeUnit.SECONDS)!!
    }

    /**
     * Drops the first callback argument of socket.request and returns the response; a transport
     * error leaves first null, so the !! fails the test.
     */
    private fun send(request: ApiRequest): ApiResponse =
        await<ApiResponse> { done -> socket.request(request) { _, r, e -> done(r, e) } }.first!!

    /**
     * The clientId is derived from the code, e.g. "google" gives "google-client"; the other maps
     * are empty.
     */
    private fun config(idPCode: String) = AuthProviderConfiguration(idPCode, emptyMap(), mutableMapOf("clientId" to "$idPCode-client"), null)

    /**
     * Asserts success with the body as the failure message, then decodes the body, not the data
     * field, into an AuthToken.
     */
    private fun idPLogin(idPCode: String, idPToken: String): AuthToken {
        val response = send(IdPLoginRequest(config(idPCode), AuthProviderCredential(accessToken = idPToken), VERSION, APP_ID))
        assertTrue(response.body, response.isSuccess)
        return ValueObject.fromJson(response.body, AuthToken::class.java)
    }

    /**
     * Folds AddMappingCallback's two methods into one pair: success fills the token, and error
     * fills only the exception, dropping any token passed with it.
     */
    private fun addMapping(block: (AuthMappingApi.AddMappingCallback) -> Unit) = await<AuthToken> { done ->
        block(object : AuthMappingApi.AddMappingCallback {
            override fun onSuccess(authToken: AuthToken) = done(authToken, null)
            override fun onError(authToken: AuthToken?, exception: GamebaseException) = done(null, exception)
        })
    }

    private fun transferCall(block: (TransferCallback) -> Unit) = await<TransferAccountInfo> { done -> block(TransferCallback(done)) }

    /**
     * One class implements the query, issue and renew callbacks, whose onSuccess and onError have
     * the same signatures, so transferCall serves all three.
     */
    private class TransferCallback(val done: (TransferAccountInfo?, GamebaseException?) -> Unit) :
        TransferAccountApi.QueryCallback, TransferAccountApi.IssueCallback, TransferAccountApi.RenewCallback {
        override fun onSuccess(transferAccountInfo: TransferAccountInfo) = done(transferAccountInfo, null)
        override fun onError(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException) = done(null, exception)
    }

    /**
     * Logs an IdP token in while naming a transfer account id and password; the transfer test
     * checks that success lands in the transfer account's member with the IdP added to its
     * mappings.
     */
    private fun transferLogin(id: String?, password: String?, idPCode: String, idPToken: String) = await<AuthToken> { done ->
        transfer.requestTransferAccountWithIdpLogin(id, password, config(idPCode), AuthProviderCredential(accessToken = idPToken),
            object : TransferAccountApi.IdpLoginCallback {
                override fun onSuccess(authToken: AuthToken) = done(authToken, null)
                override fun onError(authToken: AuthToken?, exception: GamebaseException) = done(null, exception)
            })
    }

    /**
     * The same guest token twice gives the same userId, and the access token from the second login
     * logs in again as that member through TokenLoginRequest.
     */
    @Test
    fun guestLoginKeepsOneMemberPerDeviceAndItsTokenLogsInAgain() {
        val first = idPLogin("guest", "GAMEBASE-1")
        val again = idPLogin("guest", "GAMEBASE-1")
        assertEquals(first.userId, again.userId)
        assertEquals(listOf("guest"), first.authMappingList)

        val response = send(TokenLoginRequest("guest", null, again.accessToken, null, null, VERSION, APP_ID))
        assertEquals(first.userId, ValueObject.fromJson(response.body, AuthToken::class.java).userId)
    }

    /**
     * The first logout succeeds. The second, with the same token, is refused with domain
     * AuthLogout and detail code INVALID_SESSION, so the server really ended the session.
     */
    @Test
    fun logoutEndsTheSessionSoASecondLogoutIsRefused() {
        val token = idPLogin("guest", "GAMEBASE-1")
        val handler = LogoutHandler(socket, VERSION, APP_ID)

        assertNull(await<Unit> { done -> handler.logout(token.userId, token.accessToken) { done(null, it) } }.second)
        val (_, error) = await<Unit> { done -> handler.logout(token.userId, token.accessToken) { done(null, it) } }
        assertEquals("com.pridalio.android.gamebase.auth.logout.AuthLogout", error!!.domain)
        assertEquals(GamebaseStandInServer.INVALID_SESSION, error.detailCode)
    }

    /**
     * A temporary withdrawal returns a grace period date that compares as later than
     * currentTimeMillis, and it can be cancelled. A full withdraw then frees the guest token, so
     * the next guest login yields a new userId.
     */
    @Test
    fun temporaryWithdrawalIsCancelledAndWithdrawRemovesTheMember() {
        val token = idPLogin("guest", "GAMEBASE-1")
        val requested = send(TemporaryWithdrawalRequest(token.userId, token.accessToken, VERSION, APP_ID))
        // The withdrawal info comes in the response's data, not its body, so it is serialized back
        // to JSON before decoding.
        val info = ValueObject.fromJson(JsonUtil.toJSONString(requested.data), TemporaryWithdrawalInfo::class.java)
        assertTrue(info.gracePeriodDate > System.currentTimeMillis())
        assertTrue(send(CancelTemporaryWithdrawalRequest(token.userId, token.accessToken, VERSION, APP_ID)).isSuccess)

        assertTrue(send(WithdrawRequest(token.userId, token.accessToken, VERSION, APP_ID)).isSuccess)
        assertNotEquals(token.userId, idPLogin("guest", "GAMEBASE-1").userId)
    }

    /**
     * Mapping a google token appends "google" after "guest", after which a google login finds the
     * same member; removing the mapping leaves only "guest".
     */
    @Test
    fun anIdPIsMappedToTheMemberAndRemovedAgain() {
        val token = idPLogin("guest", "GAMEBASE-1")
        val (mapped, error) = addMapping { mapping.requestAddMapping(token.userId, token.accessToken, config("google"), AuthProviderCredential(accessToken = "g-1"), it) }
        assertNull(error)
        assertEquals(listOf("guest", "google"), mapped!!.authMappingList)
        assertEquals(token.userId, idPLogin("google", "g-1").userId)

        val removed = await<AuthToken> { done ->
            mapping.requestRemoveMapping("google", token.userId, token.accessToken, object : AuthMappingApi.RemoveMappingCallback {
                override fun onSuccess(authToken: AuthToken) = done(authToken, null)
                override fun onError(authToken: AuthToken?, exception: GamebaseException) = done(null, exception)
            })
        }
        assertEquals(listOf("guest"), removed.first!!.authMappingList)
    }

    /**
     * Mapping an IdP account that another member holds fails with ALREADY_MAPPED_TO_OTHER_MEMBER,
     * and the error's "response" extra holds the JSON of a ForcingMappingTicket, which is decoded
     * and returned.
     */
    private fun refusedTicket(user: AuthToken, idPCode: String, idPToken: String): ForcingMappingTicket {
        val (_, error) = addMapping { mapping.requestAddMapping(user.userId, user.accessToken, config(idPCode), AuthProviderCredential(accessToken = idPToken), it) }
        assertEquals(GamebaseStandInServer.ALREADY_MAPPED_TO_OTHER_MEMBER, error!!.detailCode)
        return ValueObject.fromJson(error.getExtraString("response"), ForcingMappingTicket::class.java)
    }

    /**
     * facebook is first logged into its own member, then the guest tries to map it. A made-up
     * forcing key is refused with the same detail code, while the ticket's key succeeds. After
     * that, a facebook login no longer reaches the first member.
     */
    @Test
    fun anIdPOfAnotherMemberIsMappedOnlyWithItsForcingKey() {
        val owner = idPLogin("facebook", "fb-1")
        val other = idPLogin("guest", "GAMEBASE-1")
        val ticket = refusedTicket(other, "facebook", "fb-1")

        val (_, wrongKey) = addMapping { mapping.requestForcingAddMapping(other.userId, other.accessToken, "FMK-wrong", config("facebook"), AuthProviderCredential(accessToken = "fb-1"), it) }
        assertEquals(GamebaseStandInServer.ALREADY_MAPPED_TO_OTHER_MEMBER, wrongKey!!.detailCode)

        val (forced, error) = addMapping { mapping.requestForcingAddMapping(other.userId, other.accessToken, ticket.forcingMappingKey, config("facebook"), AuthProviderCredential(accessToken = "fb-1"), it) }
        assertNull(error)
        assertEquals(listOf("guest", "facebook"), forced!!.authMappingList)
        assertNotEquals(owner.userId, idPLogin("facebook", "fb-1").userId)
    }

    @Test
    fun aTicketLogsInAsTheOwnerOrTakesTheIdPOver() {
        val owner = idPLogin("facebook", "fb-1")
        val other = idPLogin("guest", "GAMEBASE-1")
        val ticket = refusedTicket(other, "facebook", "fb-1")
        // A TokenLoginRequest built from the ticket's IdP code and access token logs in as the
        // member that holds the IdP, even though the guest's access token is passed too.
        val ownerLogin = send(TokenLoginRequest(ticket.idPCode, other.accessToken, ticket.accessToken, null, null, VERSION, APP_ID))
        assertEquals(owner.userId, ValueObject.fromJson(ownerLogin.body, AuthToken::class.java).userId)

        // After that owner login, the same ticket still takes the IdP over for the guest member.
        val (forced, error) = addMapping { mapping.requestAddMappingWithTicket(other.userId, other.accessToken, ticket, it) }
        assertNull(error)
        assertEquals(listOf("guest", "facebook"), forced!!.authMappingList)
    }

    /**
     * Issue and query return the same account id, and a manual password renewal keeps that id
     * while setting "new-Pass1". A transfer login with that id and password, presenting a new
     * facebook token, then lands in the guest member and adds facebook to its mappings.
     */
    @Test
    fun aTransferAccountIsIssuedQueriedRenewedAndLogsInFromAnotherAccount() {
        val token = idPLogin("guest", "GAMEBASE-1")
        val issued = transferCall { transfer.issueTransferAccount(token.userId, token.accessToken, it) }.first!!
        assertEquals(issued.accountId, transferCall { transfer.queryTransferAccount(token.userId, token.accessToken, it) }.first!!.accountId)

        val manual = TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "new-Pass1")
        val renewed = transferCall { transfer.renewTransferAccount(token.userId, token.accessToken, manual, it) }.first!!
        assertEquals(issued.accountId, renewed.accountId)
        assertEquals("new-Pass1", renewed.accountPassword)

        val (transferred, error) = transferLogin(issued.accountId, "new-Pass1", "facebook", "fb-1")
        assertNull(error)
        assertEquals(token.userId, transferred!!.userId)
        assertEquals(listOf("guest", "facebook"), transferred.authMappingList)
    }

    /**
     * A password with one extra character is refused with domain AuthTransfer and
     * WRONG_TRANSFER_ACCOUNT. A manual password renewal to a value containing a space fails with
     * code 3.
     */
    @Test
    fun aWrongTransferPasswordIsRefusedAndAnInvalidOneIsNeverSent() {
        val token = idPLogin("guest", "GAMEBASE-1")
        val issued = transferCall { transfer.issueTransferAccount(token.userId, token.accessToken, it) }.first!!

        val (_, refused) = transferLogin(issued.accountId, issued.accountPassword + "x", "facebook", "fb-1")
        assertEquals("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", refused!!.domain)
        assertEquals(GamebaseStandInServer.WRONG_TRANSFER_ACCOUNT, refused.detailCode)

        val invalid = TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, "with space")
        assertEquals(3, transferCall { transfer.renewTransferAccount(token.userId, token.accessToken, invalid, it) }.second!!.code)
    }

    /**
     * Passed as the API version and app id to every request and service built in this class.
     */
    private companion object {
        const val VERSION = "v1.3.0"
        const val APP_ID = "app-1"
    }
}
