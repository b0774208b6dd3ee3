/*
 * Carries the outcome of a strings load: a SUCCESS or FAIL status, an optional exception, and a
 * LocalizedStringContainer that is never null. The factory builds results either from a ready
 * container or from raw JSON text. The String constructor parses that text into a new container
 * and then delegates to the primary constructor.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.localization.LocalizedStringContainer

class LocalizedStringsResult private constructor(container: LocalizedStringContainer?,
                                                 val status: Status,
                                                 val exception: Exception?) {
    enum class Status {
        SUCCESS,
        FAIL
    }

    val isSuccess: Boolean
        get() = (status == Status.SUCCESS)

    /**
     * A null container is swapped for an empty one, so callers can read strings without null
     * checks even after a failure.
     */
    val container: LocalizedStringContainer = container ?: LocalizedStringContainer()

    companion object Factory {
        fun success(container: LocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.SUCCESS, null)
        }

        fun failure(container: LocalizedStringContainer?,
                    exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.FAIL, exception)
        }

        fun successWithString(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS, null)
        }

        fun failureWithString(localizedStringsRaw: String?,
                              exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }
    }

    /**
     * A null raw string leaves the new container empty. A non-null one goes through loadFromJson
     * before delegation, so any exception it throws escapes the factory call.
     */
    private constructor(localizedStringsRaw: String?,
                        status: Status,
                        exception: Exception?) : this(LocalizedStringContainer().apply {
        localizedStringsRaw?.let {
            loadFromJson(it)
        }
    }, status, exception)
}
