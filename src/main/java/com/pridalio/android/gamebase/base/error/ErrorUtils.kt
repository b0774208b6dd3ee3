/*
 * Static wrappers over GamebaseError.isSuccess that Java can call without going through a
 * companion.
 */
package com.pridalio.android.gamebase.base.error

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Whether a call's result error means failure; a null error is success.
 */
object ErrorUtils {
    @JvmStatic
    fun isSuccess(gbException: GamebaseException?): Boolean = GamebaseError.isSuccess(gbException)

    /**
     * The exact negation of isSuccess, so a null error gives false.
     */
    @JvmStatic
    fun isError(gbException: GamebaseException?): Boolean = !isSuccess(gbException)
}
