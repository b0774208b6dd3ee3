/*
 * Limits an Int to the allowed range, so 0 or -5 become 1, 500 becomes 300, and 42 is left
 * unchanged.
 */
package com.pridalio.android.gamebase.request

// Keeps the value within 1..300.
internal fun Int.clampLimit(): Int {
    var clampedLimit = this

    if (clampedLimit < 1) {
        clampedLimit = 1
    } else if (clampedLimit > 300) {
        clampedLimit = 300
    }

    return clampedLimit
}
