/*
 * Implements the mapping API in three steps per operation: check the arguments, build a request
 * object stamped with serverApiVersion and appId, and send it through the shared websocket
 * manager. Each reply goes to a handler for its operation. The handler first tries to parse the
 * response body into an AuthToken. It then picks exactly one callback outcome by checking, in a
 * fixed order, for a transport exception, a missing response, an unparsable token, a server-side
 * failure, and finally success. The two local failure cases build their own GamebaseException with
 * code 3999.
 */
package com.pridalio.android.gamebase.authmapping

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AddMappingRequest
import com.pridalio.android.gamebase.authmapping.AuthMappingApi.AddMappingCallback
import com.pridalio.android.gamebase.authmapping.AuthMappingApi.RemoveMappingCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.Validate
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.request.ForcingMappingRequest
import com.pridalio.android.gamebase.request.RemoveMappingRequest
import com.pridalio.android.gamebase.websocket.ApiResponse

/**
 * serverApiVersion and appId are not per-call inputs; every request built here receives the same
 * two values.
 */
class AuthMappingImpl(
    private val mGamebaseWebSocket: GamebaseWebSocketManager,
    private val serverApiVersion: String,
    private val appId: String
) : AuthMappingApi {

    override fun requestAddMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping()")
        Validate.checkNotNullOrEmpty(userId, "userId")
        Validate.checkNotNull(authProviderConfiguration, "providerConfiguration")
        Validate.checkNotNull(authProviderCredential, "providerCredential")
        // Passes false where requestForcingAddMapping passes true together with a
        // forcingMappingKey; this is the only difference between the two requests.
        val request = AddMappingRequest(
            userId,
            accessToken,
            false,
            authProviderConfiguration,
            authProviderCredential,
            serverApiVersion,
            appId
        )
        // The first lambda argument is ignored. The reply goes to handleAddMappingResponse, which
        // the plain and the key-forced add paths share.
        mGamebaseWebSocket.request(request) { _, apiResponse, exception ->
            handleAddMappingResponse(callback, apiResponse, exception)
        }
    }

    override fun requestForcingAddMapping(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly()")
        Validate.checkNotNullOrEmpty(userId, "userId")
        Validate.checkNotNullOrEmpty(forcingMappingKey, "forcingMappingKey")
        // The forcing key is the only argument checked beyond userId here; the configuration and
        // credential go into the request unchecked.
        val request = AddMappingRequest(
            userId,
            accessToken,
            true,
            forcingMappingKey,
            authProviderConfiguration,
            authProviderCredential,
            serverApiVersion,
            appId
        )
        mGamebaseWebSocket.request(request) { _, apiResponse, exception ->
            handleAddMappingResponse(callback, apiResponse, exception)
        }
    }

    override fun requestAddMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly()")
        Validate.checkNotNullOrEmpty(userId, "userId")
        Validate.checkNotNullOrEmpty(currentUserAccessToken, "currentUserAccessToken")
        // The ticket is sent whole to ForcingMappingRequest. Its key, idPCode and mapped user's
        // accessToken are each checked here because the ticket type does not guarantee them
        // non-empty.
        Validate.checkNotNullOrEmpty(forcingMappingTicket.forcingMappingKey, "forcingMappingKey")
        Validate.checkNotNullOrEmpty(forcingMappingTicket.idPCode, "idPCode")
        Validate.checkNotNullOrEmpty(forcingMappingTicket.accessToken, "mappedUserAccessToken")
        val request = ForcingMappingRequest(
            userId,
            currentUserAccessToken,
            forcingMappingTicket,
            serverApiVersion,
            appId
        )
        // Routed to the ticket handler, which differs from handleAddMappingResponse only in how it
        // reads the body and in its log text.
        mGamebaseWebSocket.request(request) { _, apiResponse, exception ->
            handleForcingAddMappingResponse(callback, apiResponse, exception)
        }
    }

    override fun requestRemoveMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: RemoveMappingCallback
    ) {
        Logger.d(TAG, "requestRemoveMapping()")
        Validate.checkNotNullOrEmpty(providerName, "providerName")
        Validate.checkNotNullOrEmpty(userId, "userId")
        Validate.checkNotNullOrEmpty(accessToken, "accessToken")
        val request = RemoveMappingRequest(
            providerName,
            userId,
            accessToken,
            serverApiVersion,
            appId
        )
        mGamebaseWebSocket.request(request) { _, apiResponse, exception ->
            handleRemoveMappingResponse(callback, apiResponse, exception)
        }
    }

    private fun handleAddMappingResponse(
        callback: AddMappingCallback,
        apiResponse: ApiResponse?,
        exception: GamebaseException?
    ) {
        // Parsing happens before any outcome is chosen, so a token can travel with onError even
        // when an exception is reported. A parse exception is only logged and turns into a null
        // token.
        val authToken = try {
            apiResponse?.body?.let {
                ValueObject.fromJson(it, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
            null
        }

        // The order decides which error the caller sees. For example, with no exception, a
        // non-null response and a body that is not AuthToken JSON, authToken is null. The caller
        // then gets onError(null, 3999 parse error), and the isSuccess check is never reached.
        if (exception != null) {
            callback.onError(authToken, exception)
        } else if (apiResponse == null) {
            callback.onError(null, createNullResponseException())
        } else if (authToken == null) {
            callback.onError(null, createTokenParseException())
        } else if (!apiResponse.isSuccess()) {
            Logger.v(TAG, "Request addMapping failed (${apiResponse.body})")
            // Failed server responses are converted with the AuthMapping domain and operation name
            // addMapping.
            val gamebaseException = apiResponse.toGamebaseException(
                "com.pridalio.android.gamebase.auth.mapping.AuthMapping",
                "addMapping"
            )
            callback.onError(authToken, gamebaseException)
        } else {
            Logger.d(TAG, "Request addMapping successful")
            Logger.i(TAG, "authToken: $authToken")
            callback.onSuccess(authToken)
        }
    }

    private fun handleForcingAddMappingResponse(
        callback: AddMappingCallback,
        apiResponse: ApiResponse?,
        exception: GamebaseException?
    ) {
        val authToken: AuthToken? = try {
            // Unlike the other two handlers, the body is passed to fromJson even when it is null
            // rather than being skipped. Anything fromJson throws is caught and becomes a null
            // token.
            apiResponse?.let {
                ValueObject.fromJson(it.body, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
            null
        }

        if (exception != null) {
            callback.onError(authToken, exception)
        } else if (apiResponse == null) {
            callback.onError(null, createNullResponseException())
        } else if (authToken == null) {
            callback.onError(null, createTokenParseException())
        } else if (!apiResponse.isSuccess()) {
            Logger.v(TAG, "Request addMappingForcibly failed (${apiResponse.body})")
            // The operation name stays addMapping for the ticket path as well, so its errors look
            // like plain add-mapping errors.
            val gamebaseException = apiResponse.toGamebaseException(
                "com.pridalio.android.gamebase.auth.mapping.AuthMapping",
                "addMapping"
            )
            callback.onError(authToken, gamebaseException)
        } else {
            Logger.d(TAG, "Request addMappingForcibly successful")
            Logger.i(TAG, "authToken: $authToken")
            callback.onSuccess(authToken)
        }
    }

    private fun handleRemoveMappingResponse(
        callback: RemoveMappingCallback,
        apiResponse: ApiResponse?,
        exception: GamebaseException?
    ) {
        // Removal also expects an AuthToken in the reply. A successful response whose body does
        // not parse into one is therefore reported as a 3999 parse error, not as success.
        val authToken = try {
            apiResponse?.body?.let {
                ValueObject.fromJson(it, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
            null
        }

        if (exception != null) {
            callback.onError(authToken, exception)
        } else if (apiResponse == null) {
            callback.onError(null, createNullResponseException())
        } else if (authToken == null) {
            callback.onError(null, createTokenParseException())
        } else if (!apiResponse.isSuccess()) {
            Logger.v(TAG, "Request removeMapping failed (${apiResponse.body})")
            val gamebaseException = apiResponse.toGamebaseException(
                "com.pridalio.android.gamebase.auth.mapping.AuthMapping",
                "removeMapping"
            )
            // The partially parsed token is still handed back with the server error.
            callback.onError(authToken, gamebaseException)
        } else {
            Logger.d(TAG, "Request removeMapping successful")
            Logger.i(TAG, "authToken: $authToken")
            callback.onSuccess(authToken)
        }
    }

    /**
     * Used when a response arrived but its body yielded no AuthToken. It shares the AuthMapping
     * domain used for server-side error conversion.
     */
    private fun createTokenParseException(): GamebaseException {
        Logger.w(TAG, "authToken parsing failed.")
        // 3999: unknown error code
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.mapping.AuthMapping",
            3999,
            "authToken parsing failed."
        )
    }

    /**
     * Covers the case where the websocket callback delivers neither an exception nor a response,
     * so the caller still receives exactly one onError.
     */
    private fun createNullResponseException(): GamebaseException {
        Logger.w(TAG, "GamebaseException is null but response is null, too!")
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.mapping.AuthMapping",
            3999,
            "GamebaseException is null but response is null, too!"
        )
    }

    companion object {
        /**
         * Every log call in this class uses this tag.
         */
        private const val TAG = "AuthMapping"
    }

}
