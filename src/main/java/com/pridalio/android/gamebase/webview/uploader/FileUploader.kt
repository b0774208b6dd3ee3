/*
 * Shared base for WebView file-chooser uploaders. It resolves the FileProvider authority once at
 * construction and declares the three callbacks a host forwards in turn: the chooser request, the
 * permission result and the activity result. onDismiss is called separately and moves leftover
 * captured images out of the app's external Pictures directory on a background coroutine.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.common.ScopeHelper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webpage.FileCopier
import com.pridalio.android.gamebase.webview.WebViewActivity

import kotlinx.coroutines.Dispatchers

internal abstract class FileUploader(
    val context: Context,
    val uploadListener: WebViewActivity.UploadListener,
    val permissionErrorListener: WebViewActivity.PermissionErrorListener
) {

    val authority: String

    init {
        // The authority is read from the manifest entry for androidx FileProvider. getProviderInfo
        // throws NameNotFoundException when that provider is not declared, so construction fails
        // in that case.
        this.authority = resolveAuthority(this.context)
    }

    private fun resolveAuthority(context: Context): String {
        val cn = ComponentName(context, FileProvider::class.java)
        val info = context.packageManager.getProviderInfo(cn, PackageManager.GET_META_DATA)
        return info.authority
    }

    abstract fun onShowFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )

    abstract fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, filePathCallback: ValueCallback<Array<Uri>>?)

    fun onDismiss(context: Context) {
        Logger.d(TAG, "onDismiss()")
        // The method returns immediately while the work runs on Dispatchers.IO through
        // ScopeHelper. Unmounted storage, a null directory or a failed listing end the work
        // silently.
        ScopeHelper.launch(Dispatchers.IO) {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(TAG, "Media not mounted, can not access to External storage.")
                return@launch
            }
            val externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: return@launch
            val listFiles = externalFilesDir.listFiles()
                ?: return@launch
            // Only files named with FILE_NAME_PREFIX, as CameraCaptureUploader names its captures,
            // are touched.
            val prefixFiles = listFiles
                .filter { file ->
                    file.name.startsWith(FILE_NAME_PREFIX)
                }
            for (file in prefixFiles) {
                // From Android 10, a file is deleted only after FileCopier.copyToMediaStore
                // reports success. On older versions the file goes to copyToExternalStorage and
                // the original stays in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val isSuccess = FileCopier.copyToMediaStore(context, file, authority)
                    if (isSuccess) {
                        // remove copy file
                        Logger.d(TAG, "Copy to mediaStore success. remove temp file ${file.name}")
                        file.delete()
                    }
                } else {
                    FileCopier.copyToExternalStorage(file, context)
                }
            }

        }
    }

    companion object {
        const val TAG = "FileUploader"
        const val FILE_NAME_PREFIX = "img_gamebase_"
    }
}
