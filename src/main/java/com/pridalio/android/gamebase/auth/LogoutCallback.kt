/*
 * Bridges an auth provider's logout result to a GamebaseCallback. Both outcomes are logged under
 * the AuthProviderManager tag; success is passed on as a null error and failure as the provider's
 * error. With a null callback, only the log is written.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Adapts a provider's logout listener to the caller's callback.
 */
internal class LogoutCallback(
    private val providerName: String?,
    private val callback: GamebaseCallback?
) : AuthProvider.LogoutListener {
    override fun onSuccess() {
        Logger.d("AuthProviderManager", "Logout successful($providerName)")
        callback?.onCallback(null)
    }

    override fun onFail(error: GamebaseException?) {
        Logger.d("AuthProviderManager", "Logout failed($providerName, $error)")
        callback?.onCallback(error)
    }
}
