/*
 * Holds the Google auth module's SDK version as a compile-time constant.
 */
package com.pridalio.android.gamebase.auth.google.version

internal object VersionInfo {
    const val sdkVersion = "2.56.1"
}
