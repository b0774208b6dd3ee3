/*
 * Bridges an auth provider's withdraw result to a GamebaseCallback the same way logout is bridged.
 * It writes a log line under the AuthProviderManager tag, then passes null for success or the
 * provider's error for failure, and does nothing more when the callback is null.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Adapts a provider's withdraw listener to the caller's callback.
 */
internal class WithdrawCallback(
    private val providerName: String?,
    private val callback: GamebaseCallback?
) : AuthProvider.WithdrawListener {
    override fun onSuccess() {
        Logger.d("AuthProviderManager", "Withdraw successful($providerName)")
        callback?.onCallback(null)
    }

    override fun onFail(error: GamebaseException?) {
        Logger.d("AuthProviderManager", "Withdraw failed($providerName, $error)")
        callback?.onCallback(error)
    }
}
