/*
 * Supplies an AuthProviderProfile whose getUserId always returns an empty string.
 */
package com.pridalio.android.gamebase.base.auth

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class EmptyAuthProviderProfile : AuthProviderProfile() {
    override fun getUserId(): String {
        return ""
    }
}
