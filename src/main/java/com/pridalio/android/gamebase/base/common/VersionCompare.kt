/*
 * Checks whether one version string is equal to or newer than another by comparing them as Version
 * objects.
 */
package com.pridalio.android.gamebase.base.common

import com.pridalio.android.gamebase.base.util.Version

infix fun String.isVersionAtLeast(other: String): Boolean {
    return Version(this).compareTo(Version(other)) >= 0
}
