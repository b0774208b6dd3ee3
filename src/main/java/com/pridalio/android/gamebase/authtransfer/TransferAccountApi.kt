/*
 * Declares the contract for account-transfer operations: querying, issuing and renewing a user's
 * transfer account, and transferring an account through an identity-provider login. Every
 * operation is asynchronous and reports through its own callback interface. In each callback,
 * onSuccess receives the result, and onError receives an optional partial result together with a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration as IdPConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential as IdPCredential

internal interface TransferAccountApi {
    fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        configuration: IdPConfiguration,
        credential: IdPCredential,
        callback: IdpLoginCallback
    )
    /**
     * Login transfer yields an AuthToken rather than a TransferAccountInfo, and the token passed
     * to onError may be null.
     */
    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, exception: GamebaseException)
    }

    /**
     * Unlike query and issue, renewal also takes a configuration that carries the mode, the target
     * and an optional new account id and password.
     */
    fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewCallback
    )
    interface RenewCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)

        fun onError(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }

    fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        callback: QueryCallback
    )
    interface QueryCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)

        fun onError(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }

    fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        callback: IssueCallback
    )
    interface IssueCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo)

        fun onError(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException)
    }
}
