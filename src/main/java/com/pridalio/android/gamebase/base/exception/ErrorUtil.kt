package com.pridalio.android.gamebase.base.exception

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

object ErrorUtil {
    @JvmStatic
    fun isFailure(error: GamebaseException?): Boolean = !GamebaseError.isSuccess(error)
}
