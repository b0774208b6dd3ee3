/*
 * Maps a string source type to its loader. FILE, ASSET and NETWORK get a new instance on every
 * call, so each NetworkStringLoader has its own OkHttpClient, while RAW shares the single
 * RawStringLoader object.
 */
package com.pridalio.android.gamebase.localization

import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringLoader

class StringLoaderFactory {

    companion object {
        fun createLoader(gamebaseStringSourceType: GamebaseStringSourceType): LocalizedStringLoader =
            when (gamebaseStringSourceType) {
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }

        fun createLoaderFromPair(gamebaseStringSourcePair: Pair<GamebaseStringSourceType, String>): LocalizedStringLoader =
            when (gamebaseStringSourcePair.first) {
                GamebaseStringSourceType.FILE -> FileStringLoader()
                GamebaseStringSourceType.ASSET -> AssetStringLoader()
                GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
                GamebaseStringSourceType.RAW -> RawStringLoader
            }
    }
}
