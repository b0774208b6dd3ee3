package com.pridalio.android.gamebase.base.error

/**
 * The push adapter failed.
 */
class ToastPushException(message: String?, cause: Throwable? = null) : Exception(message, cause)
