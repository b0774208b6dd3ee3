/*
 * Compares ignoring case, so 'REAL' gives true and a null zone gives false.
 */
package com.pridalio.android.gamebase.base.util

object ZoneTypeUtil {
    /**
     * Only the real zone has a launching sandbox; alpha and beta are test zones themselves.
     */
    @JvmStatic
    fun supportsLaunchingSandbox(zoneType: String?): Boolean {
        return zoneType.equals("real", ignoreCase = true)
    }
}
