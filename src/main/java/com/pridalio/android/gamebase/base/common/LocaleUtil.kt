/*
 * Reads the default locale's language, which Locale.setDefault can change at runtime.
 */
package com.pridalio.android.gamebase.base.common

import java.util.Locale

object LocaleUtil {
    /**
     * The device's language code, such as "en" or "ko".
     */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
