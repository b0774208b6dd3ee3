/*
 * Builds, rather than throws, the exception for a required parameter that was not given. Its
 * domain is this object's class name, and it names the parameter in quotes.
 */
package com.pridalio.android.gamebase.base.exception

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object ParamValidator {
    /**
     * Error 3 (invalid parameter) naming the missing parameter.
     */
    @JvmStatic
    fun createRequiredParamException(paramName: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(ParamValidator::class.java.name, 3, "'$paramName' is required.")
}
