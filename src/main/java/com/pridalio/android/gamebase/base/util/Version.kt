/*
 * Parses the text once into ints, and compareTo walks both lists to the longer length, returning
 * the first nonzero difference. So '2.10.1' beats '2.9' at 10 over 9, and '1.0' equals '1'.
 */
package com.pridalio.android.gamebase.base.util

/**
 * A dotted version such as "2.10.1", compared number by number; a missing part counts as 0 and
 * the non-digit tail of a part ("3-beta") is ignored.
 */
class Version(version: String) : Comparable<Version> {
    /**
     * Digits beyond the Int range also give 0.
     */
    private val parts: List<Int> = version.split('.').map { part ->
        part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0
    }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val diff = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (diff != 0) {
                return diff
            }
        }
        return 0
    }
}
