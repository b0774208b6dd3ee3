/*
 * Shorthand for IapResults that carry the ERROR or UNSUPPORTED code with a given message.
 */
package com.pridalio.android.gamebase.purchase.toastiap.delegate

import com.cynovio.android.iap.IapResult

object IapResults {
    fun createErrorResult(message: String): IapResult = IapResult(IapResult.ERROR, message)

    fun createUnsupportedResult(message: String): IapResult = IapResult(IapResult.UNSUPPORTED, message)
}
