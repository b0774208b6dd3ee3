/*
 * Holds the one game session and the calls that change it. Every login path builds an ApiRequest
 * for requestLogin, which sends it through send and the shared web socket manager. An accepted
 * reply carrying an access token is parsed into an AuthToken and passed to onLoggedIn. onLoggedIn
 * writes the in-memory token and IdP, stores the encrypted last provider and token, then tells
 * both listener sets. Logout and withdraw undo this through onLoggedOut. initialize must run
 * before any mapping, transfer or logout call, because those use lateinit clients it creates.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.logout.LogoutHandler
import com.pridalio.android.gamebase.auth.logout.Logoutable
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authmapping.AuthMappingApi
import com.pridalio.android.gamebase.authmapping.AuthMappingImpl
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi
import com.pridalio.android.gamebase.authtransfer.TransferAccountService
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.params.AuthRequestParams
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.login.LoginListener
import com.pridalio.android.gamebase.observer.LaunchingObserver
import com.pridalio.android.gamebase.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.WithdrawRequest
import com.pridalio.android.gamebase.websocket.ApiRequest
import com.pridalio.android.gamebase.websocket.ApiResponse
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The session: logs in (with an IdP, a credential map, the last provider, a ticket or a transfer
 * account), logs out, withdraws and maps IdPs, and tells every LoginListener of each token change
 * (an empty AuthToken on logout). Calls that need a session answer error 2 (not logged in) themselves.
 */
class AuthManager private constructor() : LaunchingObserver() {

    /**
     * Told after every successful login, with its IdP and the caller's credential map.
     */
    fun interface OnLoginListener {
        /**
         * Runs after every LoginListener in onLoggedIn, including the already-logged-in shortcut,
         * where it gets the new call's map.
         */
        fun onLogin(authToken: AuthToken, idPCode: String?, credentialInfo: Map<String, Any>?)
    }

    private val authProviderManager = AuthProviderManager()
    /**
     * Told of every token change, including the empty AuthToken on logout. OnLoginListeners in the
     * next set hear only logins.
     */
    private val listeners = CopyOnWriteArraySet<LoginListener>()
    private val loginListeners = CopyOnWriteArraySet<OnLoginListener>()
    /**
     * These three lateinit clients are set by initialize. Using one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authMapping: AuthMappingApi
    private lateinit var transferAccount: TransferAccountApi
    private lateinit var logoutHandler: Logoutable
    /**
     * Read only by showBanPopup, and false until initialize sets it.
     */
    private var enableBanPopup = false

    /**
     * Null means no session, and every "logged in" check starts from it. Volatile makes a token
     * written on one thread visible to readers on another.
     */
    @Volatile
    private var authToken: AuthToken? = null
    /**
     * The IdP of the current session, compared ignoring case by isAlreadyLoggedIn and cleared
     * together with the token.
     */
    private var loggedInIdPCode: String? = null
    /**
     * Overwritten from each refused login's reply, so it is null when that reply had no ban. The
     * next successful login clears it, but logout does not.
     */
    private var banInfo: BanInfo? = null
    /**
     * Set before the request goes out, so it keeps the last attempt's map even when that login
     * failed.
     */
    private var lastLoginParams: Map<String, Any>? = null

    /**
     * These getters are recomputed on each access, so every request built later uses the current
     * system info.
     */
    private val serverApiVersion: String
        get() = GamebaseSystemInfo.getInstance().serverApiVersion
    private val appId: String
        get() = GamebaseSystemInfo.getInstance().appId

