/*
 * Answers a web page's file chooser request by opening the system document picker and handing the
 * picked URIs back to the web view callback. onShowFileChooser builds an ACTION_OPEN_DOCUMENT
 * intent from the chooser's MIME types and selection mode, then starts it with request code 38601.
 * onActivityResult handles only results carrying that code, gives filePathCallback the URIs or
 * null, and then tells uploadListener the upload is finished. Permission results cause no work
 * here.
 */
package com.pridalio.android.gamebase.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.pridalio.android.gamebase.webpage.FileCopier
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.FileUploader

internal class DefaultUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener,
) : FileUploader(context, uploadListener, permissionErrorListener) {

    override fun onShowFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ) {
        // The types are read back from the intent the chooser params build. The value is null when
        // that intent has no EXTRA_MIME_TYPES extra.
        val acceptTypes = fileChooserParams?.createIntent()?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        val multiSelect = fileChooserParams?.mode == FileChooserParams.MODE_OPEN_MULTIPLE
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // The wildcard type lets the picker offer files of any type when no accept types were
            // given. When accept types exist, EXTRA_MIME_TYPES below narrows the choice.
            type = "*/*"

            if (!acceptTypes.isNullOrEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes)
            }
            if (multiSelect) {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        }

        // onActivityResult checks for this same request code, so the two values must change
        // together.
        activity.startActivityForResult(intent, 38601)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?,
    ) {
        // Results with any other request code return here without answering the callback or
        // notifying the listener.
        if (requestCode != 38601) {
            return
        }

        // Every outcome, including cancel, answers the callback and calls onUploadFinished; a cancel or
        // missing intent passes null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Both the clip data and the intent are passed on, because a multi-select result
            // carries its URIs in the clip data.
            val results: Array<Uri>? = FileCopier.parseResultUris(intent.clipData, resultCode, intent)

            filePathCallback?.onReceiveValue(results)
            uploadListener.onUploadFinished()
        } else {
            filePathCallback?.onReceiveValue(null)
            uploadListener.onUploadFinished()
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // DefaultUploader에서는 권한 관련 작업을 수행하지 않습니다.
    }
}
