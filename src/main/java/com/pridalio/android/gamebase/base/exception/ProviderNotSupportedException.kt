package com.pridalio.android.gamebase.base.exception

/**
 * An IdP adapter that cannot be created: its module is absent, or it is not an AuthProvider.
 */
class ProviderNotSupportedException(message: String, cause: Throwable) : Exception(message, cause)
