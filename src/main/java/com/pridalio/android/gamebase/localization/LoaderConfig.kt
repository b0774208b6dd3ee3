/*
 * Shared constants; UTF8_CHARSET decodes the asset and raw-resource text.
 */
package com.pridalio.android.gamebase.localization

import java.nio.charset.Charset

val UTF8_CHARSET: Charset = Charset.forName("UTF-8")
const val TIMEOUT_MILLIS: Long = 3000