    /**
     * Sets up the IdPs of the launching data and the server calls.
     *
     * @param isSandbox the launching state's sandbox flag, handed to every IdP
     */
    fun initialize(appContext: Context, isSandbox: Boolean, enableBanPopup: Boolean): GamebaseException? {
        Logger.d(TAG, "initialize()")
        this.enableBanPopup = enableBanPopup
        val webSocketManager = GamebaseWebSocketManager.getInstance()
        // Built anew on every initialize, so calling it again replaces all three clients.
        authMapping = AuthMappingImpl(webSocketManager, serverApiVersion, appId)
        transferAccount = TransferAccountService(webSocketManager, serverApiVersion, appId)
        logoutHandler = LogoutHandler(webSocketManager, serverApiVersion, appId)

        val launchingInfo = GamebaseLaunching.getInstance().launchingInfo
        // Any exception while reading the forced remote settings leaves them null instead of
        // failing initialize.
        val remoteSettings = try {
            JsonUtil.toMap(launchingInfo.tcgbClient?.forceRemoteSettings?.toJsonString())
        } catch (e: Exception) {
            null
        }
        // Only the IdP setup's error is returned. The server clients above exist whether or not it
        // fails.
        return authProviderManager.initialize(appContext, launchingInfo.idpInfo, remoteSettings, isSandbox)
    }

    fun addListener(listener: LoginListener) {
        listeners.add(listener)
    }

    fun addLoginListener(listener: OnLoginListener) {
        loginListeners.add(listener)
    }

    /**
     * Drops listeners only. The token, the IdP code and the stored preferences stay.
     */
    fun release() {
        listeners.clear()
        loginListeners.clear()
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        // Updated launching data reaches the IdPs. Nothing here rebuilds the server clients.
        authProviderManager.onLaunchingInfoUpdate(launchingInfo)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        authProviderManager.onActivityResult(requestCode, resultCode, data)
    }

    fun getAccessToken(): String? = authToken?.accessToken

    fun getUserId(): String? = authToken?.userId

    /**
     * Comes from system info, not the session, so it is available without a login.
     */
    fun getDeviceId(): String = GamebaseSystemInfo.getInstance().deviceKey

    fun getAuthMappingList(): List<String>? = authToken?.authMappingList

    fun getAuthProviderUserId(idPCode: String): String? = authProviderManager.getUserId(idPCode)

    fun getAuthProviderAccessToken(idPCode: String): String? = authProviderManager.getAccessToken(idPCode)

    fun getAuthProviderProfile(idPCode: String): AuthProviderProfile? = authProviderManager.getProfile(idPCode)

    /**
     * Kept in encrypted preferences, so it survives restarts and a plain logout. Only withdraw
     * removes it.
     */
    fun getLastLoggedInProvider(): String? = PreferencesUtil.getEncryptedString(KEY_LAST_PROVIDER, null)

    /**
     * @return the ban of the last login the server refused as banned, or null
     */
    fun getBanInfo(): BanInfo? = banInfo

    fun getLastLoginParams(): Map<String, Any>? = lastLoginParams

    fun loginWithProvider(activity: Activity?, idPCode: String, credentialInfo: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        Logger.d(TAG, "loginWithProvider($idPCode)")
        // The map is wrapped so that its ignore flag can disable this shortcut. Example: a call
        // with "Google" while logged in as "google" returns the held token without opening the
        // IdP.
        if (isAlreadyLoggedIn(idPCode, AuthRequestParams(credentialInfo))) {
            // modules wired by a later initialize hear the session again
            onLoggedIn(authToken!!, idPCode, null, credentialInfo)
            callback?.onCallback(authToken, null)
            return
        }
        // The IdP logs in first. The credential it returns, not the caller's map, is what goes to
        // the server.
        authProviderManager.login(activity, idPCode, credentialInfo) { credential, error ->
            if (credential == null) {
                // An IdP that returns neither a credential nor an error still ends the call, with
                // error 3999.
                callback?.onCallback(null, error ?: noCredentialError())
                return@login
            }
            // Needs init settings for idPCode. If they are absent, the !! throws inside this
            // callback.
            val request = IdPLoginRequest(authProviderManager.getInitSettings(idPCode)!!, credential, serverApiVersion, appId)
            // thirdIdPCode is taken from the caller's map and passed on to listeners. A non-String
            // value there throws ClassCastException.
            requestLogin(request, idPCode, credentialInfo?.get("thirdIdPCode") as String?, credentialInfo, activity, callback)
        }
    }

