/*
 * Keeps one flag per instance: login sets it, logout and withdraw clear it, and the id and token
 * getters read it. Every call finishes at once on the caller's thread with success, so no listener
 * ever gets a failure.
 */
package com.pridalio.android.gamebase.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.AuthProviderManager
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.auth.EmptyAuthProviderProfile

/**
 * The guest IdP, built into the SDK: it needs no outside SDK and no UI. Its credential is the
 * device's guest id; it has no profile of its own.
 */
class GuestAuthProvider : AuthProvider {
    /**
     * Lives only in memory, so a new instance or process starts logged out.
     */
    private var loggedIn = false

    override val initializationError: GamebaseException? = null
    override val profile: AuthProviderProfile = EmptyAuthProviderProfile()
    override val userId: String?
        get() = if (loggedIn) AuthProviderManager.guestId else null
    override val isLoggedOut: Boolean
        get() = !loggedIn
    /**
     * The token is the same guest id as userId, and is null while logged out.
     */
    override val accessToken: String?
        get() = userId
    override val adapterVersion: String
        get() = GamebaseSystemInfo.getInstance().sdkVersion

    /**
     * There is nothing to set up, which is why initializationError is always null.
     */
    override fun initialize(context: Context?, configuration: AuthProviderConfiguration) {
    }

    override fun login(activity: Activity, configuration: AuthProviderConfiguration, listener: AuthProvider.LoginListener) {
        loggedIn = true
        // The credential carries the guest id read from AuthProviderManager at this moment, not
        // through accessToken.
        listener.onSuccess(AuthProviderCredential(accessToken = AuthProviderManager.guestId), profile)
    }

    override fun logout(activity: Activity?, listener: AuthProvider.LogoutListener) {
        loggedIn = false
        listener.onSuccess()
    }

    override fun withdraw(activity: Activity, listener: AuthProvider.WithdrawListener) {
        loggedIn = false
        listener.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
