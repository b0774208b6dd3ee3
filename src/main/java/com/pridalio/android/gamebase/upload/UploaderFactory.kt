/*
 * Chooses the uploader for a web file chooser request from its parameters. Without params it falls
 * back to DefaultUploader. Otherwise capture mode wins first, then an accept list made only of
 * image, video or audio entries selects MediaUploader, and any other list selects DefaultUploader.
 */
package com.pridalio.android.gamebase.upload

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

internal class UploaderFactory {
    companion object {
        fun createUploader(
            context: Context,
            fileChooserParams: FileChooserParams?,
            uploadListener: WebViewActivity.UploadListener,
            permissionErrorListener: WebViewActivity.PermissionErrorListener,
        ): FileUploader {

            if (fileChooserParams == null) {
                return DefaultUploader(context, uploadListener, permissionErrorListener)
            }

            val acceptTypes = getAcceptedTypes(fileChooserParams)

            return when {
                fileChooserParams.isCaptureEnabled -> {
                    CameraCaptureUploader(context, uploadListener, permissionErrorListener)
                }
                MediaTypeMatcher.isMediaOnly(acceptTypes) -> {
                    MediaUploader(context, uploadListener, permissionErrorListener)
                }

                else -> {
                    DefaultUploader(context, uploadListener, permissionErrorListener)
                }
            }
        }

        private fun getAcceptedTypes(fileChooserParams: FileChooserParams): Array<String> =
            with(fileChooserParams.createIntent()) {
                // MIME types from the built intent are preferred. The raw acceptTypes array, which
                // may hold file extensions such as ".png", is used only when the intent lacks that
                // extra.
                getStringArrayExtra(Intent.EXTRA_MIME_TYPES) ?: fileChooserParams.acceptTypes
            }
    }
}
