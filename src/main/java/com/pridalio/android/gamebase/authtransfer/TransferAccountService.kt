/*
 * Implements the account-transfer contract. For each operation it builds a request object, sends
 * it through the shared GamebaseWebSocketManager and turns the reply into callback calls. Every
 * request carries the server API version and app id given at construction. All four operations
 * check the reply in the same order: a transport exception, then a null response, then a server
 * failure, then parsing of the success payload. Each step ends in a callback call. Renewal alone
 * validates its input locally first and can fail without sending anything.
 */
package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.GamebaseWebSocketManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration as IdPConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential as IdPCredential
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.request.GetTransferAccountRequest
import com.pridalio.android.gamebase.request.IssueTransferAccountRequest
import com.pridalio.android.gamebase.request.RenewTransferAccountRequest

import java.util.regex.Pattern

/**
 * The three constructor values are held for the service's lifetime and never reassigned.
 * serverApiVersion and appId are passed into every request built below.
 */
internal class TransferAccountService (private val mGamebaseWebSocket: GamebaseWebSocketManager, private val serverApiVersion: String, private val appId: String): TransferAccountApi {

    override fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountApi.QueryCallback
    ) {
        Logger.d("AuthTransfer", "queryTransferAccount()")

        val request: GetTransferAccountRequest = GetTransferAccountRequest(userId, accessToken, this.serverApiVersion, this.appId)
        // The first lambda argument is unused. The exception is checked before the response, so
        // when both are present the transport error is what the caller receives.
        mGamebaseWebSocket.request(request) { _, response, gamebaseException ->
            if (gamebaseException != null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed(${gamebaseException}).")
                callback.onError(null, gamebaseException)
                return@request
            }
            if (response == null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed. response is null")
                callback.onError(null, getResponseNullError())
                return@request
            }
            if (!response.isSuccess) {
                Logger.v("AuthTransfer", "Request queryTransferAccount failed (" + response.body + ")")
                // A server-side failure keeps the server's own error, converted with the
                // AuthTransfer domain and an API name. Here that name is getTransferAccount, which
                // matches the request class rather than this method's name.
                callback.onError(null, response.toGamebaseException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "getTransferAccount"))
            } else {
                try {
                    // The data part of the response is serialized back to a JSON string and then
                    // deserialized into TransferAccountInfo. An exception in either step becomes
                    // error code 4. Because callback.onSuccess sits inside the same try, an
                    // exception thrown by onSuccess itself also leads to onError with code 4.
                    val transferAccountInfo: TransferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.data), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + e.message)
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", 4, e))
                }
            }
        }
    }

    /**
     * Builds the error used by all four operations when the reply carries neither an exception nor
     * a response: code 3999 in the AuthTransfer domain, with "response null" appended.
     */
    private fun getResponseNullError(): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
            3999,
            "response null"
        )
    }



    override fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountApi.IssueCallback
    ) {
        Logger.d("AuthTransfer", "issueTransferAccount()")

        val request: IssueTransferAccountRequest = IssueTransferAccountRequest(userId, accessToken, this.serverApiVersion, this.appId)
        // Follows the same handling chain as queryTransferAccount and differs only in the request
        // type and the API name given to toGamebaseException.
        mGamebaseWebSocket.request(request) { _, response, gamebaseException ->
            if (gamebaseException != null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed(${gamebaseException}).")
                callback.onError(null, gamebaseException)
                return@request
            }
            if (response == null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed. response is null")
                callback.onError(null, getResponseNullError())
                return@request
            }
            if (!response.isSuccess) {
                Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + response.body + ")")
                callback.onError(null, response.toGamebaseException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "issueTransferAccount"))
            } else {
                try {
                    val transferAccountInfo: TransferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.data), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + e.message)
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", 4, e))
                }
            }
        }
    }

    override fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: TransferAccountApi.RenewCallback
    ) {
        val renewalModeType: RenewalModeType = configuration.renewalModeType
        val renewalTargetType: RenewalTargetType = configuration.renewalTargetType
        val accountId: String? = configuration.accountId
        val accountPassword: String? = configuration.accountPassword

        Logger.d("AuthTransfer", "renewTransferAccount()")
        // Validation runs before any network work. If it fails, onError is called directly within
        // this method with code 3, and the method returns without sending a request.
        if (!isValidConfiguration(configuration)) {
            callback.onError(
                null, GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    3,
                    "The Account Password should be alphabet or number or one of the !@#\$%^&*()_+-=."
                )
            )
            return
        }
        // accountId and accountPassword may both be null here, for example in AUTO mode with no
        // password, and they are passed unchanged to the request.
        val request = RenewTransferAccountRequest(userId, accessToken, renewalModeType, renewalTargetType, accountId, accountPassword, this.serverApiVersion, this.appId)
        mGamebaseWebSocket.request(request) { _, response, gamebaseException ->
            if (gamebaseException != null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed(${gamebaseException}).")
                callback.onError(null, gamebaseException)
                return@request
            }
            if (response == null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed. response is null")
                callback.onError(null, getResponseNullError())
                return@request
            }
            if (!response.isSuccess) {
                Logger.v("AuthTransfer", "renewTransferAccount failed.(" + response.body + ").")
                callback.onError(
                    null,
                    response.toGamebaseException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "renewTransferAccount")
                )
            } else {
                try {
                    // Renewal parses its success payload the same way as query and issue, so an
                    // exception thrown by onSuccess is also reported as code 4.
                    val transferAccountInfo: TransferAccountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.data), TransferAccountInfo::class.java)
                    callback.onSuccess(transferAccountInfo)
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + e.message)
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", 4, e))
                }
            }
        }
    }

    // A missing password is accepted only in AUTO renewal mode.
    fun isValidConfiguration(config: TransferAccountRenewConfiguration): Boolean {
        // Traced cases: AUTO mode with a null password returns true. Any other mode with a null
        // password falls through to isValidPassword(null), which returns false. A non-null
        // password is checked against the character rule whatever the mode.
        if (config.accountPassword == null) {
            if (config.renewalModeType == RenewalModeType.AUTO) {
                return true
            }

            return isValidPassword(config.accountPassword)
        }
        return isValidPassword(config.accountPassword)
    }

    fun isValidPassword(password: String?): Boolean {
        // matches() requires the whole string to consist only of letters, digits and the listed
        // symbols, and the * quantifier sets no length limit. For example, "Ab1!" passes, while
        // "ab cd" fails on the space. The pattern is recompiled on every call.
        val p: Pattern = Pattern.compile("[a-zA-Z0-9!@#\$%^&*()_+\\-=~]*")
        // Rejecting null here is what makes a missing password invalid outside AUTO mode.
        if (password == null) {
            return false
        }
        return p.matcher(password).matches()
    }

    override fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        configuration: IdPConfiguration,
        credential: IdPCredential,
        callback: TransferAccountApi.IdpLoginCallback
    ) {
        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()")

        // Unlike the other operations, no user id or access token is sent. The request is built
        // from the account credentials plus the IdP configuration and credential.
        val request = TransferAccountWithIdPLoginRequest(accountId, accountPassword, configuration, credential, this.serverApiVersion, this.appId)
        mGamebaseWebSocket.request(request) { _, response, gamebaseException ->
            if (gamebaseException != null) {
                Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed(${gamebaseException}).")
                callback.onError(null, gamebaseException)
                return@request
            }
            if (response == null) {
                Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onError(null, getResponseNullError())
                return@request
            }
            if (!response.isSuccess) {
                Logger.v("AuthTransfer", "requestTransferAccountWithIdpLogin failed.(" + response.body + ").")
                callback.onError(null,
                    response.toGamebaseException("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "transferAccountWithIdPLogin")
                )
            } else {
                try {
                    // The success payload is the whole response body deserialized as an AuthToken,
                    // not response.data as in the other operations. The token argument passed to
                    // onError is always null in this method.
                    callback.onSuccess(ValueObject.fromJson(response.body, AuthToken::class.java))
                } catch (e: Exception) {
                    Logger.e("AuthTransfer", "An exception occurred from requestTransferAccountWithIdpLogin : " + e.message)
                    callback.onError(null, GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer", 4, e))
                }
            }
        }
    }
}
