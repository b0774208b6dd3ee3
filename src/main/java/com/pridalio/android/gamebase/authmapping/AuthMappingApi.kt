/*
 * Declares the account-mapping operations: adding a login provider to a user (plain, forced by
 * key, or forced by ticket) and removing one. Each method returns nothing and reports its outcome
 * only through the callback it is given. The add variants share one callback type and removal has
 * its own. On failure, both callback types may hand back an AuthToken alongside the exception.
 */
package com.pridalio.android.gamebase.authmapping

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential

interface AuthMappingApi {

    fun requestAddMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    /**
     * Has the same parameters as requestAddMapping plus forcingMappingKey, which the
     * implementation requires to be non-empty.
     */
    fun requestForcingAddMapping(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    fun requestAddMappingWithTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    )

    fun requestRemoveMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: RemoveMappingCallback
    )

    interface AddMappingCallback {
        fun onSuccess(authToken: AuthToken)
        // authToken is nullable because some failures carry no parsed token.
        fun onError(authToken: AuthToken?, exception: GamebaseException)
    }

    interface RemoveMappingCallback {
        fun onSuccess(authToken: AuthToken)
        fun onError(authToken: AuthToken?, exception: GamebaseException)
    }

}
