/*
 * Defines what an identity-provider adapter must offer. It is initialized with an
 * AuthProviderConfiguration, then logs in, logs out or withdraws, each reporting through its own
 * listener. It also exposes the current token, user id and profile as properties.
 */
package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * One IdP adapter: the guest provider, or an adapter module that AuthProviderManager loads by name.
 */
interface AuthProvider {
    val initializationError: GamebaseException?
    val profile: AuthProviderProfile?
    val userId: String?
    val isLoggedOut: Boolean
    val accessToken: String?
    val adapterVersion: String?

    fun initialize(context: Context?, configuration: AuthProviderConfiguration)

    fun login(activity: Activity, configuration: AuthProviderConfiguration, listener: LoginListener)

    fun logout(activity: Activity?, listener: LogoutListener)

    fun withdraw(activity: Activity, listener: WithdrawListener)

    /**
     * Takes the host activity's result callback, so an adapter whose login runs through another
     * activity can receive that activity's answer.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface LoginListener {
        fun onSuccess(credential: AuthProviderCredential?, profile: AuthProviderProfile?)
        // Only login has a cancel outcome, and it carries the returned Intent, which may be null.
        fun onCancel(data: Intent?)
        fun onFail(error: GamebaseException?)
    }

    interface LogoutListener {
        fun onSuccess()
        fun onFail(error: GamebaseException?)
    }

    interface WithdrawListener {
        fun onSuccess()
        fun onFail(error: GamebaseException?)
    }
}