    /**
     * A credential login: with "gamebase_access_token" a token login, otherwise an IdP login with
     * the IdP's token from the map.
     */
    fun loginWithParams(activity: Activity?, params: AuthRequestParams, callback: GamebaseDataCallback<AuthToken>?) {
        // Lowercased, so "Google" and "google" pick the same init settings and are stored as the
        // same last provider.
        val idPCode = params.providerName?.lowercase()
        Logger.d(TAG, "loginWithParams($idPCode)")
        // A null or empty provider name fails with error 3 before anything is sent.
        if (idPCode.isNullOrEmpty()) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "'provider_name' is required."))
            return
        }
        if (isAlreadyLoggedIn(idPCode, params)) {
            onLoggedIn(authToken!!, idPCode, null, params.params)
            callback?.onCallback(authToken, null)
            return
        }
        val gamebaseAccessToken = params.gamebaseAccessToken
        // A non-empty gamebase_access_token takes precedence. A token login sends it with the
        // current session's token (null without a session) and never reads access_token or the
        // other IdP keys.
        val request = if (!gamebaseAccessToken.isNullOrEmpty()) {
            TokenLoginRequest(idPCode, getAccessToken(), gamebaseAccessToken, params.getString("sub_code"),
                extraParamsOf(params), serverApiVersion, appId)
        } else {
            val configuration = authProviderManager.getInitSettings(idPCode)
            // An unknown IdP ends the call with error 3202, with the code appended, and no request
            // is sent.
            if (configuration == null) {
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, idPCode))
                return
            }
            IdPLoginRequest(configuration, credentialOf(params), serverApiVersion, appId)
        }
        requestLogin(request, idPCode, params.getString("thirdIdPCode"), params.params, activity, callback)
    }

    /**
     * Logs in again with the last provider's Gamebase token, or with the provider itself when no
     * token is kept (after a logout).
     */
    fun loginLastProvider(activity: Activity?, credentialInfo: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        val lastProvider = getLastLoggedInProvider()
        // Nothing stored means no provider has logged in, or a withdraw removed it.
        if (lastProvider.isNullOrEmpty()) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "No provider has logged in yet."))
            return
        }
        val lastAccessToken = PreferencesUtil.getEncryptedString(KEY_LAST_ACCESS_TOKEN, null)
        // This branch is taken after any logout, because onLoggedOut removes the token but keeps
        // the provider. The caller's map then goes to the IdP login.
        if (lastAccessToken.isNullOrEmpty()) {
            loginWithProvider(activity, lastProvider, credentialInfo, callback)
            return
        }
        // Sends no current token, sub code or extra params. The caller's map only becomes
        // lastLoginParams and reaches OnLoginListeners.
        val request = TokenLoginRequest(lastProvider, null, lastAccessToken, null, null, serverApiVersion, appId)
        requestLogin(request, lastProvider, null, credentialInfo, activity, callback)
    }

    /**
     * The session ends here whatever the server answers; the caller gets the server's or the IdPs'
     * error. "skip_expire_gamebase_token" leaves the server's token, "skip_idp_logout" the IdPs.
     */
    fun logout(activity: Activity?, credentialInfo: Map<String, Any>?, callback: GamebaseCallback?) {
        Logger.d(TAG, "logout()")
        val userId = getUserId()
        val accessToken = getAccessToken()
        // Both values are needed. A session missing either gets error 2 and nothing is cleared.
        if (userId == null || accessToken == null) {
            callback?.onCallback(notLoggedInError())
            return
        }
        // Only a Boolean true counts. The string "true" or any other value leaves the step on.
        val skipServerLogout = credentialInfo?.get("skip_expire_gamebase_token") == true
        val skipIdPLogout = credentialInfo?.get("skip_idp_logout") == true
        // Takes a snapshot of the provider names now, with nulls dropped and duplicates merged by
        // the set.
        val providers = authProviderManager.getProviderNames().filterNotNull().toSet()
        // Local state clears before any network call, so the getters already report no user while
        // the server logout runs.
        onLoggedOut(false)

        val logoutIdPs = { serverError: GamebaseException? ->
            if (skipIdPLogout) {
                callback?.onCallback(serverError)
            } else {
                // The server's error wins over the IdPs' error: if both fail, the caller sees the
                // server's.
                authProviderManager.logoutAllIdPs(activity, providers) { idPError -> callback?.onCallback(serverError ?: idPError) }
            }
        }
        if (skipServerLogout) {
            logoutIdPs(null)
        } else {
            // Uses the id and token captured above, since onLoggedOut has already cleared the
            // session.
            logoutHandler.logout(userId, accessToken) { logoutIdPs(it) }
        }
    }

    fun withdraw(activity: Activity, callback: GamebaseCallback?) {
        Logger.d(TAG, "withdraw()")
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(notLoggedInError())
            return
        }
        // Unlike logout, the session ends only after the server accepts. A refused withdraw leaves
        // the user logged in.
        send(WithdrawRequest(userId, accessToken, serverApiVersion, appId)) { _, error ->
            if (error != null) {
                callback?.onCallback(error)
                return@send
            }
            val providers = authProviderManager.getProviderNames().filterNotNull().toSet()
            // withdrawn=true also removes the last provider, so a later loginLastProvider fails
            // with error 3.
            onLoggedOut(true)
            // The caller's result is the IdP withdraw's, because the server step has already
            // succeeded.
            authProviderManager.withdrawAllIdPs(activity, providers) { callback?.onCallback(it) }
        }
    }

    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        send(TemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)) { response, error ->
            if (error != null) {
                callback?.onCallback(null, error)
                return@send
            }
            try {
                // response is non-null here because send reports no error only together with a
                // response. The data is turned back into JSON and parsed. A shape that fails to
                // parse becomes error 4.
                val info = ValueObject.fromJson(JsonUtil.toJSONString(response!!.data), TemporaryWithdrawalInfo::class.java)
                callback?.onCallback(info, null)
            } catch (e: Exception) {
                callback?.onCallback(null, GamebaseError.newError(DOMAIN, 4, e))
            }
        }
    }

    fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(notLoggedInError())
            return
        }
        // Passes on the server's error, or null on success. The session is not touched.
        send(CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)) { _, error ->
            callback?.onCallback(error)
        }
    }

    fun addMapping(activity: Activity?, idPCode: String, credentialInfo: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        // getInitSettings(idPCode)!! is read only inside the block, after the IdP has returned a
        // credential.
        addMappingWithProvider(activity, idPCode, credentialInfo, callback) { userId, accessToken, credential ->
            authMapping.requestAddMapping(userId, accessToken, authProviderManager.getInitSettings(idPCode)!!, credential,
                MappingCallback(activity, idPCode, callback))
        }
    }

    fun addMapping(activity: Activity?, params: AuthRequestParams, callback: GamebaseDataCallback<AuthToken>?) {
        // The credential comes from the map's own keys and no IdP login runs. MappingCallback gets
        // a null IdP, so a refused mapping logs nothing out.
        addMappingWithParams(params, callback) { userId, accessToken, configuration ->
            authMapping.requestAddMapping(userId, accessToken, configuration, credentialOf(params), MappingCallback(activity, null, callback))
        }
    }

    fun addMappingForcibly(activity: Activity?, idPCode: String, forcingKey: String?, credentialInfo: Map<String, Any>?,
                           callback: GamebaseDataCallback<AuthToken>?) {
        // A null forcingKey is sent as an empty string.
        addMappingWithProvider(activity, idPCode, credentialInfo, callback) { userId, accessToken, credential ->
            authMapping.requestForcingAddMapping(userId, accessToken, forcingKey.orEmpty(), authProviderManager.getInitSettings(idPCode)!!,
                credential, MappingCallback(activity, idPCode, callback))
        }
    }

    fun addMappingForcibly(activity: Activity?, params: AuthRequestParams, forcingKey: String?, callback: GamebaseDataCallback<AuthToken>?) {
        addMappingWithParams(params, callback) { userId, accessToken, configuration ->
            authMapping.requestForcingAddMapping(userId, accessToken, forcingKey.orEmpty(), configuration, credentialOf(params),
                MappingCallback(activity, null, callback))
        }
    }

    /**
     * The ticket carries the mapping. Only the session's user id and token are added.
     */
    fun addMappingForcibly(activity: Activity?, ticket: ForcingMappingTicket, callback: GamebaseDataCallback<AuthToken>?) {
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        authMapping.requestAddMappingWithTicket(userId, accessToken, ticket, MappingCallback(activity, null, callback))
    }

    fun removeMapping(activity: Activity?, idPCode: String, callback: GamebaseCallback?) {
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(notLoggedInError())
            return
        }
        authMapping.requestRemoveMapping(idPCode, userId, accessToken, object : AuthMappingApi.RemoveMappingCallback {
            override fun onSuccess(authToken: AuthToken) {
                // Only the in-memory token is replaced. Listeners are not told, and the stored
                // last token stays as it was.
                this@AuthManager.authToken = authToken
                // the IdP's own session ends too; an IdP without an adapter has none
                authProviderManager.logout(activity, idPCode) { callback?.onCallback(null) }
            }

            // A failed removal leaves the IdP signed in and the session unchanged.
            override fun onError(authToken: AuthToken?, exception: GamebaseException) {
                callback?.onCallback(exception)
            }
        })
    }

    fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val userId = getUserId()
        // Only the user id is required. A null access token is passed on as it is.
        if (userId == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        transferAccount.queryTransferAccount(userId, getAccessToken(), TransferCallback(callback))
    }

    fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val userId = getUserId()
        if (userId == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        transferAccount.issueTransferAccount(userId, getAccessToken(), TransferCallback(callback))
    }

    fun renewTransferAccount(configuration: TransferAccountRenewConfiguration, callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val userId = getUserId()
        if (userId == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        transferAccount.renewTransferAccount(userId, getAccessToken(), configuration, TransferCallback(callback))
    }

    /**
     * Logs this device in as the transfer account's member, through the guest IdP: the device's
     * guest account is mapped to that member.
     */
    fun transferAccountWithIdPLogin(accountId: String?, accountPassword: String?, callback: GamebaseDataCallback<AuthToken>?) {
        // Uses GamebaseCore's current activity rather than one from the caller, and gives the
        // guest IdP no credential map.
        authProviderManager.login(GamebaseCore.getInstance().activity, GUEST, null) { credential, error ->
            if (credential == null) {
                callback?.onCallback(null, error ?: noCredentialError())
                return@login
            }
            transferAccount.requestTransferAccountWithIdpLogin(accountId, accountPassword, authProviderManager.getInitSettings(GUEST)!!,
                credential, object : TransferAccountApi.IdpLoginCallback {
                    override fun onSuccess(authToken: AuthToken) {
                        // Goes through onLoggedIn, so unlike a mapping the new token is stored,
                        // guest becomes the last provider and all listeners are told.
                        onLoggedIn(authToken, GUEST, null, null)
                        callback?.onCallback(authToken, null)
                    }

                    override fun onError(authToken: AuthToken?, exception: GamebaseException) {
                        callback?.onCallback(null, exception)
                    }
                })
        }
    }

    /**
     * Example: session on "guest", request "Guest", ignore flag off gives true. With no token, or
     * with the flag on, it is always false.
     */
    private fun isAlreadyLoggedIn(idPCode: String, params: AuthRequestParams): Boolean =
        authToken != null && idPCode.equals(loggedInIdPCode, ignoreCase = true) && !params.isIgnoreAlreadyLoggedIn

    private fun requestLogin(request: ApiRequest, idPCode: String, thirdIdPCode: String?, credentialInfo: Map<String, Any>?,
                             activity: Activity?, callback: GamebaseDataCallback<AuthToken>?) {
        lastLoginParams = credentialInfo
        send(request) { response, error ->
            // a refused login's reply may carry the member's ban
            val token = try {
                // Parsed even on failure, because send may pass a response together with an error.
                // A parse exception yields null instead of escaping.
                response?.let { ValueObject.fromJson(it.body, AuthToken::class.java) }
            } catch (e: Exception) {
                null
            }
            if (error != null) {
                // Set on every refused login, so a refusal without ban data clears an earlier ban.
                banInfo = token?.banInfo
                if (banInfo != null) {
                    showBanPopup(activity)
                }
                callback?.onCallback(null, error)
            } else if (token?.accessToken == null) {
                callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "authToken parsing failed."))
            } else {
                onLoggedIn(token, idPCode, thirdIdPCode, credentialInfo)
                callback?.onCallback(token, null)
            }
        }
    }

    private fun onLoggedIn(token: AuthToken, idPCode: String, thirdIdPCode: String?, credentialInfo: Map<String, Any>?) {
        Logger.d(TAG, "logged in: ${token.userId} ($idPCode)")
        // Memory first, then preferences, then listeners. A listener that reads getAccessToken or
        // getLastLoggedInProvider already sees this login.
        authToken = token
        loggedInIdPCode = idPCode
        banInfo = null
        PreferencesUtil.putEncryptedString(KEY_LAST_PROVIDER, idPCode)
        PreferencesUtil.putEncryptedString(KEY_LAST_ACCESS_TOKEN, token.accessToken)
        // Every LoginListener runs before any OnLoginListener.
        for (listener in listeners) {
            listener.onAuthTokenUpdate(token, idPCode, thirdIdPCode)
        }
        for (listener in loginListeners) {
            listener.onLogin(token, idPCode, credentialInfo)
        }
    }

    private fun onLoggedOut(withdrawn: Boolean) {
        authToken = null
        loggedInIdPCode = null
        PreferencesUtil.remove(KEY_LAST_ACCESS_TOKEN)
        // A plain logout keeps the provider, so loginLastProvider can still start an IdP login
        // with it. OnLoginListeners are not told of logouts.
        if (withdrawn) {
            PreferencesUtil.remove(KEY_LAST_PROVIDER)
        }
        // listeners are told with an empty token: no user, no access token
        val emptyToken = AuthToken()
        for (listener in listeners) {
            listener.onAuthTokenUpdate(emptyToken, null, null)
        }
    }

    /**
     * Logs in to the IdP to map, then hands the logged-in user's id and token and the IdP's
     * credential to the mapping request.
     */
    private fun addMappingWithProvider(activity: Activity?, idPCode: String, credentialInfo: Map<String, Any>?,
                                       callback: GamebaseDataCallback<AuthToken>?,
                                       block: (String, String, AuthProviderCredential) -> Unit) {
        // The session is read before the IdP login. The captured id and token are the ones sent,
        // even if the session changes while the IdP is open.
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        authProviderManager.login(activity, idPCode, credentialInfo) { credential, error ->
            if (credential == null) {
                callback?.onCallback(null, error ?: noCredentialError())
                return@login
            }
            block(userId, accessToken, credential)
        }
    }

    private fun addMappingWithParams(params: AuthRequestParams, callback: GamebaseDataCallback<AuthToken>?,
                                     block: (String, String, AuthProviderConfiguration) -> Unit) {
        val userId = getUserId()
        val accessToken = getAccessToken()
        if (userId == null || accessToken == null) {
            callback?.onCallback(null, notLoggedInError())
            return
        }
        val idPCode = params.providerName?.lowercase()
        // A missing or empty name and an unknown IdP both end in error 3202, with the lowercased
        // code (or null) appended.
        val configuration = if (idPCode.isNullOrEmpty()) null else authProviderManager.getInitSettings(idPCode)
        if (configuration == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, idPCode))
            return
        }
        block(userId, accessToken, configuration)
    }

    /**
     * Sends the request; the answer is the reply with the error of a failed one (or null).
     */
    private fun send(request: ApiRequest, onResult: (ApiResponse?, GamebaseException?) -> Unit) {
        // Collapses three failure shapes into one error. A transport error keeps any response that
        // came with it. A missing response becomes 3999. A reply flagged unsuccessful becomes an
        // exception built from it with this request's API id.
        GamebaseWebSocketManager.getInstance().request(request) { _, response, error ->
            when {
                error != null -> onResult(response, error)
                response == null -> onResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response null"))
                !response.isSuccess -> onResult(response, response.toGamebaseException(DOMAIN, request.apiId))
                else -> onResult(response, null)
            }
        }
    }

    private fun showBanPopup(activity: Activity?) {
        // Does nothing unless initialize enabled the popup and an Activity is at hand.
        if (!enableBanPopup || activity == null) {
            return
        }
        // Android dialogs must be built on the main thread, and this runs from the server
        // callback.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue("ban_user_message"))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Reads the snake_case keys of a credential map. Absent keys become null fields.
     */
    private fun credentialOf(params: AuthRequestParams) = AuthProviderCredential(
        accessToken = params.getString("access_token"),
        accessTokenSecret = params.getString("access_token_secret"),
        authorizationCode = params.getString("authorization_code"),
        subCode = params.getString("sub_code"),
        extraParams = extraParamsOf(params)
    )

    /**
     * Only the map type is checked, not its generics. A non-map extra_params throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun extraParamsOf(params: AuthRequestParams) = params.params["extra_params"] as Map<String, Any?>?

    private fun notLoggedInError() = GamebaseError.newError(DOMAIN, 2)

    /**
     * Reused wherever an IdP login returns neither a credential nor an error.
     */
    private fun noCredentialError() = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "The IdP gave no credential.")

    /**
     * A mapping's answer: the member's new token replaces the session's; a refused mapping ends the
     * session of the IdP logged in for it.
     */
    private inner class MappingCallback(
        private val activity: Activity?,
        private val idPCode: String?,
        private val callback: GamebaseDataCallback<AuthToken>?
    ) : AuthMappingApi.AddMappingCallback {
        override fun onSuccess(authToken: AuthToken) {
            // Only the in-memory token changes. The IdP code, the stored token and the listeners
            // stay as they were.
            this@AuthManager.authToken = authToken
            callback?.onCallback(authToken, null)
        }

        override fun onError(authToken: AuthToken?, exception: GamebaseException) {
            // Only the provider-name mappings pass a code. Credential and ticket mappings logged
            // no IdP in here, so nothing is logged out for them.
            if (idPCode != null) {
                // A null callback means nothing waits for the IdP logout, so the caller hears the
                // mapping error at once.
                authProviderManager.logout(activity, idPCode, null)
            }
            callback?.onCallback(null, exception)
        }
    }

    /**
     * One class serves query, issue and renew. On error, the caller still gets whatever info the
     * service sent with the exception.
     */
    private class TransferCallback(private val callback: GamebaseDataCallback<TransferAccountInfo>?) :
        TransferAccountApi.QueryCallback, TransferAccountApi.IssueCallback, TransferAccountApi.RenewCallback {
        override fun onSuccess(transferAccountInfo: TransferAccountInfo) {
            callback?.onCallback(transferAccountInfo, null)
        }

        override fun onError(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException) {
            callback?.onCallback(transferAccountInfo, exception)
        }
    }

    companion object {
        private const val TAG = "AuthManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.AuthManager"
        private const val GUEST = "guest"
        /**
         * Keys in encrypted preferences. The token under the second key is what loginLastProvider
         * sends, and only withdraw removes the first.
         */
        private const val KEY_LAST_PROVIDER = "auth_last_logged_in_provider"
        private const val KEY_LAST_ACCESS_TOKEN = "auth_last_access_token"

        /**
         * Built on first getInstance. Kotlin's default lazy is synchronized, so concurrent first
         * calls share one instance.
         */
        private val INSTANCE: AuthManager by lazy { AuthManager() }

        @JvmStatic
        fun getInstance(): AuthManager = INSTANCE
    }
}
