/*
 * Takes a photo with the device camera for a WebView file chooser and returns its content URI to
 * the page. onShowFileChooser first checks that a camera exists. It then either launches the
 * capture at once or asks for CAMERA permission, and onRequestPermissionsResult resumes the same
 * launch once permission is granted. The photo is written to a timestamped file in the app's
 * external Pictures directory, which the camera app reaches through the FileProvider authority
 * resolved by FileUploader. photoFile and photoUri stay on the instance between the launch and
 * onActivityResult, so the same uploader must receive both calls. Each exit that ends the flow
 * answers the callback, with null on failure, and calls onUploadFinished.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.common.PermissionUtils
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.upload.MediaPermissions
import com.pridalio.android.gamebase.webview.WebViewActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CameraCaptureUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {

    /**
     * Target file of the current capture. It is deleted on a non-OK result, so
     * FileUploader.onDismiss will not later copy it out of the Pictures directory.
     */
    private var photoFile: File? = null
    /**
     * Kept so onRequestPermissionsResult, which receives no callback argument, can still answer
     * the page after the permission dialog.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI of photoFile. It is passed to the camera as EXTRA_OUTPUT and sent to the page on
     * success, and it is null when external storage was not mounted.
     */
    private var photoUri: Uri? = null

    override fun onShowFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // A device with no camera fails before any permission prompt, and the error reports the
        // feature name rather than a permission.
        if (!hasCameraFeature()) {
            Logger.d(TAG, "CAMERA not exist")
            permissionErrorListener.onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            cancelUpload(filePathCallback)
            return
        }

        this.filePathCallback = filePathCallback
        // hasCameraPermission is true when PermissionUtils reports CAMERA as not denied or as
        // held. Otherwise, from API 23 the runtime dialog is shown and the flow continues in
        // onRequestPermissionsResult, while older versions have no runtime prompt and fail at
        // once.
        if (hasCameraPermission(activity)) {
            photoUri = createImageUri(activity)
            if (photoUri == null) {
                Logger.w(TAG, "external storage is currently not available.")
                cancelUpload(filePathCallback)
                return
            }
            launchCamera(activity, photoUri)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // camera permission request
            MediaPermissions.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), MediaPermissions.REQUEST_CODE_CAMERA)
        } else {
            permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
            cancelUpload(filePathCallback)
        }
    }

    /**
     * A null value tells the WebView that no file was chosen, and onUploadFinished releases the
     * host. A null callback skips only the first step.
     */
    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    private fun hasCameraPermission(context: Context): Boolean {
        return !PermissionUtils.isPermissionDenied(context, Manifest.permission.CAMERA) ||
                PermissionUtils.hasPermission(
                    context,
                    Manifest.permission.CAMERA
                )
    }

    private fun hasCameraFeature(): Boolean {
        return context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    private fun createImageUri(context: Context): Uri? {
        // The name starts with FileUploader.FILE_NAME_PREFIX, which is how onDismiss later finds
        // these captures.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "img_gamebase_${timeStamp}.jpg"
        // Returning null here makes both callers cancel the upload instead of launching the
        // camera.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        val imageStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        photoFile = File(imageStorageDir, imageFileName).also {
            Logger.d(TAG, "create File ${it.absolutePath}")
        }
        // The FileProvider content URI lets the camera app write into this app-specific file
        // without being given a raw file path.
        return FileProvider.getUriForFile(context, authority, photoFile!!)
    }

    /**
     * The request code used here must match the one checked in onActivityResult.
     */
    private fun launchCamera(activity: Activity, photoURI: Uri?) {
        // EXTRA_OUTPUT makes the camera write the full image to photoUri, and the grant flags give
        // the camera app read and write access to that URI.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // camera capture request
        activity.startActivityForResult(intent, 38602)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only the camera request code is handled here, and any other code is ignored.
        when (requestCode) {
            // The request code passed to MediaPermissions.requestPermissions in
            // onShowFileChooser.
            MediaPermissions.REQUEST_CODE_CAMERA -> {
                // On a grant, this repeats the same steps as the direct path in onShowFileChooser.
                if (isCameraPermissionGranted(grantResults)) {
                    Logger.d(TAG, "onRequestPermissionResult: cameraPermissionGranted!")
                    photoUri = createImageUri(activity)
                    if (photoUri == null) {
                        Logger.w(TAG, "external storage is currently not available.")
                        cancelUpload(filePathCallback)
                        return
                    }
                    launchCamera(activity, photoUri)
                } else {
                    permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
                    cancelUpload(filePathCallback)
                }
            }
        }
    }

    private fun isCameraPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first result is read because this class requests a single permission, CAMERA.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // This method answers the callback passed in as an argument, not the stored field.
        when (requestCode) {
            38602 -> {
                // A cancelled or failed capture removes the target file. If the camera wrote
                // nothing, delete() simply returns false.
                if (resultCode != Activity.RESULT_OK) {
                    cancelUpload(filePathCallback)
                    Logger.d(TAG, "Upload cancel. remove temp file $photoUri")
                    photoFile?.delete()
                    photoFile = null
                    return
                }

                // The result intent is not read, because the image already sits at photoUri and
                // that URI alone is sent.
                if (photoUri == null) {
                    filePathCallback?.onReceiveValue(null)
                } else {
                    filePathCallback?.onReceiveValue(arrayOf(photoUri!!))
                }

                uploadListener.onUploadFinished()
            }
        }
    }

    companion object {
        const val TAG = "CameraCaptureUploader"
    }
}
