/*
 * Lets a WebView page pick existing files through the system chooser, after it holds the
 * media-read permissions that the requested types need. onShowFileChooser builds the chooser
 * intent from the page's params and then either starts it or requests permissions.
 * onRequestPermissionsResult turns the answer into the chooser, a document picker or a cancel.
 * From API 33, permissions are tracked per entry in mediaPermissionMap, while API 23 to 32 use the
 * single READ_EXTERNAL_STORAGE permission. onActivityResult converts the picked items into URIs
 * for the page, and the flow ends with onUploadFinished.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import com.pridalio.android.gamebase.base.common.PermissionUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.upload.MediaPermissions
import com.pridalio.android.gamebase.webpage.FileCopier
import com.pridalio.android.gamebase.webview.WebViewActivity

internal class MediaUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * Built from the page's chooser params and reused after the permission dialog. It also
     * supplies the MIME types for the document picker.
     */
    private var fileChooserIntent: Intent? = null
    /**
     * Filled only on API 33 and up, by hasMediaPermission, and then updated with grant results.
     * onShowFileChooser must run before anything reads it, or the lateinit access throws.
     */
    private lateinit var mediaPermissionMap: MutableMap<String, Boolean>
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        this.filePathCallback = filePathCallback
        fileChooserIntent = fileChooserParams?.createIntent()
        // MIME types come from the built intent first, then from the raw accept types, and finally
        // from an empty array when neither exists.
        val acceptArray = fileChooserIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
            ?: fileChooserParams?.acceptTypes
            ?: emptyArray()
        if (hasMediaPermission(activity, acceptArray)) {
            activity.startActivityForResult(fileChooserIntent, 38601)
        } else {
            requestMediaPermissions(activity, acceptArray)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(TAG, "onRequestPermissionResult: $requestCode")
        // REQUEST_CODE_STORAGE is the single READ_EXTERNAL_STORAGE request (API 23–32).
        // REQUEST_CODE_MEDIA is the API 33+ per-media request.
        when (requestCode) {
            // external storage permission request
            MediaPermissions.REQUEST_CODE_STORAGE ->
                if (isPermissionGranted(grantResults)) {
                    activity.startActivityForResult(fileChooserIntent, 38601)
                } else {
                    permissionErrorListener.onPermissionError(Manifest.permission.READ_EXTERNAL_STORAGE)
                    cancelUpload(filePathCallback)
                }

            // media permissions request
            MediaPermissions.REQUEST_CODE_MEDIA -> {
                // grantResults runs parallel to permissions, so index i holds the result for
                // permissions[i]. Entries that were not requested keep the value they had before.
                for (index in permissions.indices) {
                    val granted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                    mediaPermissionMap[permissions[index]] = granted
                }
                // Example: if one permission was granted and another denied, neither check holds,
                // so the document picker opens instead of the media chooser. An empty map counts
                // as all granted because that check runs first.
                if (isAllPermissionGranted(mediaPermissionMap)) {
                    Logger.d(TAG, "isAllPermissionGranted: $mediaPermissionMap")
                    activity.startActivityForResult(fileChooserIntent, 38601)
                } else if (isAllPermissionDenied(mediaPermissionMap)) {
                    Logger.d(TAG, "isAllPermissionDenied:$mediaPermissionMap")
                    permissionErrorListener.onPermissionError(Manifest.permission.READ_EXTERNAL_STORAGE)
                    cancelUpload(filePathCallback)
                } else {
                    Logger.d(TAG, "createDocumentIntent:$mediaPermissionMap")
                    activity.startActivityForResult(createDocumentIntent(), 38601)
                }
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        when (requestCode) {
            38601 -> {
                // A missing result intent is treated the same as a cancel.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    cancelUpload(filePathCallback)
                } else {
                    // Multiple selections arrive in clipData. FileCopier.parseResultUris receives
                    // both clipData and the intent, and its array goes to the page unchanged.
                    val results = FileCopier.parseResultUris(intent.clipData, resultCode, intent)
                    filePathCallback?.onReceiveValue(results)
                    uploadListener.onUploadFinished()
                }
            }
        }
    }

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    private fun hasMediaPermission(context: Context, acceptArray: Array<String>): Boolean {
        // On API 33 and up this also rebuilds mediaPermissionMap for the current accept types.
        // requestMediaPermissions and the media permission result then depend on that map.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mediaPermissionMap = HashMap(MediaPermissions.buildMediaPermissionMap(context, acceptArray))
            MediaPermissions.getDeniedPermissions(mediaPermissionMap).isEmpty()
        } else {
            PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun requestMediaPermissions(activity: Activity, acceptArray: Array<String>) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                // Only the entries still denied are requested, and their answers are merged back
                // into the map.
                val deniedPermissions = MediaPermissions.getDeniedPermissions(mediaPermissionMap)
                Logger.d(TAG, "requestPermissions: $deniedPermissions")
                MediaPermissions.requestPermissions(activity, deniedPermissions.toTypedArray(), MediaPermissions.REQUEST_CODE_MEDIA)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                MediaPermissions.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    MediaPermissions.REQUEST_CODE_STORAGE
                )
            }
            else -> {
                // Below API 23, when READ_EXTERNAL_STORAGE is not held, the document picker opens,
                // and it needs no storage permission.
                activity.startActivityForResult(createDocumentIntent(), 38601)
            }
        }
    }

    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first entry is read, because the storage request asks for a single permission.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    private fun isAllPermissionGranted(permissionMap: Map<String, Boolean>): Boolean {
        return !permissionMap.containsValue(false)
    }

    private fun isAllPermissionDenied(permissionMap: Map<String, Boolean>): Boolean {
        // An empty map also counts as all denied here, but onRequestPermissionsResult reaches this
        // check only after the all-granted check.
        return !permissionMap.containsValue(true)
    }

    private fun createDocumentIntent(): Intent? {
        val mimeTypes = fileChooserIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"

            if (mimeTypes != null && mimeTypes.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
        }
    }

    companion object {
        const val TAG = "MediaUploader"
    }
}
