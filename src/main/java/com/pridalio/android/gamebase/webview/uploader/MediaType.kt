/*
 * A closed set of three media kinds, used as constants by the upload code.
 */
package com.pridalio.android.gamebase.webview.uploader

enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO
}
