/*
 * Names the four kinds of source a set of localized strings can be loaded from.
 */
package com.pridalio.android.gamebase.language

/**
 * Where localized strings are read from: a raw resource (FILE), an asset (ASSET), a URL (NETWORK),
 * or the target text itself (RAW).
 */
enum class GamebaseStringSourceType {
    FILE,
    ASSET,
    NETWORK,
    RAW
}
