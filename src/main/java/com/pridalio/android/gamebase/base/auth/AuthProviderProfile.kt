/*
 * Base class whose subclasses must give a non-null user id.
 */
package com.pridalio.android.gamebase.base.auth

/**
 * The profile an identity provider gives for its logged-in user.
 */
abstract class AuthProviderProfile {
    abstract fun getUserId(): String
}
