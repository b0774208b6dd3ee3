/*
 * Adapts a provider's LoginListener events to the caller's data callback. Success passes the
 * credential with no error, cancel becomes error 3001 carrying the intent data, and failure passes
 * the provider's error through unchanged.
 */
package com.pridalio.android.gamebase.auth

import android.content.Intent
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.log.Logger

/**
 * A null callback makes every event log-only.
 */
internal class LoginCallback
    (private val callback: GamebaseDataCallback<AuthProviderCredential>?) :
    AuthProvider.LoginListener {
    // Uses AuthProviderManager's simple name, so login events are logged under the same tag as the
    // manager.
    private val TAG = AuthProviderManager::class.java.simpleName

    // The profile argument is not forwarded; only the credential reaches the caller.
    override fun onSuccess(credential: AuthProviderCredential?, profile: AuthProviderProfile?) {
        Logger.d(TAG, "Login successful")
        if (callback != null) {
            callback.onCallback(credential, null)
        }
    }

    override fun onCancel(data: Intent?) {
        Logger.d(TAG, "Login Cancel")
        if (callback != null) {
            val error = GamebaseError.newError(
                AuthProviderManager::class.java.name,
                3001,
                data
            )
            callback.onCallback(null, error)
        }
    }

    override fun onFail(error: GamebaseException?) {
        Logger.d(TAG, "Login Error")
        if (callback != null) {
            // The error is passed through as is, so a null error from the provider gives the
            // caller a null credential and a null error together.
            callback.onCallback(null, error)
        }
    }
}
