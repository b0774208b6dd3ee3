/*
 * Helpers for the web page's file chooser. parseResultUris turns the chooser's result into a URI
 * array, and the two copy methods put a captured image where the gallery can see it. Both copy
 * methods catch every exception, log it and return false, so callers only ever see a Boolean.
 */
package com.pridalio.android.gamebase.webpage

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File

/**
 * Reads the file chooser's answer and keeps camera captures in the shared pictures.
 */
internal object FileCopier {
    private const val TAG = "FileCopier"

    /**
     * The picked files: every item of clipData when several were picked, else the intent's data;
     * null when nothing was picked or the chooser was cancelled.
     */
    fun parseResultUris(clipData: ClipData?, resultCode: Int, intent: Intent): Array<Uri>? {
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        // clipData takes precedence over intent.data. For example, three picked images give a
        // three-element array, one image given only as data gives one element, and neither gives
        // null.
        if (clipData != null && clipData.itemCount > 0) {
            return Array(clipData.itemCount) { clipData.getItemAt(it).uri }
        }
        return intent.data?.let { arrayOf(it) }
    }

    /**
     * API 29+: copies the file, read through its FileProvider URI, into MediaStore's Pictures.
     */
    fun copyToMediaStore(context: Context, file: File, authority: String): Boolean {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            // The MIME type is always image/jpeg, whatever the file holds.
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        return try {
            // The MediaStore row is created before the copy starts. A null insert result means no
            // row exists, and the method returns false.
            val target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            // authority must name a FileProvider whose paths cover the file; otherwise
            // getUriForFile throws and the method returns false.
            val source = FileProvider.getUriForFile(context, authority, file)
            resolver.openInputStream(source).use { input ->
                resolver.openOutputStream(target).use { output ->
                    if (input == null || output == null) return false
                    input.copyTo(output)
                }
            }
            true
        } catch (e: Exception) {
            Logger.w(TAG, "copyToMediaStore failed : ${e.message}")
            false
        }
    }

    /**
     * Below API 29: copies the file into the shared Pictures directory and lets the media
     * scanner know of it.
     */
    @Suppress("DEPRECATION")
    fun copyToExternalStorage(file: File, context: Context): Boolean {
        return try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // overwrite is true, so a file of the same name already in Pictures is replaced.
            val target = file.copyTo(File(dir, file.name), true)
            // scanFile runs in the background with no callback, so true means the copy finished,
            // not that the scan did.
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            true
        } catch (e: Exception) {
            Logger.w(TAG, "copyToExternalStorage failed : ${e.message}")
            false
        }
    }
}
